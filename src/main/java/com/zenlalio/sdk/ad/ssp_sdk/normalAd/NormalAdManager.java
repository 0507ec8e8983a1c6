/*
 * Static entry points that start splash, interstitial and banner ads. Each one first checks that
 * HjAdManager has been initialised, then validates its arguments. The splash calls report bad
 * arguments to the listener, or to the log, and may forward to the target screen after a delay.
 * Valid calls build the ad, attach the listener and start loading, except banners, whose view is
 * added to the activity's content directly.
 */
package com.zenlalio.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjAdListener;

public final class NormalAdManager {
    public final static String TAG = "HjAdManager";

    /**
     * 开屏广告的点击关闭默认跳转到class，参数列表设置填写的activity,请求等待时间等等
     *
     * @param splashAd 开屏广告
     */
    public static void showSplashAd(Activity activity, HjSplashAd splashAd, HjAdListener adListener) {
        // Throws instead of returning when the SDK is not initialised, so every entry point must
        // run after HjAdManager init.
        chackAdinit();
        // On a bad argument, report PARAMS_ERO to the listener or log it, then still forward to the
        // target screen.
        if (activity==null||splashAd == null) {
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", ConstantPool.EroType.PARAMS_ERO);
            } else {
                Log.w(TAG, "参数中有空参！");
            }
            if (splashAd != null) {
                loopActivity(activity, splashAd.loopIntent);
            }
            return;
        }
        // The listener is set before loading so that load callbacks reach it.
        splashAd.setHjAdListener(adListener);
        splashAd.loadAndshowAd();
    }

    /**
     * @param activity    显示开屏广告的activity
     * @param adslot_id   广告位id
     * @param gotoClass splash广告点击关闭后跳转的class，必须继承自Activity
     */
    public static void showSplashAd(Activity activity, Class gotoClass, String adslot_id, HjAdListener adListener) {
        chackAdinit();
        // With a valid activity and gotoClass but an empty adslot_id, the error is reported and
        // the target screen still opens 2 s later; with a null activity nothing is started.
        if (activity == null
                || TextUtils.isEmpty(adslot_id)
                ) {
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", ConstantPool.EroType.PARAMS_ERO);
            } else {
                Log.w(TAG, "参数中有空参！");
            }
            // The Intent is built only when both activity and gotoClass are non-null.
            loopActivity(activity,
                    activity != null && gotoClass != null ? new Intent(activity, gotoClass) : null
            );
            return;
        }
        HjSplashAd hjSplashAd = new HjSplashAd(activity,gotoClass, adslot_id);
        hjSplashAd.setHjAdListener(adListener);
        hjSplashAd.loadAndshowAd();
    }

    /**
     * 2s之后开始跳转
     */
    private static void loopActivity(final Activity activity, final Intent loopIntent) {
        // Does nothing without both an activity and an intent. The calling activity is not
        // finished here, unlike in HjSplashAd.onAdClose.
        if (activity == null || loopIntent == null) return;
        // 2s之后开始跳转
        HjUIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the start if the activity began finishing during the 2 s wait.
                if (!activity.isFinishing())
                    activity.startActivity(loopIntent);
            }
        }, 2000);
    }

    /**
     * 展示插屏广告
     */
    public static void showInsertAdView(Activity activity, String adslot_id, HjAdListener adListener) {
        chackAdinit();
        // Unlike the splash calls, bad arguments are only logged, and the listener is not told.
        if (activity == null || TextUtils.isEmpty(adslot_id)) {
            Log.w(TAG, "参数中有空参！");
            return;
        }
        // 创建插屏广告实例
        HjInsertAd hjInsertAd = new HjInsertAd(activity, adslot_id);
        hjInsertAd.setHjAdListener(adListener);
        hjInsertAd.loadAndshowAd();
    }

    public static void showBanner(Activity activity, String adslot_id, int gravity,HjAdListener adListener) {
        chackAdinit();
        if (activity == null
                || TextUtils.isEmpty(adslot_id)) {
            Log.w(TAG, "参数中有空参！");
            return;
        }
        HjBannerAd bannerAd = new HjBannerAd(activity,adslot_id);
        // A null listener is not passed on.
        if (adListener!=null)
            bannerAd.setHjAdListener(adListener);
        // The banner is not loaded through loadAndshowAd here; its view is added to the content at
        // once.
        AbsHjAdNormal.AbsHjAdView bannerAdView = bannerAd.getAdView();
        // gravity positions the banner inside the content frame.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=gravity;
        // addContentView layers the banner over the existing content instead of replacing it.
        activity.addContentView(bannerAdView,layoutParams);
    }

    static void chackAdinit() {
        // An unchecked exception, so any entry point called before init fails at once.
        if (!HjAdManager.isAdInit())
            throw new RuntimeException("HjAdManager.init() not call");
    }

}
