/*
 * Runs the Bluetooth LE device list screen. On creation it reads and logs every stored record,
 * asks for Bluetooth to be turned on, and binds the shared BluetoothLeService through the
 * application context. Once bound, the service scans and reports scans, connection changes,
 * battery levels and data through mBleStateChange. That listener posts messages to uiHandler,
 * which either rebuilds the list through setData or opens the control screen. setData merges
 * scanned devices with connected or connecting GATT entries into MyBaseAdapter, whose rows show
 * each device's name, state and battery and let the user connect, disconnect or rename it.
 */
package sellevio.xiaoyu.com.sellevio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ble.BluetoothLeService;
import ble.DeviceData;
import ble.MyBluetoothGatt;

import db.POSData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import myview.MyActivity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class ScanActivity extends MyActivity {
    /**
     * Used by MyBaseAdapter.getView to inflate each new row; it is set in onCreate before the
     * adapter can draw anything.
     */
    public LayoutInflater mInflater;
    private MyApplication mMyApplication;
    private Resources mResources;
    private Context mContext;
    private TextView tv_scandevice;
    private ListView devicec_list;
    public MyBaseAdapter mMyBaseAdapter;
    private RelativeLayout rel_permission;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Listener handed to BluetoothLeService in onServiceConnected and again on each onResume. The
     * scan, connection and battery callbacks post message 0 to uiHandler, so setData rebuilds the
     * list on the handler's thread whichever thread the service calls from.
     */
    public BluetoothLeService.BleStateChange mBleStateChange=new BluetoothLeService.BleStateChange() {
        @Override
        public void scanDevice(BluetoothDevice mLEdevice, int mRssi) {
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public void onConnectionStateChange(String mac, int isConnection) {
            Log.e("--","-StateChange- isConnection="+isConnection);
            uiHandler.sendEmptyMessage(0);
            // The connection change is also passed to the listener the application caches, if one
            // is set, so a second listener sees the same event.
            if(mMyApplication.mCacheBleStateChange!=null)
            {
                mMyApplication.mCacheBleStateChange.onConnectionStateChange(mac,isConnection);
            }
        }

        @Override
        public void getBattery(String mac,int battery) {
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public void getPOSdata(String mac, int pos, int type, int sep, byte[] data) {
            // The hex string is built only for the log line below. Each byte is masked with 0xff
            // so it prints as two hex digits; for example byte -1 becomes 255 and prints as ff.
            String hex="";
            if(data!=null&&data.length>0)
            {
                for(int i=0;i<data.length;i++)
                {
                    hex+=String.format("%02x",data[i]&0xff);
                }
            }
            Log.e("getdata","pos="+pos+" type="+type+" sep="+sep+" sdian="+hex);

            // Only pos values 1 to 5 are passed on to the cached application listener; other
            // values are logged but not forwarded.
            if(mMyApplication.mCacheBleStateChange!=null&&pos>=1&&pos<=5)
            {
                mMyApplication.mCacheBleStateChange.getPOSdata( mac, pos, type, sep, data);
            }
            // Positions 5, -1 and 6 post message 2, which opens ControlActivity. For pos 5 that
            // happens after its data has been forwarded above.
            if(pos==5||pos==-1||pos==6)
            {
                uiHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onerror(String mac, int error) {

        }
    };
    public ImageView img_back;
    public TextView tv_go;
    public ImageView img_net;
    public LinearLayout lin1;
    public RelativeLayout rel_yongh;
    public RelativeLayout rel_yings;
    public TextView tv_yongh;
    public TextView tv_ys;
    public TextView tv_tongy;
    public RelativeLayout rel_ys;
    public TextView tv_butongy;
    private TextView tv_goto;
    private TextView tv_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mInflater = getLayoutInflater();
        mContext = getApplicationContext();
        mResources = getResources();
        mMyApplication = (MyApplication) getApplication();
        // The order matters: init finds the views and builds the adapter, setListener attaches
        // handlers to those views, and initialize binds the service whose callbacks call setData
        // on that adapter.
        init();
        setListener();
        initialize();
         // Every saved record is read into POSData.
         Cursor cursor=  mMyApplication.mDBAdapter.queryAllData();
        ArrayList<POSData > playdatas=new ArrayList<POSData>();

        Log.e("-","result = "+cursor.getCount());
        Log.e("-","result = "+cursor.getColumnCount());

        // Each row becomes one POSData. Flag columns are stored as integers and read as booleans,
        // where any nonzero value means true.
        while (cursor.moveToNext()) {
            POSData posallData = new POSData();
            posallData.id = cursor.getInt(cursor.getColumnIndex("_id"));
            posallData.dataname =  cursor.getString(cursor.getColumnIndex("dataname"));
            posallData.exposure = cursor.getFloat(cursor.getColumnIndex("exposure_time"));
            posallData.interval = cursor.getInt(cursor.getColumnIndex("interval_time"));
            posallData.noise_reduction  = cursor.getInt(cursor.getColumnIndex("noise_reduction"))!=0;
            posallData.pos1 = cursor.getBlob(cursor.getColumnIndex("pos1"));
            posallData.pos2 = cursor.getBlob(cursor.getColumnIndex("pos2"));
            posallData.pos3 = cursor.getBlob(cursor.getColumnIndex("pos3"));
            posallData.pos4 = cursor.getBlob(cursor.getColumnIndex("pos4"));
            posallData.pos5 = cursor.getBlob(cursor.getColumnIndex("pos5"));
            posallData.pv1 = cursor.getFloat(cursor.getColumnIndex("pv1"));
            posallData.pv2 = cursor.getFloat(cursor.getColumnIndex("pv2"));
            posallData.pv3 = cursor.getFloat(cursor.getColumnIndex("pv3"));
            posallData.pv4 = cursor.getFloat(cursor.getColumnIndex("pv4"));
            posallData.pv5 = cursor.getFloat(cursor.getColumnIndex("pv5"));
            posallData.select1 =  cursor.getInt(cursor.getColumnIndex("select1")) !=0;
            posallData.select2 =  cursor.getInt(cursor.getColumnIndex("select2")) !=0;
            posallData.select3 =  cursor.getInt(cursor.getColumnIndex("select3")) !=0;
            posallData.select4 =  cursor.getInt(cursor.getColumnIndex("select4")) !=0;
            posallData.startp =  cursor.getInt(cursor.getColumnIndex("startp"));
            posallData.endp =  cursor.getInt(cursor.getColumnIndex("endp"));
            posallData.time =  cursor.getString(cursor.getColumnIndex("alltime"));
            playdatas.add(posallData);
        }
        // The cursor is closed once every row is copied, so the logging below works only on the
        // copies.
        cursor.close();
        // Dumps every loaded record to the log, printing the pos blobs through
        // Tool.byteArrayToInt.
        for( POSData data:playdatas) {
            Log.e("-","-----------------------------------");
            Log.e("-","id = " + data.id);
            Log.e("-","dataname = " +  data.dataname);
            Log.e("-","exposure = " + data.exposure);
            Log.e("-","interval = " + data.interval);
            Log.e("-","noise_reduction = " + data.noise_reduction);
            Log.e("-","pos1 = " + Tool.byteArrayToInt(data.pos1));
            Log.e("-","pos2 = " + Tool.byteArrayToInt(data.pos2));
            Log.e("-","pos3 = " + Tool.byteArrayToInt(data.pos3));
            Log.e("-","pos4 = " + Tool.byteArrayToInt(data.pos4));
            Log.e("-","pos5 = " + Tool.byteArrayToInt(data.pos5));
            Log.e("-","pv1 = " + data.pv1);
            Log.e("-","pv2 = " + data.pv2);
            Log.e("-","pv3 = " + data.pv3);
            Log.e("-","pv4 = " + data.pv4);
            Log.e("-","pv5 = " + data.pv5);
            Log.e("-","select1 = " + data.select1);
            Log.e("-","select2 = " + data.select2);
            Log.e("-","select3 = " + data.select3);
            Log.e("-","select4 = " + data.select4);
            Log.e("-","startp = " + data.startp);
            Log.e("-","endp = " + data.endp);
            Log.e("-","time = " + data.time);
            Log.e("-","-----------------------------------");
        }
    }
    public void initialize() {
        // getAdapter can return null on hardware without Bluetooth. isOpen is false in that case
        // too, so the enable request and the toast appear for a missing adapter as well as for a
        // disabled one.
        mBluetoothAdapter = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        boolean isOpen= mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled();
        if(mBluetoothAdapter==null||!isOpen)
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the system to turn Bluetooth on, using request code 11.
            startActivityForResult(intent, 11);
            Tool.makeText(mContext, mResources.getText(R.string.open_bluetooth), Toast.LENGTH_LONG).show();
        }
        // A connection object is created on every call, but it is used for binding only when the
        // application holds no service yet.
        sc=new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's LocalBinder, which holds only when the
                // service runs in this process.
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                if (mBluetoothLeService == null) {
                    Log.e("--","mBluetoothLeService == null");
                    return;
                }else
                {
                    // The service is stored in the application so setData and later instances of
                    // this screen read it from there. Scanning starts at once, and then this
                    // activity's listener is installed.
                    mMyApplication.mBluetoothLeService=mBluetoothLeService;
                    mBluetoothLeService.scanLeDevice(true);
                    mBluetoothLeService.mBleStateChange=mBleStateChange;

                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
       // Binding goes through the application context, so the service binding is not tied to this
       // activity's lifetime. It is made once: a later scan screen reattaches in onResume.
       if(mMyApplication.mBluetoothLeService==null) getApplicationContext().bindService(gattServiceIntent, sc, BIND_AUTO_CREATE);
    }

    private ServiceConnection sc;
    /**
     * Set after the first location-services prompt, so onResume shows that prompt at most once per
     * activity instance.
     */
    public boolean isopenGPS=false;
    @Override
    protected void onResume() {
        // The panel is looked up again here as well as in init; it tells the user that location
        // access is missing.
        rel_permission =(RelativeLayout)findViewById(R.id.rel_permission);
        // Runtime permissions exist only from API 23, so below that level the panel is always
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("--","checkSelfPermission  "+checkSelfPermission(ACCESS_COARSE_LOCATION));
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The first time the permission is missing, the system dialog is requested. Once
                // onRequestPermissionsResult has set isRequest, later resumes show the panel
                // instead of asking again, leaving the settings button as the way forward.
                if(!isRequest)
                {
                    String [] permiss={ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATION};
                    requestPermissions(permiss, 1);
                }else {
                    rel_permission.setVisibility(View.VISIBLE);
                }
                Log.e("--","-requestPermissions-"+checkSelfPermission(ACCESS_COARSE_LOCATION));
            }else
            {
                // From API 26, when Tool.isOpen reports false for the app context, Tool.openGPS is
                // called and a toast is shown, guarded by isopenGPS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&!Tool.isOpen(getApplicationContext())) {
                    if(!isopenGPS)
                    {
                        Tool.openGPS(this);
                        Tool.makeText(getApplicationContext(),getResources().getString(R.string.open_gps_msg),Toast.LENGTH_LONG).show();
                        isopenGPS=true;
                    }

                }
                // With the permission granted, the panel is hidden even if location services stay
                // off.
                rel_permission.setVisibility(View.GONE);
            }
        }else
        {
            rel_permission.setVisibility(View.GONE);
        }
        // After a fresh creation, the binding callback has normally not run yet, because it is
        // delivered later on the main thread. So this block acts only when an earlier instance
        // already stored the service. It reinstalls this activity's listener, replacing whatever
        // was set before, and restarts scanning.
        if(mMyApplication!=null&&mMyApplication.mBluetoothLeService!=null) {
            mMyApplication.mBluetoothLeService.mBleStateChange=mBleStateChange;
            mMyApplication.mBluetoothLeService.scanLeDevice(true);
        }
        // Refreshes the list from the service's current state, so changes made while the screen
        // was hidden appear.
        setData();
        super.onResume();
    }
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Back brings the home screen forward instead of calling the default handling, so Back
        // does not finish this activity.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            Log.e("--","KeyEvent.KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Rebuilds the list from two maps in the service: scanned devices and GATT connections.
     * Nothing happens until both the adapter and the service exist.
     */
    public void setData()
    {
        if(mMyBaseAdapter!=null)
        {
            if(mMyApplication.mBluetoothLeService!=null&&mMyApplication.mBluetoothLeService.mDevices!=null) {
                // A fresh table keyed by MAC address, so a device present in both maps appears
                // only once.
                Hashtable<String, BluetoothDevice> devices = new Hashtable<String, BluetoothDevice>();
                devices.putAll(mMyApplication.mBluetoothLeService.mDevices);
                Set<String> s = mMyApplication.mBluetoothLeService.MyBluetoothGatts.keySet();
                for (Iterator<String> itr = s.iterator(); itr.hasNext(); ) {
                    String key = itr.next();
                    MyBluetoothGatt mBluetoothGatt = mMyApplication.mBluetoothLeService.MyBluetoothGatts.get(key);
                    // Connected or connecting devices are added even when they are no longer in
                    // the scan results. For example, a scan map holding A plus a connected GATT
                    // entry for B yields rows for A and B.
                    if (mBluetoothGatt != null&&( mBluetoothGatt.mConnectionState == BluetoothProfile.STATE_CONNECTED||mBluetoothGatt.mConnectionState==BluetoothProfile.STATE_CONNECTING)) {
                        BluetoothDevice mLEdevice = mBluetoothGatt.getmLEdevice();
                        if (mLEdevice != null) {
                            devices.put(key, mLEdevice);
                        }
                    }
                }
                ArrayList<BluetoothDevice> data = new ArrayList<BluetoothDevice>();
                // Hashtable values come out in no fixed order, so rows may change position between
                // refreshes.
                data.addAll(devices.values());
                mMyBaseAdapter.setData(data);
                mMyBaseAdapter.notifyDataSetChanged();
            }

        }
    }

    private void init() {
        lin1 = (LinearLayout)findViewById(R.id.lin1);
        rel_yongh = (RelativeLayout)findViewById(R.id.rel_yongh);
        rel_yings = (RelativeLayout) findViewById(R.id.rel_yings);
        tv_scandevice = (TextView) findViewById(R.id.tv_scandevice);
        devicec_list = (ListView) findViewById(R.id.devicec_list);
        mMyBaseAdapter = new MyBaseAdapter();
        devicec_list.setAdapter(mMyBaseAdapter);
        tv_go = (TextView) findViewById(R.id.tv_go);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_net = (ImageView) findViewById(R.id.img_net);
        rel_permission =(RelativeLayout)findViewById(R.id.rel_permission);
        // An empty click listener still makes the panel clickable, so touches on it are consumed
        // instead of reaching the list beneath.
        rel_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_goto =(TextView)findViewById(R.id.tv_goto);
        // Opens this app's system settings page, where location permission can be granted by hand
        // after the request was refused.
        tv_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(localIntent);
                }
            }
        });

        tv_yongh = (TextView)findViewById(R.id.tv_yongh);
        tv_ys = (TextView)findViewById(R.id.tv_ys);
        tv_tongy = (TextView)findViewById(R.id.tv_tongy);
        rel_ys = (RelativeLayout)findViewById(R.id.rel_ys);
        tv_butongy = (TextView)findViewById(R.id.tv_butongy);
        // The consent panel rel_ys is shown only when the lang resource equals "cn" and the isA
        // preference has not been stored as true; accepting in myvOnClickListener sets it.
        boolean isA=mMyApplication.settings.getBoolean("isA",false);
        String lan = getResources().getString(R.string.lang);
        if(isA||!"cn".equals(lan)) {
            rel_ys.setVisibility(View.GONE);
        }else{
            rel_ys.setVisibility(View.VISIBLE);
        }
        // lin1 is likewise shown only when the lang resource is "cn".
        if("cn".equals(lan)){
            lin1.setVisibility(View.VISIBLE);
        }else {
            lin1.setVisibility(View.GONE);
        }
    }

    /**
     * The four text links share myvOnClickListener, which tells them apart by view id.
     */
    private void setListener() {
        tv_yongh.setOnClickListener(myvOnClickListener);
        tv_ys.setOnClickListener(myvOnClickListener);
        tv_tongy.setOnClickListener(myvOnClickListener);
        tv_butongy.setOnClickListener(myvOnClickListener);

        // Both rows open WebActivity with a fixed page address in the URL extra; tv_yongh and
        // tv_ys open the same two pages.
        rel_yongh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,WebActivity.class);
                intent.putExtra("URL","https://www.slider-maker.example/show_286.html");
                startActivity(intent);
            }
        });
        rel_yings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,WebActivity.class);
                intent.putExtra("URL","https://www.slider-maker.example/show_285.html");
                startActivity(intent);
            }
        });
        // As with rel_permission, the empty listener makes the consent panel absorb touches.
        rel_ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the title shows and logs the display's width and height in pixels.
        tv_scandevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                Tool.makeText(mContext,"widthPixels="+screenWidth+" heightPixels="+screenHeight,Toast.LENGTH_LONG).show();
                Log.e("--","widthPixels="+screenWidth+" heightPixels="+screenHeight);
            }
        });
        img_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address held in R.string.url in whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse(getResources().getString(R.string.url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        devicec_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the Item set in getView, which carries the device at that
                // position. A row tap always connects, while the row's img_conn icon toggles.
                Item item=(Item)view.getTag();
                if(item!=null)
                {
                    if(item.mBluetoothDevice==null)
                        return;
                    String mac=item.mBluetoothDevice.getAddress();
                    String name=item.mBluetoothDevice.getName();
                    if(item.mBluetoothDevice.getAddress()==null&&"".equals(item.mBluetoothDevice.getAddress()))
                    {
                        return;
                    }
                    // conndevice receives the advertised name, which can be null for a device that
                    // reports none.
                    mMyApplication.conndevice(name, mac);
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside debug mode, the control screen opens only if isConnHG and then
                // isConnGetData both hold. The first check that fails shows its toast and stops.
                if(!mMyApplication.isDebug)
                {
                    if(!mMyApplication.isConnHG())
                    {
                        Tool.makeText(mContext,getResources().getString(R.string.disconn),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!mMyApplication.isConnGetData())
                    {
                        Tool.makeText(mContext,getResources().getString(R.string.digetdata),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent mIntent = new Intent(ScanActivity.this, ControlActivity.class);
                startActivity(mIntent);
            }
        });
        // tv_go opens the control screen with no connection checks.
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ScanActivity.this, ControlActivity.class);
                startActivity(mIntent);
            }
        });
    }
    /**
     * Shows a dialog for giving the device at mac a custom name, prefilled with the passed name.
     * On OK the name is saved to nametable and mNames, and the list is refreshed.
     */
    public void showSaveName( final String mac, final String name)
    {
        final EditText et_name=new EditText(this);
        et_name.setText(name);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(mResources.getString(R.string.resetname));
        mBuilder.setView(et_name);
        mBuilder.setPositiveButton(mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("save","mac="+mac+" name="+name);
                String newname=et_name.getText().toString();
                // A name is rejected only when a different MAC already uses exactly the same
                // string, compared case-sensitively. For example, with mNames {A: Left, B: Right},
                // renaming A to Right is refused, while renaming A to Left passes.
                boolean isrepeat=false;
                Set<String> s = mMyApplication.mNames.keySet();
                for (Iterator<String> itr = s.iterator(); itr.hasNext(); ) {
                    String key = itr.next();
                    String macname=mMyApplication.mNames.get(key);
                    if(newname .equals(macname))
                    {
                        if(!key.equals(mac))
                        {
                            isrepeat=true;
                        }
                    }
                }
                if(isrepeat)
                {
                    Tool.makeText(mContext,mResources.getString(R.string.resetname_error),Toast.LENGTH_SHORT).show();
                }else {
                    int rs;
                    // A key present in mNames is taken to mean a nametable row exists to update;
                    // otherwise a new row is inserted.
                    if (mMyApplication.mNames.containsKey(mac)) {
                        ContentValues cv = new ContentValues();
                        cv.put("mac", mac);
                        cv.put("device_name", newname);
                        String whe = "mac=?";
                        String[] whereArgs = new String[]{mac};
                        rs = mMyApplication.mDBAdapter.updateForTable("nametable", cv, whe, whereArgs);
                        Log.e("save", "0=" + rs);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("mac", mac);
                        cv.put("device_name", newname);
                        Log.e("save", "0=" + mMyApplication.mDBAdapter.insert("nametable", cv));
                    }
                    // The map is updated after the database write, and message 0 redraws the rows
                    // so getView shows the new name.
                    mMyApplication.mNames.put(mac, newname);
                    uiHandler.sendEmptyMessage(0);
                }
            }

        });
        mBuilder.setNegativeButton(mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        mBuilder.show();
    }
    /**
     * Created in a field initializer, so it uses the looper of the thread that creates the
     * activity, which is the main thread. Messages posted from service callbacks therefore run
     * here: 0 refreshes the list, 2 opens ControlActivity, and any other value is ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setData();
                    break;
                case 2:
                    Intent mIntent = new Intent(ScanActivity.this, ControlActivity.class);
                    startActivity(mIntent);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private View.OnClickListener myvOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_butongy:{
                    // Declining stores nothing and goes to the home screen, so the panel appears
                    // again the next time init runs.
                    Intent intent=new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    break;
                }
                case R.id.tv_tongy :{
                    // Accepting stores isA as true with commit, which writes synchronously, so
                    // init hides the panel on every later creation.
                    SharedPreferences.Editor mEditor = mMyApplication.settings.edit();
                    mEditor.putBoolean("isA",true);
                    mEditor.commit();
                    rel_ys.setVisibility(View.GONE);
                    break;
                }
                case R.id.tv_yongh :{
                    Intent intent=new Intent(mContext,WebActivity.class);
                    intent.putExtra("URL","https://www.slider-maker.example/show_286.html");
                    startActivity(intent);
                    break;
                }case R.id.tv_ys :{
                    Intent intent=new Intent(mContext,WebActivity.class);
                    intent.putExtra("URL","https://www.slider-maker.example/show_285.html");
                    startActivity(intent);
                    break;
            }
            default:
                break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("--","requestCode="+requestCode);
        if(requestCode==1)//定位
        {
                // Any result for request 1 sets isRequest. The panel is then shown or hidden from
                // the current coarse-location grant, not from grantResults.
                isRequest=true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        rel_permission.setVisibility(View.VISIBLE);
                    } else {
                        rel_permission.setVisibility(View.GONE);
                    }
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public boolean isRequest=false;
    /**
     * Holds the rows for the device list; callers replace its contents and then call
     * notifyDataSetChanged themselves.
     */
    public class MyBaseAdapter extends BaseAdapter {
        public ArrayList<BluetoothDevice> arraydata = new ArrayList<BluetoothDevice>();

        public void cleardata() {
            arraydata.clear();
        }

        /**
         * A null list is ignored and keeps the current rows; otherwise the rows are replaced by a
         * copy of the given list.
         */
        public void setData(ArrayList<BluetoothDevice> data) {
            if (data == null)
                return;
            arraydata.clear();
            arraydata.addAll(data);
        }

        public void adddata(BluetoothDevice data) {
            arraydata.add(data);
        }

        @Override
        public int getCount() {
            return arraydata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The new Item is used only for a freshly inflated row. A recycled row brings back its
            // own Item from the tag, so child views are looked up once per row.
            Item item=new Item();
            if( convertView ==null){
                convertView = mInflater.inflate(R.layout.device_new_item, null);
                item.tv_name=convertView.findViewById(R.id.tv_name);
                item.lin_show=convertView.findViewById(R.id.lin_show);
                item.img_conn=convertView.findViewById(R.id.img_conn);
                item.img_batt=convertView.findViewById(R.id.img_batt);
                item.img_rename=convertView.findViewById(R.id.img_rename);
                item.progressBar2=convertView.findViewById(R.id.progressBar2);
                convertView.setTag(item);
            }else {
                item=(Item)convertView.getTag();
            }
            BluetoothDevice mBluetoothDevice=arraydata.get(position);
            if(mBluetoothDevice!=null) {
                // Name precedence is set by the last write: first the advertised name, then the
                // DeviceData name if present, then a custom name from mNames.
                item.tv_name.setText(mBluetoothDevice.getName());
                if(mMyApplication.mhashDeviceData.containsKey(mBluetoothDevice.getAddress()))
                {
                   DeviceData data= mMyApplication.mhashDeviceData.get(mBluetoothDevice.getAddress());
                   if(data!=null)
                   {
                       item.tv_name.setText(data.name);
                   }
                }
                if (mMyApplication.mNames.containsKey( mBluetoothDevice.getAddress())){
                    String name=mMyApplication.mNames.get(mBluetoothDevice.getAddress());
                    item.tv_name.setText(name);
                }
                item.mBluetoothDevice=mBluetoothDevice;

                String mac=mBluetoothDevice.getAddress();
                if(mMyApplication.mBluetoothLeService.MyBluetoothGatts.containsKey(mac)) {
                    MyBluetoothGatt mytt= mMyApplication.mBluetoothLeService.MyBluetoothGatts.get(mac);
                    // While connecting, only the progress bar shows; the battery and connect icons
                    // are hidden.
                    if (mytt != null&& mytt.mConnectionState == BluetoothGatt.STATE_CONNECTING )
                    {
                        item.progressBar2.setVisibility(View.VISIBLE);
                        item.lin_show.setVisibility(View.INVISIBLE);
                        item.lin_show.setVisibility(View.GONE);
                        item.img_conn.setVisibility(View.GONE);
                    }else
                        if (mytt!= null&& mytt.mConnectionState == BluetoothGatt.STATE_CONNECTED)
                    {
                        item.progressBar2.setVisibility(View.INVISIBLE);
                        item.lin_show.setVisibility(View.VISIBLE);
                        item.img_conn.setVisibility(View.VISIBLE);
                         item.img_conn.setImageResource(R.mipmap.ic_conn);
                        // Battery is grouped in steps of 20. For example, 55 / 20 = 2 gives
                        // ic_batt3, 99 gives 4 and ic_batt5, and 100 gives 5, which falls to the
                        // default and also shows ic_batt5.
                        int mba = mytt.battery / 20;
                        switch (mba) {
                            case 0:
                                item.img_batt.setImageResource(R.mipmap.ic_batt1);
                                break;
                            case 1:
                                item.img_batt.setImageResource(R.mipmap.ic_batt2);
                                break;
                            case 2:
                                item.img_batt.setImageResource(R.mipmap.ic_batt3);
                                break;
                            case 3:
                                item.img_batt.setImageResource(R.mipmap.ic_batt4);
                                break;
                            case 4:
                                item.img_batt.setImageResource(R.mipmap.ic_batt5);
                                break;
                            default:
                                item.img_batt.setImageResource(R.mipmap.ic_batt5);
                                break;
                        }
                    }else {
                        // Any other state, like the branch for a MAC with no GATT entry, shows the
                        // unconnected icon with no battery.
                        item.progressBar2.setVisibility(View.INVISIBLE);
                        item.lin_show.setVisibility(View.INVISIBLE);
                        item.img_conn.setVisibility(View.VISIBLE);
                         item.img_conn.setImageResource(R.mipmap.ic_unconn);
                    }
                }else {
                    item.progressBar2.setVisibility(View.INVISIBLE);
                    item.lin_show.setVisibility(View.INVISIBLE);
                    item.img_conn.setVisibility(View.VISIBLE);
                     item.img_conn.setImageResource(R.mipmap.ic_unconn);
                }

            }


            // Listeners are created again on every bind, because a recycled row may now show
            // another device; the tag carries the current Item.
            item.img_rename .setTag(item);
            item.img_rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item=(Item) v.getTag();
                    String name=item.mBluetoothDevice.getName();
                    String mac=item.mBluetoothDevice.getAddress();
                    showSaveName(mac,name);
                }
            });
            item.img_conn .setTag(item);
            // The connect icon toggles: a connected device is disconnected, and any other device
            // is connected.
            item.img_conn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("img_conn","img_conn");
                    Item item=(Item) v.getTag();
                    String name=item.mBluetoothDevice.getName();
                    String mac=item.mBluetoothDevice.getAddress();
                    if(mMyApplication.isconn(mac))
                        mMyApplication.disconn(mac);
                    else
                        mMyApplication.conndevice(name, mac);
                }
            });
            // The tag is set again on the row view, so the list's item click handler reads the
            // same Item.
            convertView .setTag(item);
            return convertView;
        }
    }
    /**
     * View holder for one row: the row's child views plus the device the row currently shows.
     */
    public  class  Item
    {
        TextView tv_name;
        BluetoothDevice mBluetoothDevice;
        ImageView img_conn;
        ImageView img_batt;
        ImageView img_rename;
        LinearLayout lin_show;
        ProgressBar progressBar2;
    }
}
