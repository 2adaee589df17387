package ble;

/**
 * What the app knows of a device besides its BluetoothDevice.
 */
public class DeviceData {
    /**
     * This is null until assigned; nothing here gives it a default.
     */
    public String name;
}
