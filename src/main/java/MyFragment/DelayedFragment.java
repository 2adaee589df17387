/*
 * Shows and edits time-lapse settings held on the shared MyApplication object: shutter time,
 * interval between shots, shot count, the isbgjz switch, and the total run time they add up to.
 * Each editing control stores its new value, sends a byte command through
 * mMyApplication.sendDatas4, and posts message 0 to espHandler. espHandler then either redraws the
 * settings through setcansuui or starts the countdown. While isyanshisy and typesc are both set,
 * timeRunnable ticks once a second and shows the time left until mMyApplication.endtime. Every
 * displayed time is also stored in timeStr and announced to ControlActivity as message 4005.
 */
package MyFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sellevio.xiaoyu.com.sellevio.ControlActivity;
import sellevio.xiaoyu.com.sellevio.MyApplication;
import sellevio.xiaoyu.com.sellevio.R;
import sellevio.xiaoyu.com.sellevio.Tool;

public class DelayedFragment extends Fragment {
    /**
     * Filled in onCreateView, so mMyApplication is null before the view exists, which is why
     * onDestroy checks it.
     */
    public Context mContext;
    public Resources mResources;
    public MyApplication mMyApplication;


    /**
     * rel_c_s and rel_s_c are the two header panels for choosing typesc; showsc gives the chosen
     * one the top_select background.
     */
    private RelativeLayout rel_c_s;
    /**
     * Shown only while typesc is false; showsc hides it otherwise.
     */
    private RelativeLayout rel_delayed2;
    private RelativeLayout rel_s_c;
    /**
     * The eight preset panels share myMODListener, which maps each one to an interval in seconds.
     */
    private RelativeLayout rel_mod1;
    private RelativeLayout rel_mod2;
    private RelativeLayout rel_mod3;
    private RelativeLayout rel_mod4;
    private RelativeLayout rel_mod5;
    private RelativeLayout rel_mod6;
    private RelativeLayout rel_mod7;
    private RelativeLayout rel_mod8;
    /**模式切换*/
    private TextView tv_camera,tv_camera2,tv_sliderail,tv_sliderail2;
    /**
     * img_11 and img_12 are the arrows swapped by showsc; imageView2 and imageView3 only forward
     * messages 202 and 201 to mControlHandler.
     */
    private ImageView img_11,img_12,imageView2,imageView3;
    /**延时参数*/
    private TextView tv_dela1,tv_dela2,tv_dela3;
    /**延时总时长*/
    private TextView tv_all_time;
    /**片数、报光间震*/
    private TextView tv_piannum,tv_bgjz;
    /**延时报光间振*/
    private ImageView img_ys_open;
    /**控制Activity*/
    private ControlActivity mControlActivity;
    /**
     * Stores espHandler on the application, which onDestroy clears again only if it still points
     * here. It also caches context, resources and the host ControlActivity, and binds every view.
     * setListener runs last because it dereferences the views found above.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.e("onCrView2","onCreateView Fragment2");
        View view=inflater.inflate(R.layout.fra_delayed2,container,false);
        mMyApplication=(MyApplication)getActivity().getApplication();
        mMyApplication.espHandler=espHandler;
        mContext=getContext();
        mResources=getResources();
        mControlActivity=(ControlActivity)getActivity();
        rel_s_c=view.findViewById(R.id.rel_s_c);
        rel_c_s=view.findViewById(R.id.rel_c_s);
        rel_delayed2=view.findViewById(R.id.rel_delayed2);
        tv_camera=view.findViewById(R.id.tv_camera);
        tv_camera2=view.findViewById(R.id.tv_camera2);
        img_11=view.findViewById(R.id.img_11);
        img_12=view.findViewById(R.id.img_12);
        tv_sliderail=view.findViewById(R.id.tv_sliderail);
        tv_sliderail2=view.findViewById(R.id.tv_sliderail2);
        tv_dela1=view.findViewById(R.id.tv_dela1);
        tv_dela2=view.findViewById(R.id.tv_dela2);
        tv_dela3=view.findViewById(R.id.tv_dela3);
        tv_all_time=view.findViewById(R.id.tv_all_time);
        tv_piannum=view.findViewById(R.id.tv_piannum);
        tv_bgjz=view.findViewById(R.id.tv_bgjz);
        img_ys_open=view.findViewById(R.id.img_ys_open);
        rel_mod1=view.findViewById(R.id.rel_mod1);
        rel_mod2=view.findViewById(R.id.rel_mod2);
        rel_mod3=view.findViewById(R.id.rel_mod3);
        rel_mod4=view.findViewById(R.id.rel_mod4);
        rel_mod5=view.findViewById(R.id.rel_mod5);
        rel_mod6=view.findViewById(R.id.rel_mod6);
        rel_mod7=view.findViewById(R.id.rel_mod7);
        rel_mod8=view.findViewById(R.id.rel_mod8);
        imageView2=view.findViewById(R.id.imageView2);
        imageView3=view.findViewById(R.id.imageView3);
        setListener();
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate2","DelayedFragment onCreate");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    /**
     * Redraws the settings every time the fragment returns. When isyanshisy and typesc are set, it
     * switches to the live countdown, because setcansuui alone shows the full planned duration.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume","DelayedFragment onResume");
        setcansuui();
        if(mMyApplication.isyanshisy&&mMyApplication.typesc) {
            showAllTime();
        }
    }
    @Override
    public void onDestroy() {
        Log.e("onDestroy","DelayedFragment onDestroy");
        // Stopping the chain keeps timeRunnable from touching views after destruction. The handler
        // is cleared only when it is still this instance's, so another instance's registration
        // survives.
        timeHandler.removeCallbacks(timeRunnable);
        if(mMyApplication!=null&&mMyApplication.espHandler==espHandler) mMyApplication.espHandler=null;
        super.onDestroy();
    }
    //设置参数显示
    public void setcansuui(){
        // Rebuilds every label from the application fields and recomputes the planned total.
        // showsc runs first: it rewrites typesc with the same value and sends 4006 or 4007 to
        // ControlActivity on every refresh.
        showsc(mMyApplication.typesc);
        tv_dela2.setText(mMyApplication.cansuselect2+"");

        mResources.getStringArray(R.array.cansu1);
        Log.e("--","cansuselect1="+mMyApplication.cansuselect1);
        tv_dela1.setText(mMyApplication.strcansuselect1+"");
        if(mMyApplication.isbgjz){
            tv_bgjz.setText(mMyApplication.strcansuselect1+"");
        }else{
            tv_bgjz.setText("");
        }

        tv_dela3.setText(mMyApplication.mCount+"");
        tv_piannum.setText(mMyApplication.mCount+"");
        if(mMyApplication.isbgjz){
            img_ys_open.setImageResource(R.mipmap.ic_switch_open);
        }else{
            img_ys_open.setImageResource(R.mipmap.ic_switch_close);
        }

        mResources.getIntArray(R.array.cansudata1);
        // Total seconds = ceil((st + interval ms) × mCount / 1000), with st in whole milliseconds
        // after truncation. Example: cansuselect1 0.5, cansuselect2 3, mCount 100, isbgjz off
        // gives (500 + 3000) × 100 = 350000, which is 350 s, shown as 00:05:50. With isbgjz on, st
        // is 1000 and the result is 400 s, shown as 00:06:40.
        int st= (int) (mMyApplication.cansuselect1*1000);
        int j=mMyApplication.cansuselect2;
        if(mMyApplication.isbgjz){//开启报光间震时，曝光时间加倍
            st*=2;
        }
        Log.e("--","st="+st+" j="+j);
        long time=(long) Math.ceil(((st+(j*1000))*(mMyApplication.mCount))/1000F);//向上取整
        Log.e("time","time="+time);
        // Hours are not wrapped into days, so 90000 s shows as 25:00:00.
        String timestr=String.format("%02d:%02d:%02d",time/3600,time%3600/60,time%60);
        tv_all_time.setText(timestr);
        mMyApplication.timeStr=timestr;
        // ControlActivity receives 4005 only after timeStr holds the new string.
        mControlActivity.mHandler.sendEmptyMessage(4005);

    }
    public View.OnClickListener myMODListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("v"," v "+v.getId());
            // Presets are ignored while any of isPlay, ishuaguikz or isyanshisy is set.
            if(mMyApplication.isPlay){
                return;
            }
            if(mMyApplication.ishuaguikz){
                return;
            }
            if(mMyApplication.isyanshisy){
                return;
            }
            // j starts at 10, which rel_mod4 and rel_mod5 keep by breaking without assigning.
            // rel_mod8, and any other id, reaches default and gets 1.
            int j=10;
            switch (v.getId()){
                case R.id.rel_mod1:
                    j=3;
                    break;
                case R.id.rel_mod2:
                    j=5;
                    break;
                case R.id.rel_mod3:
                    j=30;
                    break;
                case R.id.rel_mod4:
                    break;
                case R.id.rel_mod5:
                    break;
                case R.id.rel_mod6:
                    j=300;
                    break;
                case R.id.rel_mod7:
                    j=2;
                    break;
                default:
                    j=1;
                    break;
            }
            mMyApplication.cansuselect2=j;
            tv_dela2.setText(mMyApplication.cansuselect2+"");
            // Message 0 redraws the parameters. It is sent before the command goes out.
            espHandler.sendEmptyMessage(0);
            // Command 0x05 0x02 carries the interval as a big-endian 16-bit value; for j = 300 the
            // last two bytes are 0x01 and 0x2C.
            ArrayList<byte[]> datas=new ArrayList<byte[]>();
            byte[] thr=new byte[4];//相机暂停/拍摄延时 字节
            thr[0]=0x05;
            thr[1]=0x02;
            thr[2] =(byte)(j>>8);
            thr[3] =(byte)(j);
            datas.add(thr);

            mMyApplication.sendDatas4(datas,0,0);
        }
    };
    /**
     * Attaches handlers to the bound views. Every editing control returns early while isPlay,
     * ishuaguikz or isyanshisy is set. imageView2 and imageView3 are not gated and forward their
     * message only when mControlHandler exists.
     */
    public void setListener(){
        rel_mod1.setOnClickListener(myMODListener);
        rel_mod2.setOnClickListener(myMODListener);
        rel_mod3.setOnClickListener(myMODListener);
        rel_mod4.setOnClickListener(myMODListener);
        rel_mod5.setOnClickListener(myMODListener);
        rel_mod6.setOnClickListener(myMODListener);
        rel_mod7.setOnClickListener(myMODListener);
        rel_mod8.setOnClickListener(myMODListener);

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.mControlHandler!=null){
                    mMyApplication.mControlHandler.sendEmptyMessage(202);
                }
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.mControlHandler!=null){
                    mMyApplication.mControlHandler.sendEmptyMessage(201);
                }
            }
        });
        //切换模式
        rel_s_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.isPlay){
                    return;
                }
                if(mMyApplication.ishuaguikz){
                    return;
                }
                if(mMyApplication.isyanshisy){
                    return;
                }
                // Switching to typesc=true needs no connection check. It turns Hos off both in the
                // flag and through openHos(false).
                showsc(true);
                mMyApplication.isopenHos=false;
                mMyApplication.openHos(false);
            }
        });
        rel_c_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.isPlay){
                    return;
                }
                if(mMyApplication.ishuaguikz){
                    return;
                }
                if(mMyApplication.isyanshisy){
                    return;
                }
                // Switching to the other mode requires isConnHos(). Otherwise a toast appears and
                // neither the mode nor isopenHos changes.
                if(!mMyApplication.isConnHos()){
                    Tool.makeText(mContext,getResources().getString(R.string.p_con_hos),Toast.LENGTH_SHORT).show();
                    return;
                }
                showsc(false);
                mMyApplication.isopenHos=true;
                mMyApplication.openHos(true);
            }
        });
        img_ys_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.isPlay){
                    return;
                }
                if(mMyApplication.ishuaguikz){
                    return;
                }
                if(mMyApplication.isyanshisy){
                    return;
                }
                // The flag is flipped first because sendbaoguang reads it to pick the mode byte;
                // the stored shutter string is resent unchanged. If that string fails validation
                // only a toast appears, but the flag stays flipped and message 0 still redraws.
                mMyApplication.isbgjz=!mMyApplication.isbgjz;
                sendbaoguang();
                espHandler.sendEmptyMessage(0);
            }
        });
        tv_dela1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.isPlay){
                    return;
                }
                if(mMyApplication.ishuaguikz){
                    return;
                }
                if(mMyApplication.isyanshisy){
                    return;
                }
                setbaoguang();
            }
        });
        tv_dela2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMyApplication.isPlay){
                    return;
                }
                if(mMyApplication.ishuaguikz){
                    return;
                }
                if(mMyApplication.isyanshisy){
                    return;
                }
                setjiange();
            }
        });
    }
    /**
     * Writes typesc and toggles rel_delayed2. true hides it and sends 4006 to ControlActivity;
     * false shows it and sends 4007. The two panels swap black and white text, the ic_jiantou_h
     * and ic_jiantou_b arrows, and which one carries the top_select background.
     */
    public void showsc(boolean isshi){
        if(isshi){
            tv_camera.setTextColor(Color.BLACK);
            tv_sliderail.setTextColor(Color.BLACK);
            img_11.setImageResource(R.mipmap.ic_jiantou_h);

            tv_camera2.setTextColor(Color.WHITE);
            tv_sliderail2.setTextColor(Color.WHITE);
            img_12.setImageResource(R.mipmap.ic_jiantou_b);

            rel_s_c.setBackgroundResource(R.color.top_select);
            rel_c_s.setBackgroundColor(Color.TRANSPARENT);
            mMyApplication.typesc=true;
            rel_delayed2.setVisibility(View.GONE);
            mControlActivity.mHandler.sendEmptyMessage(4006);
        }else{
            tv_camera2.setTextColor(Color.BLACK);
            tv_sliderail2.setTextColor(Color.BLACK);
            img_12.setImageResource(R.mipmap.ic_jiantou_h);

            tv_camera.setTextColor(Color.WHITE);
            tv_sliderail.setTextColor(Color.WHITE);
            img_11.setImageResource(R.mipmap.ic_jiantou_b);

            rel_c_s.setBackgroundResource(R.color.top_select);
            rel_s_c.setBackgroundColor(Color.TRANSPARENT);
            mMyApplication.typesc=false;
            rel_delayed2.setVisibility(View.VISIBLE);
            mControlActivity.mHandler.sendEmptyMessage(4007);
        }
    }
    //发送报光间震
    public void sendbaoguang(){
        // Resends the stored string strcansuselect1 with the current isbgjz flag, using the same
        // parsing as setbaoguang but storing nothing. A plain decimal is tried first; any
        // NumberFormatException moves on to the fraction path.
        try{
            float input=Float.parseFloat(mMyApplication.strcansuselect1);
            // Both paths accept values above 0.001 and up to 30, so 0.001 itself is rejected.
            if(input>0.001&&input<=30){
                ArrayList<byte[]> datas=new ArrayList<byte[]>();
                byte[] thr=new byte[7];//快门时间 字节
                thr[0]=0x05;
                thr[1]=0x03;//快门模式
                // The decimal mode byte is 0x02 with isbgjz and 0x00 without; the fraction path
                // uses 0x03 and 0x01 instead.
                if(mMyApplication.isbgjz){//是否报光间震
                    thr[2]=0x02;
                }else{
                    thr[2]=0x00;
                }
                thr[3]=0;
                thr[4]=0;
                // A decimal shutter is sent as whole milliseconds, big-endian, in the last two
                // bytes, with bytes 3 and 4 left zero. For example, 2.5 becomes 2500, sent as 0x09
                // 0xC4. The maximum, 30, gives 30000, which still fits in 16 bits.
                float flo=1000*input;
                int ii=(int) flo;
                thr[5]=(byte)(ii>>8);
                thr[6]=(byte) ii;
                datas.add(thr);
                mMyApplication.sendDatas4(datas,0,0);
                espHandler.sendEmptyMessage(0);
            }else{
                Tool.makeText(mContext,mResources.getString(R.string.msg2), Toast.LENGTH_SHORT).show();
            }
        }catch (NumberFormatException ex){
            // Fraction path: the text with slashes removed must still parse as a number, otherwise
            // msg2 is shown.
            String str=mMyApplication.strcansuselect1;
            String par=str.replace("/","");
            try{
                Float.parseFloat(par);
            }catch (NumberFormatException e){
                Tool.makeText(mContext,mResources.getString(R.string.msg2), Toast.LENGTH_SHORT).show();
                return;
            }
            if(!str.contains("/")){//不含除号
                Tool.makeText(mContext,mResources.getString(R.string.errormsg1), Toast.LENGTH_SHORT).show();
            }else{
                // Exactly one slash is required. For "1/250" both lengths are 5, but "1//2" gives
                // 4 against 3 and shows msg3.
                int len1=str.length();//输入长度
                int len2=str.replace("/","").length()+1;
                if(len1!=len2){
                    Tool.makeText(mContext,mResources.getString(R.string.msg3), Toast.LENGTH_SHORT).show();
                }else{
                    // Tool.getfraction supplies the value for the range check. Tool.getNum must
                    // return exactly two ints, which go as high and low bytes into bytes 3 to 6 in
                    // place of a millisecond count.
                    float input=Tool.getfraction(str);
                    int [] dta=Tool.getNum(mMyApplication.strcansuselect1);
                    if(dta==null||dta.length!=2){
                        Tool.makeText(mContext,mResources.getString(R.string.msg5), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(input>0.001&&input<=30){
                        ArrayList<byte[]> datas=new ArrayList<byte[]>();
                        byte[] thr=new byte[7];//快门时间 字节
                        thr[0]=0x05;
                        thr[1]=0x03;//快门模式
                        if(mMyApplication.isbgjz){//是否报光间震
                            thr[2]=0x03;
                        }else{
                            thr[2]=(byte)0x01;
                        }
                        thr[3] =(byte)(dta[0]>>8);
                        thr[4] =(byte)(dta[0]&0x00ff);
                        thr[5] =(byte)(dta[1]>>8);
                        thr[6] =(byte)(dta[1]&0x00ff);

                        datas.add(thr);

                        mMyApplication.sendDatas4(datas,0,0);
                        espHandler.sendEmptyMessage(0);
                    }else{
                        Tool.makeText(mContext,mResources.getString(R.string.msg4), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }
    //设置报光间震
    public void setbaoguang(){
        // Opens a free-text dialog for the shutter time. On OK the text is validated exactly as in
        // sendbaoguang. Only when it passes are cansuselect1 and strcansuselect1 stored, the
        // command sent and message 0 posted; a rejected entry keeps the old values and only shows
        // a toast.
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(mResources.getString(R.string.kuaimen));
        // Unlike setjiange, no input type is set here, so the default keyboard lets the '/' of a
        // fraction be typed.
        final EditText cansuview=new EditText(mContext);
        cansuview.setHint(R.string.msg2);
        cansuview.setHintTextColor(0x43000000);
        cansuview.setTextColor(Color.BLACK);
        builder.setView(cansuview);
        builder.setPositiveButton(mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    float input=Float.parseFloat(cansuview.getText().toString());
                    if(input>0.001&&input<=30){
                        // Values are stored only after the range check passes, so a rejected entry
                        // never reaches the application.
                        mMyApplication.cansuselect1=input;
                        mMyApplication.strcansuselect1=cansuview.getText().toString();
                        ArrayList<byte[]> datas=new ArrayList<byte[]>();
                        byte[] thr=new byte[7];//快门时间 字节
                        thr[0]=0x05;
                        thr[1]=0x03;//快门模式
                        if(mMyApplication.isbgjz){//是否报光间震
                            thr[2]=0x02;
                        }else{
                            thr[2]=0x00;
                        }
                        thr[3]=0;
                        thr[4]=0;

                        float flo=1000*input;
                        int ii=(int) flo;
                        thr[5]=(byte)(ii>>8);
                        thr[6]=(byte) ii;
                        datas.add(thr);
                        mMyApplication.sendDatas4(datas,0,0);
                        espHandler.sendEmptyMessage(0);
                    }else{
                        Tool.makeText(mContext,mResources.getString(R.string.msg2), Toast.LENGTH_SHORT).show();
                    }
                }catch (NumberFormatException ex){
                    String str=cansuview.getText().toString();
                    String par=str.replace("/","");
                    try{
                        Float.parseFloat(par);
                    }catch (NumberFormatException e){
                        Tool.makeText(mContext,mResources.getString(R.string.msg2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!str.contains("/")){//不含除号
                        Tool.makeText(mContext,mResources.getString(R.string.errormsg1), Toast.LENGTH_SHORT).show();
                    }else{
                        int len1=str.length();//输入长度
                        int len2=str.replace("/","").length()+1;
                        if(len1!=len2){
                            Tool.makeText(mContext,mResources.getString(R.string.msg3), Toast.LENGTH_SHORT).show();
                        }else{
                            float input=Tool.getfraction(str);
                            int [] dta=Tool.getNum(cansuview.getText().toString());
                            if(dta==null||dta.length!=2){
                                Tool.makeText(mContext,mResources.getString(R.string.msg5), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(input>0.001&&input<=30){
                                // strcansuselect1 keeps the raw text, not the computed fraction,
                                // so later redraws and sendbaoguang parse the same fraction again.
                                mMyApplication.cansuselect1=input;
                                mMyApplication.strcansuselect1=cansuview.getText().toString();
                                ArrayList<byte[]> datas=new ArrayList<byte[]>();
                                byte[] thr=new byte[7];//快门时间 字节
                                thr[0]=0x05;
                                thr[1]=0x03;//快门模式
                                if(mMyApplication.isbgjz){//是否报光间震
                                    thr[2]=0x03;
                                }else{
                                    thr[2]=(byte)0x01;
                                }
                                thr[3] =(byte)(dta[0]>>8);
                                thr[4] =(byte)(dta[0]&0x00ff);
                                thr[5] =(byte)(dta[1]>>8);
                                thr[6] =(byte)(dta[1]&0x00ff);
                                datas.add(thr);
                                mMyApplication.sendDatas4(datas,0,0);
                                espHandler.sendEmptyMessage(0);
                            }else{
                                Tool.makeText(mContext,mResources.getString(R.string.msg4), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            }
        });
        builder.setNegativeButton(mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
    //设置间隔
    public void setjiange(){
        // Dialog for the interval in whole seconds, 0 to 3600 inclusive. A valid value is stored
        // in cansuselect2, message 0 redraws, and then command 0x05 0x02 sends it big-endian; for
        // example, 3600 goes as 0x0E 0x10. Out-of-range or unparsable text shows errormsg1 and
        // changes nothing.
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(mResources.getString(R.string.jiange));
        final EditText cansuview=new EditText(mContext);
        cansuview.setHint(R.string.msg1);
        cansuview.setHintTextColor(0x43000000);
        cansuview.setTextColor(Color.BLACK);
        // The number input class makes the keyboard offer only digits. The text is still
        // parsed and checked below, and an empty entry ends in the NumberFormatException toast.
        cansuview.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(cansuview);
        builder.setPositiveButton(mResources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    int input=Integer.parseInt(cansuview.getText().toString());
                    if(input<0||input>3600){//0~3600s
                        Tool.makeText(mContext,mResources.getString(R.string.errormsg1), Toast.LENGTH_SHORT).show();
                    }else{
                        mMyApplication.cansuselect2=input;
                        espHandler.sendEmptyMessage(0);
                        ArrayList<byte[]> datas=new ArrayList<byte[]>();
                        byte[] thr=new byte[4];//相机暂停/拍摄延时 字节
                        thr[0]=0x05;
                        thr[1]=0x02;
                        thr[2] =(byte)(input>>8);
                        thr[3] =(byte)(input);
                        datas.add(thr);
                        mMyApplication.sendDatas4(datas,0,0);
                    }
                }catch (NumberFormatException ex){
                    Tool.makeText(mContext,mResources.getString(R.string.errormsg1), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(mResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
    //显示所有延时时间
    public void showAllTime(){
        // Removing before posting keeps at most one timeRunnable chain queued, so repeated message
        // 0 calls do not multiply the once-a-second ticks.
        timeHandler.removeCallbacks(timeRunnable);
        timeHandler.post(timeRunnable);

    }
    //消息
    public Handler espHandler=new Handler(new Handler.Callback() {
        // Message 0 is the redraw request posted after every edit. With isyanshisy and typesc set
        // and issys clear, it starts the countdown. Otherwise it redraws the settings if the
        // fragment is attached and stops any countdown. Other codes are only logged, and returning
        // false lets the Handler's own handleMessage run too.
        @Override
        public boolean handleMessage(Message msg) {
            Log.e("msg","espHandler msg="+msg.what);
            switch(msg.what){
                case 0:
                    if(mMyApplication.isyanshisy&&mMyApplication.typesc&&!mMyApplication.issys){
                        showAllTime();
                    }else{
                        if(isAdded()){
                            setcansuui();
                        }
                        timeHandler.removeCallbacks(timeRunnable);
                    }

                    break;
            }
            return false;
        }
    });
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the fragment.
     */
    public Handler timeHandler=new Handler();
    public Runnable timeRunnable=new Runnable() {
        @Override
        public void run() {
            long cutime=System.currentTimeMillis();
            // Remaining milliseconds are shown as whole seconds; for example, 3725400 ms gives
            // 3725 s, shown as 01:02:05.
            long deta=mMyApplication.endtime-cutime;
            // Ticks continue only while more than one second remains. At 1000 ms or less the chain
            // stops and the last label stays as it was.
            if(deta>1000) {
                long d = deta / 1000;
                String timestr=String.format("%02d:%02d:%02d",d/3600,d%3600/60,d%60);
                if(isAdded()) {
                    tv_all_time.setText(timestr);
                    mMyApplication.timeStr = timestr;
                    mControlActivity.mHandler.sendEmptyMessage(4005);
                }
                // The next tick is queued even when the fragment is not attached, so the chain
                // runs until time is up, the flags change, or onDestroy removes it.
                timeHandler.postDelayed(timeRunnable, 1000);
            }else{
                Log.e("alltime",""+deta/1000);
            }
            // This check runs after rescheduling. If isyanshisy or typesc has been cleared, the
            // label returns to the planned total and removeCallbacks cancels the tick just queued.
            if(!mMyApplication.isyanshisy||!mMyApplication.typesc){
                if(isAdded()) {
                    setcansuui();
                }
                timeHandler.removeCallbacks(timeRunnable);
            }

        }
    };
}
