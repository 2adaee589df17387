/*
 * Holds one shared string constant, a Bluetooth GATT descriptor UUID.
 */
package ble;

public class DeviceUUID {
    // 标准的客户端特征配置描述符
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
