package com.book;

import android.graphics.Bitmap;

import com.book.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric creates BookApplication and the launcher as Android
 * does, on a phone's screen; the loaded screen is drawn into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Runs as a test only so Robolectric can start the app; it asserts nothing and only writes the
     * picture.
     */
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.start();
        Bitmap screen = TestSupport.draw(controller.get().getWindow().getDecorView());
        // Relative to the working directory; the absolute path is printed so the file can be
        // found.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + file);
    }
}
