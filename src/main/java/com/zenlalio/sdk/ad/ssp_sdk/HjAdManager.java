/*
 * Static entry point of the ad SDK. init stores the application context and the app id and starts
 * the dex loader, and every show or request method checks isAdInit first and does nothing, apart
 * from a log line, when init has not succeeded. Splash, insert and banner calls go to
 * NormalAdManager, native requests go to the given HjNativeAd, and onDestroy clears pending UI
 * callbacks, the dex manager and the thread manager. The debug and monkey-test flags are read once
 * from a properties file and cached in static fields.
 */
package com.zenlalio.sdk.ad.ssp_sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.HjDexManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjAdListener;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjNativeAdListener;
import com.zenlalio.sdk.ad.ssp_sdk.normalAd.HjSplashAd;
import com.zenlalio.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import java.util.Properties;

/**
 * <广告SDK的统一入口>
 * 
 */
public final class HjAdManager {
	
	public static final String TAG = "HjAdManager";
	
	/**
	 * Boxed Boolean so that null means not yet read from the properties file.
	 */
	private static Boolean isDebug;
	
	private static Boolean isMonkeyTest;
	
	private HjAdManager(){
	}
	

	/**
	 * 初始化广告SDK
	 * 
	 * @param context
	 * @param app_id
	 */
	public static boolean init(Context context, String app_id) {
		// A null context or an empty app_id returns false and changes no state.
		if(context != null && !TextUtils.isEmpty(app_id)){
			Context appCx = HjUIUtils.getApplicationContext(context);
			// HjUIUtils and HjConfig are set before initDex; these two values are exactly what
			// isAdInit checks.
			HjUIUtils.init(appCx);
			HjConfig.init(app_id);
			HjDexManager.getInstance(appCx).initDex();
			return true;
		}
		return false;
	}
	
	/**
	 * 显示开屏广告
	 * @param activity
	 * @param splashAd
	 */
	public static void showSplashAd(Activity activity, HjSplashAd splashAd) {
		// Before a successful init this overload and the others return without any callback to the
		// listener.
		if(isAdInit()){
			NormalAdManager.showSplashAd(activity, splashAd, null);
		}
	}
	 
	
	/**
	 * 显示开屏广告
	 * @param activity
	 * @param splashAd
	 * @param adListener
	 */
	public static void showSplashAd(Activity activity, HjSplashAd splashAd, HjAdListener adListener) {
		if(isAdInit()){
			NormalAdManager.showSplashAd(activity, splashAd, adListener);
		}
	}

	/**
	 * 显示开屏广告
	 * 
	 * @param activity
	 *            需要播发开屏广告的activity
	 * @param gotoClass
	 * @param adslot_id
	 */
	public static void showSplashAd(Activity activity, Class<?> gotoClass, String adslot_id) {
		// Overloads without a listener pass null, so the caller gets no callbacks.
		showSplashAd(activity, gotoClass, adslot_id, null);
	}
	
	
	/**
	 * 显示开屏广告
	 * 
	 * @param activity
	 *            需要播发开屏广告的activity
	 * @param gotoClass
	 * @param adslot_id
	 * @param adListener
	 */
	public static void showSplashAd(Activity activity, Class<?> gotoClass, String adslot_id,
			HjAdListener adListener) {
		if(isAdInit()){
			NormalAdManager.showSplashAd(activity, gotoClass, adslot_id, adListener);
		}
	}


	
	
	/**
	 * 显示插屏广告
	 * @param activity
	 * @param adslot_id
	 */
	public static void showInsertAdView(Activity activity, String adslot_id) {
		showInsertAdView(activity, adslot_id, null);
	}
	
	
	/**
	 * 显示插屏广告
	 * @param activity
	 * @param adslot_id
	 * @param adListener
	 */
	public static void showInsertAdView(Activity activity, String adslot_id,
			HjAdListener adListener) {
		if(isAdInit()){
			NormalAdManager.showInsertAdView(activity, adslot_id, adListener);
		}
	}

	
	/**
	 * 显示横幅广告
	 * @param activity
	 * @param stripeId
	 * @param relativeGravity 横幅的位置
	 */
	public static void showBanner(Activity activity, String stripeId, int relativeGravity) {
		showBanner(activity, stripeId, relativeGravity, null);
	}
	
	/**
	 * 显示横幅广告
	 * @param activity
	 * @param adslot_id
	 * @param relativeGravity 横幅的位置
	 * @param adListener
	 */
	public static void showBanner(Activity activity, String adslot_id, int relativeGravity,
			HjAdListener adListener) {
		if(isAdInit()){
			NormalAdManager.showBanner(activity, adslot_id, relativeGravity, adListener);
		}
	}
	

	/*********************************** 原生信息流广告 ***************************************/
	/**
	 * 请求原生广告
	 * @param hjNativeAd
	 * @param nativeAdListener 接收广告返回或错误的回调
	 */
	public static void reqNativeAd(HjNativeAd hjNativeAd, HjNativeAdListener nativeAdListener){
		// A null hjNativeAd is ignored, and nativeAdListener is not called in that case.
		if(isAdInit() && hjNativeAd != null){
			hjNativeAd.requestAd(nativeAdListener);
		}
	}
	
	

	/**
	 * 释放广告的一些数据，注意：是释放！并不能保证被回收了
	 */
	public static void onDestroy() {
		// Only runs after a successful init, because the dex manager is looked up with
		// HjUIUtils.getContext.
		if(isAdInit()){
			HjUIUtils.removeCallbacks(null);
			HjDexManager.getInstance(HjUIUtils.getContext()).relase();
			ThreadManager.onDestroy();
		}
	}
	

	/**
	 * True only when both the context and the app id are set; every false result writes an info
	 * log line.
	 */
	public static boolean isAdInit() {
		if(HjUIUtils.getContext() != null 
				&&  !TextUtils.isEmpty(HjConfig.mAppId)){
			return true;
		}
		Log.i(SDKInfo.TAG, "未初始化！HjUIUtils.getContext()=="+HjUIUtils.getContext());
		return false;
	}
	
	
	/**
	 * "1" means on, a missing key defaults to "0", and a missing properties file gives false. The
	 * first result is cached for the process, so later edits to the file are not picked up.
	 */
	public static boolean isDebug(Context cx){
		if(isDebug == null){
			Properties p = HjAdFileUtils.getProperties(cx, SDKInfo.TAG);
			if(p != null){
				isDebug = TextUtils.equals("1", p.getProperty("isDebug", "0"));
			}else{
				isDebug = false;
			}
		}
		return isDebug;
	}
	
	
	/**
	 * Same lookup and caching as isDebug, using the isMonkeyTest key.
	 */
	public static boolean isMonkeyTest(Context cx){
		if(isMonkeyTest == null){
			Properties p = HjAdFileUtils.getProperties(cx, SDKInfo.TAG);
			if(p != null){
				isMonkeyTest = TextUtils.equals("1", p.getProperty("isMonkeyTest", "0"));
			}else{
				isMonkeyTest = false;
			}
		}
		return  isMonkeyTest;
 	}
	
	

}
