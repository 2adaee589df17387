/*
 * Splash screen that shows the app's version name and pulses the logo's transparency. It opens
 * ControlActivity after 2500 ms and finishes itself 100 ms later. Two handlers drive it:
 * mAlphaHandler re-runs the fade step every t milliseconds, and mHandler holds the two delayed
 * steps. onDestroy removes both, so nothing runs after the screen is gone.
 */
package sellevio.xiaoyu.com.sellevio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import myview.CircularSeekBar;
import myview.MyActivity;

public class SellevioActivity extends MyActivity {

    private Handler mHandler= new Handler();
    private ImageView img_logo;
    private TextView tv_v1;
    /**
     * Only logs the region and progress reported by a CircularSeekBar.
     */
    private CircularSeekBar.OnChangeListener myOnChangeListener=
            new CircularSeekBar.OnChangeListener() {
                @Override
                public void onChange(int region, int progress) {
                    Log.e("oc", "onChange region=" + region);
                    Log.e("oc", "onChange progress=" + progress);

                }

                @Override
                public void onStopTrackingTouch(int region, int progress) {
                    Log.e("oc", "onStop region=" + region);
                    Log.e("oc", "onStop progress=" + progress);
                }
            };

    private boolean isadd=false;
    private float alpha=1.0f;
    public long t=10;
    private Handler mAlphaHandler=new Handler();
    /**
     * Moves alpha by 0.01 per run. Starting at 1.0, it falls to about 0.1 in roughly 90 runs,
     * which is about 0.9 s at t = 10 ms; it then climbs back to 1.0 and repeats.
     */
    private Runnable mRunnable=new Runnable()
    {
        @Override
        public void run()
        {
            if(isadd)
            {
                alpha+=0.01f;
            }
            else
            {
                alpha-=0.01f;
            }
            // Float steps of 0.01 rarely land exactly on 0.1 or 1.0, so the turning points use <=
            // and >= rather than equality.
            if(alpha<=0.1)
            {
                isadd=true;
            }

            if(alpha>=1.0f)
            {
                isadd=false;
            }

            img_logo.setAlpha(alpha);
            // Reposts itself until onDestroy removes it.
            mAlphaHandler.postDelayed(mRunnable,t);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellevio);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels= dm.widthPixels;
        int heightPixels= dm.heightPixels;

        Log.e("--","widthPixels="+widthPixels);
        Log.e("--","heightPixels="+heightPixels);

        img_logo= (ImageView) this.findViewById(R.id.img_logo);
        tv_v1= (TextView) this.findViewById(R.id.tv_v1);
        tv_v1.setText(""+Tool.getVersionName(getApplicationContext()));
        startFade();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(SellevioActivity.this,ControlActivity.class);
                startActivity(intent);
            }
        },2500);

        // Finishing 100 ms after the start call keeps the splash visible until ControlActivity has
        // been launched.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SellevioActivity.this.finish();
            }
        },2600);
    }


    public void startFade()
    {
        mAlphaHandler.post(mRunnable);
    }

    @Override
    protected void onDestroy() {
        mAlphaHandler.removeCallbacks(mRunnable);
        // Passing null removes every pending runnable on mHandler, so leaving the splash before
        // 2500 ms also stops ControlActivity from being opened.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
