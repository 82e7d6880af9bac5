/*
 * Starts LinesActivity through Robolectric's full setup, draws the window's decor view into an
 * ARGB_8888 bitmap of the same size with native graphics so that real pixels are produced, and
 * saves the result as target/lines.png, printing its absolute path.
 */
package com.zalralix.Lines;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, in Robolectric, and writes what its window shows to a PNG.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

  @Test
  public void launch() throws Exception {
    LinesActivity activity = Robolectric.buildActivity(LinesActivity.class).setup().get();
    // setup() has laid the window out, so its width and height are known before the bitmap is
    // sized to them.
    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
        Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    File file = new File("target/lines.png").getAbsoluteFile();
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("The main screen is in " + file);
  }
}
