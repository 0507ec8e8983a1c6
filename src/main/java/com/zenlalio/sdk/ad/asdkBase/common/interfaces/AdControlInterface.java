/*
 * Declares what an ad controller for one slot must offer: requesting ads by type and size,
 * handling a click with a state callback, and reporting display, errors and close. It also checks
 * how much of a view is covered, loads images into views and builds the inner ad view at a given
 * size. In this code HjDexManager.getAdControl returns an HjAdController for it.
 */
package com.zenlalio.sdk.ad.asdkBase.common.interfaces;

import android.content.Context;
import android.view.View;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;

/**
 * 广告控制器: 请求、点击、监测与错误上报
 */
public interface AdControlInterface {
    void setTrackerTaskListener(TrackerTaskListener listener);

    long getReqadTimeInterval();

    void requestAd(int ad_type, int[] ad_size);

    void requestAd(String appId, String pk, int ad_type, int[] ad_size);

    void clickAd(AbsHjAd.Ad adInfo, ClickAdStateChangListener listener);

    void reportDisCase(AbsHjAd.Ad adInfo);

    void reportEro(AbsHjAd.Ad adInfo, String packages, boolean showDiolag);

    void recordAdClose(AbsHjAd.Ad adInfo);

    boolean isViewCovered(View v, float shieldRate);

    void loadImage(View view, String imageUrl);

    AdInnerViewInterface getAdInnerView(Context context, int screenW);

    AdInnerViewInterface getAdInnerView(Context context, int width, int height);
}
