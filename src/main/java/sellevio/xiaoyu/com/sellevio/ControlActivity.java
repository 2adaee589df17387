/*
 * Drives the main control screen for a device connected over Bluetooth LE. The screen holds five
 * numbered points (indexes 0 to 4) and four chart segments, where segment i runs from point i to
 * point i+1. Button, long-press and chart callbacks read and write state shared through
 * MyApplication: the point maps diansECS, diansTPE and diansFF, the range ends startpos and
 * endpos, the canselect gate, and the mode flags isPlay, issys, ishuaguikz, isyanshisy and
 * blocking. Device callbacks arrive through mBleStateChange and are turned into what-codes for
 * mHandler, which redraws the point icons, segment backgrounds and frame count. The current setup
 * can be cached in a POSData, written to the database, and replayed to the device with timed
 * commands.
 */
package sellevio.xiaoyu.com.sellevio;

import MyFragment.DelayedFragment;
import MyFragment.VideoFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ble.BluetoothLeService;

import db.POSData;

import java.util.Hashtable;

import myview.LineChart;
import myview.MyActivity;

public class ControlActivity extends MyActivity {
    /**
     * img_num1..img_num5 are the buttons for points 0..4. Their icon shows white for no point,
     * green for a stored point and red for the current start (see upRed).
     */
    private ImageView img_num1,img_num2,img_num3,img_num4,img_num5,img_video,img_play,img_loop,img_ble,img_error,img_ble_conn,img_save,img_list;
    private TextView tv_top1,tv_top2,tv_goto,tv_error_cancle,tv_error_ok;
    public TextView tv_time,tv_save_as,tv_cancle,tv_save,tv_all_time;
    private Context mContext;
    /**
     * view_1..view_4 stand for chart segments 0..3. Their backgrounds mirror
     * LineChart.getSelectDegs().
     */
    private View view_1,view_2,view_3,view_4,v_stop;
    private LineChart mLineChart;
    private Resources mResources;
    private MyApplication myApplication;
    private FragmentTransaction transaction;
    public VideoFragment mVideoFragment;
    public DelayedFragment mDelayedFragment;
    private FragmentManager manager;
    /**
     * Stays an empty array until onCreate loads R.array.cansudata1 into it.
     */
    public int[] shutters = {};
    private RelativeLayout rel_permission,rel_error;
    public RelativeLayout rel_msg1,rel_msg2,rel_save;
    public ImageView msg1_close,msg2_close,cacheimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        Log.e("onCreate","onCreate cont");
        manager = getSupportFragmentManager();
        myApplication = (MyApplication) getApplication();
        // Registers mHandler on the shared application object so other components can post the
        // what-codes that mHandler.handleMessage dispatches.
        myApplication.mControlHandler = mHandler;
        mContext = this;
        mResources = getResources();
        shutters = mResources.getIntArray(R.array.cansudata1);
        // init must run before showFragment and setListener, because both use views that are null
        // until init looks them up.
        init();
        showFragment(1);
        setListener();
        // isscan starts true for each new instance and is cleared here, so the scan screen opens
        // once per creation of this activity.
        if (isscan) {
            isscan = false;
            startActivity(new Intent(this, ScanActivity.class));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish the activity. It starts the home screen in a new task and returns
        // true to consume the key, so this screen and its handlers stay alive.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            /*go to the home screen instead of closing*/
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        Log.e("cont","cont onResume");
        // Runs on every resume so that, after the user comes back from the settings screen, the
        // permission overlay is shown or hidden again.
        getPermission();
        // Sends what 0 with no Bundle to the video fragment. The connection callback below sends
        // the same code with an address and flag attached.
        if(mVideoFragment!=null&&mVideoFragment.videoHandler!=null){
            Message msg = new Message();
            msg.what = 0;
            mVideoFragment.videoHandler.sendMessage(msg);
        }
        // The callback is stored on the application and, if the service already exists, on the
        // service as well. Each resume routes BLE events back to this instance.
        myApplication.mCacheBleStateChange = mBleStateChange;
        if(myApplication.mBluetoothLeService!=null)  myApplication.mBluetoothLeService.mBleStateChange = mBleStateChange;
        // issend starts true, so the device is asked for its stored points only on the first
        // resume of this instance.
        if(issend) {
            issend = false;
            myApplication.sysGetPosdata();
        }
        showFragment(myApplication.ftype);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the blinking loop started by showError. Without this it would keep reposting
        // itself to uierror after the activity is gone.
        uierror.removeCallbacks(errorRunnable);
        super.onDestroy();
    }
    private boolean isscan = true;
    /**
     * On API 23 and later, a missing coarse-location permission is requested once, with request
     * code 1. After a result has arrived (isRequest), the rel_permission overlay is shown instead
     * of asking again. Once the permission is granted on API 26 and later, the user is sent once
     * per instance to turn on location when Tool.isOpen reports it off. Below API 23 the overlay
     * is simply hidden.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("--","checkSelfPermission  "+checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//没有授权
                if (!isRequest) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    rel_permission.setVisibility(View.VISIBLE);
                }
                Log.e("--", "-requestPermissions-");
            }else{
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    boolean isGPS = Tool.isOpen(getApplicationContext());
                    if(!isGPS&&!isopenGPS) {
                        Tool.openGPS(this);
                        Tool.makeText(getApplicationContext(), getResources().getString(R.string.open_gps_msg), Toast.LENGTH_LONG).show();
                        isopenGPS = true;
                    }
                }
                rel_permission.setVisibility(View.GONE);
            }
        }else{
            rel_permission.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and sets the play, loop and video icons from the application flags, so a
     * new instance shows the mode the application already holds. The save and list buttons start
     * hidden.
     */
    private void init() {
        tv_all_time = (TextView) findViewById(R.id.tv_all_time);
        v_stop = findViewById(R.id.v_stop);
        rel_msg1 = (RelativeLayout) findViewById(R.id.rel_msg1);
        rel_msg2 = (RelativeLayout) findViewById(R.id.rel_msg2);
        msg1_close = (ImageView) findViewById(R.id.msg1_close);
        msg2_close = (ImageView) findViewById(R.id.msg2_close);
        tv_error_cancle = (TextView) findViewById(R.id.tv_error_cancle);
        tv_error_ok = (TextView) findViewById(R.id.tv_error_ok);
        rel_error = (RelativeLayout) findViewById(R.id.rel_error);
        img_error = (ImageView) findViewById(R.id.img_error);
        rel_permission = (RelativeLayout) findViewById(R.id.rel_permission);
        mLineChart = (LineChart) findViewById(R.id.myls);
        mLineChart.setOnChangeListener(mOnChangeListener);
        tv_top1 = (TextView) findViewById(R.id.tv_top1);
        tv_top2 = (TextView) findViewById(R.id.tv_top2);
        img_num1 = (ImageView) findViewById(R.id.img_num1);
        img_num2 = (ImageView) findViewById(R.id.img_num2);
        img_num3 = (ImageView) findViewById(R.id.img_num3);
        img_num4 = (ImageView) findViewById(R.id.img_num4);
        img_num5 = (ImageView) findViewById(R.id.img_num5);
        img_video = (ImageView) findViewById(R.id.img_video);
        tv_time = (TextView) findViewById(R.id.tv_time);
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        view_3 = findViewById(R.id.view_3);
        view_4 = findViewById(R.id.view_4);
        img_play = (ImageView) findViewById(R.id.img_play);
        if(!myApplication.isPlay)img_play.setImageResource(R.mipmap.ic_play_n);
        else img_play.setImageResource(R.mipmap.ic_play_u);
        img_loop = (ImageView) findViewById(R.id.img_loop);
        if(!myApplication.issys) img_loop.setImageResource(R.mipmap.ic_loop_n);
        else img_loop.setImageResource(R.mipmap.ic_loop_u);
        if(!myApplication.ishuaguikz) img_video.setImageResource(R.mipmap.ic_video_n);
        else img_video.setImageResource(R.mipmap.ic_video_u);
        img_ble = (ImageView) findViewById(R.id.img_ble);
        img_ble_conn = (ImageView) findViewById(R.id.img_ble_conn);

        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save_as = (TextView) findViewById(R.id.tv_save_as);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);

        img_save = (ImageView) findViewById(R.id.img_save);
        img_save.setVisibility(View.GONE);
        img_list = (ImageView) findViewById(R.id.img_list);
        img_list.setVisibility(View.GONE);
    }
    private void setListener() {
        // This empty listener, and the others like it, make the overlay clickable. Taps on the
        // overlay are consumed and do not reach the controls underneath it.
        rel_msg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        msg1_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_msg1.setVisibility(View.GONE);
            }
        });
        rel_msg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        msg2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_msg2.setVisibility(View.GONE);
            }
        });
        tv_error_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeError();
            }
        });
        tv_error_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeError();
            }
        });
        // Returning true consumes every touch while the error panel is visible, so only its two
        // buttons stay usable.
        rel_error.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(1);
            }
        });
        tv_top2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay tab cannot be opened while the video mode (ishuaguikz) is on.
                if(myApplication.ishuaguikz)return;
                showFragment(2);
            }
        });
        img_num1.setOnClickListener(myOnClickListener);
        img_num2.setOnClickListener(myOnClickListener);
        img_num3.setOnClickListener(myOnClickListener);
        img_num4.setOnClickListener(myOnClickListener);
        img_num5.setOnClickListener(myOnClickListener);
        tv_goto = (TextView) findViewById(R.id.tv_goto);
        tv_goto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Opens this app's system details page so the user can grant the location
                // permission by hand after refusing it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });

        img_num1.setOnLongClickListener(myOnLongClickListener);
        img_num2.setOnLongClickListener(myOnLongClickListener);
        img_num3.setOnLongClickListener(myOnLongClickListener);
        img_num4.setOnLongClickListener(myOnLongClickListener);
        img_num5.setOnLongClickListener(myOnLongClickListener);
        // A long press on a segment view changes the selection and moves the range ends (see
        // getMyOnLongClickListener).
        view_1.setOnLongClickListener(getMyOnLongClickListener);
        view_2.setOnLongClickListener(getMyOnLongClickListener);
        view_3.setOnLongClickListener(getMyOnLongClickListener);
        view_4.setOnLongClickListener(getMyOnLongClickListener);
        rel_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rel_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_save.setVisibility(View.VISIBLE);
                savecache();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_save.setVisibility(View.GONE);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("--","tv_save");
                Log.e("--","myApplication.mPOSData"+myApplication.mPOSData);
                if(myApplication.mPOSData!=null) Log.e("--","myApplication.mPOSData.id="+myApplication.mPOSData.id);
                // Without a stored record (mPOSData null or id -1), this goes to SaveAsActivity.
                // Otherwise it overwrites that row with the snapshot savecache took when img_save
                // opened this panel.
                if(myApplication.mPOSData==null||myApplication.mPOSData.id == -1){
                    Intent intent = new Intent(ControlActivity.this, SaveAsActivity.class);
                    startActivity(intent);
                }else{
                    save();
                }
                rel_save.setVisibility(View.GONE);

            }
        });
        tv_save_as.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ControlActivity.this, SaveAsActivity.class);
                startActivity(intent);
                rel_save.setVisibility(View.GONE);
            }
        });

        img_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ControlActivity.this, DataActivity.class);
                startActivity(intent);
            }
        });

        img_ble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getResources().getString(R.string.url));
                Intent intent  = new  Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        img_ble_conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(ControlActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        // Ignored while video mode, delay mode or blocking is on. The loop finds startpos as the
        // first selected segment and endpos as one past the last. For example, selection
        // {false,true,true,false} gives startpos 1, endpos 3, sdeg 1, edeg 2. If nothing is
        // selected, both stay -1.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myApplication.ishuaguikz)return;
                if(myApplication.isyanshisy)return;
                if(myApplication.blocking)return;
                boolean[] select = mLineChart.getSelectDegs();
                int startpos = -1;
                int endpos = -1;
                int sdeg=0;
                int edeg=0;
                int j = 0;
                while(j<select.length){
                    if(select[j]){
                        if(startpos==-1){
                            startpos = j;
                            sdeg = j;
                        }
                        endpos = j+1;
                        edeg = j;
                    }
                    j++;
                }
                // If the stored start matches the first selected segment, the end is set past the
                // last selected segment; otherwise the end becomes the first selected index. With
                // the selection above and a stored start of 3, endpos becomes 1.
                if(myApplication.startpos == startpos)myApplication.endpos = endpos;
                else {
                    myApplication.endpos = startpos;
                    int temp = edeg;
                    edeg = sdeg;
                    sdeg = temp;
                }
                Log.e("--","startpos"+myApplication.startpos+" endpos="+myApplication.endpos);
                Log.e("--","sdeg ="+sdeg+" edeg="+edeg);
                // With any segment selected this toggles play, and stopping also calls camera().
                // With nothing selected, play is always forced off and camera() is called.
                if(mLineChart.isHaveSelectDegs()){
                    if(!myApplication.isPlay){
                        myApplication.isPlay = true;
                        img_play.setImageResource(R.mipmap.ic_play_u);
                        myApplication.setPlay(myApplication.isPlay,myApplication.issys,false);
                    }else{
                        myApplication.isPlay = false;
                        img_play.setImageResource(R.mipmap.ic_play_n);
                        myApplication.setPlay(myApplication.isPlay,myApplication.issys,false);
                        myApplication.camera();
                    }
                }else{
                    myApplication.isPlay = false;
                    img_play.setImageResource(R.mipmap.ic_play_n);
                    myApplication.setPlay(myApplication.isPlay,myApplication.issys,false);
                    myApplication.camera();
                }
            }
        });
        img_loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop flag can only change while nothing is playing and neither video nor
                // delay mode is on.
                if(myApplication.isPlay)return;
                if(myApplication.ishuaguikz)return;
                if(myApplication.isyanshisy)return;
                myApplication.issys = !myApplication.issys;
                if(!myApplication.issys)img_loop.setImageResource(R.mipmap.ic_loop_n);
                else img_loop.setImageResource(R.mipmap.ic_loop_u);
            }
        });
        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes endpos the same way as the play button does, before branching on the
                // active tab.
                if(myApplication.blocking)return;
                boolean[] select = mLineChart.getSelectDegs();
                int startpos = -1;
                int endpos = -1;
                int sdeg=0;
                int edeg=0;
                int j = 0;
                while(j<select.length){
                    if(select[j]){
                        if(startpos==-1){
                            startpos = j;
                            sdeg = j;
                        }
                        endpos = j+1;
                        edeg = j;
                    }
                    j++;
                }
                if(myApplication.startpos == startpos)myApplication.endpos = endpos;
                else {
                    myApplication.endpos = startpos;
                    int temp = edeg;
                    edeg = sdeg;
                    sdeg = temp;
                }
                Log.e("--","startpos"+myApplication.startpos+" endpos="+myApplication.endpos);
                Log.e("--","sdeg ="+sdeg+" edeg="+edeg);
                // On tab 1 this toggles video mode, but only if isConnHos() is true, and it locks
                // chart sliding while the mode is on. On tab 2 it toggles delay mode (isyanshisy),
                // shows the camera icons and calls setPlay2 with typesc. Both branches do nothing
                // while playing.
                if(myApplication.ftype!=2) {
                    if(myApplication.isPlay)return;

                    if(!myApplication.isConnHos()) {
                        Tool.makeText(mContext, getResources().getString(R.string.p_con_hos), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myApplication.ishuaguikz = !myApplication.ishuaguikz;
                    if(!myApplication.ishuaguikz) img_video.setImageResource(R.mipmap.ic_video_n);
                    else img_video.setImageResource(R.mipmap.ic_video_u);
                    myApplication.sendvideo(myApplication.ishuaguikz,myApplication.issys);
                    mLineChart.setCanSlide(!myApplication.ishuaguikz);
                }else{
                    if(myApplication.isPlay)return;
                    myApplication.isyanshisy = !myApplication.isyanshisy;
                    if(myApplication.isyanshisy) img_video.setImageResource(R.mipmap.ic_camera_n);
                    else img_video.setImageResource(R.mipmap.ic_camera_u);
                    mLineChart.setCanSlide(!myApplication.isyanshisy);
                    myApplication.setPlay2(myApplication.isyanshisy,myApplication.issys,myApplication.typesc);
                }
            }
        });
    }
    /**
     * Any type other than 2 means the video tab. That tab refuses to open while delay mode is on,
     * returning before ftype changes. Both fragments are created lazily, kept in fields, and
     * reused on later switches.
     */
    private void showFragment(int type){
        Log.e("type","showFragment type "+type);
        Fragment fragment=null;
        if(type==2) {
            myApplication.ftype = 2;
            if (mDelayedFragment == null) mDelayedFragment = new DelayedFragment();
            fragment = mDelayedFragment;
            tv_all_time.setVisibility(View.VISIBLE);
            tv_top2.setTextColor(Color.BLACK);
            tv_top2.setBackgroundResource(R.drawable.btn_top_select);
            tv_top1.setTextColor(getResources().getColor(R.color.top_unselect));
            tv_top1.setBackgroundResource(R.drawable.btn_top_unselect);
            if(myApplication.isyanshisy)img_video.setImageResource(R.mipmap.ic_camera_n);
            else img_video.setImageResource(R.mipmap.ic_camera_u);
        }else{
            if(myApplication.isyanshisy)return;
            if(mVideoFragment==null) mVideoFragment = new VideoFragment();
            fragment = mVideoFragment;
            myApplication.ftype = 1;
            tv_top1.setTextColor(Color.BLACK);
            tv_top1.setBackgroundResource(R.drawable.btn_top_select);
            tv_top2.setTextColor(getResources().getColor(R.color.top_unselect));
            tv_top2.setBackgroundResource(R.drawable.btn_top_unselect);
            tv_all_time.setVisibility(View.GONE);
            if(!myApplication.ishuaguikz)img_video.setImageResource(R.mipmap.ic_video_n);
            else img_video.setImageResource(R.mipmap.ic_video_u);
        }
        // commit throws IllegalStateException once the activity state has been saved. The retry
        // uses commitAllowingStateLoss, so the switch still happens but can be lost if the
        // activity is later restored.
        try {
            transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }catch (IllegalStateException e){
            Log.e("Exception","IllegalStateException");
            transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Resets the start and end fields and paints all five point icons white. Padding is left as it
     * was.
     */
    public void clearNum(){
        start = -1;
        end = -1;
        img_num1.setImageResource(R.mipmap.ic_num1_w);
        img_num2.setImageResource(R.mipmap.ic_num2_w);
        img_num3.setImageResource(R.mipmap.ic_num3_w);
        img_num4.setImageResource(R.mipmap.ic_num4_w);
        img_num5.setImageResource(R.mipmap.ic_num5_w);
    }
    /**
     * Paints the given point button white with 4 dp padding. A null view or any other id is
     * ignored.
     */
    public void setNumw(ImageView imageView){
        if(imageView==null)return;
        int i = Tool.dp2px(mContext,4);
        switch(imageView.getId()){
            case R.id.img_num1:
                imageView.setImageResource(R.mipmap.ic_num1_w);
                imageView.setPadding(i,i,i,i);
                break;
            case R.id.img_num2:
                imageView.setImageResource(R.mipmap.ic_num2_w);
                imageView.setPadding(i,i,i,i);
                break;
            case R.id.img_num3:
                imageView.setImageResource(R.mipmap.ic_num3_w);
                imageView.setPadding(i,i,i,i);
                break;
            case R.id.img_num4:
                imageView.setImageResource(R.mipmap.ic_num4_w);
                imageView.setPadding(i,i,i,i);
                break;
            case R.id.img_num5:
                imageView.setImageResource(R.mipmap.ic_num5_w);
                imageView.setPadding(i,i,i,i);
                break;
        }
    }

    /**
     * Selects segment pos only when both its points exist; for pos 2 that needs keys 2 and 3 in
     * diansECS. Then it refreshes the segment backgrounds and count.
     */
    public void setselect(int pos){
        if(myApplication.diansECS.containsKey(pos)&&myApplication.diansECS.containsKey(pos+1)){
            mLineChart.setSelectDeg(pos,true);
            update();
        }
    }

    /**
     * Outside this field, start and end are only written by clearNum.
     */
    public int start = -1,end = -1;
    /**
     * Tapping a point that is an end of the selected range makes it the start and sends a move.
     * Otherwise the point is treated as a request to set a new point, which needs ischange() and a
     * point not yet stored. Point 0 is always allowed. Points 1 to 4 need their index in
     * canselect, which holds the one next point that may be added.
     */
    private View.OnClickListener myOnClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(myApplication.blocking)return;
            if(myApplication.isPlay)return;
            if(myApplication.ishuaguikz)return;
            Log.e("--", "onClick");
            switch(v.getId()){
                case R.id.img_num1:
                    if(isStartOrEnd(0)) {
                        exchangeEND(0, true);
                        return;
                    }
                    break;
                    case R.id.img_num2:
                        if(isStartOrEnd(1)) {
                            exchangeEND(1, true);
                            return;
                        }
                        break;
                case R.id.img_num3:
                    if(isStartOrEnd(2)) {
                        exchangeEND(2, true);
                        return;
                    }
                    break;
                case R.id.img_num4:
                    if(isStartOrEnd(3)) {
                        exchangeEND(3, true);
                        return;
                    }
                    break;
                case R.id.img_num5:
                    if(isStartOrEnd(4)) {
                        exchangeEND(4, true);
                        return;
                    }
                    break;
            }
            if(!myApplication.ischange()) return;
            switch(v.getId()){
                case R.id.img_num1:
                    if(myApplication.isContainsPos(0))return;
                    setEND2(0);
                    break;
                case R.id.img_num2:
                    if(myApplication.isContainsPos(1))return;
                    if(myApplication.canselect.containsKey(1)) setEND2(1);
                    break;
                case R.id.img_num3:
                    if(myApplication.isContainsPos(2))return;
                    if(myApplication.canselect.containsKey(2)) setEND2(2);
                    break;
                case R.id.img_num4:
                    if(myApplication.isContainsPos(3))return;
                    if(myApplication.canselect.containsKey(3)) setEND2 (3);
                    break;
                case R.id.img_num5:
                    if(myApplication.isContainsPos(4))return;
                    if(myApplication.canselect.containsKey(4)) setEND2(4);
                    break;
            }
        }
    };

    /**
     * Long-pressing a segment with both points present changes the selection through setSelectDeg,
     * then keeps the start on the same side. If the start equalled getSelectMAX before, the new
     * getSelectMAX becomes the start; otherwise the new getSelectMIN does. cachePos then sets the
     * other end.
     */
    public View.OnLongClickListener getMyOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.e("view","getMyOnLongClickListener");
            if(myApplication.blocking)return false;
            if(myApplication.isPlay)return false;
            if(myApplication.ishuaguikz)return false;
            if(myApplication.isyanshisy)return false;
            switch(v.getId()){
                case R.id.view_1:
                    if(myApplication.diansECS.containsKey(0)&&myApplication.diansECS.containsKey(1)){
                        int max = mLineChart.getSelectMAX();
                        int min = mLineChart.getSelectMIN();
                        boolean israight = max==myApplication.startpos;
                        mLineChart.setSelectDeg(0);
                        mLineChart.update();
                        if(israight){
                            max = mLineChart.getSelectMAX();
                            exchangeEND(max,false);
                        }else{
                            min = mLineChart.getSelectMIN();
                            exchangeEND(min,false);
                        }
                        cachePos();
                    }
                    break;
                case R.id.view_2:
                    if(myApplication.diansECS.containsKey(1)&&myApplication.diansECS.containsKey(2)){
                        int max = mLineChart.getSelectMAX();
                        int min = mLineChart.getSelectMIN();
                        boolean israight = max==myApplication.startpos;
                        mLineChart.setSelectDeg(1);
                        mLineChart.update();
                        if(israight){
                            max = mLineChart.getSelectMAX();
                            exchangeEND(max,false);
                        }else{
                            min = mLineChart.getSelectMIN();
                            exchangeEND(min,false);
                        }
                        cachePos();
                    }
                    break;
                case R.id.view_3:
                    if(myApplication.diansECS.containsKey(2)&&myApplication.diansECS.containsKey(3)){
                        int max = mLineChart.getSelectMAX();
                        int min = mLineChart.getSelectMIN();
                        boolean israight = max==myApplication.startpos;
                        mLineChart.setSelectDeg(2);
                        mLineChart.update();
                        if(israight){
                            max = mLineChart.getSelectMAX();
                            exchangeEND(max,false);
                        }else{
                            min = mLineChart.getSelectMIN();
                            exchangeEND(min,false);
                        }
                        cachePos();
                    }
                    break;
                case R.id.view_4:
                    if(myApplication.diansECS.containsKey(3)&&myApplication.diansECS.containsKey(4)) {
                        int max = mLineChart.getSelectMAX();
                        int min = mLineChart.getSelectMIN();
                        boolean israight = max==myApplication.startpos;
                        mLineChart.setSelectDeg(3);
                        mLineChart.update();
                        if(israight){
                            max = mLineChart.getSelectMAX();
                            exchangeEND(max,false);
                        }else{
                            min = mLineChart.getSelectMIN();
                            exchangeEND(min,false);
                        }
                        cachePos();
                    }
                    break;
            }
            // Runs for every long press that passes the mode checks, even when the segment's
            // points were missing and nothing changed. The device still receives a move and the
            // count is redone through what 0.
            update();
            myApplication.move(myApplication.startpos,myApplication.endpos);
            mHandler.sendEmptyMessage(0);
            return false;
        }
    };

    /**
     * While playing, every touch shows a toast and is swallowed. Otherwise ACTION_DOWN selects the
     * touched segment if both its points exist. Returning true consumes all events, so click and
     * long-click listeners on the same view never fire.
     */
    public View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(myApplication.isPlay){
                Tool.makeText(mContext,mResources.getString(R.string.error1),Toast.LENGTH_SHORT).show();
                return true;
            }
            int actionmask = event.getAction();
            if(actionmask==MotionEvent.ACTION_DOWN){

                switch(v.getId()){
                    case R.id.view_1:
                        if(myApplication.diansECS.containsKey(0)&&myApplication.diansECS.containsKey(1)) {
                            mLineChart.setSelectDeg(0);
                            mLineChart.update();
                        }
                        break;
                    case R.id.view_2:
                        if(myApplication.diansECS.containsKey(1)&&myApplication.diansECS.containsKey(2)) {
                            mLineChart.setSelectDeg(1);
                            mLineChart.update();
                        }
                        break;
                    case R.id.view_3:
                        if(myApplication.diansECS.containsKey(2)&&myApplication.diansECS.containsKey(3)) {
                            mLineChart.setSelectDeg(2);
                            mLineChart.update();
                        }
                        break;
                    case R.id.view_4:
                        if(myApplication.diansECS.containsKey(3)&&myApplication.diansECS.containsKey(4)) {
                            mLineChart.setSelectDeg(3);
                            mLineChart.update();
                        }
                        break;
                }
                update();
            }
            return true;
        }
    };

    /**
     * Only logs the id of the clicked view.
     */
    public View.OnClickListener myOnClickListener2 =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("--",""+v.getId());
        }
    };

    /**
     * Ids other than the five point buttons fall through with pos 0. A point can be deleted only
     * if it is stored in at least one of the three maps and canselect holds pos+1. Since canselect
     * holds the next point to add, only the last added point passes.
     */
    private View.OnLongClickListener myOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(myApplication.blocking)return false;
            if(myApplication.isPlay)return false;
            if(myApplication.ishuaguikz)return false;
            if(myApplication.isyanshisy)return false;
            int pos = 0;
            Log.e("--","onLongClick");
            switch(v.getId()){
                case R.id.img_num1:
                    pos = 0;
                    break;
                case R.id.img_num2:
                    pos = 1;
                    break;
                case R.id.img_num3:
                    pos = 2;
                    break;
                case R.id.img_num4:
                    pos = 3;
                    break;
                case R.id.img_num5:
                    pos = 4;
                    break;
            }
            if(!myApplication.diansECS.containsKey(pos)&&!myApplication.diansTPE.containsKey(pos)&&!myApplication.diansFF.containsKey(pos)){
                Log.e ("", "myApplication.diansECS false");
                return true;
            }
            if(!myApplication.canselect.containsKey(pos+1)){
                Log.e ("", "myApplication.canselect false");
                return true;
            }
            deleteDian(pos);
            // Returning true consumes the long press, so releasing the finger does not also run
            // the tap listener.
            return true;
        }
    };

    /**
     * Snapshot taken by setEND2 before it changes the range. errorUiset uses it to roll back when
     * the device rejects a new point.
     */
    public int cachenewpos = 0,cacheendpos = 0,cachestartpos =  0;
    public int newpos = 0;
    public Handler sendHandler = new Handler();
    /**
     * Saves the snapshot, turns -1 ends into 0, and pulls endpos down to startpos when it is
     * ahead. The new point then becomes the start. For example, start 2, end 3 and new point 3
     * gives end 2, start 3, and setnewpos(2, 3, spe). The speed is that of the segment beginning
     * at the new point, scaled by 5900; point 4 has no such segment, so getEspe is used.
     */
    public void setEND2(final int newpos2){
        newpos = newpos2;
        cachenewpos = newpos2;
        cacheendpos = myApplication.endpos;
        cachestartpos = myApplication.startpos;
        if(myApplication.endpos==-1)myApplication.endpos = 0;
        if(myApplication.startpos==-1)myApplication.startpos = 0;
        if(myApplication.endpos>myApplication.startpos) myApplication.endpos = myApplication.startpos;
        myApplication.startpos = newpos;
        int spe = (int) (mLineChart.getSspe(newpos)*5900);
        if(newpos==4) spe = (int) (mLineChart.getEspe(newpos)*5900);
        Log.e("setEND2","setEND2 end="+myApplication.endpos);
        Log.e("setEND2","setEND2 startpos="+myApplication.startpos);
        Log.e("setEND2","setEND2 pos="+newpos+" spe="+spe);
        myApplication.setnewpos(myApplication.endpos,newpos,spe);
        // In debug mode no device answer is awaited: what 4003 arrives two seconds later and
        // AddPos accepts the point.
        if(myApplication.isDebug){
            Message msg = new Message();
            msg.what =  4003;
            msg.obj = newpos2;
            mHandler.sendMessageDelayed(msg,2000);
        }
    }

    /**
     * Runs on what 4002 to undo a point that setEND2 tried to add. It reopens canselect for the
     * point after it, clears the chart selection, restores startpos and endpos from the snapshot,
     * removes the point from all three maps and redraws. The clamping before the restore is
     * overwritten by the snapshot values.
     */
    public void errorUiset(){
        myApplication.canselect.clear();
        myApplication.canselect.put(cachenewpos + 1, cachenewpos + 1);
        myApplication.setDian(cachenewpos);
        myApplication.cachenowdianECS = new byte[]{-1, 0, 0, 0};
        if (myApplication.endpos == -1) myApplication.endpos = 0;
        if (myApplication.startpos == -1) myApplication.startpos = 0;
        if (myApplication.endpos > myApplication.startpos)
            myApplication.endpos = myApplication.startpos;
        mLineChart.resetSelectDeg();
        myApplication.endpos = cacheendpos;
        myApplication.startpos = cachestartpos;
        Log.e("setEND2", "setEND2 end=" + myApplication.endpos);
        Log.e("setEND2", "setEND2 startpos=" + myApplication.startpos);
        Log.e("setEND2", "setEND2 newpos=" + newpos);
        if (myApplication.diansECS.containsKey(newpos))
            myApplication.diansECS.remove(newpos);
        if (myApplication.diansTPE.containsKey(newpos))
            myApplication.diansTPE.remove(newpos);
        if (myApplication.diansFF.containsKey(newpos))
            myApplication.diansFF.remove(newpos);
        upRed(myApplication.startpos);
        update();
    }

    /**
     * Turns point pos into segment deg, which is pos-1 for points 2 to 4 and 0 for points 0 and 1.
     * For example, pos 3 gives deg 2. The exposure is multiplied by 1000 and truncated, so 0.5
     * becomes 500. After the same end clamping as setEND2, the point becomes the start and one
     * setVideo command carries everything to the device.
     */
    public void setEND(int pos){
        myApplication.canselect.clear();
        myApplication.canselect.put(pos+1,pos+1);
        myApplication.setDian(pos);
        int deg = 0;
        switch(pos){
            case 2:
                deg = 1;
                break;
            case 3:
                deg = 2;
                break;
            case 4:
                deg = 3;
                break;
        }
        int espe = (int) (mLineChart.getEspe(deg)*5900);
        int sspe = (int) (mLineChart.getSspe(deg)*5900);
        int cansuselect1 = (int) (myApplication.cansuselect1*1000);
        if(myApplication.endpos==-1)myApplication.endpos = 0;
        if(myApplication.startpos==-1)myApplication.startpos = 0;
        Log.e("setEND","1endpos="+myApplication.endpos);
        Log.e("setEND","1startpos="+myApplication.startpos);
        if(myApplication.endpos>myApplication.startpos) myApplication.endpos = myApplication.startpos;
        myApplication.startpos = pos;
        Log.e("setEND","endpos="+myApplication.endpos);
        Log.e("setEND","startpos="+myApplication.startpos);
        upRed(myApplication.startpos);
        myApplication.setVideo(deg,true,espe,sspe,cansuselect1,myApplication.cansuselect2*1000,myApplication.startpos,myApplication.endpos,0);
    }

    /**
     * Finds the ends of the selected range the same way as the button handlers. With
     * {false,true,true,false}, points 1 and 3 return true and the rest false. With none of the
     * first four selected it always returns false, and the array must have at least four entries.
     */
    public boolean isStartOrEnd(int pos){
        boolean[] select = mLineChart.getSelectDegs();
        int startpos = -1;
        int endpos = -1;
        int j = 0;
        while(j<select.length){
            if(select[j]){
                if(startpos==-1){
                    startpos =j;
                }
                endpos = j+1;
            }
            j++;
        }
        if(!select[0]&&!select[1]&&!select[2]&&!select[3])return false;
        return pos==startpos||pos==endpos;
    }

    /**
     * If pos is an end of the selected range, it becomes startpos and the other end becomes
     * endpos. With {false,true,true,false} and pos 3, startpos is 3 and endpos is 1. A move is
     * sent only when isaddend is true, and the result tells whether pos was an end.
     */
    public boolean exchangeEND(int pos,boolean isaddend){
        boolean[] select = mLineChart.getSelectDegs();
        int startpos = -1;
        int endpos = -1;
        int j = 0;
        while(j<select.length){
            if(select[j]){
                if(startpos==-1){
                    startpos =j;
                }
                endpos = j+1;
            }
            j++;
        }
        if(pos==startpos||pos==endpos){
            if(pos==startpos) {
                myApplication.startpos = pos;
                myApplication.endpos = endpos;
            }else{
                myApplication.startpos = pos;
                myApplication.endpos = startpos;
            }
            Log.e("--","endpos="+myApplication.endpos+" startpos="+myApplication.startpos);
            upRed(myApplication.startpos);
            if(isaddend)myApplication.move(myApplication.startpos,myApplication.endpos);
            return true;
        }
        return false;
    }

    /**
     * Leaves startpos alone and derives endpos from the selection: past the last selected segment
     * if the start is the first selected one, otherwise the first selected index. With start 3 and
     * {false,true,true,false}, endpos becomes 1.
     */
    public void cachePos(){
        boolean[] select = mLineChart.getSelectDegs();
        int startpos = -1;
        int endpos = -1;
        int j = 0;
        while(j<select.length){
            if(select[j]){
                if(startpos==-1){
                    startpos =j;
                }
                endpos = j+1;
            }
            j++;
        }
        if(myApplication.startpos == startpos)myApplication.endpos = endpos;
        else myApplication.endpos = startpos;
    }
    /**
     * Builds a POSData from the current points, settings, chart speeds, selection and range ends.
     * A missing point leaves that POSData field at its default. The previous record's id is
     * carried over, so tv_save updates the same row.
     */
    public void savecache(){
        POSData posData = new POSData();
        if(myApplication.diansECS.containsKey(0)) posData.pos1 = myApplication.diansECS.get(0);
        if(myApplication.diansECS.containsKey(1)) posData.pos2 = myApplication.diansECS.get(1);
        if(myApplication.diansECS.containsKey(2)) posData.pos3 = myApplication.diansECS.get(2);
        if(myApplication.diansECS.containsKey(3)) posData.pos4 = myApplication.diansECS.get(3);
        if(myApplication.diansECS.containsKey(4)) posData.pos5 = myApplication.diansECS.get(4);
        posData.exposure = myApplication.cansuselect1;
        posData.str_exposure = myApplication.strcansuselect1;
        posData.interval = myApplication.cansuselect2;
        posData.pv1 = mLineChart.getSspe(0);
        posData.pv2 = mLineChart.getSspe(1);
        posData.pv3 = mLineChart.getSspe(2);
        posData.pv4 = mLineChart.getSspe(3);
        posData.pv5 = mLineChart.getEspe(3);
        boolean[] selectDegrees = mLineChart.getSelectDegs();
        posData.select1 = selectDegrees[0];
        posData.select2 = selectDegrees[1];
        posData.select3 = selectDegrees[2];
        posData.select4 = selectDegrees[3];
        posData.noise_reduction = myApplication.isbgjz;
        posData.startp = myApplication.startpos;
        posData.endp = myApplication.endpos;
        int[] cansudata1 = mResources.getIntArray(R.array.cansudata1);
        int cansuselect1 = (int) (myApplication.cansuselect1 * 1000);
        int cansuselect2 = myApplication.cansuselect2;
        // The total time is ceil((interval*1000 + exposure_ms) * mCount / 1000) seconds, with
        // exposure_ms doubled when isbgjz is set. For example, exposure 0.5, interval 2 and mCount
        // 100 give 2500*100/1000 = 250, shown as "00:04:10". With isbgjz the exposure becomes 1000
        // ms and the result is 300, shown as "00:05:00".
        if(myApplication.isbgjz)cansuselect1 = cansuselect1*2;
        long time = (long)Math.ceil(((cansuselect2*1000+cansuselect1)*myApplication.mCount/1000.0f));
        Log.e("time","time="+time);
        String s = String.format("%02d:%02d:%02d", time / 3600,time % 3600 / 60,time % 60);
        posData.time = s;
        if(myApplication.mPOSData!=null) posData.id = myApplication.mPOSData.id;
        myApplication.mPOSData = posData;
        Log.e("333","startpos="+myApplication.startpos+" endpos="+myApplication.endpos);



        Log.e("-","id = "+posData.id);
        Log.e("-","dataname = "+posData.dataname);
        Log.e("-","exposure = "+posData.exposure);
        Log.e("-","str_exposure = "+posData.str_exposure);
        Log.e("-","interval = "+posData.interval);
        Log.e("-","noise_reduction = "+posData.noise_reduction);
        Log.e("-","pos1 = "+Tool.byteArrayToInt(posData.pos1));
        Log.e("-","pos2 = "+Tool.byteArrayToInt(posData.pos2));
        Log.e("-","pos3 = "+Tool.byteArrayToInt(posData.pos3));
        Log.e("-","pos4 = "+Tool.byteArrayToInt(posData.pos4));
        Log.e("-","pos5 = "+Tool.byteArrayToInt(posData.pos5));

        Log.e("-","pv1 = "+posData.pv1);
        Log.e("-","pv2 = "+posData.pv2);
        Log.e("-","pv3 = "+posData.pv3);
        Log.e("-","pv4 = "+posData.pv4);
        Log.e("-","pv5 = "+posData.pv5);

        Log.e("-","select1 = "+posData.select1);
        Log.e("-","select2 = "+posData.select2);
        Log.e("-","select3 = "+posData.select3);
        Log.e("-","select4 = "+posData.select4);

        Log.e("-","startp = "+posData.startp);
        Log.e("-","endp = "+posData.endp);
        Log.e("-","time = "+posData.time);
    }
    /**
     * Applies mPOSData only when it is a stored record (id not -1). It restores settings, range
     * ends, points whose decoded value is not -1, speeds and segment selection, then redraws,
     * recounts and replays the setup to the device. Points the record lacks keep whatever diansECS
     * already held.
     */
    public void setSaveData() {
        if (myApplication.mPOSData != null && myApplication.mPOSData.id != -1) {
            myApplication.cansuselect1 = myApplication.mPOSData.exposure;
            myApplication.strcansuselect1 = myApplication.mPOSData.str_exposure;
            myApplication.cansuselect2 = myApplication.mPOSData.interval;
            myApplication.isbgjz = myApplication.mPOSData.noise_reduction;
            myApplication.startpos = myApplication.mPOSData.startp;
            myApplication.endpos = myApplication.mPOSData.endp;
            if (Tool.byteArrayToInt(myApplication.mPOSData.pos1) != -1) myApplication.diansECS.put(0, myApplication.mPOSData.pos1);
            if (Tool.byteArrayToInt(myApplication.mPOSData.pos2) != -1) myApplication.diansECS.put(1, myApplication.mPOSData.pos2);
            if (Tool.byteArrayToInt(myApplication.mPOSData.pos3) != -1) myApplication.diansECS.put(2, myApplication.mPOSData.pos3);
            if (Tool.byteArrayToInt(myApplication.mPOSData.pos4) != -1) myApplication.diansECS.put(3, myApplication.mPOSData.pos4);
            if (Tool.byteArrayToInt(myApplication.mPOSData.pos5) != -1) myApplication.diansECS.put(4, myApplication.mPOSData.pos5);
            mLineChart.setSpeed(0, myApplication.mPOSData.pv1);
            mLineChart.setSpeed(1, myApplication.mPOSData.pv2);
            mLineChart.setSpeed(2, myApplication.mPOSData.pv3);
            mLineChart.setSpeed(3, myApplication.mPOSData.pv4);
            mLineChart.setSpeed(4, myApplication.mPOSData.pv5);

            mLineChart.setSelectDeg(0, myApplication.mPOSData.select1);
            mLineChart.setSelectDeg(1, myApplication.mPOSData.select2);
            mLineChart.setSelectDeg(2, myApplication.mPOSData.select3);
            mLineChart.setSelectDeg(3, myApplication.mPOSData.select4);
            mLineChart.update();
            update();
            upRed(myApplication.startpos);
            setCount(mLineChart.getSelectDegs());
            sendSaveData(myApplication.startpos,myApplication.endpos);
        }
    }

    /**
     * Updates the datatable row whose _id matches mPOSData.id. Point columns are written only when
     * their decoded value is not -1, so missing points keep their old column values. A result of 1
     * shows the success toast; any other value shows the error toast.
     */
    public void save() {
        if (myApplication.mPOSData != null && myApplication.mPOSData.id != -1) {
            String[] whereArgs = {myApplication.mPOSData.id + ""};
            ContentValues values = new ContentValues();
            POSData posData = myApplication.mPOSData;
            values.put("exposure_time", posData.exposure);
            values.put("exposure_time_str", posData.str_exposure);
            values.put("interval_time", posData.interval);
            values.put("noise_reduction", posData.noise_reduction);
            if (Tool.byteArrayToInt(posData.pos1) != -1) values.put("pos1", posData.pos1);
            if (Tool.byteArrayToInt(posData.pos2) != -1) values.put("pos2", posData.pos2);
            if (Tool.byteArrayToInt(posData.pos3) != -1) values.put("pos3", posData.pos3);
            if (Tool.byteArrayToInt(posData.pos4) != -1) values.put("pos4", posData.pos4);
            if (Tool.byteArrayToInt(posData.pos5) != -1) values.put("pos5", posData.pos5);
            values.put("pv1", posData.pv1);
            values.put("pv2", posData.pv2);
            values.put("pv3", posData.pv3);
            values.put("pv4", posData.pv4);
            values.put("pv5", posData.pv5);

            values.put("select1", posData.select1);
            values.put("select2", posData.select2);
            values.put("select3", posData.select3);
            values.put("select4", posData.select4);

            values.put("startp", posData.startp);
            values.put("endp", posData.endp);
            values.put("alltime", posData.time);

            int id = myApplication.mDBAdapter.updateForTable("datatable",
                    values, "_id=?", whereArgs);
            if (id == 1) {
                Tool.makeText(mContext,mResources.getString(R.string.save_ok),Toast.LENGTH_SHORT).show();
            } else {
                Tool.makeText(mContext,mResources.getString(R.string.save_error),Toast.LENGTH_SHORT).show();
            }
        } else {
            Tool.makeText(mContext,"ERROR1",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules one setVideo per segment at 800, 1600, 2400 and 3200 ms, then sendBG at 3400 ms.
     * The exposure is captured when this is called, but the chart speeds and the interval are read
     * only when each runnable runs.
     */
    public void sendSaveData(final int startpos,final int endpos){
        final int cansuselect1 = (int) (myApplication.cansuselect1 * 1000);
        int time = 0;
        for(int j=0,len=4;j<len;j++){
            final int posdeg = j;
            time++;
            sendHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int espe = (int) (mLineChart.getEspe(posdeg)*5900);
                    int sspe = (int) (mLineChart.getSspe(posdeg)*5900);
                    myApplication.setVideo(posdeg,true,espe,sspe,cansuselect1,myApplication.cansuselect2*1000,startpos,endpos,0);
                }
            },time*800);
        }
        sendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myApplication.sendBG();
            }
        },time*800+200);
    }

    /**
     * Removing the runnable before posting it keeps only one blink loop alive, however often the
     * error arrives.
     */
    public void showError(){
        rel_error.setVisibility(View.VISIBLE);
        uierror.removeCallbacks(errorRunnable);
        uierror.post(errorRunnable);
    }

    public long errorTime = 1000;
    public int errornum = 0;
    public Handler uierror = new Handler();
    /**
     * Swaps between the two error images every errorTime ms (1000). errornum wraps from 100000 to
     * 0, which is even just like 100000, so the alternation keeps going without a break.
     */
    public Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            if(errornum%2==0)  img_error.setBackgroundResource(R.mipmap.ic_error_1);
            else  img_error.setBackgroundResource(R.mipmap.ic_error_2);
            errornum++;
            if(errornum>=100000)errornum = 0;
            uierror.postDelayed(errorRunnable,errorTime);
        }
    };
    /**
     * Besides hiding the panel, this clears blocking, which most handlers here check before doing
     * anything.
     */
    public void closeError(){
        rel_error.setVisibility(View.GONE);
        uierror.removeCallbacks(errorRunnable);
        myApplication.blocking = false;
    }

    /**
     * Shows the v_stop cover for 100 ms, and its empty click listener swallows taps during that
     * time.
     */
    public void showStop(){
        v_stop.setVisibility(View.VISIBLE);
        v_stop .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v_stop.setVisibility(View.GONE);
            }
        },100);
    }

    /**
     * Indexes outside 0..4 are ignored. Both branches let the next point be added and repaint the
     * icons. For pos above 0 the segment ending at the new point is also selected; pos 2 selects
     * segment 1, which runs from point 1 to point 2.
     */
    public void AddPos(int pos){
        if(pos<0||pos>4)return;
        if(pos==0){
            myApplication.canselect.clear();
            myApplication.canselect.put(pos+1,pos+1);
            myApplication.setDian(pos);
            upRed(myApplication.startpos);
        }else {
            myApplication.canselect.clear();
            myApplication.canselect.put(pos + 1, pos + 1);
            myApplication.setDian(pos);
            upRed(myApplication.startpos);
            mLineChart.setSelectDeg(pos - 1, true);
            mLineChart.update();
            update();
        }
    }
    /**
     * Asks for confirmation first; Cancel does nothing. On OK the selection is copied into sd
     * before it changes, so the old state of the removed segment can still be checked.
     */
    public void deleteDian(final int pos){
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.delect))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("pos","pos="+pos);
                        boolean[] sd = new boolean[mLineChart.selectDegrees.length];
                        for(int i=0;i<sd.length;i++)sd[i] = mLineChart.selectDegrees[i];
                        myApplication.cachenowdianECS = new byte[]{0, 0, 0, 0};
                        switch (pos){
                            // Deleting point 0 clears the whole range: spos, startpos and endpos
                            // become -1 and only point 0 may be added next. Other stored points
                            // stay in the maps.
                            case  0:
                                if(myApplication.diansECS.containsKey(0)) myApplication.diansECS.remove(0);
                                if(myApplication.diansTPE.containsKey(0)) myApplication.diansTPE.remove(0);
                                if(myApplication.diansFF.containsKey(0)) myApplication.diansFF.remove(0);
                                myApplication.spos = -1;
                                myApplication.canselect.clear();
                                myApplication.canselect.put(0, 0);
                                mLineChart.setSelectDeg(0,false);
                                myApplication.endpos = -1;
                                myApplication.startpos = -1;
                                mLineChart.update();
                                upRed(myApplication.startpos);
                                update();
                                myApplication.move(myApplication.startpos,myApplication.endpos);
                                break;
                            case 1:
                                if(myApplication.diansECS.containsKey(1)) myApplication.diansECS.remove(1);
                                if(myApplication.diansTPE.containsKey(1)) myApplication.diansTPE.remove(1);
                                if(myApplication.diansFF.containsKey(1)) myApplication.diansFF.remove(1);
                                myApplication.canselect.clear();
                                myApplication.canselect.put(1, 1);
                                mLineChart.setSelectDeg(0,false);
                                // When the start was on the deleted point it moves back one;
                                // otherwise, if the segment before was selected, the end moves
                                // back to its first point. For example, start 4, end 2 and
                                // deleting point 4 leaves start 3, end 2.
                                if(myApplication.startpos==1)myApplication.startpos = 0;
                                else if(sd[0])myApplication.endpos = 0;
                                upRed(myApplication.startpos);
                                mLineChart.update();
                                update();
                                myApplication.move(myApplication.startpos,myApplication.endpos);
                                break;
                            case 2:
                                if(myApplication.diansECS.containsKey(2)) myApplication.diansECS.remove(2);
                                if(myApplication.diansTPE.containsKey(2)) myApplication.diansTPE.remove(2);
                                if(myApplication.diansFF.containsKey(2)) myApplication.diansFF.remove(2);
                                myApplication.canselect.clear();
                                myApplication.canselect.put(2, 2);
                                mLineChart.setSelectDeg(1,false);
                                if(myApplication.startpos==2)myApplication.startpos = 1;
                                else if(sd[1])myApplication.endpos = 1;
                                upRed(myApplication.startpos);
                                update();
                                mLineChart.update();
                                myApplication.move(myApplication.startpos,myApplication.endpos);
                                break;
                            case 3:
                                if(myApplication.diansECS.containsKey(3)) myApplication.diansECS.remove(3);
                                if(myApplication.diansTPE.containsKey(3)) myApplication.diansTPE.remove(3);
                                if(myApplication.diansFF.containsKey(3)) myApplication.diansFF.remove(3);
                                myApplication.canselect.clear();
                                myApplication.canselect.put(3, 3);
                                mLineChart.setSelectDeg(2,false);
                                if(myApplication.startpos==3)myApplication.startpos = 2;
                                else if(sd[2])myApplication.endpos = 2;
                                upRed(myApplication.startpos);
                                mLineChart.update();
                                update();
                                myApplication.move(myApplication.startpos,myApplication.endpos);
                                break;
                            case 4:
                                if(myApplication.diansECS.containsKey(4)) myApplication.diansECS.remove(4);
                                if(myApplication.diansTPE.containsKey(4)) myApplication.diansTPE.remove(4);
                                if(myApplication.diansFF.containsKey(4)) myApplication.diansFF.remove(4);
                                myApplication.canselect.clear();
                                myApplication.canselect.put(4, 4);
                                mLineChart.setSelectDeg(3,false);
                                if(myApplication.startpos==4)myApplication.startpos = 3;
                                else if(sd[3])myApplication.endpos = 3;
                                upRed(myApplication.startpos);
                                mLineChart.update();
                                update();
                                myApplication.move(myApplication.startpos,myApplication.endpos);
                                break;
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Assumes at least four entries in the selection. It paints the four segment backgrounds and
     * then recounts frames.
     */
    public void update() {
        boolean[] select = mLineChart.getSelectDegs();
        if (select[0]) view_1.setBackgroundResource(R.drawable.btn_selectcolor_l);
        else view_1.setBackgroundResource(R.drawable.btn_unselectcolor_l);
        if (select[1]) view_2.setBackgroundResource(R.drawable.btn_selectcolor_m1);
        else view_2.setBackgroundResource(R.drawable.btn_unselectcolor_m1);
        if (select[2]) view_3.setBackgroundResource(R.drawable.btn_selectcolor_m2);
        else view_3.setBackgroundResource(R.drawable.btn_unselectcolor_m2);
        if (select[3]) view_4.setBackgroundResource(R.drawable.btn_selectcolor_r);
        else view_4.setBackgroundResource(R.drawable.btn_unselectcolor_r);
        setCount(select);
    }

    /**
     * Sums Tool.getCount over each selected segment whose two points both exist, using the decoded
     * point values and the speeds times 5900. Any array other than four entries is ignored. The
     * label shows count/24 to one decimal, so a count of 240 reads "10.0".
     */
    public void setCount(boolean[] select) {
        if (select == null || select.length != 4) return;
        float count = 0;
        for (int i = 0, length = select.length; i < length; i++) {
            if (!select[i]) continue;
            if (!myApplication.diansECS.containsKey(i) || !myApplication.diansECS.containsKey(i + 1))
                continue;
            byte[] startArr = myApplication.diansECS.get(i);
            byte[] endArr = myApplication.diansECS.get(i + 1);
            long start = Tool.byteArrayToInt(startArr);
            long end = Tool.byteArrayToInt(endArr);
            int espe = (int) (mLineChart.getEspe(i) * 5900);
            int sspe = (int) (mLineChart.getSspe(i) * 5900);
            float count2 = Tool.getCount(start, end, espe, sspe, true);
            count += count2;
        }
        // Both the rounded and the exact count are kept. savecache uses the rounded mCount for the
        // total time.
        myApplication.mCount = Math.round(count);
        myApplication.fCount = count;
        float time = count/24.0f;
        tv_time.setText(String.format("%.1f", time));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("--","requestCode=" +requestCode);
        if(requestCode==1) {
            // isRequest makes the next getPermission show the overlay instead of asking again.
            isRequest = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    rel_permission.setVisibility(View.VISIBLE);
                }else{
                    rel_permission.setVisibility(View.GONE);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true if any entry is true; an empty array gives false.
     */
    public boolean isHave(boolean[] ise){
        for (boolean one:ise) {
            if (one)return true;
        }
        return false;
    }
    /**
     * Returns true when at most one entry is true and stops at the second true. {true,false,true}
     * gives false; an empty array gives true.
     */
    public boolean isOnly(boolean[] ise){
        int i=0;
        for (boolean one:ise) {
            if (one)i++;
            if(i>=2)return false;
        }
        return true;
    }


    /**
     * Runs when the chart reports a speed change. It is ignored while blocking, video mode or
     * delay mode is on.
     */
    public LineChart.OnChangeListener mOnChangeListener = new LineChart.OnChangeListener() {

        @Override
        public void changeSpeed() {
            if(myApplication.blocking)return;
            if(myApplication.ishuaguikz)return;
            if(myApplication.isyanshisy)return;
            mLineChart.getSelectDegs();
            Hashtable<Integer,Integer> spes = new Hashtable<Integer, Integer>();
            // Speeds of points 0 to 4 are scaled by 5900. A setSpeed is sent only for values that
            // differ from cacheSspes or are not in it yet, and co counts the commands already
            // sent. Hashtable keys come in no fixed order, so neither the send order nor each co
            // value follows the point index.
            for(int i=0;i<=4;i++){
                int k = (int) (mLineChart.getSpe(i)*5900);
                spes.put(i,k);
            }
            int co = 0;
            for (Integer j:spes.keySet()) {
                int v = spes.get(j);
                if(myApplication.cacheSspes.containsKey(j)){
                    if(v!=myApplication.cacheSspes.get(j)){
                        myApplication.setSpeed(j,true,v,co);
                        myApplication.cacheSspes.put(j,v);
                        co++;
                    }
                }else{
                    myApplication.setSpeed(j,true,v,co);
                    myApplication.cacheSspes.put(j,v);
                    co++;
                }
                   Log.e("-j-","key="+j+" v="+v);
            }
            // If anything changed while playing, play is sent again 200 ms later with its third
            // argument true.
            if(co>0)if(myApplication.isPlay){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myApplication.setPlay(myApplication.isPlay,myApplication.issys,true);
                    }
                },200);
            }
            mHandler.sendEmptyMessage(0);
            if(myApplication.espHandler!=null)myApplication.espHandler.sendEmptyMessage(0);
        }
    };

    /**
     * With no order from the chart (both -1) every red mark is cleared. If first differs from end,
     * isz is set to first < end; when equal, the previous isz is kept. isz true puts the red mark
     * on first, otherwise on first+1. For example, first 2 and end 0 make point 3 red. In the
     * first+1 case, values outside 0..3 leave the icons unchanged.
     */
    public void setRed(){
        int first = mLineChart.getOrderfirst();
        int end  = mLineChart.getOrderend();
        if(first==-1&&end==-1){
            upRed(-1);
            return;
        }
        if(first!=end) {
            if(first > end) myApplication.isz = false;
            else myApplication.isz = true;
            if(myApplication.isz) upRed(first);
            else{
                switch (first){
                    case 0:
                        upRed(1);
                        break;
                    case 1:
                        upRed(2);
                        break;
                    case 2:
                        upRed(3);
                        break;
                    case 3:
                        upRed(4);
                        break;
                }
            }
        }else{
            if(myApplication.isz) upRed(first);
            else{
                switch (first){
                    case 0:
                        upRed(1);
                        break;
                    case 1:
                        upRed(2);
                        break;
                    case 2:
                        upRed(3);
                        break;
                    case 3:
                        upRed(4);
                        break;
                }
            }
        }
    }
    /**
     * Each point icon is green if diansECS holds it and its decoded value is not -1, and white
     * otherwise, with 4 dp padding. Then point deg alone gets the red icon with 0.5 dp padding. A
     * deg of -1, or any value outside 0..4, leaves no red icon.
     */
    public void upRed(int deg){
        int p = Tool.dp2px(mContext,4);
        if(myApplication.diansECS.containsKey(0)){
            byte[] ab = myApplication.diansECS.get(0);
            long a = Tool.byteArrayToInt(ab);
            if(a!=-1)img_num1.setImageResource(R.mipmap.ic_num1_g);
            else img_num1.setImageResource(R.mipmap.ic_num1_w);
        }else  img_num1.setImageResource(R.mipmap.ic_num1_w);
        if(myApplication.diansECS.containsKey(1)){
            byte[] ab = myApplication.diansECS.get(1);
            long a = Tool.byteArrayToInt(ab);
            if(a!=-1)img_num2.setImageResource(R.mipmap.ic_num2_g);
            else img_num2.setImageResource(R.mipmap.ic_num2_w);
        }else  img_num2.setImageResource(R.mipmap.ic_num2_w);
        if(myApplication.diansECS.containsKey(2)){
            byte[] ab = myApplication.diansECS.get(2);
            long a = Tool.byteArrayToInt(ab);
            if(a!=-1)img_num3.setImageResource(R.mipmap.ic_num3_g);
            else img_num3.setImageResource(R.mipmap.ic_num3_w);
        }else  img_num3.setImageResource(R.mipmap.ic_num3_w);
        if(myApplication.diansECS.containsKey(3)){
            byte[] ab = myApplication.diansECS.get(3);
            long a = Tool.byteArrayToInt(ab);
            if(a!=-1)img_num4.setImageResource(R.mipmap.ic_num4_g);
            else img_num4.setImageResource(R.mipmap.ic_num4_w);
        }else  img_num4.setImageResource(R.mipmap.ic_num4_w);
        if(myApplication.diansECS.containsKey(4)){
            byte[] ab = myApplication.diansECS.get(4);
            long a = Tool.byteArrayToInt(ab);
            if(a!=-1)img_num5.setImageResource(R.mipmap.ic_num5_g);
            else img_num5.setImageResource(R.mipmap.ic_num5_w);
        }else  img_num5.setImageResource(R.mipmap.ic_num5_w);
        img_num1.setPadding(p,p,p,p);
        img_num2.setPadding(p,p,p,p);
        img_num3.setPadding(p,p,p,p);
        img_num4.setPadding(p,p,p,p);
        img_num5.setPadding(p,p,p,p);
        p = Tool.dp2px(mContext,0.5f);
        switch (deg){
            case 0:
                img_num1.setImageResource(R.mipmap.ic_num1_r);
                img_num1.setPadding(p,p,p,p);
                break;
            case 1:
                img_num2.setImageResource(R.mipmap.ic_num2_r);
                img_num2.setPadding(p,p,p,p);
                break;
            case 2:
                img_num3.setImageResource(R.mipmap.ic_num3_r);
                img_num3.setPadding(p,p,p,p);
                break;
            case 3:
                img_num4.setImageResource(R.mipmap.ic_num4_r);
                img_num4.setPadding(p,p,p,p);
                break;
            case 4:
                img_num5.setImageResource(R.mipmap.ic_num5_r);
                img_num5.setPadding(p,p,p,p);
                break;
        }
    }

    /**
     * isopenGPS limits the location prompt to once per instance, and isRequest records that a
     * permission result has arrived.
     */
    private boolean isopenGPS = false;
    public boolean isRequest = false;
    boolean issend = true;
    /**
     * Created in a field initializer without a Looper, so it is bound to the thread that
     * constructs the activity, the main thread. BLE callbacks post here to have their UI work done
     * on that thread. Returning false also lets Handler.handleMessage run.
     */
    public Handler mHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    boolean[] index = mLineChart.getSelectDegs();
                    setCount(index);
                    if(myApplication.espHandler!=null)myApplication.espHandler.sendEmptyMessage(0);
                    break;
                case 1:
                    // Passing false means only startpos and endpos are rearranged locally and no
                    // move is sent. The icons and the slide lock then follow whichever mode the
                    // active tab uses.
                    exchangeEND(myApplication.startpos,false);
                    if(!myApplication.isPlay)img_play.setImageResource(R.mipmap.ic_play_n);
                    else img_play.setImageResource(R.mipmap.ic_play_u);
                    if(!myApplication.issys) img_loop.setImageResource(R.mipmap.ic_loop_n);
                    else img_loop.setImageResource(R.mipmap.ic_loop_u);
                    if(myApplication.ftype!=2) {
                        if (!myApplication.ishuaguikz)
                            img_video.setImageResource(R.mipmap.ic_video_n);
                        else img_video.setImageResource(R.mipmap.ic_video_u);
                        mLineChart.setCanSlide(!myApplication.ishuaguikz);
                    }
                    else{
                        if(myApplication.isyanshisy)img_video.setImageResource(R.mipmap.ic_camera_n);
                        else img_video.setImageResource(R.mipmap.ic_camera_u);
                        mLineChart.setCanSlide(!myApplication.isyanshisy);
                    }
                    break;
                case 4001:
                    // Shows the error panel right away and resyncs the icons and range ends 100 ms
                    // later.
                    mHandler.sendEmptyMessageDelayed(1,100);
                    showError();
                    break;
                case 4005:
                    tv_all_time.setText(myApplication.timeStr);
                    break;
                case 4003:
                    // obj must be an Integer, because the cast unboxes it; setEND2 posts it in
                    // debug mode.
                    int newpos = (int) message.obj;
                    AddPos(newpos);
                    Log.e("4003","4003 p="+newpos);
                    break;
                case 4006:
                    tv_all_time.setVisibility(View.VISIBLE);
                    break;
                case 4007:
                    tv_all_time.setVisibility(View.GONE);
                    break;
                case 4002:
                    errorUiset();
                    break;
                case 102:
                    showFragment(myApplication.ftype);
                    mHandler.sendEmptyMessage(0);
                    mHandler.sendEmptyMessageDelayed(1,100);
                    break;
                case 103:
                    mLineChart.update();
                    // A point index adds that segment to the selection; -1 resets the chart speeds
                    // instead. The selection is then rebuilt from startpos and endpos, so
                    // selection from setselect outside that range does not survive.
                    int pos = (int) message.obj;
                    if(pos!=-1)setselect(pos);
                    else mLineChart.initSpeed();
                    upRed(myApplication.startpos);
                    setSelectDegrees(myApplication.startpos,myApplication.endpos);
                    mLineChart.update();
                    update();
                    break;
                case 101:
                    // Loads the saved record into the screen and the device, only when it is a
                    // stored one (id not -1).
                    if(myApplication.mPOSData!=null&&myApplication.mPOSData.id != -1){
                        Log.e("-","id="+myApplication.mPOSData.id);
                        Log.e("-","dataname="+myApplication.mPOSData.dataname);
                        Log.e("-","str_exposure="+myApplication.mPOSData.str_exposure);
                        setSaveData();
                    }
                    break;
                case 201:
                    rel_msg1.setVisibility(View.VISIBLE);
                    break;
                case 202:
                    rel_msg2.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    /**
     * Clears all four segments, orders the two ends, and selects each segment i with min <= i <
     * max. For example, start 3 and end 1 select segments 1 and 2, and canselect then gets 4. The
     * ends are not checked for -1 or for values above 4.
     */
    public void setSelectDegrees(int startpos,int endpos){
        for(int i=0;i<4;i++){
            mLineChart.setSelectDeg(i,false);
        }
        if(startpos>endpos){
            int temp = startpos;
            startpos = endpos;
            endpos = temp;
        }
        int i=0;
        while(i<4){
            if(i>=startpos&&i<endpos) mLineChart.setSelectDeg(i,true);
            i++;
        }
        myApplication.canselect.clear();
        myApplication.canselect.put(endpos+1,endpos+1);
        Log.e("end","cendpos = "+endpos);
    }

    public BluetoothLeService.BleStateChange mBleStateChange = new BluetoothLeService.BleStateChange() {
        @Override
        public void onConnectionStateChange(String addr,int state) {
            Log.e("--","-StateChange- isConnection con="+state+" addr="+addr);
            if(mVideoFragment!=null){
                if(mVideoFragment.videoHandler!=null){
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("addr",addr);
                    // The fragment receives the address and a flag that is true only for
                    // STATE_CONNECTED; every other state counts as disconnected.
                    if(state==BluetoothProfile.STATE_CONNECTED){
                        bundle.putBoolean("isConnection",true);
                    }else{
                        bundle.putBoolean("isConnection",false);
                    }
                    msg.setData(bundle);
                    mVideoFragment.videoHandler.sendMessage(msg);
                }
            }else{
                Log.e("--","mVideoFragment=null");
            }
        }

        @Override
        public void scanDevice(BluetoothDevice device, int rssi) {

        }

        @Override
        public void onerror(String addr,int type) {
            Log.e("onerror","onerror type="+type);
            // Only error type 1 reaches the UI, as what 4001, which shows the blinking error
            // panel.
            if(type == 1){
                mHandler.sendEmptyMessage(4001);
            }
        }

        @Override
        public void getPOSdata(String addr,int pos, int type, int sspe, byte[] datas) {
            Log.e("getdata","pos="+pos+" type="+type+" sep="+sspe);
            // The device counts points from 1, and this screen counts from 0. Reports with a
            // position below 1 are dropped.
            int ecposddeg = pos-1;
            if(ecposddeg<0)return;
            myApplication.diansECS.put(ecposddeg,datas);
            // Type 1 marks the reported point as the start and type 2 as the end; any other type
            // only stores the point.
            if(type==1){
                myApplication.startpos = ecposddeg;
            }else if(type==2){
                myApplication.endpos = ecposddeg;
            }
            // the device reports speeds scaled by 5900
            float speed =  sspe/5900.0f;
            // The speed is written into the chart and into cacheSspes, so changeSpeed will not
            // send the same value back. For example, 2950 becomes 0.5 on the chart.
            mLineChart.setSpeed(ecposddeg,speed);
            myApplication.cacheSspes.put(ecposddeg,sspe);
            Message msg = new Message();
            // The redraw is posted as what 103 rather than done here, so it runs on mHandler's
            // thread with the point index in obj.
            msg.what = 103;
            msg.obj = ecposddeg;
            mHandler.sendMessage(msg);
            Log.e("getdata","myApplication.startpos ="+myApplication.startpos+" myApplication.endpos ="+myApplication.endpos);
        }

        @Override
        public void getBattery(String addr,int bat) {

        }
    };
}
