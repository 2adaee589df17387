/*
 * Static helpers shared by the app's screens. They cover debug-only logging, dp and pixel
 * conversion, location-provider checks and settings, version lookup, formatting a packed IPv4 int,
 * lowercase hex parsing, bitmap scale and rotate, spacing counts, decoding four big-endian bytes,
 * parsing "a/b" strings and a centred toast. Only the constructor sets isdebug, so Log stays
 * silent until a Tool has been created with a context.
 */
package sellevio.xiaoyu.com.sellevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 工具
 */
public class Tool {



    /**
     * Static and shared by all callers; false until a Tool is constructed, after which it reflects
     * the debuggable flag of the running package.
     */
    public static boolean isdebug;
    private Context mcontext;

    public Tool(Context context)
    {
        mcontext=context;
        isdebug=isApkInDebug(context);
        Log.e("debug","isdebug="+isdebug);
    }

    /**
     * 日志输出
     * @param s
     */
    public static void Log(String s)
    {
        // Writes nothing while isdebug is false, including before any Tool exists.
        if(isdebug)Log.e("debug",s);
    }

    /**
     * 应用是否在debug模式下使用
     * @param context
     * @return
     */
    public static boolean isApkInDebug(Context context) {
        // Any exception while reading the application info is reported as not debuggable.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }

    }

    public static int dp2px(Context context,float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dp * density + 0.5f);
    }


    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 21 px at density 2.0 gives 10.5 + 0.5 = 11 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static final boolean isOpen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Either provider being on is enough; only both off gives false.
        if (gps || network) {
            return true;
        }

        return false;
    }

    public static final void openGPS(Activity activity) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system location settings screen with request code 0, so the caller's
        // onActivityResult sees that code when the user returns.
        activity.startActivityForResult(intent, 0);
    }



    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取版本号code
     * @param context
     * @return
     */
    public static int getVersionCode(Context context)
    {
        // Falls back to 1 when the package info cannot be found.
        int code=1;
        PackageManager pm=context.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            code = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取版本号
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        // Falls back to the empty string when the package info cannot be found.
        String version="";
        PackageManager pm=context.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            version=packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * int 转 ip
     * @param ip
     * @return
     */
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * hex char 转 hex string
     * @param hexstr
     * @return
     */
    public static byte[] hexStringToByte(String hexstr)
    {
        // Expects lowercase hex digits in pairs; a trailing odd character is dropped by the halved
        // length. Example: "1f" gives (1 << 4) | 15 = 31, stored as one byte.
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++)
        {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = (byte) ((toByte(c0) << 4) | toByte(c1));
        }
        return b;
    }
    public static int toByte(char c)
    {
        // Returns the digit's value 0 to 15, or -1 for any character outside lowercase hex,
        // including 'A' to 'F'.
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }


    /**
     * 获取bitmap
     * @param bm
     * @param suofang 缩放
     * @param xuanzhuan 旋转
     * @return
     */
    public static Bitmap initBitmap(Bitmap bm,float suofang,float xuanzhuan)
    {
        // Scaling is applied first and rotation after; createBitmap with filter true smooths the
        // transformed pixels.
        Matrix m = new Matrix();
        m.postScale(suofang,suofang);//长和宽放大缩小的比例
        m.postRotate(xuanzhuan);
        return Bitmap.createBitmap(bm, 0,0,bm.getWidth(),bm.getHeight(),m,true);
    }



    /**
     * count 两位置之间的数量 按比例求
     * @param start
     * @param end
     * @return
     */
    public static int getCount(int start,int end,int f_w,int b_w)
    {
        // A combined width of zero returns 0 rather than dividing by zero.
        int w=f_w+b_w;
        if(w==0)
        {
            return 0;
        }
        // The division is integer division done before Math.round, so the result is truncated:
        // start 0, end 26 and widths 3 and 2 give 52 / 5 = 10.
        return Math.round(Math.abs(start-end)*2/w);
    }

    public static float getCount(long start,long end,int f_w,int b_w,boolean b)
    {
        int w=f_w+b_w;
        if(w==0)
        {
            return 0;
        }
        // Float division keeps the fraction: the same inputs give 52 / 5 = 10.4.
        return Math.abs(start-end)*2.0f/w;
    }

    public static long byteArrayToInt(byte[] bytes) {
        byte[] array = new byte[4];
        // Only an array of exactly four bytes is decoded; null or any other length returns -1.
        if (bytes == null || bytes.length != array.length) {
            return -1;
        }
        for (int i = array.length - 1, j = bytes.length - 1; i >= 0; i--, j--) {
            if (j >= 0) {
                array[i] = bytes[j];
            } else {
                array[i] = 0;
            }
        }
        // Big-endian: {0, 0, 1, 2} gives 256 + 2 = 258. The sum is an int before widening to long,
        // so a first byte of 0x80 or more yields a negative value.
        return ((array[0] & 0XFF) << 24) + ((array[1] & 0XFF) << 16) + ((array[2] & 0XFF) << 8) + (array[3] & 0XFF);
    }



    public static float getfraction(String vv)
    {
        // Removing the slash makes the denominator start at index, e.g. "1/250" becomes "1250",
        // giving a = "1" and b = "250". Input with no slash gives 0.
        int index=vv.indexOf("/");
        if(index<0) return 0;
        String str=vv.replace("/","");
        String a=str.substring(0,index);
        String b=str.substring(index,str.length());
        float f=0;
        // Non-numeric parts leave f at 0; a zero denominator such as "1/0" gives Infinity, since
        // float division does not throw.
        try
        {
            f=1.0f* Float.parseFloat(a)/Float.parseFloat(b);
        }
        catch (NumberFormatException e)
        {
        }

        Log.e("000","index="+index);
        Log.e("000","a="+a);
        Log.e("000","b="+b);
        return f;
    }


    /**
     * Returns an empty array when there is no slash or a part is not an integer. It also returns
     * one when the numerator is outside 0 to 65535 or the denominator outside 1 to 65535. "1/250"
     * gives {1, 250} and "1/0" gives {}.
     */
    public static int[] getNum(String vv)
    {
        int[] nums=new int[]{};
        int index=vv.indexOf("/");
        if(index<0) return nums;
        String str=vv.replace("/","");
        // As in getfraction, index marks where the denominator starts once the slash is removed.
        String a=str.substring(0,index);
        String b=str.substring(index,str.length());
        try
        {
            int aa=Integer.parseInt(a);
            int bb=Integer.parseInt(b);
            if(aa<=65535 && bb<=65535 && bb>0 && aa>=0)
            {
                nums=new int[]{aa,bb};
            }
        }
        catch (NumberFormatException e)
        {
        }
        return nums;
    }


    /**
     * 自定义
     * @param context
     * @param text
     * @param duration
     * @return
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast is centred on screen; the caller still has to call show() on the returned
        // toast.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
