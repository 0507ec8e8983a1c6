/*
 * Runs one HTTP request and reports it to the listener. run gets the URL from the subclass, calls
 * onStart, and sends a GET, or a POST with the bytes from getEntity, through HttpHelper. It routes
 * status 200 to onDataReceived, any other status to onErrorReceived with a text from
 * getMsgByEorroCode, and a null result to onNetworkError.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

/**
 * 网络请求这类负责 当前的request 请求数据 协议拼接等
 * 
 * 
 */
public abstract class AbsNetTask implements HjTask {
	/** 封装了一个 请求 回调借口 */
	private INetTaskListener listener;
	/** 该 Task 的请求过程类型 */
	private ReqType reqType;

	/** 网络 请求 类型 GET or POST */
	public enum ReqType {
		Get, Post
	}

	public AbsNetTask(ReqType requestType) {
		this.reqType = requestType;
	}

	@Override
	public void run() {
		HttpHelper.HttpResult httpResult = null;
		try {
			String url = getUrl();
			if (listener != null)
				listener.onStart();

			// An empty URL skips the request, so after onStart no further callback fires.
			if (!TextUtils.isEmpty(url)) {
				if (reqType == ReqType.Post) {
					httpResult = HttpHelper.post(url, getEntity());
				} else if (reqType == ReqType.Get) {
					httpResult = HttpHelper.get(url);
				}

				if (httpResult != null) {
					int resultCode = httpResult.getCode();

					if (resultCode == 200) {
						if (listener != null)
							listener.onDataReceived(httpResult);
					} else {
						if (listener != null)
							listener.onErrorReceived("NetException:"
									+ HttpHelper.HttpResult.getMsgByEorroCode(resultCode),
									resultCode);
					}
				} else {
					if (listener != null)
						listener.onNetworkError();
				}
			}
		} catch (Exception e) {
			// Exceptions thrown by getUrl, by the request or by onDataReceived itself all end
			// here. A listener that throws while reading can therefore get onErrorReceived after
			// onDataReceived.
			e.printStackTrace();
			if (listener != null) {
				listener.onErrorReceived(HjAdLogUtils.getThrowable(e), ConstantPool.EroType.EXCEPTION);
			}
		} finally {
			// The result is closed only after the listener returns, so onDataReceived must finish
			// reading the stream before returning.
			if (httpResult != null) {
				httpResult.close();
			}
		}
	}

	/**
	 * 获得访问网络资源请求的URL地址
	 * 
	 * @return
	 * @throws Exception
	 */
	protected abstract String getUrl() throws Exception;

	/**
	 * 如果采取 post 方式，需要构建相应的上传的数据实体
	 * 
	 * @return
	 */
	protected abstract byte[] getEntity();

	/**
	 * 设置监听器
	 * 
	 * @param
	 */
	public void setListenter(INetTaskListener netTaskListener) {
		this.listener = netTaskListener;
	}

}
