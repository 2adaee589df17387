/*
 * Manages one Bluetooth LE GATT link. connectGatt opens it with the callback built in the
 * constructor, and if the state is still CONNECTING after 16 s the link is closed and listeners
 * get state 4. Once connected, the callback waits 100 ms and discovers services, then enables
 * notifications one descriptor at a time: onDescriptorWrite picks the next step from the UUID of
 * the characteristic just configured and ends by calling startDevice. Notifications and read
 * replies are matched by characteristic UUID, payload length and leading bytes, decoded into
 * fields on mBluetoothLeService.myApplication, and passed on to its listeners and handlers,
 * sometimes with further writes in reply. Outgoing frames go through three writeCharacteristic
 * overloads (a no-response write, a background thread that retries every 30 ms, and a default
 * write that returns the result), with timing kept by postDelayed on mHandler.
 */
package ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Marks the class for API level 18, where the BluetoothGatt client calls it uses first appear, so
 * lint does not flag them; nothing in the class checks the running system version.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyBluetoothGatt {

    /**
     * Live GATT handle for this device. connectGatt sets it and onServicesDiscovered refreshes it
     * from the callback argument; the disconnect branch and the 16 s timeout close it and set it
     * to null. Every helper below returns early when it is null, and the retrying write thread
     * reads it again each round, so that thread stops once the link is gone.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Device looked up from the address in connectGatt. Its name chooses the notification path in
     * onServicesDiscovered and decides which application fields receive the address and the
     * position bytes.
     */
    public BluetoothDevice mLEdevice;
    /**
     * Overwritten by each setNotify method with the characteristic it has just enabled, so it
     * holds only the most recent one.
     */
    public BluetoothGattCharacteristic photoCharacteristic;
    public int num = 0;


    public BluetoothLeService mBluetoothLeService;
    public SharedPreferences settings;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Both handlers are created on the thread that constructs this object. The constructor then
     * replaces mHandler with the caller's handler, so delayed connection steps and setMsg messages
     * go there; myHandler keeps its own handler and is used only to delay setting isReadData.
     */
    private Handler mHandler = new Handler();
    private Handler myHandler = new Handler();

    public final static int STATE_DISCONNECTED = 0;//断开连接
    public final static int STATE_CONNECTING = 1;//正在连接
    public final static int STATE_CONNECTED = 2;//连接成功


    /**
     * Holds one of the three constants, or 4 after the 16 s connect timeout. In this class
     * CONNECTED is set only after service discovery or a battery read reply. A link that never
     * gets that far stays CONNECTING and is torn down by the timer in connectGatt.
     */
    public int mConnectionState = STATE_DISCONNECTED;

    private BluetoothGattCallback mGattCallback;//连接时回调

    /**
     * Address given to connectGatt. It is passed with every listener callback and setMsg message.
     */
    public String mAddr = "";
    /**
     * Wall-clock milliseconds, stamped when connectGatt starts and again when the system reports
     * the link connected.
     */
    public long linktime = 0;


    /**
     * The notification parser reads the mode byte into a local variable of the same name, so that
     * parsing does not update this field.
     */
    public int modId = -1;

    public int nianz_data = 0;

    public int changt_data = 0;

    /**
     * Last battery value, taken unsigned from the first byte of a battery notification or read
     * reply, so it ranges from 0 to 255; it stays 100 until the first one arrives.
     */
    public int battery = 100;

    public Context context;//上下文

    /**
     * setmod sets this for modes 0x01 to 0x08 and 0xFF and clears it for 0x00 or any unknown mode.
     * While it is set, setmod follows up with sysGetPosdata.
     */
    public boolean issendsys = false;//否发送同步


    /**
     * setmod sets this for stop or unknown modes. myHandler also sets it 700 ms after a position
     * reply with mode byte 1, and 200 ms after one with mode byte 5. Nothing in this class clears
     * it.
     */
    public boolean isReadData = false;//是否可以继续读取点位数据

    /**
     * Cleared at the start of every setmod call and set again only for mode 0x03, so sysGetPosdata
     * asks for the count only in that mode.
     */
    public boolean isReadNum = false;//是否可以读张数信息

    /**
     * Counts 05 09 notifications since the last 05 02. Only the first one (count 0) recomputes
     * endtime and cacheAlltime; repeats just resend the control message and call send0CF2.
     */
    public int num509 = 0;//是否答复了509

    /**
     * 初始化所有连接参数
     */

    public MyBluetoothGatt(Context context, BluetoothAdapter bluetoothAdapter, BluetoothLeService mBluetoothLeService, Handler mHandler) {
        this.context = context;
        // Opens the private preferences named "setting"; this class only keeps the reference.
        this.settings = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);//获取偏好参数
        this.bluetoothAdapter = bluetoothAdapter;
        this.mBluetoothLeService = mBluetoothLeService;
        Log.e("MyBluetoothGatt", "MyBluetoothGatt 1");
        // From here on mHandler is the caller's handler, and the one made by the field initializer
        // is no longer used.
        this.mHandler = mHandler;

        // The callback is built once per object and passed to the system in connectGatt. Replacing
        // it later with setmGattCallback affects only connections opened after that, because the
        // system keeps the callback it was given at connect time.
        mGattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {//连接状态

                Log.e("--", "--newState-" + newState);

                // On connect the state becomes CONNECTING, not CONNECTED, and discoverServices is
                // posted on mHandler with a 100 ms delay. The mBluetoothGatt check skips discovery
                // when the handle has already been closed, for example by the 16 s timeout.
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    linktime = new Date().getTime();

                    if (mBluetoothGatt != null) {
                        // 获取GATT服务信息
                        mConnectionState = STATE_CONNECTING;
                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                                gatt.discoverServices();

                            }
                        }, 100);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    // On disconnect, the entry for this address is removed from the service's map
                    // before the handle is closed, so lookups by address stop finding this object.
                    // If the handle is already null, the exception from close is caught, so the
                    // cache listener is still told state 4, the same code the timeout uses.
                    mConnectionState = STATE_DISCONNECTED;
                    Log.e("--", "--STATE_DISCONNECTED-" + gatt.getDevice().getAddress() + " " + mConnectionState);

                    mBluetoothLeService.MyBluetoothGatts.remove(gatt.getDevice().getAddress());

                    try {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } catch (Exception e) {
                    }
                    if (mBluetoothLeService.myApplication.mCacheBleStateChange != null) {
                        mBluetoothLeService.myApplication.mCacheBleStateChange.onConnectionStateChange(mAddr, 4);
                    }

                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {//服务发现的回调

                // Keeps the stored handle in step with the callback's gatt, even if mBluetoothGatt
                // was set to null before discovery finished.
                if (gatt != null) {
                    mBluetoothGatt = gatt;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Devices whose name contains "Hot" take a separate path. The address goes
                    // into the application's Hos field, the state becomes CONNECTED and the
                    // listener is told, and 100 ms later setHotNotify enables a single
                    // notification instead of the chain below.
                    if (mLEdevice != null && mLEdevice.getName() != null && mLEdevice.getName().contains("Hot")) {

                        if (mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                            mBluetoothLeService.myApplication.Hos = mLEdevice.getAddress();
                            mConnectionState = STATE_CONNECTED;
                            if (mBluetoothLeService.mBleStateChange != null) {
                                mBluetoothLeService.mBleStateChange.onConnectionStateChange(mAddr, STATE_CONNECTED);
                            }
                        }

                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                setHotNotify();
                            }
                        }, 100);
                    } else {

                        //启用通道通知
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                // Starts the enable chain for every other device. Each later
                                // enable is started from onDescriptorWrite once the previous
                                // descriptor write has completed.
                                setNotify4();
                            }
                        }, 50);


                        // On this path the state becomes CONNECTED here only when a listener is
                        // registered. Otherwise only the first name check below can set it before
                        // the battery read reply does.
                        if (mBluetoothLeService != null && mBluetoothLeService.mBleStateChange != null) {
                            mConnectionState = STATE_CONNECTED;
                            mBluetoothLeService.mBleStateChange.onConnectionStateChange(mAddr, STATE_CONNECTED);
                        }


                        // The name checks store this device's address into sECS, sTPE or sFF on
                        // the application object; only the first check also marks the link
                        // connected.
                        if (mLEdevice != null && mLEdevice.getName() != null && (mLEdevice.getName().contains("") || (mLEdevice.getName().contains("Micro2 Module")))) {
                            if (mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                                mBluetoothLeService.myApplication.sECS = mLEdevice.getAddress();
                                mConnectionState = STATE_CONNECTED;
                            }
                        }
                        if (mLEdevice != null && mLEdevice.getName() != null && mLEdevice.getName().contains("")) {
                            if (mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                                mBluetoothLeService.myApplication.sTPE = mLEdevice.getAddress();
                            }
                        }

                        if (mLEdevice != null && mLEdevice.getName() != null && mLEdevice.getName().contains("")) {
                            if (mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                                mBluetoothLeService.myApplication.sFF = mLEdevice.getAddress();
                            }
                        }


                    }


                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {//写入通道描述后回调

                String name = mLEdevice.getName();
                Log.e("---", "onDescriptorWrite " + descriptor.getCharacteristic().getUuid().toString());
                super.onDescriptorWrite(gatt, descriptor, status);

                // Android runs one GATT operation at a time, so each enable step is started here
                // after the previous descriptor write is confirmed. The first UUID match waits 20
                // ms and runs setNotify2, the next two call setNotify3 and setNotify directly, and
                // the last starts the device and enables battery notifications.
                if (("").equals(descriptor.getCharacteristic().getUuid().toString())) {

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            setNotify2();
                        }
                    }, 20);

                }

                if (("").equals(descriptor.getCharacteristic().getUuid().toString())) {

                    setNotify3();


                }

                if (("").equals(descriptor.getCharacteristic().getUuid().toString())) {

                    setNotify();


                }


                if (("").equals(descriptor.getCharacteristic().getUuid().toString())) {

                    // startDevice writes its start frame and schedules reads at 1000 and 1500 ms.
                    // The 400 ms delay places the battery enable after that write and before the
                    // first read.
                    startDevice();


                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            setNotifyBATTERY();
                        }
                    }, 400);

                }


                if (("").equals(descriptor.getCharacteristic().getUuid().toString())) {
                }


            }


            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {//收到硬件通知发送的数据更新信息

                // Payload of this notification. The loop below builds a per-byte string that is
                // used only in log lines.
                byte[] ibs = characteristic.getValue();
                String shexString = "";
                for (int i = 0; i < ibs.length; i++) {
                    shexString += String.format("", ibs[i] & 0xff);

                }


                // Battery notification: setMsg sends what=3 for this address to mHandler, then the
                // first byte, read unsigned, becomes battery and goes to the listener. An empty
                // payload only triggers the message.
                if (("").equals(characteristic.getUuid().toString())) {

                    setMsg(mAddr, 3);

                    if (ibs != null && ibs.length > 0) {
                        battery = ibs[0] & 0xff;
                        if (mBluetoothLeService.mBleStateChange != null) {
                            mBluetoothLeService.mBleStateChange.getBattery(mAddr, battery);
                        }
                    }
                }


                // Main notification channel. Frames are told apart by length and leading bytes,
                // and the checks are not exclusive: a nine-byte frame starting 03 06 is handled by
                // the first branch and again by the generic 03 branch further down, where its mode
                // byte is 6.
                if (("").equals(characteristic.getUuid().toString())) {
                    Log.e("-Changed-", "" + ibs.length + " Changed = " + shexString);

                    // Nine-byte 03 06 frame. cansuselect2 is bytes 7-8 read big-endian, so 01 2C
                    // gives 300, and bit 1 of byte 2 sets isbgjz. If bit 0 of byte 2 is clear,
                    // bytes 5-6 hold a value in thousandths; if it is set, bytes 3-4 over bytes
                    // 5-6 form a fraction.
                    if (ibs != null && ibs.length == 9 && ibs[0] == 0x03 && ibs[1] == 0x06) {//index cansuselect2

                        mBluetoothLeService.myApplication.cansuselect2 = (ibs[8] & 0xff) + (ibs[7] & 0xff) * 256;
                        Log.e("str", "cansuselect2=" + mBluetoothLeService.myApplication.cansuselect2);

                        if (((ibs[2] & 0x02) == 0x02)) {
                            mBluetoothLeService.myApplication.isbgjz = true;
                        } else {
                            mBluetoothLeService.myApplication.isbgjz = false;
                        }
                        boolean bl = !((ibs[2] & 0x01) == 0x01);
                        if (bl) {
                            // Example: bytes 04 E2 give 1250, so cansuselect1 becomes 1.25.
                            float fc = (ibs[5] & 0xff) * 256 + (ibs[6] & 0xff);
                            fc = fc / 1000.0f;


                            // The BigDecimal is built from the float's short decimal text, so 1.25
                            // stays "1.25" rather than a long binary expansion. stripTrailingZeros
                            // then toPlainString turns 2.0 into "2" and 10.0 into "10" rather than
                            // "1E+1".
                            String bd = fc + "";
                            BigDecimal bd1 = new BigDecimal(bd);
                            bd1 = bd1.stripTrailingZeros();
                            String bdstr = bd1.toPlainString();
                            mBluetoothLeService.myApplication.strcansuselect1 = bdstr;
                            mBluetoothLeService.myApplication.cansuselect1 = fc;
                            Log.e("str", "strcansuselect1=" + mBluetoothLeService.myApplication.strcansuselect1);
                        } else {
                            // Fraction case: bytes 00 01 and 00 1E give the string "1/30" and a
                            // cansuselect1 of about 0.0333. If either part is zero the string
                            // still shows it, but cansuselect1 keeps its previous value and no
                            // division by zero happens.
                            int ff = (ibs[3] & 0xFF) * 256 + (ibs[4] & 0xFF);
                            int fs = (ibs[5] & 0xFF) * 256 + (ibs[6] & 0xFF);
                            mBluetoothLeService.myApplication.strcansuselect1 = ff + "/" + fs;
                            if (ff > 0 && fs > 0) {
                                mBluetoothLeService.myApplication.cansuselect1 = (ff * 1.0f) / (fs * 1.0f);
                            }
                        }


                        // Empty message 0 tells espHandler that the values have changed; it is
                        // skipped when no handler is registered.
                        if (mBluetoothLeService.myApplication.espHandler != null) {
                            mBluetoothLeService.myApplication.espHandler.sendEmptyMessage(0);
                        }


                    }

                    // An eight-byte frame starting 07 carries the same fields as the 03 06 frame
                    // shifted one byte left: flags in byte 1, the value or fraction in bytes 2-5,
                    // and cansuselect2 in bytes 6-7. Afterwards the listener gets a position
                    // report with mode 6 and four zero bytes.
                    if (ibs != null && ibs.length == 8 && ibs[0] == 0x07) {


                        Log.e("-Changed-", "" + ibs.length + " Changed = " + shexString);


                        mBluetoothLeService.myApplication.cansuselect2 = (ibs[7] & 0xff) + (ibs[6] & 0xff) * 256;
                        Log.e("str", "cansuselect2=" + mBluetoothLeService.myApplication.cansuselect2);
                        if (((ibs[1] & 0x02) == 0x02)) {
                            mBluetoothLeService.myApplication.isbgjz = true;
                        } else {
                            mBluetoothLeService.myApplication.isbgjz = false;
                        }
                        boolean bl = !((ibs[1] & 0x01) == 0x01);
                        if (bl) {
                            float fc = (ibs[4] & 0xff) * 256 + (ibs[5] & 0xff);
                            fc = fc / 1000.0f;
                            String bd = fc + "";
                            BigDecimal bd1 = new BigDecimal(bd);
                            bd1 = bd1.stripTrailingZeros();
                            String bdstr = bd1.toPlainString();
                            mBluetoothLeService.myApplication.strcansuselect1 = bdstr;
                            mBluetoothLeService.myApplication.cansuselect1 = fc;
                            Log.e("str", "strcansuselect1=" + mBluetoothLeService.myApplication.strcansuselect1);
                        } else {
                            int ff = (ibs[2] & 0xFF) * 256 + (ibs[3] & 0xFF);
                            int fs = (ibs[4] & 0xFF) * 256 + (ibs[5] & 0xFF);
                            mBluetoothLeService.myApplication.strcansuselect1 = ff + "/" + fs;
                            if (ff > 0 && fs > 0) {
                                mBluetoothLeService.myApplication.cansuselect1 = (ff * 1.0f) / (fs * 1.0f);
                            }
                        }


                        if (mBluetoothLeService.myApplication.espHandler != null) {
                            mBluetoothLeService.myApplication.espHandler.sendEmptyMessage(0);
                        }

                        if (mBluetoothLeService.mBleStateChange != null) {
                            mBluetoothLeService.mBleStateChange.getPOSdata(mAddr, 6, 0, 0, new byte[]{0, 0, 0, 0});
                        }


                    }


                    // Four-byte 07 80 frame: bytes 2-3, read big-endian, become mCacheCount. The
                    // run time in ms is (cansuselect1 in ms, doubled when isbgjz is set, plus
                    // cansuselect2 in ms) times the count. Example: 1.25 with isbgjz set, 2 and a
                    // count of 100 give (2500 + 2000) * 100 = 450000 ms, so endtime is now plus
                    // 450000 and cacheAlltime is 450.
                    if (ibs.length == 4 && ibs[0] == 0x07 && (ibs[1] & 0xFF) == 0x80) {


                        int cc = (ibs[2] & 0xFF) * 256 + (ibs[3] & 0xFF);
                        mBluetoothLeService.myApplication.mCacheCount = cc;
                        Log.e("str", "mCacheCount=" + cc);


                        // Uses int arithmetic, so a product above Integer.MAX_VALUE (about 24.8
                        // days in ms) wraps around.
                        int usetime = ((int) (mBluetoothLeService.myApplication.cansuselect1 * 1000) * (mBluetoothLeService.myApplication.isbgjz ? 2 : 1) +
                                mBluetoothLeService.myApplication.cansuselect2 * 1000) *
                                mBluetoothLeService.myApplication.mCacheCount;

                        long nowtime = System.currentTimeMillis();

                        mBluetoothLeService.myApplication.endtime = nowtime + usetime;
                        // Integer division truncates here, so 4500 ms gives 4 s; the 05 09 branch
                        // below rounds up instead.
                        long alltime = (usetime / 1000);
                        mBluetoothLeService.myApplication.cacheAlltime = alltime;


                    }


                    // A two-byte frame starting 08 reports the device mode; setmod updates the
                    // flags and may start the position sync.
                    if (ibs.length == 2 && ibs[0] == 8) {
                        setmod(ibs);
                    }


                    // 04 02 clears the three play flags and sends what=1 to mControlHandler.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 0x04 && ibs[1] == 0x02) {

                        mBluetoothLeService.myApplication.isPlay = false;
                        mBluetoothLeService.myApplication.isyanshisy = false;
                        mBluetoothLeService.myApplication.ishuaguikz = false;


                        if (mBluetoothLeService.myApplication.mControlHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                        }

                    }

                    // 05 02 does the same, and also resets num509 so the next 05 09 recomputes the
                    // end time, calls sendCamera on the application and refreshes espHandler.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 0x05 && ibs[1] == 0x02) {

                        mBluetoothLeService.myApplication.isPlay = false;
                        mBluetoothLeService.myApplication.isyanshisy = false;
                        mBluetoothLeService.myApplication.ishuaguikz = false;
                        num509 = 0;

                        mBluetoothLeService.myApplication.sendCamera();

                        if (mBluetoothLeService.myApplication.mControlHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                        }

                        if (mBluetoothLeService.myApplication.espHandler != null) {
                            mBluetoothLeService.myApplication.espHandler.sendEmptyMessage(0);
                        }


                    }

                    // 06 02 clears the play flags and calls send0CF4 before telling
                    // mControlHandler.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 0x06 && ibs[1] == 0x02) {

                        mBluetoothLeService.myApplication.isPlay = false;
                        mBluetoothLeService.myApplication.isyanshisy = false;
                        mBluetoothLeService.myApplication.ishuaguikz = false;
                        mBluetoothLeService.myApplication.send0CF4();


                        if (mBluetoothLeService.myApplication.mControlHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                        }

                    }


                    // Three-byte 10 01 frame: byte 2, read unsigned, goes to mControlHandler as
                    // msg.obj with what=4003.
                    if (ibs != null && ibs.length == 3 && ibs[0] == 0x10 && (ibs[1] & 0xFF) == 0x01) {

                        if (mBluetoothLeService.myApplication.mControlHandler != null) {
                            Message msg = new Message();
                            msg.obj = (ibs[2] & 0xFF);
                            msg.what = 4003;
                            mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                        }


                    }

                    // 06 01 only triggers send0CF4.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 0x06 && ibs[1] == 0x01) {

                        mBluetoothLeService.myApplication.send0CF4();


                    }


                    // The first 05 09 after a reset computes the end time from fCount instead of
                    // mCacheCount and rounds the seconds up. For example, 1250 ms exposure with
                    // isbgjz clear, cansuselect2 of 2 and fCount of 10 give 32500 ms and a
                    // cacheAlltime of 33. Every 05 09, first or repeat, increments num509, sends
                    // what=1 and calls send0CF2.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 0x05 && ibs[1] == 0x09) {

                        if (num509 == 0) {
                            int exposure = (int) (mBluetoothLeService.myApplication.cansuselect1 * 1000);
                            int usetime = (int) (((mBluetoothLeService.myApplication.isbgjz ? exposure * 2 : exposure) +
                                    (mBluetoothLeService.myApplication.cansuselect2 * 1000)) * mBluetoothLeService.myApplication.fCount);

                            long nowtime = System.currentTimeMillis();

                            mBluetoothLeService.myApplication.endtime = nowtime + usetime;

                            long alltime = (long) Math.ceil(usetime / 1000f);
                            mBluetoothLeService.myApplication.cacheAlltime = alltime;

                            if (mBluetoothLeService.myApplication.espHandler != null) {
                                mBluetoothLeService.myApplication.espHandler.sendEmptyMessage(0);
                            }

                        }
                        num509++;


                        if (mBluetoothLeService.myApplication.mControlHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                        }

                        mBluetoothLeService.myApplication.send0CF2();


                    }


                    // Nine-byte 03 frame holding a position report. Byte 1 is a mode (read
                    // signed), byte 2 a state, bytes 3-4 big-endian the position (01 F4 gives
                    // 500), and bytes 5-8 a four-byte payload. An all-zero payload is not passed
                    // to the listener.
                    if (ibs != null && ibs.length == 9 && ibs[0] == 0x03) {


                        int modId = ibs[1];
                        int sysstate = ibs[2];
                        int pos = (ibs[3] & 0xFF) * 256 + (ibs[4] & 0xFF);
                        byte[] data = new byte[4];
                        boolean isnull = true;
                        for (int i = 0; i < data.length; i++) {
                            data[i] = ibs[i + 5];
                            if (data[i] != 0) {
                                isnull = false;//不为空
                            }
                        }

                        // After a reply with mode 1, isReadData becomes true 700 ms later; after
                        // mode 5, 200 ms later. Both are posted on myHandler rather than the
                        // caller's handler.
                        if (modId == 0x01) {

                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReadData = true;
                                }
                            }, 700);

                        }

                        if (modId == 0x05) {

                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReadData = true;
                                }
                            }, 200);

                        }


                        if (mBluetoothLeService.mBleStateChange != null && !isnull) {
                            mBluetoothLeService.mBleStateChange.getPOSdata(mAddr, modId, sysstate, pos, data);
                        }

                    }


                }


                // A five-byte 09 01 00 00 00 frame on this characteristic clears the play flags,
                // sets blocking and reports error code 1 to the listener.
                if (("").equals(characteristic.getUuid().toString())) {

                    if ((ibs != null && ibs.length == 5 && ibs[0] == (byte) 0x09 && ibs[1] == 0x01 &&
                            ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x00)) {
                        mBluetoothLeService.myApplication.isPlay = false;
                        mBluetoothLeService.myApplication.isyanshisy = false;
                        mBluetoothLeService.myApplication.ishuaguikz = false;
                        mBluetoothLeService.myApplication.blocking = true;

                        if (mBluetoothLeService.mBleStateChange != null) {
                            mBluetoothLeService.mBleStateChange.onerror(mAddr, 1);
                        }
                    }
                }


                // Only payloads longer than one byte are logged here.
                if (ibs.length > 1) {
                    Log.e("-Changed-", "length=" + ibs.length + " Changed = " + shexString);
                }

                String CHARACTERISTICS = characteristic.getUuid().toString();

                // The checks for 0C F4, the 50 and 60 frames, the position bytes and 02 01 are
                // nested inside this block. Each therefore runs only when this outer UUID
                // comparison also matched.
                if (("").equals(CHARACTERISTICS)) {
                    // 0C F4 calls sendhosopen on the application.
                    if (ibs != null && ibs.length == 2 && ibs[0] == 12 && ibs[1] == (byte) 0xF4) {
                        mBluetoothLeService.myApplication.sendhosopen();
                    }

                    if (("").equals(CHARACTERISTICS)) {
                        // 50 00 00 00 02 clears isPlay and isyanshisy and sends what=1; 50 00 00
                        // 02 01 calls send0CF2 instead.
                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x50 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x02)
                        {
                            mBluetoothLeService.myApplication.isPlay = false;
                            mBluetoothLeService.myApplication.isyanshisy = false;
                            if (mBluetoothLeService.myApplication.mControlHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                            }
                        }

                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x50 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 2 && ibs[4] == 0x01)
                        {
                            mBluetoothLeService.myApplication.send0CF2();
                        }


                    }


                    if (("").equals(CHARACTERISTICS)) {

                        // The 60 frames differ only in the last byte: 00 clears isPlay, 05 clears
                        // nothing, and 02 clears isPlay and ishuaguikz. All three send what=1 and
                        // then call send0CF4.
                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x60 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x00)
                        {
                            mBluetoothLeService.myApplication.isPlay = false;
                            if (mBluetoothLeService.myApplication.mControlHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                            }
                            mBluetoothLeService.myApplication.send0CF4();

                        }


                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x60 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x05)
                        {
                            if (mBluetoothLeService.myApplication.mControlHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                            }
                            mBluetoothLeService.myApplication.send0CF4();
                        }


                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x60 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x02)
                        {
                            mBluetoothLeService.myApplication.isPlay = false;
                            mBluetoothLeService.myApplication.ishuaguikz = false;
                            if (mBluetoothLeService.myApplication.mControlHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                            }
                            mBluetoothLeService.myApplication.send0CF4();
                        }


                    }


                    if (("").equals(CHARACTERISTICS) && mLEdevice != null) {

                        // Five-byte 03 frames copy bytes 1-4 into one of the nowdian arrays,
                        // chosen by device name. The loop stops at length - 1, so exactly four
                        // bytes are written and each array needs at least four elements.
                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x03 && mLEdevice.getName().contains("") && mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                            for (int i = 0; i < ibs.length - 1; i++) {
                                mBluetoothLeService.myApplication.nowdianECS[i] = ibs[i + 1];
                            }
                        }


                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x03 && mLEdevice.getName().contains("") && mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                            for (int i = 0; i < ibs.length - 1; i++) {
                                mBluetoothLeService.myApplication.nowdianTPE[i] = ibs[i + 1];
                            }

                        }


                        if (ibs != null && ibs.length == 5 && ibs[0] == 0x03 && mLEdevice.getName().contains("") && mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                            for (int i = 0; i < ibs.length - 1; i++) {
                                mBluetoothLeService.myApplication.nowdianFF[i] = ibs[i + 1];
                            }
                        }


                        // 82 00 00 00 00 calls camera on the application.
                        if (ibs != null && ibs.length == 5 && ibs[0] == (byte) 0x82 && ibs[1] == 0x00 && ibs[2] == 0x00 && ibs[3] == 0x00 && ibs[4] == 0x00) {

                            mBluetoothLeService.myApplication.camera();

                        }


                    }


                    if (("").equals(CHARACTERISTICS) && mLEdevice != null) {
                        // 02 01 calls sendCamera only while typesc is false; setmod sets typesc
                        // for modes 03 and 04 and clears it for 05 and 06.
                        if (ibs != null && ibs.length == 2 && ibs[0] == 0x02 && ibs[1] == 0x01 && (mBluetoothLeService.myApplication.typesc == false)) {
                            mBluetoothLeService.myApplication.sendCamera();
                        }
                    }


                }


            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {

                // getValue returns whatever value was last set on this characteristic object,
                // which is then logged together with its UUID.
                byte[] ibs = characteristic.getValue();
                String shexString = "";
                for (int i = 0; i < ibs.length; i++) {
                    shexString += String.format("", ibs[i] & 0xff);

                }


                Log.e("-Write-", "characteristic=" + characteristic.getUuid().toString());
                Log.e("-Write1-", "length1=" + ibs.length + " Write = " + shexString);

                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {


                // Read reply for a matching characteristic: a five-byte 03 value copies bytes 1-4
                // into nowdianECS, the same as the notification path.
                if (("").equals(characteristic.getUuid().toString())) {

                    byte[] ibs = characteristic.getValue();
                    String shexString = "";
                    for (int i = 0; i < ibs.length; i++) {
                        shexString += String.format("", ibs[i] & 0xff);

                    }

                    Log.e("4", "read CHARACTERISTICS2 =" + shexString);

                    if (ibs != null && ibs.length == 5 && ibs[0] == 0x03 && (mLEdevice.getName().contains("") || (mLEdevice.getName().contains("Micro2 Module"))) && mBluetoothLeService != null && mBluetoothLeService.myApplication != null) {
                        for (int i = 0; i < ibs.length - 1; i++) {
                            mBluetoothLeService.myApplication.nowdianECS[i] = ibs[i + 1];
                        }
                    }

                }


                // Battery read reply, requested by readDeviceBattery 1500 ms after startDevice.
                // Besides updating battery as the notification does, it marks the link CONNECTED,
                // so the 16 s timer no longer tears it down.
                if (("").equals(characteristic.getUuid().toString())) {
                    byte[] ibs = characteristic.getValue();
                    setMsg(mAddr, 3);

                    if (ibs != null && ibs.length > 0) {
                        battery = ibs[0] & 0xff;

                        mConnectionState = STATE_CONNECTED;

                        if (mBluetoothLeService.mBleStateChange != null) {
                            mBluetoothLeService.mBleStateChange.getBattery(mAddr, battery);
                        }
                    }

                }

            }


        };

    }

    public BluetoothGattCallback getmGattCallback() {
        return mGattCallback;
    }

    /**
     * A new callback takes effect only on the next connectGatt, which passes this field to the
     * system.
     */
    public void setmGattCallback(BluetoothGattCallback mGattCallback) {
        this.mGattCallback = mGattCallback;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothDevice getmLEdevice() {
        return mLEdevice;
    }


    /**
     * 连接蓝牙
     */
    // 当我们要用这个方法的时候一定是androidsdk 版本高于等于18
    // BLUETOOTH,BLUETOOTH_ADMIN
    @SuppressLint("NewApi")
    public void connectGatt(String deviceAddress) {
        // Without an adapter nothing happens: no state change and no timer.
        if (bluetoothAdapter == null) {
            return;
        }

        linktime = new Date().getTime();
        mAddr = deviceAddress;
        // getRemoteDevice throws IllegalArgumentException for a malformed address, after linktime
        // and mAddr are set but before any connection starts.
        mLEdevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        mBluetoothGatt = mLEdevice.connectGatt(context, false, mGattCallback);
        // The listener hears CONNECTING straight away; CONNECTED comes later from the callbacks
        // above.
        mConnectionState = STATE_CONNECTING;
        Log.e("-", "----put----" + mAddr);
        if (mBluetoothLeService != null && mBluetoothLeService.mBleStateChange != null) {
            mBluetoothLeService.mBleStateChange.onConnectionStateChange(mAddr, STATE_CONNECTING);
            Log.e("-", "----put----111");
        }

        // Timeout: if the state is still CONNECTING after 16000 ms, it becomes 4, the link is
        // disconnected and closed, setMsg sends what=4, and both listeners get state 4. The state
        // is read when the timer fires, so any earlier change to CONNECTED or DISCONNECTED makes
        // it do nothing.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mConnectionState == STATE_CONNECTING) {
                    mConnectionState = 4;

                    stopLEService();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }

                    setMsg(mAddr, 4);

                    if (mBluetoothLeService != null && mBluetoothLeService.mBleStateChange != null) {
                        mBluetoothLeService.mBleStateChange.onConnectionStateChange(mAddr, 4);
                    }

                    if (mBluetoothLeService.myApplication.mCacheBleStateChange != null) {
                        mBluetoothLeService.myApplication.mCacheBleStateChange.onConnectionStateChange(mAddr, 4);
                    }

                    // 16秒之后还没连接成功，就自动断线
                }
            }
        }, 16000);


    }

    /**
     * Disconnects an established connection, or cancels a connection
     * attempt currently in progress. The disconnection result is reported
     * asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void stopLEService() {//主动断开

        // Only requests the disconnect. The handle is closed and set to null in
        // onConnectionStateChange once the system reports the link down.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();


    }


    /**
     * Enables notifications on one characteristic for the "Hot" device path.
     * setCharacteristicNotification turns on local delivery, then ENABLE_NOTIFICATION_VALUE is
     * written to the client configuration descriptor so the peripheral starts sending; completion
     * arrives in onDescriptorWrite. A missing handle, service or descriptor ends the method
     * quietly.
     */
    public void setHotNotify() {


        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        Log.e("--", "setHotNotify");

        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        // Local registration alone does not make the peripheral send; the descriptor write below
        // does that.
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }


    /**
     * Same enable sequence for another service and characteristic; it is called directly from
     * onDescriptorWrite when that callback's third UUID check matches.
     */
    public void setNotify() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        Log.e("--", "setNotify");

        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }


    /**
     * Same enable sequence; it is posted 20 ms after a descriptor write that matches
     * onDescriptorWrite's first UUID check.
     */
    public void setNotify2() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }


    /**
     * Same enable sequence; it is called directly from onDescriptorWrite when the second UUID
     * check matches.
     */
    public void setNotify3() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        Log.e("--", "setNotify");

        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }


    /**
     * Same enable sequence; it is the first step for devices without "Hot" in their name, posted
     * 50 ms after service discovery succeeds.
     */
    public void setNotify4() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        Log.e("--", "setNotify4");

        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * Same enable sequence; it is posted 400 ms after onDescriptorWrite calls startDevice.
     */
    public void setNotifyBATTERY() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");


        Log.e("--", "setNotifyBATTERY");

        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt
                .getService(NOTIFICATION_SERVICE);
        if (mService == null) {
            Log.e("--", "mService == null");
            return;
        }
        photoCharacteristic = mService.getCharacteristic(CHARACTERISTICS);
        mBluetoothGatt.setCharacteristicNotification(photoCharacteristic, true);
        BluetoothGattDescriptor descriptor = photoCharacteristic
                .getDescriptor(UUID.fromString(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            Log.e("--", "descriptor == null");
            return;
        }

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * Sends what=state with the address under "deviceAddr": 3 for battery updates and 4 for the
     * timeout in this class. Concatenating with "" turns a null address into the text "null".
     * Nothing is sent when mHandler is null.
     */
    public void setMsg(String addr, int state) {

        Message message = new Message();
        message.what = state;//为了区别不同的handle,不同的消息


        Bundle bundle = new Bundle();
        bundle.putString("deviceAddr", "" + addr);
        message.setData(bundle);


        if (mHandler != null) {
            mHandler.sendMessage(message);
        }


    }


    // 点发送消息
    public synchronized void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] values) {

        // Fire-and-forget write: it sets the no-response type, stores the value and queues the
        // write, ignoring the returned boolean. A write refused because another GATT operation is
        // pending is not retried. A missing handle, service or characteristic ends the method
        // quietly.
        UUID SERVICE = UUID.fromString(serviceUuid);
        UUID CHARACTERISTIC = UUID.fromString(characteristicUuid);


        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService mService = mBluetoothGatt.getService(SERVICE);

        if (mService == null) {

            return;
        }


        BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTIC);

        if (characteristic == null) {

            return;
        }
        // The write type is stored on the shared characteristic object, so it stays no-response
        // for later writes through the isResend overload, which sets no type itself.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//参数很重要
        characteristic.setValue(values);

        if (mBluetoothGatt != null) {
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return;

    }


    // 点发送消息
    public synchronized void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] values, boolean isResend) {

        // Retrying write: the value is set here, then a new thread writes it. While the write
        // returns false and isResend is true, the thread sleeps 30 ms and tries again, reading
        // mBluetoothGatt anew each round so it stops once the link is closed. synchronized covers
        // only this setup; the thread runs after the lock is released.
        UUID SERVICE = UUID.fromString(serviceUuid);
        UUID CHARACTERISTIC = UUID.fromString(characteristicUuid);


        if (mBluetoothGatt == null) {
            return;
        }


        BluetoothGattService mService = mBluetoothGatt.getService(SERVICE);
        if (mService == null) {
            Log.e("1", "mService == null");
            return;
        }
        final BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTIC);


        if (characteristic == null) {
            Log.e("1", "");
            return;
        }
        characteristic.setValue(values);
        // 写入失败时每30毫秒重试，直到成功或连接断开
        new Thread(new Runnable() {

            @Override
            public void run() {
                BluetoothGatt gatt = mBluetoothGatt;
                if (gatt == null) {
                    return;
                }
                boolean nosend = gatt.writeCharacteristic(characteristic);
                // With isResend false, a refused write gets only one attempt. An interrupt during
                // the sleep is logged and the loop carries on.
                while (nosend == false && isResend) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("-", "nosend = " + nosend);
                    gatt = mBluetoothGatt;
                    if (gatt == null) {
                        return;
                    }
                    nosend = gatt.writeCharacteristic(characteristic);
                }

            }
        }).start();
        return;

    }


    // 点发送消息
    public synchronized boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] values, int showStop) {

        // Write that reports whether the system accepted it. It returns false for a missing
        // handle, service or characteristic, or when writeCharacteristic refuses. Values of 20
        // bytes or fewer switch the characteristic to the default, acknowledged write type; null
        // or longer values keep whatever type was last set.
        UUID SERVICE = UUID.fromString(serviceUuid);
        UUID CHARACTERISTIC = UUID.fromString(characteristicUuid);


        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService mService = mBluetoothGatt.getService(SERVICE);
        if (mService == null) {

            return false;
        }


        BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTIC);
        if (characteristic == null) {

            return false;
        }
        if (values != null && values.length <= 20) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);//参数很重要
        }
        characteristic.setValue(values);
        if (mBluetoothGatt == null) {
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }


    public void setValues(byte[] values) {
        // The 1 only selects the boolean-returning overload; its value is never read, and the
        // result is discarded.
        writeCharacteristic("", "", values, 1);

    }


    /**
     * Called from onDescriptorWrite at the end of the enable chain. It writes the start frame,
     * then reads the position after 1000 ms and the battery after 1500 ms, so the two reads do not
     * overlap in the one-at-a-time GATT queue.
     */
    public void startDevice() {//开启连接后往这里写0x0800

        send0x0800();

        mHandler.postDelayed(new Runnable() {
            public void run() {
                readDeviceBattery();

            }
        }, 1500);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                readpos();

            }
        }, 1000);


    }

    public void send0x0800() {

        Log.e("-send-", "");

        writeCharacteristic("", "",
                new byte[]{});
    }

    public void setSliderail(int index, int pulse) { // 设置滑轨

        // Clamps the pulse to 0..5900, so 7000 becomes 5900 and -3 becomes 0.
        if (pulse >= 5900) {
            pulse = 5900;
        }
        if (pulse <= 0) {
            pulse = 0;
        }
        String shex = "";
        byte[] bs = new byte[]{};

        if (index == 1) {
            bs[1] = 2;
        }

        for (int i = 0; i < bs.length; i++) {
            shex += String.format("", bs[i] & 0xFF);

        }

        writeCharacteristic("", "", bs);


    }


    public void setRotate(int index, int time) { // 设置c轴
        // Same 0..5900 clamp as setSliderail.
        if (time >= 5900) {
            time = 5900;
        }
        if (time <= 0) {
            time = 0;
        }
        String shex = "";
        byte[] bs = new byte[]{};

        if (index == 1) {
            bs[1] = 2;
        }

        for (int i = 0; i < bs.length; i++) {
            shex += String.format("", bs[i] & 0xFF);

        }

        writeCharacteristic("", "", bs);
    }


    public void setFollowfocus(int index, int time) { // 设置跟焦
        // Same 0..5900 clamp as setSliderail.
        if (time >= 5900) {
            time = 5900;
        }
        if (time <= 0) {
            time = 0;
        }
        String shex = "";
        byte[] bs = new byte[]{};

        if (index == 1) {
            bs[1] = 2;
        }

        for (int i = 0; i < bs.length; i++) {
            shex += String.format("", bs[i] & 0xFF);

        }

        writeCharacteristic("", "", bs);
    }


    public void setElevation(int index, int time) { // 设置俯仰
        // Same 0..5900 clamp as setSliderail.
        if (time >= 5900) {
            time = 5900;
        }
        if (time <= 0) {
            time = 0;
        }
        String shex = "";
        byte[] bs = new byte[]{};

        if (index == 1) {
            bs[1] = 2;
        }

        for (int i = 0; i < bs.length; i++) {
            shex += String.format("", bs[i] & 0xFF);

        }

        writeCharacteristic("", "", bs);
    }


    public void play2(boolean iscyc, boolean isBgfas, boolean isShutupid) {

        byte[] bs = new byte[]{};

        // Flag byte: 1 for iscyc, 4 when isShutupid is set or 12 when it is not, plus 16 for
        // isBgfas. For example, true, false, false gives 1 + 12 = 13. It is sent with the retrying
        // write.
        bs[2] = (byte) ((iscyc ? 1 : 0) + (isShutupid ? 4 : 12) + (isBgfas ? 16 : 0));
        writeCharacteristic("", "", bs, true);
    }

    public void play(boolean iscyc, boolean isBgfas, boolean isShutupid) {

        byte[] bs = new byte[]{0x04, 0x00};

        // Frame 04 followed by a flag byte: 1 for iscyc, 4 for isBgfas, 8 for isShutupid. All
        // three true give 13, so the frame is 04 0D; it is sent with the retrying write.
        bs[1] = (byte) ((iscyc ? 1 : 0) + (isBgfas ? 4 : 0) + (isShutupid ? 8 : 0));
        writeCharacteristic("", "", bs, true);
    }


    public void sendCamera() {
        // Fixed frame sent with the retrying write.
        writeCharacteristic("", "",
                new byte[]{}, true);
    }

    public void openCamera(boolean isOpenCamera) {

        Log.e("open", "open=" + isOpenCamera);


        byte[] bs = new byte[]{};


        // Byte 3 is 02 to open and 00 otherwise; the frame goes through the retrying write.
        if (isOpenCamera) {
            bs[3] = (byte) 0x02;
        } else {
            bs[3] = 0x00;
        }


        writeCharacteristic("", "", bs, true);
    }


    /**
     * Queues a read whose value arrives in onCharacteristicRead, where a matching UUID updates
     * battery and marks the link connected. A false return, for example while another operation is
     * pending, is only logged and not retried.
     */
    public void readDeviceBattery() {//读取设备电量
        Log.e("read", "readDeviceBattery");
        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");

        if (mBluetoothGatt != null) {

            BluetoothGattService mService = mBluetoothGatt.getService(NOTIFICATION_SERVICE);
            if (mService == null) {
                Log.e("read", "mService == null");
                return;
            }


            BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTICS);
            if (characteristic == null) {
                Log.e("read", "");
                return;
            }

            if (!mBluetoothGatt.readCharacteristic(characteristic)) {
                Log.e("read", "readDeviceBattery false");
            }

        }


    }


    /**
     * Same read pattern as readDeviceBattery; it logs whether the request was queued, and
     * onCharacteristicRead handles the reply only if one of its UUID checks matches.
     */
    public void readTime() {

        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");

        if (mBluetoothGatt != null) {

            BluetoothGattService mService = mBluetoothGatt.getService(NOTIFICATION_SERVICE);
            if (mService == null) {
                Log.e("read", "mService == null");
                return;
            }


            BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTICS);
            if (characteristic == null) {
                Log.e("read", "");
                return;
            }

            if (mBluetoothGatt.readCharacteristic(characteristic)) {
                Log.e("read", "NOTIFICATION_SERVICE4 ok");
            } else {
                Log.e("read", "NOTIFICATION_SERVICE4 false");
            }

        }


    }


    /**
     * Maps the two-byte mode frame to flags on the application object. Modes 0x01 to 0x08 and 0xFF
     * set issendsys, so the position sync follows. 0x00 and any other value reset the run: the
     * lists are cleared, startpos and endpos become -1, isReadData is set, and mControlHandler
     * gets what=103 with obj -1. Every two-byte call ends by sending what=102.
     */
    public void setmod(byte[] bytes) {
        // Cleared first, so only the 0x03 branch leaves it set for sysGetPosdata.
        isReadNum = false;

        if (bytes.length == 2) {

            // Modes 01 and 02 mark a running loop (isPlay set, ftype 1); 02 also sets issys.
            if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x01) {//1 循环 模式

                mBluetoothLeService.myApplication.isPlay = true;
                mBluetoothLeService.myApplication.issys = false;
                mBluetoothLeService.myApplication.isyanshisy = false;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.ftype = 1;
                issendsys = true;


            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x02) {//2 同步循环模式

                mBluetoothLeService.myApplication.isPlay = true;
                mBluetoothLeService.myApplication.issys = true;
                mBluetoothLeService.myApplication.isyanshisy = false;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.ftype = 1;
                issendsys = true;
            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x03) {//3 缓存模式

                // Modes 03 to 06 use ftype 2 with isyanshisy set. 03 and 04 set typesc, 05 and 06
                // clear it, and 04 and 06 set issys.
                mBluetoothLeService.myApplication.ftype = 2;

                mBluetoothLeService.myApplication.isPlay = false;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.issys = false;
                mBluetoothLeService.myApplication.isyanshisy = true;
                mBluetoothLeService.myApplication.typesc = true;
                issendsys = true;
                isReadNum = true;
            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x04) {//4 同步缓存模式
                mBluetoothLeService.myApplication.ftype = 2;

                mBluetoothLeService.myApplication.isPlay = false;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.issys = true;
                mBluetoothLeService.myApplication.isyanshisy = true;
                mBluetoothLeService.myApplication.typesc = true;
                issendsys = true;

            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x05) {//5 缓存模式

                mBluetoothLeService.myApplication.ftype = 2;

                mBluetoothLeService.myApplication.isPlay = false;
                mBluetoothLeService.myApplication.issys = false;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.isyanshisy = true;
                mBluetoothLeService.myApplication.typesc = false;
                issendsys = true;
            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x06) {//6 同步缓存模式
                mBluetoothLeService.myApplication.ishuaguikz = false;

                mBluetoothLeService.myApplication.ftype = 2;

                mBluetoothLeService.myApplication.isPlay = false;

                mBluetoothLeService.myApplication.issys = true;
                mBluetoothLeService.myApplication.isyanshisy = true;
                mBluetoothLeService.myApplication.typesc = false;
                issendsys = true;


            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x07) {
                // Modes 07 and 08 set ishuaguikz with ftype 1; 07 also sets issys.
                mBluetoothLeService.myApplication.ishuaguikz = true;

                mBluetoothLeService.myApplication.ftype = 1;

                mBluetoothLeService.myApplication.isPlay = false;

                mBluetoothLeService.myApplication.issys = true;
                mBluetoothLeService.myApplication.isyanshisy = false;
                issendsys = true;


            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x08) {
                mBluetoothLeService.myApplication.ftype = 1;
                mBluetoothLeService.myApplication.ishuaguikz = true;

                mBluetoothLeService.myApplication.isPlay = false;

                mBluetoothLeService.myApplication.issys = false;
                mBluetoothLeService.myApplication.isyanshisy = false;
                issendsys = true;


            } else if (bytes[0] == (byte) 0x08 && (bytes[1] & 0xFF) == 0xFF) {
                // 0xFF clears the play flags like a stop but keeps issendsys set, so the sync
                // still runs and the lists are not cleared.
                mBluetoothLeService.myApplication.ftype = 1;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.isPlay = false;

                mBluetoothLeService.myApplication.isyanshisy = false;
                mBluetoothLeService.myApplication.issys = false;
                issendsys = true;


            } else if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0x00) {//0 停止 模式
                // Stop mode. It leaves issys and typesc as they were.
                Log.e("-=-=", "0800");
                mBluetoothLeService.myApplication.ftype = 1;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.isPlay = false;
                mBluetoothLeService.myApplication.isyanshisy = false;

                issendsys = false;
                isReadData = true;

                mBluetoothLeService.myApplication.diansECS.clear();
                mBluetoothLeService.myApplication.diansTPE.clear();
                mBluetoothLeService.myApplication.diansFF.clear();


                mBluetoothLeService.myApplication.startpos = -1;
                mBluetoothLeService.myApplication.endpos = -1;

                if (mBluetoothLeService.myApplication.mControlHandler != null) {
                    Message msg = new Message();
                    msg.obj = -1;
                    msg.what = 103;
                    mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                }
            } else {
                // Any other mode byte is handled exactly like stop.
                mBluetoothLeService.myApplication.ftype = 1;
                mBluetoothLeService.myApplication.ishuaguikz = false;
                mBluetoothLeService.myApplication.isPlay = false;
                mBluetoothLeService.myApplication.isyanshisy = false;

                issendsys = false;
                isReadData = true;

                mBluetoothLeService.myApplication.diansECS.clear();
                mBluetoothLeService.myApplication.diansTPE.clear();
                mBluetoothLeService.myApplication.diansFF.clear();


                mBluetoothLeService.myApplication.startpos = -1;
                mBluetoothLeService.myApplication.endpos = -1;
                if (mBluetoothLeService.myApplication.mControlHandler != null) {
                    Message msg = new Message();
                    msg.obj = -1;
                    msg.what = 103;
                    mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
                }
            }


            // Modes other than stop read back the positions, the exposure and possibly the count.
            // Stop and unknown modes instead send the listener mode -1 with a zeroed four-byte
            // payload.
            if (issendsys) {
                sysGetPosdata();
            } else {
                if (mBluetoothLeService.mBleStateChange != null) {
                    mBluetoothLeService.mBleStateChange.getPOSdata(mAddr, -1, 0, 0, new byte[4]);
                }
            }


            if ((mBluetoothLeService.myApplication.mControlHandler != null)) {
                Message msg = new Message();
                msg.what = 102;
                mBluetoothLeService.myApplication.mControlHandler.sendMessage(msg);
            }

        }


    }


    public void getPosdata(int posindex) {//获取位置

        // Requests one position with frame 03 plus the index, sent with the retrying write. The
        // index is cast to a byte, so 200 goes out as 0xC8. Replies come back as the nine-byte 03
        // notifications parsed in onCharacteristicChanged.
        writeCharacteristic("", "",
                new byte[]{0x03, (byte) posindex}, true);


    }


    public void getExposure_And_Delay() {//睡眠时间 | 曝光


        // Fixed frame sent with the retrying write.
        writeCharacteristic("", "",
                new byte[]{}, true);


    }


    public void getNum() {//获取数量


        // Fixed frame sent with the retrying write; sysGetPosdata calls it only in mode 0x03.
        writeCharacteristic("", "",
                new byte[]{}, true);


    }


    public void sysGetPosdata() {//同步位置

        // Positions 1 to 5 are requested at 50, 150, 230, 320 and 410 ms, the exposure and delay
        // query at 510 ms, and the count at 720 ms. Each request starts its own retry thread, and
        // the spacing keeps those writes from contending. isReadNum is checked when this method
        // runs, not when 720 ms have passed.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                getPosdata(1);

            }
        }, 50);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                getPosdata(2);

            }
        }, 150);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                getPosdata(3);

            }
        }, 230);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                getPosdata(4);

            }
        }, 320);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                getPosdata(5);

            }
        }, 410);


        mHandler.postDelayed(new Runnable() {
            public void run() {
                getExposure_And_Delay();
            }
        }, 510);

        if (isReadNum) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    getNum();
                }
            }, 720);
        }

    }

    //读取位置
    public void readpos() {

        // Queues a read whose reply is handled in onCharacteristicRead. The returned boolean is
        // ignored, so a request refused while another operation is pending is not retried.
        UUID NOTIFICATION_SERVICE = UUID.fromString("");
        UUID CHARACTERISTICS = UUID.fromString("");
        if (mBluetoothGatt != null) {


            BluetoothGattService mService = mBluetoothGatt.getService(NOTIFICATION_SERVICE);
            if (mService == null) {
                Log.e("read", "mService == null");
                return;
            }


            BluetoothGattCharacteristic characteristic = mService.getCharacteristic(CHARACTERISTICS);
            if (characteristic == null) {
                Log.e("read", "");
                return;
            }

            mBluetoothGatt.readCharacteristic(characteristic);


        }

    }

    public void getPOSall() {
        // Fixed frame sent with the retrying write.
        writeCharacteristic(
                "",
                "",
                new byte[]{}, true);

    }


}
