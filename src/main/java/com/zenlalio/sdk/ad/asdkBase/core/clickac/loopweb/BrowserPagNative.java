/*
 * Builds the browser view shared by BrowserActivity and BrowserDialog: a FrameLayout stacking a
 * WebView, a hidden error page and a bottom toolbar of back, forward, refresh and close buttons
 * whose icons are PNG assets. The WebViewClient shows the error page on load errors, the
 * WebChromeClient lazily adds a thin progress bar at the top, and the DownloadListener hands file
 * downloads to DownloadAppHelper. Page, close and download events go to a BrowserPageStateListener
 * supplied by the host. Hosts forward onResume, onPause and destroy, and destroy also fires the
 * close callback.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.loopweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.TrackerType;
import com.zenlalio.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.AppInfo;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownLoadStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 主要适用Dialog 与Activity实现的视图view
 */
public class BrowserPagNative implements View.OnClickListener{
	private WebView mWebView;
	private ViewGroup webPage;
	/**
	 * Toolbar height in pixels. Other sizes derive from it: icons are half of it, dividers 80%,
	 * the error image four times it and the progress bar a fifteenth.
	 */
	private int tableBar_h;
	/**
	 * The order matters, because onClick matches by index 0 to 3. The names also serve as view
	 * tags and as asset file names under TABEPATH.
	 */
	private static final String[] iconsName = { "back", "forward", "refesh", "close" };
	private static final String ERO_IMAG = "hj_error", TABEPATH = "yulong_ad/%s.png";
	private Context mCx;
	private BrowserPageStateListener pageStateListener;
	/**
	 * URLs with a download in progress, used to reject duplicate starts. An entry is removed when
	 * its download completes or fails, so the same URL can be downloaded again.
	 */
	private ArrayList<String> dUrls = new ArrayList<String>();
	private ProgressBar progressBar;
	private ViewGroup mEroView;// 网页出错后显示的错误 页面

	BrowserPagNative(Context context, BrowserPageStateListener closeListener) {
		// A screen dimension of 1080 gives (int) 151.2 = 151 px.
		tableBar_h = (int) (0.14 * (HjUIUtils.getScreenSize(context, true)[0]));
		pageStateListener = closeListener;
		try {
			mCx = context;
			// An IOException from a missing asset leaves webPage null, which hosts check through
			// getWebPage.
			initView();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	View getWebPage() {
		return webPage;
	}

	private void initView() throws IOException {
		// Children are added in z-order: the WebView at the bottom, the error page over it, and
		// the toolbar on top at the bottom edge, so the toolbar stays usable over the error page.
		// The progress bar, added later, goes above all three.
		FrameLayout pagLayout = new FrameLayout(mCx);
		pagLayout.addView(createContentView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		pagLayout.addView(creatErrorView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		pagLayout.addView(createTableBar(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				tableBar_h, Gravity.BOTTOM));
		webPage = pagLayout;
	}

	// 创建错误加载页面
	@SuppressLint("NewApi")
	private View creatErrorView() {
		try {
			mEroView = new FrameLayout(mCx);
			mEroView.setBackgroundColor(Color.parseColor("#ffffff"));
			// Hidden at first. The WebViewClient shows it on errors and hides it again after a
			// load without error.
			mEroView.setVisibility(View.INVISIBLE);
			ImageView errorImag = new ImageView(mCx);
			// Tapping the error image reloads the page through the ERO_IMAG branch of onClick.
			errorImag.setOnClickListener(this);
			errorImag.setTag(ERO_IMAG);
			InputStream is = mCx.getAssets().open(String.format(TABEPATH, ERO_IMAG));
			Drawable background = Drawable.createFromStream(is, ERO_IMAG);
			is.close();
			// Older platforms use the deprecated setBackgroundDrawable, and newer ones use
			// setBackground.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				errorImag.setBackgroundDrawable(background);
			} else {
				errorImag.setBackground(background);
			}
			int d = tableBar_h * 4;
			mEroView.addView(errorImag, new FrameLayout.LayoutParams(d, d, Gravity.CENTER));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mEroView;
	}

	/**
	 * 创建工具栏(后退、前进、刷新、关闭)
	 */
	@SuppressLint("NewApi")
	private View createTableBar() throws IOException {
		LinearLayout lTableBar = new LinearLayout(mCx);
		lTableBar.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < iconsName.length; i++) {
			FrameLayout fl_btn = new FrameLayout(mCx);
			fl_btn.setTag(iconsName[i]);
			// Each button gets its own selector drawable, because one drawable instance shared
			// across views would share its state.
			Drawable selector = DrawableUtils.createSelector(Color.rgb(248, 247, 247), Color.rgb(226, 226, 226));
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				fl_btn.setBackgroundDrawable(selector);
			} else {
				fl_btn.setBackground(selector);
			}
			fl_btn.setOnClickListener(this);
			// With zero width and equal weight 4, the four buttons split the bar width evenly.
			fl_btn.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 4));
			lTableBar.addView(fl_btn);
			ImageView v_icon = new ImageView(mCx);
			InputStream is = mCx.getAssets().open(String.format(TABEPATH, iconsName[i]));
			Drawable background = Drawable.createFromStream(is, iconsName[i]);
			is.close();
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				v_icon.setBackgroundDrawable(background);
			} else {
				v_icon.setBackground(background);
			}
			// With a 151 px bar, each icon is a centered 75 px square.
			int d = (int) (tableBar_h * 0.5);
			fl_btn.addView(v_icon, new FrameLayout.LayoutParams(d, d, Gravity.CENTER));
			// Each button except the last gets a 1 px divider on its right edge, 80% of the bar
			// height.
			if (i != iconsName.length - 1) {
				View line = new View(mCx);
				line.setBackgroundColor(Color.parseColor("#d5d4d4"));
				ViewGroup.LayoutParams fParams = new FrameLayout.LayoutParams(1, (int) (tableBar_h * 0.8),
						Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				fl_btn.addView(line, fParams);
			}
		}
		return lTableBar;
	}

	/**
	 * 创建内容布局
	 */
	private View createContentView() {
		FrameLayout layout = new FrameLayout(mCx);
		mWebView = new WebView(mCx);
		// A scale of 0 leaves the initial zoom to the WebView, which uses the wide viewport and
		// overview mode set in initWebView.
		mWebView.setInitialScale(0);
		initWebView(mCx, mWebView, new WebViewClient() {
			// Set to 200 when a load starts and replaced by the error code on failure.
			// onPageFinished hides the error page only while it is still 200.
			private int eroCode;

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				// Links with a scheme other than http or https are dropped, because returning true
				// cancels the load without opening anything else.
				if (!(url.startsWith("http://") || url.startsWith("https://"))) {
					return true;
				}
				try {
					// Tapped links (SRC_ANCHOR_TYPE) are loaded explicitly in this WebView.
					// Redirects without a hit (UNKNOWN_TYPE) and other hit types return false, so
					// the WebView loads them itself.
					WebView.HitTestResult hit = view.getHitTestResult();
					int hitType = hit.getType();

					if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
						view.loadUrl(url);
						return true;
					} else if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Resetting the code lets a page that loads after a failed one clear the error
				// view.
				eroCode = 200;
				if (pageStateListener != null) {
					pageStateListener.onWebStartLoad();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (eroCode == 200) {
					mEroView.setVisibility(View.INVISIBLE);
				}
				if (pageStateListener != null) {
					pageStateListener.onWebLoadFinish();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				eroCode = errorCode;
				// The error page stays visible until a later load finishes with no error.
				mEroView.setVisibility(View.VISIBLE);
				HjAdLogUtils.i("onReceivedError() \n errorCode:" + errorCode + "\n description" + description
						+ "\n failingUrl" + failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load, so an https page with a bad certificate
				// is not shown.
				handler.cancel();// 当SSL错误时取消加载
			}

		}, new WebChromeClient() {
			private int curProgress;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				HjAdLogUtils.i("newProgress:" + newProgress);
				// At 100 the bar is hidden and reset to 0, so the next load starts drawing from
				// zero.
				if (newProgress > 99) {
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
						curProgress = 0;
						progressBar.setProgress(0);
					}
				} else if (progressBar == null) {
					progressBar = new ProgressBar(mCx, null, android.R.attr.progressBarStyleHorizontal);
					ClipDrawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#ff8800")),
							Gravity.LEFT, ClipDrawable.HORIZONTAL);
					progressBar.setProgressDrawable(drawable);
					webPage.addView(progressBar,
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tableBar_h / 15, Gravity.TOP));
				} else if (newProgress - curProgress > 4) {
					progressBar.setProgress(newProgress);
					curProgress = newProgress;
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads without a URL or with an unknown size (contentLength 0 or -1) are
				// ignored.
				if (!TextUtils.isEmpty(url) && contentLength > 0) {
					// A repeated start for a URL still in dUrls only shows a toast.
					if (!dUrls.contains(url)) {
						dUrls.add(url);
						DownloadAppHelper helper = new DownloadAppHelper(url, contentLength);
						helper.setListener(new DownLoadStateChangListener() {

							@Override
							public void onStartDownLoadApp(AppInfo appInfo) {
							}

							@Override
							public void onDownLoadProgress(AppInfo appInfo, long downProgress) {
							}

							@Override
							public void onDownLoadedEro(AppInfo appInfo) {
								dUrls.remove(url);
							}

							@Override
							public void onDownLoadedApp(AppInfo appInfo) {
								dUrls.remove(url);
								// The downloaded, installed and opened states reach the host with
								// the package name through reportDownloadState.
								reportDownloadState(TrackerType.DOWNLOADED, appInfo.getPackageName());
							}

							@Override
							public void onAppInsalled(AppInfo appInfo) {
								reportDownloadState(TrackerType.INSTALLED, appInfo.getPackageName());
							}

							@Override
							public void onAppOpen(AppInfo appInfo, boolean isSuccess) {
								reportDownloadState(TrackerType.OPEN, appInfo.getPackageName());
							}
						});
						DownloadAppHelper.download(helper);
					} else {
						HjUIUtils.showToastSafe("正在下载...");
					}
				}
			}
		});
		layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	// 加载地址
	void loadUrl(String url) {
		if (mWebView != null && !TextUtils.isEmpty(url)) {
			// Clearing the history first keeps back navigation from returning to pages from an
			// earlier loadUrl call.
			mWebView.clearHistory();
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// Tags are the strings set in createTableBar and creatErrorView. The refresh button and
		// the error image both reload.
		String vTag = (String) v.getTag();
		if (iconsName[0].equals(vTag)) {
			goback();
		} else if (iconsName[1].equals(vTag)) {
			goForward();
		} else if (iconsName[2].equals(vTag) || ERO_IMAG.equals(vTag)) {
			reload();
		} else if (iconsName[3].equals(vTag)) {
			// The host decides what closing means: the activity finishes and the dialog dismisses.
			if (pageStateListener != null) {
				pageStateListener.onCloseBtnClick();
			}
		}
	}

	void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	/**
	 * web前进,能前进时返回true
	 */
	private boolean goForward() {
		if (mWebView != null && mWebView.canGoForward()) {
			mWebView.goForward();
			return true;
		}
		return false;
	}

	/**
	 * web后退,能后退时返回true
	 */
	boolean goback() {
		// Used by the toolbar and by both hosts for the back key. A false result tells the hosts
		// to close instead.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * 生命周期回调
	 */
	void onResume() {
		if (mWebView != null) {
			// resumeTimers and pauseTimers act on every WebView in the process, not only this one.
			mWebView.resumeTimers();
			mWebView.onResume();
		}

	}

	// 生命周期回调
	void onPause() {
		if (mWebView != null) {
			mWebView.pauseTimers();
			mWebView.onPause();
			// Clearing the cache, including disk files, on every pause makes pages come from the
			// network again after the host resumes.
			mWebView.clearCache(true);
		}

	}

	// 销毁
	void destroy() {
		// The host is notified through onCloseBtnClick before the WebView is destroyed, so that
		// callback also runs during the host's own teardown.
		if (pageStateListener != null) {
			pageStateListener.onCloseBtnClick();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}

	}

	/**
	 * 初始化WebView
	 * 
	 * @param context
	 *            activity
	 * @param wView
	 *            webview
	 * @param webClient
	 *            WebViewClient
	 * @param chromeClient
	 *            WebChromeClient
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(Context context, WebView wView, WebViewClient webClient,
			WebChromeClient chromeClient) {

		WebSettings webSettings = wView.getSettings();
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 设置后能支持js
		webSettings.setJavaScriptEnabled(true);
		// 允许JS执行window.open
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		// 支持DOM存储
		webSettings.setDomStorageEnabled(true);
		// The application cache is limited to 5 MB and stored in the app's cache directory.
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		String appCachePath = context.getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		// 支持缓存
		webSettings.setAppCacheEnabled(true);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wManager = (WindowManager) wView.getContext().getSystemService(Context.WINDOW_SERVICE);
		wManager.getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Densities HIGH, XHIGH and TV zoom FAR, MEDIUM zooms MEDIUM and LOW zooms CLOSE. Any other
		// density, for example 480, keeps the WebView default.
		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 字体缩放倍数
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// A null client leaves the WebView's default for that role.
		if (webClient != null) {
			wView.setWebViewClient(webClient);
		}
		if (chromeClient != null) {
			wView.setWebChromeClient(chromeClient);
		}
		wView.setHorizontalScrollBarEnabled(false);// 水平不显示小滚动条
		wView.setVerticalScrollBarEnabled(false);// 垂直不显示小滚动条
	}

	/**
	 * 网页状态监听
	 */
	interface BrowserPageStateListener {
		/**
		 * Called from onPageStarted for every page load, including redirects.
		 */
		void onWebStartLoad();

		/**
		 * Called from onPageFinished for every page, even one that failed.
		 */
		void onWebLoadFinish();

		/**
		 * Called both for the toolbar's close button and from destroy().
		 */
		void onCloseBtnClick();
		
		/**
		 * dState is a TrackerType code for downloaded, installed or opened, and pk is the app's
		 * package name.
		 */
		void onDownLoadChange(int dState,String pk);

	}
	/**
	 * Bridges DownloadAppHelper callbacks to the host and does nothing when no listener was given.
	 */
	private void reportDownloadState(int dState, String pk) {
		if (pageStateListener != null) {
			pageStateListener.onDownLoadChange(dState,pk);
		}
	}
}
