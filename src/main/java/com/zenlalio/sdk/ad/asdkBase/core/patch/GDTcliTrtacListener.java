/*
 * Callback that receives the resolved ad, or null when resolving its download link failed.
 */
package com.zenlalio.sdk.ad.asdkBase.core.patch;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;

public interface GDTcliTrtacListener {
	void onGDTcliTracBack(AbsHjAd.Ad adInfo);
}
