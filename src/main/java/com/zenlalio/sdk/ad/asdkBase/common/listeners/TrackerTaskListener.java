/*
 * Receives the outcome of a tracking task for one ad as a type and a message.
 */
package com.zenlalio.sdk.ad.asdkBase.common.listeners;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;

public interface TrackerTaskListener {
    void onTrackersRetrun(AbsHjAd.Ad adInfo, int type, String msg);
}
