/*
 * Static helpers built around one stored Context and one Handler on the main looper, both set by
 * init. Most methods read that Context through getContext, so init must run before them; until
 * then getContext and getUiHandler return null. The threading helpers post to that Handler. The
 * display helpers read size, orientation and density from the WindowManager and Configuration. The
 * rest cover preferences, package version, toasts, view removal and a double-click filter.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;

public class HjUIUtils {

    private static final String SP_KEY_NAME = "yulong_ad_info";


    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Each call replaces the Context, but the Handler is created only on the first call and stays
     * bound to the main looper. It is synchronized with getUiHandler.
     */
    public static synchronized void init(Context cx) {
        mContext = getApplicationContext(cx);
        if (mUiHandler == null) {
            mUiHandler = new Handler(getContext().getMainLooper());
        }
    }

    public static SharedPreferences getSp() {
        return getContext().getSharedPreferences(SP_KEY_NAME, Context.MODE_PRIVATE);
    }


    private static Handler mUiHandler;


    public static synchronized Handler getUiHandler() {

        return mUiHandler;
    }

    /**
     * Runs the task at once when already on the main thread, and otherwise queues it, so callers
     * off the main thread cannot assume it has run when this returns.
     */
    public static void runInMainThread(final Runnable runnable) {
        if (HjUIUtils.isRunInMainThread()) {
            runnable.run();
        } else {
            HjUIUtils.post(runnable);
        }

    }

    public static void post(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        getUiHandler().postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        getUiHandler().removeCallbacks(runnable);
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the layout's root element are not
     * applied until the view is added with its own LayoutParams.
     */
    public static View inflate(int resId) {
        return LayoutInflater.from(getContext()).inflate(resId, null);
    }


    /**
     * True on the main looper's thread.
     */
    public static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getAppVer() {
        return getAppVersionInfo().versionName;
    }

    /**
     * Returns null, after printing the stack trace, when the package lookup throws.
     */
    public static PackageInfo getAppVersionInfo() {
        PackageInfo pi = null;
        try {

            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);// throws NameNotFoundException


        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static void showToastSafe(final String text) {
        HjUIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Returns {width, height} in pixels. Without macthScreen, or in portrait, the display's values
     * come through as read; otherwise they are swapped, so a display reporting 1920 by 1080 gives
     * {1080, 1920}. A null cx falls back to the stored Context, and any exception leaves {0, 0}.
     */
    public static int[] getScreenSize(Context cx, boolean macthScreen) {


        int[] res = new int[]{0, 0};
        try {
            if (cx == null) {
                cx = getContext();
            }
            WindowManager wm = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (!macthScreen || isPortrait()) {
                res[0] = display.getWidth();
                res[1] = display.getHeight();
            } else {
                res[0] = display.getHeight();
                res[1] = display.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static int[] getScreenSize(boolean macthScreen) {
        return getScreenSize(null, macthScreen);
    }

    /**
     * Only ORIENTATION_PORTRAIT gives true; landscape and any other value, such as undefined, give
     * false.
     */
    public static boolean isPortrait() {
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }else{
            return  false;
        }


    }


    private static long lastClickTime;

    /**
     * True for a call within 500 ms of the last accepted one, without moving the timestamp, so a
     * burst is timed from its first tap: calls at 0, 300 and 600 ms give false, true, false. A
     * zero or negative gap counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A null view, or one whose parent is missing or not a ViewGroup, is left as is.
     */
    public static void removeSelf(View adView) {
        HjAdLogUtils.i(" -----  removeSelf  -----");
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
    }

    public static Animation loadAnimation(int resId) {
        return AnimationUtils.loadAnimation(getContext(), resId);
    }


    /**
     * Returns DisplayMetrics.density, the scale relative to 160 dpi (2.0 on a 320 dpi screen), not
     * the dpi itself.
     */
    public static float getDPI() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }



    public static String getSDKbaseVer(){
        return SDKInfo.SDK_VERSION;
    }

    /**
     * 获取SDK包名
     */
    public static String getSdkPk() {
        // Cuts the class name before ".asdkBase":
        // "com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils" gives "com.zenlalio.sdk.ad". Renaming
        // that package segment breaks this.
        String allName = HjUIUtils.class.getName();
        return allName.substring(0, allName.indexOf(".asdkBase"));
    }

    /**
     * Falls back to the given Context when it reports no application context; a null argument
     * throws.
     */
    public static Context getApplicationContext(Context cx) {
        Context context = cx.getApplicationContext();
        if (context != null) {
            return context;
        } else {
            return cx;
        }

    }

}
