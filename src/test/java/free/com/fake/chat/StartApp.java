/*
 * Builds MainActivity through create, start, resume and visible, lets queued main-thread work
 * finish, then draws the window's whole view tree into a bitmap of the same size and saves it as a
 * PNG, so one test run gives a picture of the first screen.
 */
package free.com.fake.chat;

import static free.com.fake.chat.TestHelper.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: launches MainActivity in Robolectric, which stands in for the phone, and draws
 * its screen to target/MainActivity.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Draining the main looper first lets posted layout and setup work finish, so the drawn
        // picture shows the settled screen.
        idle();
        View screen = app.getWindow().getDecorView();
        // The qualifier w360dp-h640dp-mdpi makes one dp one pixel; createBitmap throws if the
        // decor view was never laid out and its width or height is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so opening the stream fails if no target
        // folder exists there.
        File file = new File("target", "MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started; its screen is drawn to " + file.getAbsolutePath());
    }
}
