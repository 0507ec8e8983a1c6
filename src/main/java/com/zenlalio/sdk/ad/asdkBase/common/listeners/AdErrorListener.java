/*
 * Single callback that receives an error message and a numeric code.
 */
package com.zenlalio.sdk.ad.asdkBase.common.listeners;

/**
 * 广告错误回调
 */
public interface AdErrorListener {
    void onAdError(String eorroMsg, int eorroCode);
}
