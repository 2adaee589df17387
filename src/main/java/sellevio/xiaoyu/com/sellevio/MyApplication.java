/*
 * Holds app-wide state for a Bluetooth LE app and turns user actions into byte frames written to
 * connected devices. Devices are looked up in the service's MyBluetoothGatts map by the keys held
 * in sECS, sTPE, sFF and Hos. Most command builders assemble small byte arrays and pass them to
 * sendDatas or sendDatas4. Those two pick a device by a type index (0, 1 or 2) and write each
 * frame from its own Timer, 100 ms apart. Recorded points live in three tables keyed by point
 * index: setDian fills them from the live nowdian arrays, and setVideo and setpos read them back.
 * On creation the database is opened and saved presets and device names are loaded.
 */
package sellevio.xiaoyu.com.sellevio;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import ble.BluetoothLeService;
import ble.DeviceData;
import ble.MyBluetoothGatt;

import db.DBAdapter;
import db.POSData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Application singleton whose public fields act as shared state between screens and the Bluetooth
 * service; mBluetoothLeService is assigned from outside, and until then the send methods that
 * check it return without doing anything.
 */
public class MyApplication extends Application{
    public boolean isDebug=false;
    public BluetoothLeService mBluetoothLeService;
    public DBAdapter mDBAdapter;
    public SharedPreferences settings;
    public BluetoothLeService.BleStateChange mCacheBleStateChange;
    public Handler mControlHandler;
    public Handler espHandler;
    /**
     * Entries are never read or written in this class.
     */
    public Hashtable<String,DeviceData> mhashDeviceData = new Hashtable<String, DeviceData>();
    /**
     * Maps a device MAC address to its saved display name, rebuilt from the name table by getName.
     */
    public Hashtable<String,String> mNames = new Hashtable<String,String>();
    /**
     * Current point index; setpos reads this field rather than its own parameter to choose the two
     * stored points and the frame address.
     */
    public int pos = -1;
    /**
     * Live 4-byte position for the ECS axis; setDian copies it into diansECS, and setnewpos copies
     * it into outgoing frames.
     */
    public byte[] nowdianECS = {0,0,0,0};//ecs 位置
    public byte[] nowdianTPE = {0,0,0,0};//平移位置
    public byte[] nowdianFF = {0,0,0,0};//焦点位置
    /**
     * Snapshot of nowdianECS taken at the last setDian. It starts with 0xff in its first byte, so
     * it differs from the initial nowdianECS and ischange() reports a change before any point is
     * saved.
     */
    public byte[] cachenowdianECS = {(byte) 0xff,0,0,0};;//ecs 位置

    /**
     * Keys into MyBluetoothGatts for the three role devices; sendDatas and sendDatas4 route on
     * these via type 0, 1 and 2, and disconn resets a key to empty when that device is dropped.
     */
    public String sECS="";
    public String sTPE="";
    public String sFF="";
    /**
     * Key of the device that receives the two-byte frames from setHos, send0CF4, send0CF2 and
     * camera.
     */
    public String Hos="";
    public boolean isopenHos=false;
    public boolean ishuaguikz=false;
    public boolean isyanshisy=false;

    public int ftype = 0;//0 焦距  1 光圈
    public boolean typesc = true;
    private boolean ischange = true;
    public boolean isend = false;// 点编辑完成

    public int shutter=1;
    public int shutterT=3;
    public boolean isPlay=false;
    public boolean issys=false;
    public int startpos=-1;
    public int endpos=-1;
    public int spos =-1;
    public int epos = -1;
    public boolean isfirstd = true;
    /**
     * Entries are never read or written in this class.
     */
    public Hashtable<Integer,Integer> canselect = new Hashtable<Integer, Integer>();
    public boolean isz = true;// true  竖屏
    public int  cansuselect2 =1;// 间隔
    public boolean isbgjz = false;
    public float cansuselect1 =1f;//曝光
    public String strcansuselect1 ="1";//曝光

    /**
     * Three views of the same POSData records: by id, by name and in cursor order. All three are
     * rebuilt together by getdata.
     */
    public Hashtable<Integer,POSData> mHashPOSDatas = new Hashtable<Integer, POSData>();
    public Hashtable<String,POSData> mHashPOSDatas_name = new Hashtable<String, POSData>();
    public ArrayList<POSData> mListPOSDatas = new ArrayList<POSData>();


    public boolean blocking = false;

    /**
     * Recorded points per axis, keyed by point index, each value a private 4-byte copy made by
     * setDian; setVideo and setpos need entries at both index and index+1.
     */
    public Hashtable<Integer,byte[]> diansECS = new Hashtable<Integer, byte[]>();
    public Hashtable<Integer,byte[]> diansTPE = new Hashtable<Integer, byte[]>();
    public Hashtable<Integer,byte[]> diansFF = new Hashtable<Integer, byte[]>();


    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is opened before getdata and getName run, because both query it.
        mDBAdapter = DBAdapter.init(getApplicationContext());
        // 打开或创建数据库表
        mDBAdapter.open();
        settings = getSharedPreferences("", MODE_PRIVATE);
        getdata();
        getName();
    }

    /**
     * Sends a slider command to every connected device that has a known BLE device and whose name
     * matches; each match is addressed separately through its own MyBluetoothGatt.
     */
    public void setSliderail(int ID,int pos)
    {
        if(mBluetoothLeService==null)
            return ;
        Iterator<String> iter = mBluetoothLeService.MyBluetoothGatts.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.mLEdevice!=null)
            {
                String name = mMyBluetoothGatt.mLEdevice.getName();
                if(name==null)
                    return;
                if(  name.contains("")||name.contains("Micro2 Module")){
                    mMyBluetoothGatt.setSliderail(ID, pos);
                }
            }
        }
    }
    /**
     * Same walk as setSliderail over all connected devices, calling setRotate on each whose name
     * matches.
     */
    public void setRotate(int ID,int pos)
    {
        if(mBluetoothLeService==null)
            return ;
        Iterator<String> iter = mBluetoothLeService.MyBluetoothGatts.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.mLEdevice!=null)
            {
                if( mMyBluetoothGatt.mLEdevice.getName().contains("")){
                    mMyBluetoothGatt.setRotate(ID, pos);
                }
            }
        }
    }
    /**
     * Same walk as setSliderail over all connected devices, calling setElevation on each whose
     * name matches.
     */
    public void setElevation(int ID,int pos)
    {
        if(mBluetoothLeService==null)
            return ;
        Iterator<String> iter = mBluetoothLeService.MyBluetoothGatts.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.mLEdevice!=null)
            {
                if( mMyBluetoothGatt.mLEdevice.getName().contains("")){
                    mMyBluetoothGatt.setElevation(ID, pos);
                }
            }
        }
    }
    /**
     * Same walk over all connected devices, but only those whose name contains "FF" receive the
     * follow-focus command.
     */
    public void setFollowfocus(int ID,int pos)
    {
        if(mBluetoothLeService==null)
            return ;
        Iterator<String> iter = mBluetoothLeService.MyBluetoothGatts.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.mLEdevice!=null)
            {
                if( mMyBluetoothGatt.mLEdevice.getName().contains("FF")){
                    mMyBluetoothGatt.setFollowfocus(ID, pos);
                }
            }
        }
    }

    /**
     * Records the current point at index pos for all three axes and returns true. An existing
     * entry at that index is replaced.
     */
    public boolean setDian(int pos)
    {
        if(nowdianECS!=null&&nowdianECS.length==4)
        {
            // A fresh array is stored rather than the nowdian array itself; otherwise later live
            // updates to nowdianECS would silently change the saved point.
            byte[] data = new byte[nowdianECS.length];
            for (int i = 0; i < data.length; i++) {
                data[i]=nowdianECS[i];
                // Taking the snapshot here makes ischange() return false until nowdianECS moves
                // again.
                cachenowdianECS[i]=nowdianECS[i];
            }
            diansECS.put(pos,data);
            String str="";
            for (int i = 0; i < nowdianECS.length; i++) {
                str = str+ String.format("",nowdianECS[i]&0xff);
            }
            Log.e("--","setDian="+str+" pos="+pos );
        }
        if(nowdianTPE!=null&&nowdianTPE.length==4)
        {
            byte[] data = new byte[nowdianTPE.length];
            for (int i = 0; i < data.length; i++) {
                data[i]=nowdianTPE[i];

            }
            diansTPE.put(pos,data);
        }
        if(nowdianFF!=null&&nowdianFF.length==4)
        {
            byte[] data = new byte[nowdianFF.length];
            for (int i = 0; i < data.length; i++) {
                data[i]=nowdianFF[i];
            }
            diansFF.put(pos,data);
        }
        ischange =false;
        return true;
    }
    /**
     * Reports whether the live ECS position differs from the last saved one by comparing array
     * contents; debug mode forces true, so a point can always be saved.
     */
    public boolean ischange(){
        if(isDebug)
            return  true;
        if(Arrays.equals(nowdianECS, cachenowdianECS)){
            return false;
        }
        return  true;
    }
    /**
     * Builds one 4-byte frame: 0x01, a 1-byte slot, then speed as a big-endian 16-bit value. With
     * pos 2, istype true and speed 300, the frame is 01 03 01 2C. The frame is sent to the type-0
     * device after startTime*100 ms.
     */
    public void setSpeed(int pos,boolean istype,int speed,int startTime){
        Log.e("pos","pos="+pos);

        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        byte[] data = new byte[4];
        data[0]=(byte)0x01;
        data[1] = (byte)(0x0+pos);
        if(istype){
            data[1] = (byte)(0x0+pos+1);
        }
        data[2]=(byte)((speed>>8)&0xFF);
        data[3]=(byte)(speed&0xFF);

        dataArrayList.add(data);

        sendDatas4(dataArrayList, startTime, 0);

    }
    /**
     * Replays the frames held in cachedatas to the type-0 device with no delay.
     */
    public void setCachePOS(){
        sendDatas4(cachedatas,0,0);
    }
    /**
     * Sends one 7-byte frame to the type-0 device: 0x10+posECS, then (posECS<<4)+lastpos, then
     * pos/24 truncated to one byte, then the four bytes of nowdianECS. Example: posECS 1, lastpos
     * 2 and pos 600 give 11 12 19 followed by the four position bytes. The speed pos is also
     * recorded in cacheSspes under posECS.
     */
    public void setnewpos(int lastpos, int posECS, int pos) {
        // Clears the frames that setCachePOS would replay.
        cachedatas.clear();
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        byte[] data = new byte[4];
        data[0]=(byte)0x01;
        data[1] = (byte)(0x0+posECS+1);
        data[2]=(byte)((pos>>8)&0xFF);
        data[3]=(byte)(pos&0xFF);
        dataArrayList.add(data);

        byte[] data2 = new byte[6];
        data2[0]=(byte)0x02;
        data2[1] = (byte)(0x0+posECS+1);


        byte[] cachedata = new byte[4];

        for (int i = 0; i < cachedata.length; i++) {
            cachedata[i]=nowdianECS[i];
        }
        cacheSspes.put(posECS, pos);

        if(cachedata.length!=4)
            return;

        for (int i = 0; i < cachedata.length; i++) {
            int ii = i+2;
            if (ii<data2.length){
                data2[ii] = cachedata[i];
            }
        }


        dataArrayList.add(data2);

        if(lastpos!=-1) {
            byte[] data3 = {(byte) 0x00, (byte) (0x0 + posECS + 1), (byte) (0x0 + lastpos + 1)};
            dataArrayList.add(data3);
        }

        // Integer division: pos 600 becomes 25, and any pos below 24 becomes 0.
        int pos1 = pos/24;

        ArrayList<byte[]> dataArrayList1 = new ArrayList<byte[]>();

        byte[] data4 = new byte[7];
        data4[0]=(byte)(0x10+posECS);
        // With lastpos -1 this still packs a value; for example, posECS 1 gives 16-1 = 15.
        int i1 = (posECS<<4)+lastpos;
        data4[1]=(byte)i1;
        data4[2]=(byte)(pos1&0xFF);

        // Bytes 3 to 6 of the 7-byte frame take the four position bytes in order.
        for (int i = 0; i < cachedata.length; i++) {
            int ii = i+3;
            if (ii<data4.length){
                data4[ii] = cachedata[i];
                Log.e("--",""+ii+""+i);
            }
        }
        dataArrayList1.add(data4);

        sendDatas4(dataArrayList1,0,0);





    }
    /**
     * Sends the segment between stored points startpos and startpos+1 for one axis (type 0, 1 or
     * 2) to that axis's device. It returns false if either point is missing or not 4 bytes, and
     * also for any other type, because the copied table is then empty. The result is five frames:
     * two speeds, two positions and one move, all written 100 ms apart.
     */
    public boolean setVideo(int startpos,boolean isfront,int startSe ,int endSe,int startTi,int endTi,int movestart,int moveend,int type) {
        Log.e("frontage","frontage="+isfront+startpos);
        Hashtable<Integer,byte[]> cachedian = new Hashtable<Integer, byte[]>();
        switch (type){
            case 0:
                cachedian.putAll(diansECS);
                break;
            case 1:
                cachedian.putAll(diansTPE);
                break;
            case 2:
                cachedian.putAll(diansFF);
                break;
        }
        if(!cachedian.containsKey(startpos)||!cachedian.containsKey(startpos+1)){
            return false;
        }
        byte[] startP = cachedian.get(startpos);
        byte[] endP = cachedian.get(startpos+1);


        if(startP==null||startP.length!=4||endP==null||endP.length!=4){
            return false;
        }


        // After the swap the first slot gets the later point's bytes, so the move runs from
        // startpos+1 back to startpos.
        if(!isfront) {// 反向时交换起点和终点
            startP =  cachedian.get(startpos+1);
            endP =  cachedian.get(startpos);
        }


        String sstart="";
        String send="";
        for (int i = 0; i < startP.length; i++) {
            sstart = sstart+ String.format("",startP[i]&0xff);
            send = send+ String.format("",endP[i]&0xff);
        }

        Log.e("--",""+sstart +" pos=" + startpos);
        Log.e("--",""+send +" pos+1=" + (startpos+1));

        // The start and end speeds are remembered per point index before sending.
        cacheSspes.put(startpos, startSe);
        cacheSspes.put(startpos + 1, endSe);
        //发速度

        ArrayList<byte[]> dataArrayList2 = new ArrayList<byte[]>();
        byte[] data3 = new byte[4];
        data3[0] = (byte)0x01;
        // Slots on the wire are 1-based: startpos 0 addresses slots 1 and 2.
        data3[1] = (byte)(startpos+1);
        data3[2]=(byte)((startSe >>8)&0xFF);
        data3[3]=(byte)(startSe &0xFF);
        dataArrayList2.add(data3);

        byte[] data4 = new byte[4];
        data4[0]=(byte)0x01;
        data4[1] = (byte)(startpos+2);
        data4[2]=(byte)((endSe >>8)&0xFF);
        data4[3]=(byte)(endSe &0xFF);
        dataArrayList2.add(data4);


        //发位置

        byte[] setstart = new byte[6];
        setstart[0] = 2;
        setstart[1] = (byte)(startpos+1);
        byte[] setend = new byte[6];
        setend[0]=2;
        setend[1] = (byte)(startpos+2);

        // Position frames are 6 bytes: 0x02, the slot, then the four stored position bytes.
        for (int i = 0; i < startP.length; i++) {
            int ii = i+2 ;
            if(ii<setstart.length)
                setstart[i+2] = startP[i];
        }

        for (int i = 0; i < endP.length; i++) {
            int ii = i+2 ;
            if(ii<setend.length)
                setend[i+2] = endP[i];
        }
        //
        byte[] setpos = {0,(byte)(movestart+1),(byte)(moveend+1)};


        dataArrayList2.add(setstart);
        dataArrayList2.add(setend);
        dataArrayList2.add(setpos);


        sendDatas4(dataArrayList2,0,type);

        return true;
    }

    /**
     * Sends a 5-byte frame to the type-0 device whose first byte picks an axis address from the
     * index (0 to 0x10, 1 to 0x20, 2 to 0x30, 3 to 0x40; any other value keeps 0x10) and whose
     * last byte is 0x01. The index is then stored in deviceStart.
     */
    public void setStartPos(int startpos,int startTime) {
      // 开始点摆放点
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        int addr = 0x10;
        switch (startpos){
            case 0:// ecs
                addr = 0x10;
                break;
            case 1:// tpe
                addr = 0x20;
                break;
            case 2://
                addr = 0x30;
                break;
            case 3://
                addr = 0x40;
                break;
        }
        byte[] data = {(byte) (addr&0xFF), 0x00,0x00,0x00,0x01};
        dataArrayList.add(data);
        sendDatas4(dataArrayList,startTime,0);
        this.deviceStart = startpos;

    }

    /**
     * Same address mapping as setStartPos, but the frame ends with 0x02 and the index is stored in
     * deviceEnd.
     */
    public void setStopPos(int endpos,int startTime ) {
        // 结束点摆放点

        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();

        int addr = 0x10;
        switch (endpos){
            case 0:// ecs
                addr = 0x10;
                break;
            case 1:// tpe
                addr = 0x20;
                break;
            case 2://
                addr = 0x30;
                break;
            case 3://
                addr = 0x40;
                break;
        }

        byte[] data = {(byte) (addr&0xFF), 0x00,0x00,0x00,0x02};
        dataArrayList.add(data);
        sendDatas4(dataArrayList,startTime,0);
        this.deviceEnd = endpos;
    }

    /**
     * Writes each frame to the device chosen by type, scheduling frame i at (i+startTime)*100 ms.
     * For example, startTime 2 with three frames writes at 200, 300 and 400 ms. It does nothing if
     * the service is unset or the chosen key is not in MyBluetoothGatts.
     */
    public void sendDatas(ArrayList<byte[]> dataArrayList, int startTime,int type) {
        String key = "";
        switch (type){// 根据type 发送到不同设备
            case 0:// ecs
                key = sECS;
                break;
            case 1:// tpe
                key = sTPE;
                break;
            case 2://ff
                key = sFF;
                break;
        }
        if(mBluetoothLeService==null||!mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
            return;
        }
        MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
        if (dataArrayList != null && dataArrayList.size() > 0) {
            Log.e("","datas size="+dataArrayList.size());
            for (int fi = 0; fi < dataArrayList.size(); fi++) {
                final byte[] data = dataArrayList.get(fi);
                if (data != null && data.length > 0) {
                    // A null or empty frame is skipped, but its index still counts, so the frames
                    // after it keep their time slots.
                    int delay = (fi + startTime) * 100;
                    // Each frame gets its own Timer thread; the fixed spacing, not the call order,
                    // keeps the writes in sequence.
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            String s = "";
                            for (int i = 0; i < data.length; i++) {
                                s += String.format("", data[i] & 0xff);
                            }
                            Log.e("run", "sdata=" + s);
                            mMyBluetoothGatt.writeCharacteristic("", "", data);
                        }
                    }, delay);
                }
            }
        }
    }
    /**
     * Same routing and 100 ms spacing as sendDatas: type selects sECS, sTPE or sFF, and each frame
     * is written by its own Timer at (i+startTime)*100 ms.
     */
    public void sendDatas4(ArrayList<byte[]> dataArrayList, int startTime,int type) {
        String key = "";
        switch (type){// 根据type 发送到不同设备
            case 0:// ecs
                key = sECS;
                break;
            case 1:// tpe
                key = sTPE;
                break;
            case 2://ff
                key = sFF;
                break;
        }
        if(mBluetoothLeService==null||!mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
            return;
        }
        MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
        if (dataArrayList != null && dataArrayList.size() > 0) {
            Log.e("","datas size="+dataArrayList.size());
            for (int fi = 0; fi < dataArrayList.size(); fi++) {
                final byte[] data = dataArrayList.get(fi);
                if (data != null && data.length > 0) {
                    int delay = (fi + startTime) * 100;
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            String s = "";
                            for (int i = 0; i < data.length; i++) {
                                s += String.format("", data[i] & 0xff);
                            }
                            Log.e("run", "sdata=" + s);
                            mMyBluetoothGatt.writeCharacteristic("", "", data);
                        }
                    }, delay);
                }
            }
        }
    }


    /**
     * Builds a 5-byte speed frame with first byte 0x11+pos*16 and the speed big-endian in bytes 3
     * and 4. For example, pos 1 and speed 500 give 21 00 00 01 F4. It is sent through sendDatas to
     * the type device.
     */
    public void setSspe(final int pos,int SpeVar,int startTime,int type)
    {
        byte[] data = {02,00,00,00,00};
        data[0]= (byte) ((0x11+pos*16)&0xFF);

        data[3] = (byte)((SpeVar>>8)&0xFF);
        data[4] = (byte)(SpeVar&0xFF);

        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        dataArrayList.add(data);
        sendDatas(dataArrayList, startTime,type);
    }
    /**
     * Sends a move frame 0x00, startpos1+1, endpos+1 to the type-0 device. Only start indices 0 to
     * 4 are accepted; endpos is not range-checked.
     */
    public void move(int startpos1,int endpos){
        if (startpos1<0||startpos1>4)
            return;
        Log.e("--","-move-startpos = "+startpos1+" end="+endpos  );
        byte[] data = {(byte)0x00,(byte) (startpos1+1),(byte)(endpos+1)};
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        dataArrayList.add(data);
        sendDatas4(dataArrayList,0,0);
    }
    /**
     * Like setSspe, but the first byte is 0x12+pos*16; for example, pos 2 gives 0x32.
     */
    public void setEspe(int pos,int SpeVar,int startTime,int type)
    {
        byte[] data = {00,00,00,00,00};
        data[0]= (byte) ((0x12+pos*16)&0xFF);

        data[3] = (byte)((SpeVar>>8)&0xFF);
        data[4] = (byte)(SpeVar&0xFF);

        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        dataArrayList.add(data);
        sendDatas(dataArrayList, startTime,type);
    }
    /**
     * Sends the stored points at this.pos and this.pos+1 for the chosen axis as two 5-byte frames.
     * The first bytes are b+3 and b+4, where b follows the same 0x10 to 0x40 mapping as
     * setStartPos. For example, this.pos 1 yields first bytes 0x23 and 0x24. It returns false when
     * either point is missing.
     */
    public boolean setpos(final int pos,int type)
    {
        Hashtable<Integer,byte[]> cachedian = new Hashtable<Integer, byte[]>();
        switch (type){
            case 0:
                cachedian.putAll(diansECS);
                break;
            case 1:
                cachedian.putAll(diansTPE);
                break;
            case 2:
                cachedian.putAll(diansFF);
                break;
        }
        if(!cachedian.containsKey(this.pos)||!cachedian.containsKey(this.pos+1)){
            return false;
        }

        byte[] data1 = cachedian.get(this.pos);
        byte[] data2 = cachedian.get(this.pos+1);

        byte[] data123 = new byte[5];
        byte[] data456 = new byte[5];
        int b = 0x10;
        int pos1 = this.pos;
        switch (pos1){
            case 0:// ecs
                b = 0x10;
                break;
            case 1:// tpe
                b = 0x20;
                break;
            case 2://
                b = 0x30;
                break;
            case 3://
                b = 0x40;
                break;

        }
        data123[0]=(byte) ((b+3)&0xFF);
        data456[0]=(byte) ((b+4)&0xFF);

        // Position bytes fill indices 1 to 4 of each 5-byte frame.
        for (int i = 0; i < data1.length; i++) {
            int ii = i+1 ;
            if(ii<data123.length)
                data123[ii] = data1[i];
        }
        for (int i = 0; i < data1.length; i++) {
            int ii = i+1 ;
            if(ii<data456.length)
                data456[ii] = data2[i];
        }
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        dataArrayList.add(data123);

        dataArrayList.add(data456);
        sendDatas(dataArrayList, 0,type);
        return true;
    }
    public void setShutter(int i,int pos,int startTime,int type)
    {
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        byte[] data = {};
        dataArrayList.add(data);
        sendDatas(dataArrayList, startTime,type);
    }
    public void setShutterT(int i,int pos,int startTime,int type)
    {
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        byte[] data = {};
        dataArrayList.add(data);
        sendDatas(dataArrayList, startTime,type);
    }
    /**
     * Calls play on every role device (ECS, TPE, FF) that is present and connected; devices that
     * are missing or disconnected are skipped.
     */
    public void setPlay (boolean istypeECS,boolean issys,boolean type)
    {
        String[] names = {sECS,sTPE,sFF};
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.play(istypeECS,issys,type);

                }
            }
        }
    }
    /**
     * Calls play2 on each connected role device. When issys is true and istypeECS is false, it
     * then also sends the 0C F4 frame to the Hos device.
     */
    public void setPlay2 (boolean istypeECS,boolean issys,boolean type)
    {
        String[] names = {sECS,sTPE,sFF};
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.play2(istypeECS, issys, type);
                }
            }
        }
        if(issys&&!istypeECS) {
            Log.e("--", "play=" + istypeECS+"issys="+issys);
            send0CF4();
        }
    }

    /**
     * Forwards send0x0800 to each connected role device.
     */
    public void send0x0800(){
        String[] names = {sECS,sTPE,sFF};
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.send0x0800();

                }
            }
        }
    }

    /**
     * Asks each connected role device to read its time.
     */
    public void readTime() {
        String[] names = {sECS,sTPE,sFF};
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.readTime();

                }
            }
        }
    }
    /**
     * Forwards sendCamera to each connected role device.
     */
    public void sendCamera(){
        String[] names = {sECS,sTPE,sFF};
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.sendCamera();

                }
            }
        }
    }
    /**
     * Stores the open flag before the null checks, so isopenHos changes even when no service is
     * available; it then calls openCamera on each connected role device.
     */
    public void openHos (boolean open)
    {
        String[] names = {sECS,sTPE,sFF};
        // sendhosopen and camera read this flag to decide whether to act.
        this.isopenHos=open;
        if(mBluetoothLeService==null||mBluetoothLeService.MyBluetoothGatts==null)
            return;
        for (String name : names) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(name)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(name);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED)
                {
                    mMyBluetoothGatt.openCamera(open);

                }
            }
        }
    }

    /**
     * Writes the frame 12 F4 to the Hos device after 1 ms. The connection state is checked inside
     * the timer task, at write time.
     */
    public void setHos (boolean open)
    {
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(Hos)) {
            final MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(Hos);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x12, (byte) 0xF4};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 1);

        }
    }
    /**
     * Only when isopenHos is set, starts play on the role devices with the stored issys flag.
     */
    public void sendhosopen()
    {
        if(!isopenHos)
            return;
        Log.e("--","sendhosopen");
        setPlay(true,issys,false);
    }
    /**
     * Writes 0C F4 to the Hos device 1 ms later, if it is connected at that moment.
     */
    public void send0CF4() {
        Log.e("--","");
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(Hos)) {
            final MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(Hos);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x0C, (byte) 0xF4};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 1);

        }
    }
    /**
     * Writes 0C F2 to the Hos device 1 ms later, if it is connected at that moment.
     */
    public void send0CF2() {
        Log.e("--","");
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(Hos)) {
            final MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(Hos);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x0C, (byte) 0xF2};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 1);

        }
    }
    /**
     * Sends four frames to the Hos device, only when isopenHos is false and ishuaguikz is true.
     * They go out by delay, not by code order: 0C F4 at 10 ms, 12 F4 at 110 ms, 12 F8 at 210 ms
     * and 0C F8 at 310 ms.
     */
    public void camera() {
        if(isopenHos)
            return;
        if(!ishuaguikz){
            return;
        }
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(Hos)) {
            final MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(Hos);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x12, (byte) 0xF4};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 110);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x0C, (byte) 0xF4};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 10);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x12, (byte) 0xF8};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 110+100);
            new Timer().schedule(new TimerTask() {
                public void run() {
                    byte[] data = {(byte) 0x0C, (byte) 0xF8};
                    if (mMyBluetoothGatt != null && mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED) {
                        mMyBluetoothGatt.writeCharacteristic("", "", data);
                    }
                }
            }, 110+200);
        }
    }

    /**
     * Speed per point index, written by setnewpos and setVideo.
     */
    public Hashtable<Integer,Integer> cacheSspes = new Hashtable<Integer, Integer>();

    public int mCount = 0;
    public float fCount = 0;
    public int mCacheCount = 0;
    public long cacheAlltime = 0;
    public String timeStr = "";
    public POSData mPOSData;
    public long endtime = -1;

    /**
     * Frames replayed by setCachePOS; setnewpos clears this list.
     */
    public ArrayList<byte[]> cachedatas = new ArrayList<byte[]>();

    public  Hashtable<Integer,Integer> cacheEspes = new Hashtable<Integer, Integer>();

    /**
     * Axis index last passed to setStartPos.
     */
    private int deviceStart = -1;

    /**
     * Axis index last passed to setStopPos.
     */
    private int deviceEnd = -1; // 结束点摆放点

    /**
     * Rebuilds the list and both hash indexes of saved presets from every row the adapter returns,
     * in cursor order. Integer columns are turned into booleans with 0 as false and any other
     * value as true. If two rows share a dataname, the later row wins in mHashPOSDatas_name, while
     * the list keeps both.
     */
    public void getdata(){
        Cursor cursor = mDBAdapter.queryAllDataDesc();
        // All three collections are cleared together so they never hold records from different
        // loads.
        mListPOSDatas.clear();
        mHashPOSDatas.clear();
        mHashPOSDatas_name.clear();
        while (cursor.moveToNext()) {
            POSData posData = new POSData();
            int id = cursor.getInt(cursor
                    .getColumnIndex(""));
            posData.id = id;
            posData.dataname = cursor.getString(cursor
                    .getColumnIndex("dataname"));
            posData.exposure = cursor.getFloat(cursor
                    .getColumnIndex("exposure_time"));
            posData.str_exposure = cursor.getString(cursor
                    .getColumnIndex("exposure_time_str"));
            posData.interval = cursor.getInt(cursor
                    .getColumnIndex("interval_time"));
            int  noise_reduction = cursor.getInt(cursor
                    .getColumnIndex("noise_reduction"));
            posData.noise_reduction = noise_reduction==0? false:true;
            posData.pos1 = cursor.getBlob(cursor
                    .getColumnIndex("pos1"));
            posData.pos2 = cursor.getBlob(cursor
                    .getColumnIndex("pos2"));
            posData.pos3 = cursor.getBlob(cursor
                    .getColumnIndex("pos3"));
            posData.pos4 = cursor.getBlob(cursor
                    .getColumnIndex("pos4"));
            posData.pos5 = cursor.getBlob(cursor
                    .getColumnIndex("pos5"));
            posData.pv1 = cursor.getFloat(cursor
                    .getColumnIndex(""));
            posData.pv2 = cursor.getFloat(cursor
                    .getColumnIndex(""));
            posData.pv3 = cursor.getFloat(cursor
                    .getColumnIndex(""));
            posData.pv4 = cursor.getFloat(cursor
                    .getColumnIndex(""));
            posData.pv5 = cursor.getFloat(cursor
                    .getColumnIndex(""));
            posData.select1 = cursor.getInt(cursor
                    .getColumnIndex("select1"))==0? false:true;
            posData.select2 = cursor.getInt(cursor
                    .getColumnIndex("select2"))==0? false:true;
            posData.select3 = cursor.getInt(cursor
                    .getColumnIndex("select3"))==0? false:true;
            posData.select4 = cursor.getInt(cursor
                    .getColumnIndex("select4"))==0? false:true;

            posData.startp = cursor.getInt(cursor
                    .getColumnIndex("startp"));
            posData.endp = cursor.getInt(cursor
                    .getColumnIndex("endp"));

            String time = cursor.getString(cursor
                    .getColumnIndex("alltime"));
            posData.time = time;
            mListPOSDatas.add(posData);
            mHashPOSDatas.put(posData.id, posData);
            mHashPOSDatas_name.put(posData.dataname, posData);

        }
        // The cursor is closed only after the loop finishes.
        cursor.close();
    }
    /**
     * Reloads the MAC-to-name map from nametable; a repeated MAC keeps the name from its last row.
     */
    public void getName(){
        Cursor cursor = mDBAdapter.queryAllDataDesc("nametable");
        mNames.clear();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex("device_name"));
            String mac = cursor.getString(cursor
                    .getColumnIndex("mac"));
            Log.e("getName","name="+name+" mac="+mac);
            mNames.put(mac,name);

        }
        cursor.close();
    }

    /**
     * Drops a device by key. Any role key (sECS, sTPE, sFF) equal to it is reset first, so that
     * role no longer routes frames, and then the device's service is stopped if it is connected.
     * Hos is not reset here.
     */
    public void disconn(String key){
        if(mBluetoothLeService==null)
            return;
        if(sECS.equals(key)){
            sECS="";
        }
        if(sTPE.equals(key)){
            sTPE="";
        }
        if(sFF.equals(key)){
            sFF="";
        }
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
            MyBluetoothGatt mMyBluetoothGatt =  mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED){
                mMyBluetoothGatt.stopLEService();
            }
        }
    }

    /**
     * True only when the key has a map entry whose state is STATE_CONNECTED.
     */
    public boolean isconn(String key){
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Chooses a role from the device name and connects by MAC; the first matching branch returns.
     * A new MAC for a role first disconnects the role's current device. The same MAC reconnects
     * only if it is not already connected, so repeated taps do not start duplicate connections.
     */
    public void conndevice(String name,String mac){
        Log.e("conn", "conndevice");
        if(name==null)
            return ;
        if(  name.contains("")||name.contains("Micro2 Module")){
                if(mBluetoothLeService==null||mBluetoothLeService.myApplication==null)
                    return;
                if(!mac.equals(sECS)) {
                    disconn(sECS);
                    mBluetoothLeService.connBLE(mac);
                    return;
                }else {
                    if(!isconn(mac)){
                        mBluetoothLeService.connBLE(mac);
                    }
                    return;
                }
            }
        if( name.contains("")){
            if(mBluetoothLeService==null||mBluetoothLeService.myApplication==null)
                return;
            if(!mac.equals(sTPE)) {
                disconn(sTPE);
                mBluetoothLeService.connBLE(mac);
                return;
            }else {
                if(!isconn(mac)){
                    mBluetoothLeService.connBLE(mac);
                }
                return;
            }
        }

        if( name.contains("")){
            if(mBluetoothLeService==null||mBluetoothLeService.myApplication==null)
                return;
            if(!mac.equals(sFF)) {
                disconn(sFF);
                mBluetoothLeService.connBLE(mac);
                return;
            }else {
                if(!isconn(mac)){
                    mBluetoothLeService.connBLE(mac);
                }
                return;
            }

        }
        // Names containing "Hot" are handled against the Hos key.
        if( name.contains("Hot")){
            if (mBluetoothLeService==null||mBluetoothLeService.myApplication==null)
                return;
            if(!mac.equals(Hos)) {
                disconn(Hos);
                mBluetoothLeService.connBLE(mac);
                return;
            }else {
                if(!isconn(mac)){
                    mBluetoothLeService.connBLE(mac);
                }
                return;
            }

        }
    }

    /**
     * True as soon as any one of the three role devices is connected.
     */
    public boolean isConnHG(){
        if(mBluetoothLeService==null)
            return false;
        String[] conns ={sECS,sTPE,sFF};
        for (String conn : conns) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(conn)) {
                MyBluetoothGatt mMyBluetoothGatt =  mBluetoothLeService.MyBluetoothGatts.get(conn);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like isConnHG, but the connected device must also have isReadData set.
     */
    public boolean isConnGetData(){
        if(mBluetoothLeService==null)
            return false;
        String[] conns ={sECS,sTPE,sFF};
        for (String conn : conns) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(conn)) {
                MyBluetoothGatt mMyBluetoothGatt =  mBluetoothLeService.MyBluetoothGatts.get(conn);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.isReadData){
                    return true;
                }
            }
        }
        return false;
    }




    /**
     * Requests position data only from connected role devices whose issendsys flag is set.
     */
    public void sysGetPosdata() {
        if(mBluetoothLeService==null)
            return;
        String[] strs = {sECS,sTPE,sFF};

        for (String key : strs) {
            if(mBluetoothLeService.MyBluetoothGatts.containsKey(key)) {
                MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(key);
                if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED&&mMyBluetoothGatt.issendsys){
                    mMyBluetoothGatt.sysGetPosdata();
                }
            }
        }
    }
    /**
     * Reads the position from the ECS device alone.
     */
    public void readpos(){
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(sECS)) {
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(sECS);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED){
                mMyBluetoothGatt.readpos();
            }
        }
    }

    /**
     * Sends a 5-byte frame carrying cansuselect1 times 1000, truncated to an int, as a 16-bit
     * value in bytes 3 and 4. For example, 1.5 gives 1500, which is 05 DC. Values of 65.536 or
     * more keep only their low 16 bits.
     */
    public void sendBG() {
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();

        float time =  cansuselect1*1000f;
        byte[] data = {0x15,0x00,0x00,0x00,0x00};
        data[3] = (byte) (((int)time)>>8);
        data[4] = (byte) ((int)time);
        dataArrayList.add(data);
        sendDatas4(dataArrayList,0,0);
    }



    /**
     * The second byte adds 1 for start and 4 for pause, so both together send 06 05; the frame
     * goes to the type-0 device.
     */
    public void sendvideo(boolean start,boolean pause){
        ArrayList<byte[]> dataArrayList = new ArrayList<byte[]>();
        byte[] data = {6,0};
        if(start){
            data[1] +=1;
        }
        if(pause){
            data[1] +=4;
        }
        dataArrayList.add(data);
        sendDatas4(dataArrayList,0,0);
    }

    /**
     * True if any of the three axis tables has a point at this index.
     */
    public boolean isContainsPos(int pos){
        return diansECS.containsKey(pos)||diansTPE.containsKey(pos)||
                diansFF.containsKey(pos);
    }

    /**
     * True only when the service exists and the Hos device is present and connected.
     */
    public boolean isConnHos(){
        if(mBluetoothLeService==null)
            return false;
        if(mBluetoothLeService.MyBluetoothGatts.containsKey(Hos)) {
            MyBluetoothGatt mMyBluetoothGatt = mBluetoothLeService.MyBluetoothGatts.get(Hos);
            if(mMyBluetoothGatt!=null&&mMyBluetoothGatt.mConnectionState == MyBluetoothGatt.STATE_CONNECTED){
                return true;
            }
        }
        return false;
    }
}
