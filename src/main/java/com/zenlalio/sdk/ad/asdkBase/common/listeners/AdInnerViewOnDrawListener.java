/*
 * Callback that is handed the canvas when an ad's inner view draws.
 */
package com.zenlalio.sdk.ad.asdkBase.common.listeners;

import android.graphics.Canvas;

public interface AdInnerViewOnDrawListener {
    void onAdDraw(Canvas canvas);
}
