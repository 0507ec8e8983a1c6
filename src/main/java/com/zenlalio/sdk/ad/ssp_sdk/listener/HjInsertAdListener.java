/*
 * Adds a ready callback for interstitial ads that are loaded first and shown later.
 */
package com.zenlalio.sdk.ad.ssp_sdk.listener;

public interface HjInsertAdListener extends HjAdListener {
	/**
	 * 广告加载完毕后回调，此时可以调用 HjInsertAd.showAd()
	 */
	void onAdReady();
}
