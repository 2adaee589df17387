package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The part of Android that Robolectric leaves to the caller: the bound service, Bluetooth, and
 * starting the activity that the app asked for.
 */
public class Host {

    /** Registers the real service's binder for the app's bindService and turns Bluetooth on. */
    public static BluetoothLeService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return service;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
    }

    /**
     * Starts the app's own activity that it asked for last, as the system would; requests that
     * other apps answer (permissions, settings) are passed over.
     */
    public static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        Intent intent = nextOwn();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The app's next own started activity, or null. */
    public static Intent nextOwn() {
        Intent intent;
        do {
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
