/*
 * Drives a full-screen splash ad that either opens a target screen or removes itself when it
 * closes. onStart arms a fallback close after autoCloseTime. Once the ad view is shown, that timer
 * is replaced by one of two timers: a single close after showAdTime seconds, or a once-per-second
 * countdown that redraws the close label and closes at the end. Click state changes pause or
 * reschedule those timers, and isloop lets onAdClose run its jump-or-remove step only once. Every
 * timer goes through HjUIUtils.postDelayed and is cancelled by instance with removeCallbacks.
 */
package com.zenlalio.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

public class HjSplashAd extends AbsHjAdNormal implements ClickAdStateChangListener {
    private boolean isJumpTargetWhenFail = true;// 广告关闭后是否跳转到目标界面
    private boolean isShowcCountDown;// 是否显示倒计时
    /**
     * Stored in whole seconds; the countdown task decrements it in place and the close label draws
     * its current value.
     */
    private long showAdTime = 3;// 开屏广告显示的时间，单位秒
    private long autoCloseTime = 3000;// 广告自动关闭的时间，单位毫秒
    /**
     * Set by the first onAdClose; after that, onAdViewShow skips attaching and scheduling, and
     * later closes do nothing.
     */
    private boolean isloop;
    /**
     * One reused instance, so removeCallbacks(closeTask) cancels any pending close, wherever it
     * was posted.
     */
    private CloseTask closeTask = new CloseTask();
    private DownCountTask downCountTask = new DownCountTask();
    private long startTime;
    Intent loopIntent;
    private int enterAnim = android.R.anim.fade_in;
    private int exitAnim = android.R.anim.fade_out;

    public HjSplashAd(Activity activity, Class gotoClass, String adslot_id) {
        super(activity, adslot_id);
        adType = ConstantPool.AdType.SPLASH;
        // Without a gotoClass, loopIntent stays null until setIntent is called, and onAdClose then
        // only removes the view.
        if (gotoClass != null) loopIntent = new Intent(context, gotoClass);
        clickChangeListener = this;
    }

    /**
     * 设置广告关闭后跳转的intent
     */
    public void setIntent(Intent intent) {
        loopIntent = intent;
    }

    /**
     * 开屏广告关闭后是否继续跳转到目标填写的activity,true跳转
     */
    public void setIsJumpTargetWhenFail(boolean isJump) {
        isJumpTargetWhenFail = isJump;
    }

    /**
     * 设置开屏广告的最短的关闭时间，单位毫秒，不小于3000毫秒，默认3000毫秒
     */
    public void setAutoCloseTime(long autoCloseTime) {
        // Values below 3000 are raised to 3000, so 1000 becomes 3000 while 5000 is kept.
        this.autoCloseTime = Math.max(autoCloseTime, 3000);
    }

    /**
     * 设置开屏广告显示的时间，单位毫秒，需在(3000,100000)之间，默认3秒
     */
    public void setShowAdTime(long showAdTime) {
        // Both bounds are exclusive and out-of-range values are ignored without notice; accepted
        // values are cut to whole seconds, so 4500 becomes 4.
        if (showAdTime > 3000 && showAdTime < 100000) {
            this.showAdTime = showAdTime / 1000;
        }
    }

    /**
     * 是否显示倒计时，倒计时显示的事setShowAdTime
     */
    public void showCountDown(boolean isShowcCountDown) {
        this.isShowcCountDown = isShowcCountDown;
    }

    /**
     * 设置splash页关闭跳转的过渡动画，默认为淡入淡出
     * @param enterAnim  overridePendingTransition进入动画
     * @param exitAnim  overridePendingTransition消失动画
     */
    public void setCATransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @Override
    public void onStart() {
        // getDelayTime measures elapsed time from this start time.
        startTime = System.currentTimeMillis();
        // Fallback close in case the view never shows; onAdViewShow and onAdError cancel it. Its
        // close type is whatever closeTask last held.
        HjUIUtils.postDelayed(closeTask, autoCloseTime);
    }

    @Override
    public void onAdError(final String eorroMsg, final int eorroCode) {
        HjUIUtils.removeCallbacks(closeTask);
        // The error is delayed by the remaining auto-close time, capped at 2000 ms. With
        // autoCloseTime 3000 and 1200 ms elapsed it waits 1800 ms; after 500 ms it waits 2000 ms;
        // after 3500 ms it waits 500 ms.
        HjUIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                HjSplashAd.super.onAdError(eorroMsg,eorroCode);
            }
        }, Math.min(getDelayTime(), 2000));
    }

    @Override
    protected void onAdViewShow() {
        if (!isloop) {
            HjSplashAdView adView = getAdView();
            // Attach full-size only if not already attached and there is an Activity.
            if (adView.getParent()==null&&context instanceof Activity){
                ViewGroup contentView= ((Activity) context).findViewById(android.R.id.content);
                contentView.addView(adView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Replaces the fallback timer from onStart with the display timer chosen below.
            HjUIUtils.removeCallbacks(closeTask);
            if (isShowcCountDown) {
                // The first tick comes 1.5 s after showing. With showAdTime 3 the label reads 2, 1
                // and 0 at 1.5, 2.5 and 3.5 s, and the ad closes at 4.5 s.
                HjUIUtils.postDelayed(downCountTask, 1500);
            } else {
                // Without a countdown the ad closes once after showAdTime seconds, 3000 ms by
                // default.
                HjUIUtils.postDelayed(closeTask.setCloseType(ConstantPool.CloseType.AUTO), showAdTime * 1000);
            }
        }
        super.onAdViewShow();
    }

    @Override
    public void onClickAdStateChang(int clickAdState) {
        // Codes 1 and 32 freeze both timers so the ad stays open; codes 2, 33 and 34 schedule an
        // automatic close 500 ms later; any other code is ignored.
        switch (clickAdState) {
            case 1:
            case 32:{
                HjUIUtils.removeCallbacks(closeTask);
                HjUIUtils.removeCallbacks(downCountTask);
                break;
            }
            case 2:
            case 33:
            case 34:{
                HjUIUtils.removeCallbacks(closeTask);
                HjUIUtils.postDelayed(closeTask.setCloseType(ConstantPool.CloseType.AUTO), 500);
                break;
            }
        }
    }

    @Override
    protected void onAdClose(int closeType) {
        if (!isloop) {
            // Jumping needs the flag, a target intent and an Activity context; otherwise the view
            // is only removed.
            if (isJumpTargetWhenFail && loopIntent != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                // Skips the jump when the target is this same Activity class, and only removes the
                // view instead. An intent without a component always jumps.
                if (loopIntent.getComponent() == null || !TextUtils.equals(activity.getClass().getName(),
                        loopIntent.getComponent().getClassName())
                        ) {
                    activity.startActivity(loopIntent);
                    activity.finish();
                    // Applied right after startActivity and finish, using the animations from
                    // setCATransition.
                    activity.overridePendingTransition(enterAnim,exitAnim);
                    isloop = true;
                    return;
                }
            }
            removeSelf();
            isloop = true;
        }
    }

    /**
     * 获取距离自动关闭时间剩余的时长，不足时返回500毫秒
     *
     * @return 返回剩余的时间
     */
    private long getDelayTime() {
        // Falls back to 500 ms once autoCloseTime has already passed.
        long delay = 500;
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime < autoCloseTime) {
            delay = (autoCloseTime - costTime);
        }
        return delay;
    }


    @Override
    protected AbsHjAdView creatAdView(Context context) {
        return new HjSplashAdView(context);
    }

    @Override
    public HjSplashAdView getAdView() {
        return super.getAdView();
    }

    public final class HjSplashAdView extends AbsHjAdView {

        public HjSplashAdView(Context context) {
            super(context);
            // The screen size is read once, here; getViewSize returns a fresh two-element array
            // built from it.
            screenSizes = HjUIUtils.getScreenSize(false);
        }

        @Override
        public int[] getViewSize() {
            return new int[]{screenSizes[0], screenSizes[1]};
        }

        @Override
        protected void drawView(Canvas canvas) {
            // When the countdown is on, the close label shows the remaining seconds after the
            // text, for example the text followed by "2".
            drawCloseView(canvas, getSmartSize(24),
                    CLO_TEXT + " " + (isShowcCountDown ? showAdTime : ""),
                    getSmartSize(10));
            drawLogo(canvas, 1.5f);
        }
    }

    private class CloseTask implements Runnable {
        private int closeType;

        /**
         * Returns itself, so a caller can set the type and pass the same instance to postDelayed
         * in one expression.
         */
        public Runnable setCloseType(int closeType) {
            this.closeType = closeType;
            return this;
        }

        @Override
        public void run() {
            // Also cancels the countdown so it cannot tick after the close.
            HjSplashAd.super.closeView(closeType);
            HjUIUtils.removeCallbacks(downCountTask);
        }
    }

    private class DownCountTask implements Runnable {
        /**
         * Captured when the ad object is built, from the initial value of showAdTime, and written
         * back after the countdown ends.
         */
        long timeCache = showAdTime;

        @Override
        public void run() {
            // Stops rescheduling once the ad is dismissed.
            if (isDismiss)
                return;
            showAdTime--;
            if (showAdTime < 0) {
                // Runs the close directly rather than posting it, then restores showAdTime so a
                // later countdown starts from timeCache.
                closeTask.setCloseType(ConstantPool.CloseType.AUTO).run();
                showAdTime = timeCache;
                return;
            }
            // Redraws so that drawView picks up the new count.
            getAdView().innerView.getView().invalidate();
            HjUIUtils.postDelayed(this, 1000);
        }
    }
}
