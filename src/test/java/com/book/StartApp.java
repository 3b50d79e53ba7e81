package com.book;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (outside the default test run): mvn test -Dtest=StartApp. Writes the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends ReaderHarness {
    @Test
    public void start() throws Exception {
        // PNG is lossless, so the quality 100 has no effect. An earlier screen.png is overwritten.
        // The stream fails to open if target does not exist.
        startBook();
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
