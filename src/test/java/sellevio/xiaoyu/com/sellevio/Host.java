package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ble.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The part of Android that Robolectric leaves to the caller: the bound service, Bluetooth, and
 * starting the activity that the app asked for.
 */
public class Host {
    protected MyApplication app;
    protected BluetoothLeService service;

    /** Registers the real service's binder for the app's bindService and turns Bluetooth on. */
    @Before
    public void startHost() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** DBAdapter keeps its database in a static field, which outlives one test's application. */
    @After
    public void clearDatabase() {
        app.mDBAdapter.deleteAllData("datatable");
        app.mDBAdapter.deleteAllData("nametable");
    }

    /** The control screen as the splash opens it, drawn once; it opens the scan screen, which binds the service. */
    public static ActivityController<ControlActivity> openControl() {
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        // setup() does not start the scan screen; next() builds the one ControlActivity asked for.
        // idle(0) then runs the work that was posted.
        next(ScanActivity.class);
        idle(0);
        // The screen gets one drawn frame, as a real one would have before any touch.
        draw(controller.get());
        return controller;
    }

    static final int[] POINTS = {R.id.img_num1, R.id.img_num2, R.id.img_num3, R.id.img_num4, R.id.img_num5};

    /** Debug: the slider stands at position, point n is tapped, and 2 s later the app adds it. */
    public void point(Activity control, int n, int position) {
        app.nowdianECS = at(position);
        control.findViewById(POINTS[n]).performClick();
        // The app adds the point 2 s after the tap, so the looper is advanced that far.
        idle(2000);
    }

    public static byte[] at(int position) {
        // The bytes are big-endian, high byte first: 59000 = 0x0000E678 becomes {0, 0, (byte)
        // 0xE6, 0x78}, where 0xE6 reads as -26.
        return new byte[]{(byte) (position >> 24), (byte) (position >> 16), (byte) (position >> 8), (byte) position};
    }

    /**
     * The device answers the app's connection: it connects and offers a service, which the app
     * discovers 100 ms later. Its setup after that stops at a blank UUID, so callers idle no further.
     */
    public void deviceConnects(String mac) {
        BluetoothGatt gatt = service.MyBluetoothGatts.get(mac).getmBluetoothGatt();
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), 0));
        shadowOf(gatt).notifyConnection(mac);
        idle(100);
    }

    /** A unit of that name, connected through the app. */
    public void connect(String mac, String name) {
        // The name is set before conndevice, so the device already carries it when the app
        // connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName(name);
        app.conndevice(name, mac);
        deviceConnects(mac);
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
        // This fails the test if the app's last own activity was a different one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The app's next own started activity, or null. */
    public static Intent nextOwn() {
        Intent intent;
        do {
            // Each call removes the intent from the queue, so skipped requests are gone.
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The actions of all activities asked for and not yet taken, newest first. */
    public static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // This empties the queue; nextOwn returns null afterwards.
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Draws a frame of the activity's window, as the system does after a layout. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The root must be laid out first: createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Types into the field of the dialog shown last and presses its positive button. */
    public static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This takes the first EditText found depth-first.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        // android.R.id.button1 is an AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle(0);
    }

    /** The resource that the image view under root with that id shows. */
    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The search is depth-first with root checked first, and it gives null when nothing matches.
     */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle(long millis) {
        // This runs tasks due within millis of simulated time; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
