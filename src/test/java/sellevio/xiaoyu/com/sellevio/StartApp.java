package sellevio.xiaoyu.com.sellevio;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not part of the test run: the app from its launcher activity,
 * with Robolectric as the host. Prints each screen shown and writes it to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Host {

    @Test
    public void run() throws Exception {
        // The 2.6 s wait covers the splash fade and its hand-over to the control screen, which
        // then opens the scan screen.
        show(Host.launch());
        Host.idle(2600);
        show(Host.next(ControlActivity.class).get());
        Activity scan = Host.next(ScanActivity.class).get();
        Host.idle(0);
        show(scan);
    }

    private static void show(Activity activity) throws Exception {
        Bitmap bitmap = Host.draw(activity);
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first run. The file name is the activity's simple class
        // name, so each run overwrites the last.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
