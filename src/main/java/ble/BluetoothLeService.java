/*
 * Gives the app one place for Bluetooth LE work: onCreate fetches the system adapter, scanLeDevice
 * starts or stops a scan whose results go to mDevices and to mBleStateChange, and connBLE builds a
 * MyBluetoothGatt for an address, keeps it in MyBluetoothGatts and connects it. Clients reach the
 * instance through the LocalBinder from onBind, and only the listener set last in mBleStateChange
 * is told anything.
 */
package ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Hashtable;

import sellevio.xiaoyu.com.sellevio.MyApplication;

/**
 * Bound service that scans for the sliders and keeps one MyBluetoothGatt per connected address.
 */
public class BluetoothLeService extends Service {

    /**
     * Callbacks to the screen that listens; they may come from a Bluetooth thread.
     */
    public interface BleStateChange {
        void scanDevice(BluetoothDevice device, int rssi);

        void onConnectionStateChange(String addr, int state);

        void getBattery(String addr, int battery);

        void getPOSdata(String addr, int pos, int type, int sspe, byte[] data);

        void onerror(String addr, int type);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    public MyApplication myApplication;
    public BleStateChange mBleStateChange;
    public Hashtable<String, MyBluetoothGatt> MyBluetoothGatts = new Hashtable<String, MyBluetoothGatt>();
    public Hashtable<String, BluetoothDevice> mDevices = new Hashtable<String, BluetoothDevice>();

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * One final instance, since stopLeScan must receive the same callback object that startLeScan
     * was given.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Keyed by address, so each repeat sighting of a device overwrites its entry and the
            // listener hears of it again.
            mDevices.put(device.getAddress(), device);
            if (mBleStateChange != null) {
                mBleStateChange.scanDevice(device, rssi);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = (MyApplication) getApplication();
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void scanLeDevice(boolean enable) {
        // Without an adapter the call does nothing, for starting and stopping alike.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public void connBLE(String mac) {
        MyBluetoothGatt mMyBluetoothGatt = new MyBluetoothGatt(this, mBluetoothAdapter, this, mHandler);
        // Stored before connecting, so the entry exists once connectGatt starts; a second call for
        // the same address replaces the stored wrapper, and a null mac makes Hashtable.put throw.
        MyBluetoothGatts.put(mac, mMyBluetoothGatt);
        mMyBluetoothGatt.connectGatt(mac);
    }
}
