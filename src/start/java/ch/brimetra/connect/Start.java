/*
 * Renders the launcher activity once under Robolectric and saves the result as a PNG for
 * inspection, with a BleDeviceStandIn built before the activity starts. The activity is built
 * through its whole startup and the main looper is drained. The decor view is then drawn into a
 * bitmap of its own size and written to a file.
 */
package ch.brimetra.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.BleDeviceStandIn;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app under Robolectric as Android would (the launcher intent), with the device
 * stand-in advertising, and writes a screenshot of the launcher window to target/start.png.
 * Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        new BleDeviceStandIn("00:11:22:33:44:55", "AAA 1F 0102", 1, BleDeviceStandIn.SERVICE,
                BleDeviceStandIn.RX, BleDeviceStandIn.TX);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ch.brimetra.connect", MainActivity.class.getName());
        // setup runs the activity through create, start and resume with the launcher intent, as a
        // real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling runs the posted tasks, so layout and any startup work settle before the
        // screenshot.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // In NATIVE graphics mode, drawing uses real rendering, so the bitmap holds actual pixels.
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the start screen: " + file);
    }
}
