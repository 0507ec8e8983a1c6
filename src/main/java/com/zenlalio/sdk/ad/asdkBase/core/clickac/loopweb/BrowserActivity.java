/*
 * Hosts an ad landing page full-screen in portrait. onCreate reads the URL and app id from the
 * launching Intent, initializes the ad manager if needed, builds a BrowserPagNative and loads the
 * URL, finishing early if any of these steps fails. BrowserPagNative calls back into this activity
 * for page loads, the close button and download state changes. The first finished page load fires
 * the click trackers passed in the Intent, and download states are reported only when the SDK tag
 * matches and the Intent marked the ad as direct.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.loopweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;
import com.zenlalio.sdk.ad.asdkBase.core.track.TrackersTask;
import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;

import java.io.UnsupportedEncodingException;

/**
 * 负责打开网页的展示:包含关闭按钮,返回按钮, 下载应用(交应用管理模块管理)
 */
public class BrowserActivity extends Activity implements BrowserPagNative.BrowserPageStateListener{
	private BrowserPagNative pagNative;
	private boolean isDirect, isTrackLoad;
	/**
	 * Both are overwritten from Intent extras in onCreate. A non-empty app_id is required for the
	 * activity to stay open, while ad_id is optional and used only in download reports.
	 */
	private String app_id = "", ad_id = "";
	public static final String URL = "url", APP_ID = "app_id", AD_ID = "ad_id", IS_DIRECT = "is_direct",
			TRCK_URL = "trck_url";

	private String[] trck_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		String url = intent.getStringExtra(URL);
		app_id = intent.getStringExtra(APP_ID);
		// Without a URL or app id there is nothing to load or initialize with, so the activity
		// closes before any view is created.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(app_id)) {
			finish();
			return;
		}
		// Short-circuit evaluation means init is attempted only when the manager is not yet
		// initialized, and a failed init closes the activity.
		if (!HjAdManager.isAdInit() && !HjAdManager.init(this, app_id)) {
			Log.e(SDKInfo.TAG, "HjAdManager.init() faile in BrowserActivity");
			finish();
			return;
		}
		ad_id = intent.getStringExtra(AD_ID);
		isDirect = intent.getBooleanExtra(IS_DIRECT, false);
		trck_url = intent.getStringArrayExtra(TRCK_URL);
		pagNative = new BrowserPagNative(this, this);
		// The page view is null when building BrowserPagNative hit an IOException, for example a
		// missing toolbar asset.
		if (pagNative.getWebPage() == null) {
			finish();
			return;
		}
		setContentView(pagNative.getWebPage());
		pagNative.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pagNative.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pagNative.onPause();
	}

	@Override
	protected void onDestroy() {
		if (pagNative != null) {
			pagNative.destroy();
		}
		super.onDestroy();
	}

	// ---------------BrowserPageStateListener 接口回调---------------------
	@Override
	public void onCloseBtnClick() {
		if (!isFinishing())
			finish();
	}

	@Override
	public void onWebStartLoad() {
		//开始加载
	}

	@Override
	public void onWebLoadFinish() {
		// isTrackLoad makes the click trackers fire once per activity, although onWebLoadFinish
		// runs for every page and redirect.
		if (!isTrackLoad && trck_url != null) {
			isTrackLoad = true;
			TrackersTask task = new TrackersTask(ConstantPool.TrackerType.CLICK, trck_url);
			ThreadManager.getSinglePool().execute(task);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when there is nothing to go back to does it
		// close the activity, consuming the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && !pagNative.goback()) {
			if (!isFinishing()) {
				finish();
			}
			return true;
		}

		return false;
	}
	@Override
	public void onDownLoadChange(int dState, String pk) {
		// Download changes are ignored unless SDKInfo.TAG equals "yulong_ad" and the Intent set
		// is_direct.
		if (!"yulong_ad".equals(SDKInfo.TAG) || !isDirect) {
			return;
		}
		try {
			// D_REPORT is filled with the ad id, the state code and the URL-encoded package name,
			// then the common parameters for app_id are appended. The state code is also passed as
			// the tracker type.
			String report_url = String.format(HttpUrlSetting.D_REPORT, ad_id, dState,
					ParameterInfoProducer.getEncodeValue(pk));
			report_url += ParameterInfoProducer.appendComParamEvolve(app_id);
			TrackersTask task = new TrackersTask(dState, new String[] { report_url });
			ThreadManager.getSinglePool().execute(task);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
