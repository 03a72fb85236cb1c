/*
 * Writes playable audio for tests. mp3 writes a run of identical frames and can tag them; wav
 * builds a complete PCM WAV in one buffer. Both create the parent folder first and return the file
 * they were given, so calls can be nested.
 */
package com.belvavex.music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes real audio files for tests: MP3 of silent frames, tagged with jaudiotagger. */
public class AudioFiles {

    /** 128 kbit/s MPEG-1 layer III at 44.1 kHz: 417 bytes and 1152 samples a frame. */
    public static File mp3(File file, int seconds, String title, String artist, String album) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x00;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The frame count rounds up: 2 s gives 88200 / 1152 = 76, plus 1, so 77 frames or
            // about 2.01 s.
            for (int i = 0; i < seconds * 44100 / 1152 + 1; i++) {
                out.write(frame);
            }
        }
        // Tags are written only when a title is given; commit writes the tag into the file.
        if (title != null) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            audio.commit();
        }
        return file;
    }

    /** A 16-bit mono PCM WAV of a 440 Hz tone. */
    public static File wav(File file, int seconds, int sampleRate) throws IOException {
        file.getParentFile().mkdirs();
        int samples = seconds * sampleRate;
        // 44 header bytes, then two bytes a sample: 1 s at 8000 Hz gives 16000 data bytes, a
        // 16044-byte file and a RIFF size of 16036.
        byte[] data = new byte[44 + samples * 2];
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The fields in order: RIFF size, a 16-byte fmt chunk, PCM format 1, one channel, sample
        // rate, byte rate of rate × 2, block align 2, 16 bits, then the data size.
        buffer.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
