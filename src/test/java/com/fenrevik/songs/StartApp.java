/*
 * Starts MainActivity, draws its laid-out decor view onto an ARGB bitmap of the window's size,
 * saves it as PNG and prints texts(window). Native graphics mode is what makes the draw produce
 * real pixels.
 */
package com.fenrevik.songs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): MainActivity under Robolectric against the API stand-in. It
 * writes the window to target/screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        View window = start(MainActivity.class, null).getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On the screen: " + texts(window));
    }
}
