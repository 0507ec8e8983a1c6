package com.zenlalio.sdk.ad.ssp_sdk.listener;

import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdErrorListener;

/**
 * 媒体方实现的广告事件回调
 */

public interface HjAdListener extends AdErrorListener{
    /**
     * 广告展示回调
     */
    void onDisplayAd();

    /**
     * 广告点击回调
     */
    void onClickAd(int interactionType);

    /**
     * 广告关闭回调
     */
    void onCloseAd(int closeType);

}
