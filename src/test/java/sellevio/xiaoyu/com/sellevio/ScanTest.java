/*
 * Robolectric tests for ScanActivity, the device list that LE scan results fill. The Bluetooth
 * adapter is Robolectric's shadow, so a device is found by handing it straight to each registered
 * scan callback, and rows are read back from the rendered ListView by their text. Connection,
 * rename, permission, consent and navigation paths are each driven by clicks. The evidence is
 * toasts, started intents, the entries in service.MyBluetoothGatts and the rows in nametable.
 */
package sellevio.xiaoyu.com.sellevio;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends Host {
    /**
     * Two fixed addresses, so each device can be told apart by its list row and by its map key.
     */
    static final String A = "00:11:22:33:44:01", B = "00:11:22:33:44:02";

    BluetoothAdapter adapter;
    ActivityController<ScanActivity> controller;
    ScanActivity scan;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    void open() {
        // setup() runs the activity through create, start, resume and visible, and the looper is
        // then idled so that work posted during start-up runs before the test goes on.
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        scan = controller.get();
        Host.idle(0);
    }

    void found(String mac, String name) {
        // The device's name is what its row shows unless nametable holds a stored name for the
        // address.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // Each registered callback gets the device with an RSSI of -60 and an empty scan
            // record, as if a scan had just seen it.
            callback.onLeScan(device, -60, new byte[0]);
        }
        Host.idle(0);
    }

    View row(String text) {
        ListView list = (ListView) scan.findViewById(R.id.devicec_list);
        // populateItems makes the adapter create its child views so their text can be searched,
        // and the result is null when no item contains the text.
        shadowOf(list).populateItems();
        return shadowOf(list).findItemContainingText(text);
    }

    void tapRow(String text) {
        ListView list = (ListView) scan.findViewById(R.id.devicec_list);
        shadowOf(list).populateItems();
        // Clicks the row by its index, which goes through the list's item click listener rather
        // than through a child view.
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(text));
        Host.idle(0);
    }

    static void rename(View row, String name) {
        row.findViewById(R.id.img_rename).performClick();
        // Answers the dialog opened by the rename icon with the new name.
        Host.answer(name);
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // With Bluetooth off, opening the screen starts the enable request and shows the
        // open_bluetooth toast, yet the service is still bound.
        shadowOf(adapter).setEnabled(false);
        open();
        assertTrue(startedActions().contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertEquals(scan.getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
        assertSame(service, app.mBluetoothLeService);
    }

    @Test
    public void foundDevicesAreListedAndEachIconShowsItsState() {
        // A stored name for B, loaded by getName before the screen opens, replaces the advertised
        // name in its row.
        ContentValues saved = new ContentValues();
        saved.put("mac", B);
        saved.put("device_name", "Dolly");
        app.mDBAdapter.insert("nametable", saved);
        app.getName();
        open();
        found(A, "Slider A");
        found(B, "Slider B");
        assertEquals(2, ((ListView) scan.findViewById(R.id.devicec_list)).getAdapter().getCount());
        // B appears only as Dolly, so two found devices give two rows and no row with the text
        // Slider B.
        assertNull(row("Slider B"));
        View a = row("Slider A");
        assertEquals(R.mipmap.ic_unconn, image(a, R.id.img_conn));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lin_show).getVisibility());
        assertEquals(R.mipmap.ic_unconn, image(row("Dolly"), R.id.img_conn));

        // Tapping a row swaps the state icon for a progress bar. The row is fetched again after
        // each change because the list redraws its views.
        tapRow("Slider A");
        a = row("Slider A");
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_conn).getVisibility());

        deviceConnects(A);
        a = row("Slider A");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(R.mipmap.ic_conn, image(a, R.id.img_conn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_show).getVisibility());
        assertEquals(R.mipmap.ic_batt5, image(a, R.id.img_batt));
    }

    @Test
    public void aScanScreenMadeAgainBindsNoSecondConnectionAndStillListsDevices() {
        open();
        // The first screen is destroyed before the second one opens, and still only one service
        // connection is bound.
        controller.pause().stop().destroy();
        open();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        found(A, "Slider A");
        assertTrue(row("Slider A") != null);
    }

    @Test
    public void rowConnectsAndIconDisconnectsAndAnUnfinishedConnectionIsDroppedAfter16s() {
        open();
        found(B, "Slider B");
        row("Slider B").findViewById(R.id.img_conn).performClick();
        // At 15.9 s the connection is still pending. After another 100 ms, at 16 s, it is given
        // up: state becomes 4 and the row shows the unconnected icon again.
        Host.idle(15900);
        assertEquals(View.VISIBLE, row("Slider B").findViewById(R.id.progressBar2).getVisibility());
        Host.idle(100);
        assertEquals(4, service.MyBluetoothGatts.get(B).mConnectionState);
        assertEquals(View.INVISIBLE, row("Slider B").findViewById(R.id.progressBar2).getVisibility());
        assertEquals(R.mipmap.ic_unconn, image(row("Slider B"), R.id.img_conn));

        found(A, "Slider A");
        tapRow("Slider A");
        deviceConnects(A);
        assertTrue(app.isconn(A));
        // The gatt is read before disconnecting because the icon click removes the map entry for
        // A.
        BluetoothGatt gatt = service.MyBluetoothGatts.get(A).getmBluetoothGatt();
        row("Slider A").findViewById(R.id.img_conn).performClick();
        assertFalse(shadowOf(gatt).isConnected());
        assertFalse(service.MyBluetoothGatts.containsKey(A));
    }

    @Test
    public void renameRefusesAnotherAddressesNameAndIsKeptAcrossARestart() {
        open();
        found(A, "Slider A");
        found(B, "Slider B");
        rename(row("Slider A"), "Left");
        // B may not take the name Left while A holds it, so the toast appears and B keeps its
        // advertised name.
        rename(row("Slider B"), "Left");
        assertEquals(scan.getString(R.string.resetname_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Slider B", ((TextView) row("Slider B").findViewById(R.id.tv_name)).getText().toString());
        // Once A becomes Right, Left is free and B may take it.
        rename(row("Left"), "Right");
        rename(row("Slider B"), "Left");

        Cursor names = app.mDBAdapter.queryAllData("nametable", "mac=?", new String[]{A});
        assertTrue(names.moveToNext());
        assertEquals("Right", names.getString(names.getColumnIndex("device_name")));
        // There are two rows for the two addresses, so renaming A twice updated its row instead of
        // adding a new one.
        assertEquals(2, app.mDBAdapter.queryAllData("nametable").getCount());

        // Clearing the cached names and running onCreate again reloads them from nametable, as on
        // a restart.
        app.mNames.clear();
        app.onCreate();
        open();
        found(A, "Slider A");
        found(B, "Slider B");
        assertTrue(row("Right") != null && row("Left") != null);
    }

    @Test
    public void locationPermissionPanelAndItsSettingsButton() {
        open();
        assertEquals(1, shadowOf(scan).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED, which makes the permission panel show.
        scan.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION}, new int[]{-1});
        View panel = scan.findViewById(R.id.rel_permission);
        assertEquals(View.VISIBLE, panel.getVisibility());
        scan.findViewById(R.id.tv_goto).performClick();
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // On resume with the permission granted but both GPS and network location off, the panel
        // hides, the location source settings open and the open_gps_msg toast shows.
        controller.pause().resume();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());
        assertEquals(scan.getString(R.string.open_gps_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseConsentPanelRemembersAgreeDeclineGoesHomeLinksOpenWebActivity() {
        // With Chinese resources, the consent panel and the links row both show on the first open.
        open();
        View consent = scan.findViewById(R.id.rel_ys);
        assertEquals(View.VISIBLE, consent.getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.lin1).getVisibility());

        scan.findViewById(R.id.tv_yongh).performClick();
        // The user-terms link opens WebActivity, whose WebView loads the page it was given. The
        // privacy link passes its page in the URL extra.
        WebActivity web = Host.next(WebActivity.class).get();
        assertEquals("https://www.slider-maker.example/show_286.html",
                shadowOf(Host.find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        scan.findViewById(R.id.rel_yings).performClick();
        assertEquals("https://www.slider-maker.example/show_285.html", Host.nextOwn().getStringExtra("URL"));

        // Declining sends the app to the home screen but leaves the panel up, while agreeing hides
        // it.
        scan.findViewById(R.id.tv_butongy).performClick();
        assertTrue(shadowOf(scan).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(View.VISIBLE, consent.getVisibility());
        scan.findViewById(R.id.tv_tongy).performClick();
        assertEquals(View.GONE, consent.getVisibility());
        // A newly opened screen keeps the panel hidden, so the choice is stored beyond the
        // activity.
        open();
        assertEquals(View.GONE, scan.findViewById(R.id.rel_ys).getVisibility());
    }

    @Test
    public void englishHidesConsentAndLinks() {
        open();
        // Outside Chinese, the consent panel and the links row are both hidden from the start.
        assertEquals(View.GONE, scan.findViewById(R.id.rel_ys).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.lin1).getVisibility());
    }

    @Test
    public void webIconBackArrowGoAndBackKey() {
        open();
        // The web icon opens the url string with ACTION_VIEW.
        scan.findViewById(R.id.img_net).performClick();
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(scan.getString(R.string.url), web.getDataString());

        scan.findViewById(R.id.img_back).performClick();
        // The back arrow with no connected slider shows the disconn toast and starts nothing.
        assertEquals(scan.getString(R.string.disconn), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextOwn());
        connect(A, "Slider A");
        scan.findViewById(R.id.img_back).performClick();
        // reading the slider's data needs its notifications, which stop at blank UUIDs
        assertEquals(scan.getString(R.string.digetdata), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextOwn());
        // In debug mode the back arrow goes to ControlActivity without the slider's data.
        app.isDebug = true;
        scan.findViewById(R.id.img_back).performClick();
        Host.next(ControlActivity.class);

        scan.findViewById(R.id.tv_go).performClick();
        assertEquals(ControlActivity.class.getName(), Host.nextOwn().getComponent().getClassName());
        // The back key is consumed and sends the app to the home screen.
        assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(scan).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
