/*
 * Callbacks through which AbsNetTask reports the start and outcome of one request.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net;

import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

public interface INetTaskListener {
	void onStart();

	void onDataReceived(HttpHelper.HttpResult http) throws Exception;

	void onErrorReceived(String text, int code);

	void onNetworkError();
}
