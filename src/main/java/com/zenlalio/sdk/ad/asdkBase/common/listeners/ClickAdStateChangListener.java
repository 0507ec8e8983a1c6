/*
 * Receives the progress of a clicked ad as an integer state.
 */
package com.zenlalio.sdk.ad.asdkBase.common.listeners;

/**
 * 广告点击后的状态回调
 */
public interface ClickAdStateChangListener {
    void onClickAdStateChang(int state);
}
