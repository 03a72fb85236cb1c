/*
 * Boots the app under Robolectric and walks through its screens. First it copies audio from a host
 * folder into the Music folder and gives the shadow MediaPlayer each file's length. Then it
 * installs the media provider, grants storage permissions and binds the music service, so the UI
 * finds a connected player. From the launcher intent on, each activity gets three seconds of
 * looper time, its service starts are delivered and a screenshot is saved. After that the next
 * activity it started is opened.
 */
package com.belvavex.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.belvavex.music.pservices.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The start command (see the README): runs the app in Robolectric as a device would. It does the
 * host's part only: puts the audio files of the folder named by -Dmusic.dir into external
 * storage under the media-provider stand-in, grants what a user grants, starts the launcher
 * activity, follows the activities it opens, and writes a PNG of each screen to target/screens.
 * Not part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    /**
     * Numbers the screenshots, so their files sort in the order the screens appeared.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File[] files = new File(System.getProperty("music.dir", "music")).listFiles();
        // listFiles gives null when the folder is missing, which then means no songs.
        for (File file : files == null ? new File[0] : files) {
            File copy = new File(music, file.getName());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try {
                // A file that jaudiotagger can't read is still copied, but it gets no MediaPlayer
                // info and is only reported.
                TestPlayer.registerMedia(copy);
            } catch (Exception e) {
                System.out.println("Not audio: " + file);
            }
        }
        // Installed before the launcher activity starts, so its first media query reaches the
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicService service = TestPlayer.bind(app);
        screens.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        // At most five screens; the loop stops early when a screen starts no other activity.
        for (int i = 0; i < 5 && activity != null; i++) {
            // Three seconds of looper time let work that the screen posted with delays run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // Robolectric only records startService calls, so they are handed to the bound service
            // by hand.
            TestPlayer.deliverStartIntents(app, service);
            save(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : open(next);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Started " + type.getSimpleName());
        // setup() takes the activity through create, start and resume and makes it visible, so it
        // is laid out before the screenshot.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
