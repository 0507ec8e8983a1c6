/*
 * Callback for native ads: besides the inherited error callback, it receives the list of loaded
 * responses in one call.
 */
package com.zenlalio.sdk.ad.ssp_sdk.listener;

import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdErrorListener;
import com.zenlalio.sdk.ad.ssp_sdk.HjNativeAd;

import java.util.List;

public interface HjNativeAdListener extends AdErrorListener{
    void onAdReach(List<HjNativeAd.NativeResponse> ads);
}
