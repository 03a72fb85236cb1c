/*
 * Loads a whole MP3 or WAV file into memory and splits it into frames, kept as parallel lists of
 * offset, length and gain. create picks the reader by extension and rejects a file with no frames.
 * readMp3 walks the MPEG audio headers, while readWav walks the WAV chunks and cuts the samples
 * into fixed frames. Writing copies chosen frame ranges back out, with a new header for WAV.
 */
package com.belvavex.music.ui.editor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An MP3 or WAV file read into frames, each with a gain for the waveform. MP3 frames are the
 * file's own, less a Xing/Info header frame; WAV (16-bit PCM) frames are a 25th of a second each,
 * a partial last one left out, so that the frames never last longer than the file. A segment is
 * written by copying whole frames, so an MP3 is cut on frame boundaries.
 */
public class SoundFile {

    /**
     * Called after each frame with the fraction read; returning false ends reading early but keeps
     * the frames found so far.
     */
    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private static final int WAV_FRAMES_PER_SECOND = 25;
    /**
     * Kilobits per second by bitrate index: the MPEG-1 row first, the row for other versions
     * second. Indexes 0 and 15 are rejected before the lookup.
     */
    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * MPEG-1 rates indexed by the header's rate field; readMp3 halves or quarters them for the
     * other versions.
     */
    private static final int[] MP3_SAMPLE_RATES = {44100, 48000, 32000};

    private final String fileType;
    private final byte[] bytes;
    /**
     * Parallel lists with one entry per frame: frame i is frameLengths[i] bytes starting at
     * frameOffsets[i] in bytes, with gain frameGains[i].
     */
    private final List<Integer> frameOffsets = new ArrayList<>();
    private final List<Integer> frameLengths = new ArrayList<>();
    private final List<Integer> frameGains = new ArrayList<>();
    private int sampleRate;
    private int samplesPerFrame;
    private int channels;
    /** WAV only: where the samples begin in the file. */
    private int dataOffset;

    private SoundFile(String fileType, byte[] bytes) {
        this.fileType = fileType;
        this.bytes = bytes;
    }

    /** Reads the file, or gives null when its extension is neither mp3 nor wav. */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        String name = path.toLowerCase(Locale.US);
        SoundFile soundFile;
        // Chosen by the lower-cased extension only: a .MP3 file is read as MP3, and a .wav file
        // whose content is not WAV throws in readWav.
        if (name.endsWith(".mp3")) {
            soundFile = new SoundFile("MP3", Files.readAllBytes(new File(path).toPath()));
            soundFile.readMp3(listener);
        } else if (name.endsWith(".wav")) {
            soundFile = new SoundFile("WAV", Files.readAllBytes(new File(path).toPath()));
            soundFile.readWav(listener);
        } else {
            return null;
        }
        if (soundFile.frameOffsets.isEmpty()) {
            throw new IOException("No audio frames in " + path);
        }
        return soundFile;
    }

    private void readMp3(ProgressListener listener) throws IOException {
        int position = 0;
        // A leading ID3 tag is skipped. Its size sits in bytes 6 to 9 at seven bits each, after a
        // 10-byte header, so the bytes 0, 0, 2, 1 give 257 and reading starts at 267.
        if (bytes.length > 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
            position = 10 + ((bytes[6] & 0x7f) << 21 | (bytes[7] & 0x7f) << 14 | (bytes[8] & 0x7f) << 7 | (bytes[9] & 0x7f));
        }
        while (position + 4 <= bytes.length) {
            int header = ByteBuffer.wrap(bytes, position, 4).getInt();
            int version = header >> 19 & 3;
            int layer = header >> 17 & 3;
            int bitrateIndex = header >> 12 & 15;
            int rateIndex = header >> 10 & 3;
            // When the sync bits are missing, the version or rate is reserved, the bitrate is free
            // or invalid, or the layer field is not 1, the reader moves on one byte and looks
            // again.
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                position++;
                continue;
            }
            boolean mpeg1 = version == 3;
            // MPEG-1 keeps the table rate, version 2 halves it and version 0 quarters it, so rate
            // field 0 gives 44100, 22050 or 11025 Hz.
            int rate = MP3_SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = MP3_BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
            // Bytes per frame, plus the padding bit: MPEG-1 at 128 kbps and 44100 Hz gives 144 *
            // 128000 / 44100 = 417, or 418 when padded.
            int length = (mpeg1 ? 144 : 72) * bitrate / rate + (header >> 9 & 1);
            // A frame that runs past the file's end is left out and ends reading.
            if (position + length > bytes.length) {
                break;
            }
            sampleRate = rate;
            samplesPerFrame = mpeg1 ? 1152 : 576;
            channels = (header >> 6 & 3) == 3 ? 1 : 2;
            // The header frame of an encoder states the source's length: it is no audio, and a
            // part written with it would claim the whole file's length.
            int sideInfo = position + ((header >> 16 & 1) == 0 ? 6 : 4);
            // Side information follows the 4-byte header, plus 2 CRC bytes when the protection bit
            // is 0. Skipping its 17 or 32 bytes for MPEG-1, or 9 or 17 otherwise, reaches the spot
            // where an encoder header's identifier sits.
            int tag = sideInfo + (mpeg1 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17));
            String id = tag + 4 <= bytes.length ? new String(bytes, tag, 4, StandardCharsets.ISO_8859_1) : "";
            if (frameOffsets.isEmpty() && (id.equals("Xing") || id.equals("Info"))) {
                position += length;
                continue;
            }
            frameOffsets.add(position);
            frameLengths.add(length);
            frameGains.add(globalGain(sideInfo, mpeg1));
            position += length;
            if (listener != null && !listener.reportProgress((double) position / bytes.length)) {
                break;
            }
        }
    }

    /** The first granule's global gain from the side information: the frame's loudness. */
    private int globalGain(int sideInfo, boolean mpeg1) {
        // Offset in bits of the 8-bit global gain within the side information. Bits are read most
        // significant first, and a bit past the file's end reads as 0; at bit 39 the first bit
        // read is the lowest bit of byte 4.
        int bit = mpeg1 ? (channels == 1 ? 39 : 41) : (channels == 1 ? 30 : 31);
        int value = 0;
        for (int i = 0; i < 8; i++, bit++) {
            int index = sideInfo + bit / 8;
            int b = index < bytes.length ? bytes[index] >> (7 - bit % 8) & 1 : 0;
            value = value << 1 | b;
        }
        return value;
    }

    private void readWav(ProgressListener listener) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Both identifiers, at bytes 0 and 8 and read little-endian, must match before any chunk
        // is read.
        if (bytes.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file");
        }
        int position = 12;
        int dataLength = 0;
        while (position + 8 <= bytes.length) {
            int id = buffer.getInt(position);
            int size = buffer.getInt(position + 4);
            if (id == 0x20746d66) { // "fmt "
                if (buffer.getShort(position + 8) != 1 || buffer.getShort(position + 22) != 16) {
                    throw new IOException("Only 16-bit PCM WAV is read");
                }
                channels = buffer.getShort(position + 10);
                sampleRate = buffer.getInt(position + 12);
            } else if (id == 0x61746164) { // "data"
                dataOffset = position + 8;
                dataLength = Math.min(size, bytes.length - dataOffset);
                // Reading stops at the data chunk, so a format chunk placed after it is never seen
                // and the check below throws.
                break;
            }
            // The next chunk starts after 8 header bytes plus the size, plus one pad byte when the
            // size is odd.
            position += 8 + size + (size & 1);
        }
        if (channels == 0 || dataOffset == 0 || sampleRate < WAV_FRAMES_PER_SECOND) {
            throw new IOException("WAV without format or data");
        }
        samplesPerFrame = sampleRate / WAV_FRAMES_PER_SECOND;
        // Interleaved 16-bit samples: 44100 Hz stereo gives 1764 samples per frame in 7056 bytes.
        int frameBytes = samplesPerFrame * 2 * channels;
        for (int offset = 0; offset + frameBytes <= dataLength; offset += frameBytes) {
            int length = frameBytes;
            int peak = 0;
            for (int i = 0; i + 1 < length; i += 2) {
                // Takes the peak absolute sample over all channels; shifting by 7 maps the range 0
                // to 32768 onto a gain of 0 to 256.
                peak = Math.max(peak, Math.abs(buffer.getShort(dataOffset + offset + i)));
            }
            frameOffsets.add(dataOffset + offset);
            frameLengths.add(length);
            frameGains.add(peak >> 7);
            if (listener != null && !listener.reportProgress((double) offset / dataLength)) {
                break;
            }
        }
    }

    public String getFiletype() {
        return fileType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return frameOffsets.size();
    }

    public int[] getFrameGains() {
        int[] gains = new int[frameGains.size()];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = frameGains.get(i);
        }
        return gains;
    }

    public int getAvgBitrateKbps() {
        long frameBytes = 0;
        for (int length : frameLengths) {
            frameBytes += length;
        }
        // At 44100 Hz stereo, 7056-byte WAV frames last 0.04 s each, giving 7056 * 8 / 0.04 / 1000
        // = 1411 kbps.
        double seconds = (double) getNumFrames() * samplesPerFrame / sampleRate;
        return (int) (frameBytes * 8 / seconds / 1000);
    }

    /** Where the frame begins in the file; the end of the audio for the frame after the last; -1 outside. */
    public int getSeekableFrameOffset(int frame) {
        // getNumFrames() itself is accepted, so that a range's end can be turned into a byte
        // offset.
        if (frame < 0 || frame > getNumFrames()) {
            return -1;
        }
        if (frame == getNumFrames()) {
            return frameOffsets.get(frame - 1) + frameLengths.get(frame - 1);
        }
        return frameOffsets.get(frame);
    }

    /** Writes numFrames frames from startFrame. */
    public void writeSegment(File outputFile, int startFrame, int numFrames) throws IOException {
        write(outputFile, new int[]{startFrame, numFrames});
    }

    /** Writes the first range followed by the second: the middle between them cut out. */
    public void writeSegmentCutMiddle(File outputFile, int startFrame, int numFrames, int secondStartFrame,
                                     int secondNumFrames) throws IOException {
        // For example, 0, 100, 200, 50 writes frames 0 to 99 and then 200 to 249, dropping 100 to
        // 199.
        write(outputFile, new int[]{startFrame, numFrames, secondStartFrame, secondNumFrames});
    }

    /** Writes the first range followed by the second: the part they share heard twice. */
    public void writeSegmentDuplicate(File outputFile, int startFrame, int numFrames, int secondStartFrame,
                                      int secondNumFrames) throws IOException {
        // Written exactly like the cut-middle case; frames inside both ranges come out twice.
        write(outputFile, new int[]{startFrame, numFrames, secondStartFrame, secondNumFrames});
    }

    /** Writes the frame ranges, given as start and count pairs, one after the other. */
    private void write(File outputFile, int[] ranges) throws IOException {
        // The first pass sums the bytes to write, because the WAV header needs that total up
        // front.
        int length = 0;
        for (int r = 0; r < ranges.length; r += 2) {
            // Ranges are clipped to the file's frames: a negative start begins at 0, and a zero or
            // negative count writes nothing.
            for (int f = Math.max(0, ranges[r]); f < Math.min(getNumFrames(), ranges[r] + ranges[r + 1]); f++) {
                length += frameLengths.get(f);
            }
        }
        try (OutputStream out = new FileOutputStream(outputFile)) {
            // MP3 output is the bare frames with no leading tag; WAV output gets a 44-byte header.
            if (fileType.equals("WAV")) {
                out.write(wavHeader(length));
            }
            for (int r = 0; r < ranges.length; r += 2) {
                for (int f = Math.max(0, ranges[r]); f < Math.min(getNumFrames(), ranges[r] + ranges[r + 1]); f++) {
                    out.write(bytes, frameOffsets.get(f), frameLengths.get(f));
                }
            }
        }
    }

    private byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 16-bit PCM header: at 44100 Hz stereo the byte rate is 176400 and each sample
        // frame takes 4 bytes.
        header.putInt(0x46464952).putInt(36 + dataLength).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).putInt(0x61746164).putInt(dataLength);
        return header.array();
    }
}
