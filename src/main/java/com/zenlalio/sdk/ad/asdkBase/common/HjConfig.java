/*
 * Holds static configuration and cached device and app identifiers. The static block runs on the
 * first access to the class. It reads the SDK properties file, which can override the debug flags,
 * channel and update switch, and then fills every final identifier once through the helper
 * utilities. HjUIUtils.getContext() is dereferenced there, so it must already return a context
 * before this class is first touched. Calling init then records the app id and swaps SDK_VERSION
 * for the version stored in shared preferences.
 */
package com.zenlalio.sdk.ad.asdkBase.common;

import android.content.SharedPreferences;

import com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.updata.HjDexUpdateProcessor;
import com.zenlalio.sdk.ad.asdkBase.common.utils.CuidUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.KeyUtil;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;

import java.util.Properties;

public class HjConfig {
	// 渠道id
	public static String SDK_CHANNEL = "4";
	// 指定应用id

	public static String mAppId = "";
	public static final String APP_VER;
	public static final String APP_PACKAGE_NAME;
	public static final int DEVICE_TYPE;
	public static final String OS_TYPE = "Android";
	public static final String OS_VER;
	public static final String VENDOR;
	public static final String MODEL;
	public static final String ANDROID_ID;
	public static final String IMEI;
	public static final String IMEI_MD5;
	public static final String IMSI;
	public static final String MAC;
	public static final String SDK_NAME = "SSP_SDK";
	public static String SDK_VERSION = "1.4.8";
	public static final String DEVICE;
	public static final String CUID;
	public static final String CLIENT_ID;
	public static final String DEVICE_ID;
	public static final String OS_VER_INT;


	public static final float DPI;
	// 调试模式开关 1 开 0 关
	private static String isDebug = "0";
	// 联调开关
	private static String isJointDebug = "0";
	// monkey 测试开关
	private static String isMonkeyTest = "0";

	public static final String pk;

	public static boolean UPDATA = true;
	/**
	 * The time is in milliseconds: 1800000 ms is 30 minutes.
	 */
	public static long expiration_time = 1800000;		// 动态配置失效时间 默认半小时


	public static void init(String appID){
		mAppId = appID;
		SharedPreferences sp = HjUIUtils.getSp();
		// A stored version takes priority. If the key is missing, the current value is kept.
		SDK_VERSION = sp.getString(HjDexUpdateProcessor.SDK_VER,SDK_VERSION);
	}

	static {
		pk = HjUIUtils.getSdkPk();
		Properties prop = HjAdFileUtils.getProperties(SDKInfo.TAG);
		if (prop != null) {
			isDebug = prop.getProperty("isDebug", "0");
			isJointDebug = prop.getProperty("isJointDebug", "0");
			isMonkeyTest = prop.getProperty("isMonkeyTest", "0");
			SDK_CHANNEL = prop.getProperty("channel_id", "1");
			// Any value other than exactly "1", such as "0" or "true", turns updates off.
			UPDATA = prop.getProperty("updata", "1").equals("1");		// 默认开启动态更新功能
		}
		APP_VER = HjUIUtils.getAppVer();
		APP_PACKAGE_NAME = HjUIUtils.getContext().getPackageName();
		DEVICE_TYPE = HjSystemUtils.getDeviceType();
		OS_VER = HjSystemUtils.getOSVersion();
		VENDOR = HjSystemUtils.getVendor();
		MODEL = HjSystemUtils.getDeviceModel();
		ANDROID_ID = HjSystemUtils.getAndroidID();
		IMEI = HjNetworkUtils.getIMEI(3);
		// The MD5 of the IMEI is computed once here, together with the other identifiers.
		IMEI_MD5 = KeyUtil.getMD5(IMEI);
		IMSI = HjSystemUtils.getIMSI();
		MAC = HjNetworkUtils.getMacAddress();
		DEVICE =  HjSystemUtils.getDevice();
		CUID = CuidUtils.getCuid();
		CLIENT_ID = HjSystemUtils.getClientID();
		DEVICE_ID = HjSystemUtils.getDeviceID();
		OS_VER_INT = HjSystemUtils.getSDK_INT() + "";
		DPI = HjUIUtils.getDPI();
	}

	/**
	 * Only the exact string "1" counts as on. Each of the three checks follows this rule.
	 */
	public static boolean isDebug() {
		return "1".equals(isDebug);
	}

	public static boolean isJointDebug() {
		return "1".equals(isJointDebug);
	}

	public static boolean isMonkeyTest() {
		return "1".equals(isMonkeyTest);
	}

}
