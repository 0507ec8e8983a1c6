/*
 * Adds a start signal and the list of received ads to the error callback inherited from
 * AdErrorListener.
 */
package com.zenlalio.sdk.ad.asdkBase.common.listeners;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;

import java.util.List;

/**
 * 广告请求状态回调, 由广告控制器调用
 */
public interface AdStateChangListener extends AdErrorListener {
    void onStart();

    void onAdReach(List<AbsHjAd.Ad> ads);
}
