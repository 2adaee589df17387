/*
 * Robolectric tests for the launch path: the splash screen with its logo fade, the hand-over to
 * ControlActivity, and ControlActivity opening ScanActivity only once. A second test checks that
 * pressing back on the splash stops both the fade and the hand-over.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    @Test
    public void splashFadesAndHandsOverToControlWhichOpensScanOnce() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SellevioActivity);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.tv_v1)).getText().toString());
        View logo = splash.findViewById(R.id.img_logo);
        float low = 1f;
        // Samples the logo alpha every 100 ms for 2.4 s. The lowest value must drop below 0.2 and
        // the last must be higher, so the logo fades out and then back in.
        for (int i = 0; i < 24; i++) {
            Host.idle(100);
            low = Math.min(low, logo.getAlpha());
        }
        assertTrue(low < 0.2f);
        assertTrue(logo.getAlpha() > low);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // At 2.5 s the splash starts ControlActivity, and it is finishing 100 ms later.
        Host.idle(100);
        ActivityController<ControlActivity> control = Host.next(ControlActivity.class);
        Host.idle(100);
        assertTrue(splash.isFinishing());

        Host.next(ScanActivity.class);
        // Pausing and resuming ControlActivity does not open a second scan screen.
        control.pause().resume();
        assertNull(Host.nextOwn());

        Host.idle(0);
        assertSame(service, app.mBluetoothLeService);
        // Scanning has started, since at least one LE scan callback is registered.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void backOnTheSplashStopsTheFadeAndTheHandOver() {
        ActivityController<SellevioActivity> splash = Robolectric.buildActivity(SellevioActivity.class).setup();
        Host.idle(1000);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        View logo = splash.get().findViewById(R.id.img_logo);
        float alpha = logo.getAlpha();
        // The alpha stays exactly where it was through 3 s of idling, and no activity starts.
        Host.idle(3000);
        assertEquals(alpha, logo.getAlpha(), 0f);
        assertNull(Host.nextOwn());
    }
}
