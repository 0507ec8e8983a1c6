/*
 * Contract for the view that renders one ad. It renders from an ad record, shows itself, draws
 * text boxes and the ad logo on a canvas, and hands back its Android view. Drawing is reported
 * through an AdInnerViewOnDrawListener.
 */
package com.zenlalio.sdk.ad.asdkBase.common.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;

/**
 * 广告内容视图
 */
public interface AdInnerViewInterface {
    void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener);

    boolean renderAdView(AbsHjAd.Ad adInfo);

    boolean showView();

    RectF drawtext(Canvas canvas, String text, int textSize, int margin, int padding, int grave, boolean isCloseBtn);

    void drawAdLogo(Canvas canvas, float scale);

    View getView();
}
