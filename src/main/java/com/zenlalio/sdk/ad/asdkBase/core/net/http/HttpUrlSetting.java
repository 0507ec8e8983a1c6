/*
 * Holds the SDK's request URL templates. Each joins a host picked by HjConfig.isDebug with a path
 * and ends in %s or %d placeholders that callers fill, for example with String.format.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net.http;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;

public class HttpUrlSetting {

	/** 下载上报接口 域名 */
	private static final String A_REPORT_D_HOST = HjConfig.isDebug() ? "http://report.adsdk.example/"
			: "http://report.adsdk.example/";

	/**
	 * Its placeholders, in order, take a string, an integer and a string; a non-integer argument
	 * for %d makes String.format throw.
	 */
	private static final String A_REPORT_D_URI = "api/report/download_status?ad_id=%s&d_type=%d&pk=%s";
	/** 下载上报接口 */
	public static final String D_REPORT = A_REPORT_D_HOST + A_REPORT_D_URI;

	/***
	 * 接口的URI
	 */
	static String get_ad_uri = "v1.1/getad?";

	static String report_ero_uri = "RBI/error?";

	/** 广告接口 域名 */
	private static final String HOST = HjConfig.isDebug() ? "http://apitest.adsdk.example/"
			: "http://api.adsdk.example/";

	/***** 请求接口地址块 *****/
	/** 请求AD的地址 */
	public static final String REQ_AD = HOST + get_ad_uri + "reqjson=%s";

	/***** 错误信息模块 *****/
	/** 上报错误 */
	public static final String REPORT_ERO = HOST + report_ero_uri
			+ "error_info=%s";

}
