/*
 * Banner ad that fills the screen width and refreshes itself. Attaching the view requests an ad,
 * each display tracker schedules the next request through recycleTask, and reloadable errors retry
 * later instead of closing. Click-state changes from the controller pause or resume the refresh,
 * and detaching cancels any pending one.
 */
package com.zenlalio.sdk.ad.ssp_sdk.normalAd;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 横幅广告
 */
public class HjBannerAd extends AbsHjAdNormal implements TrackerTaskListener {
	
	/**
	 * Constructor
	 * @param context
	 *            the Context of user's Activity or Application
	 * @param adslot_id
	 *            the unique adslot id
	 */
	public HjBannerAd(Context context, String adslot_id) {
		super(context, adslot_id);
		adType = ConstantPool.AdType.BANNER;
		// Registers for tracker results so that onTrackersRetrun can schedule refreshes.
		adController.setTrackerTaskListener(this);
	}

	@Override
	public void onAdError(String eorroMsg, int eorroCode) {
		// Reloadable codes notify the listener and retry after at least 60 s without closing;
		// other codes close through the base class with EORRO.
		if (canReloadAd(eorroCode)) {
			if (hjAdInterface != null) {
				hjAdInterface.onAdError(eorroMsg, eorroCode);
			}
			// Example: with a 30000 ms interval the retry still waits 60000 ms; with a 120000 ms
			// interval it waits 120000 ms.
			HjUIUtils.postDelayed(recycleTask, Math.max(reqadTimeInterval, 1 * 60 * 1000));
			adController.reportEro(adInfo, eorroMsg + ",eorroCode:" + eorroCode, isShow);
		} else {
			super.onAdError(eorroMsg, eorroCode);
		}
	}
	/**
	 * Any code not listed here falls through to the closing path in onAdError.
	 */
	private boolean canReloadAd(int eorroCode) {
		return (eorroCode == 6 || 
				eorroCode == ConstantPool.EroType.WITHOUT_NET || 
				eorroCode == ConstantPool.EroType.LOAD_AD_TIMEOUT || 
				eorroCode == ConstantPool.EroType.RENDER_AD_TIMEOUT || 
				eorroCode == ConstantPool.EroType.RENDER_FAILE);
	}
	
	@Override
	public void onTrackersRetrun(AbsHjAd.Ad adinfo, int type, String msg) {
		if (type == ConstantPool.TrackerType.DISPALY) {
			// The display tracker schedules the next refresh after the request interval, at least 10 s.
			HjUIUtils.postDelayed(recycleTask, Math.max(reqadTimeInterval, 10 * 1000));
		}
	}
	
	@Override
	protected void onAdClose(int closeType) {
		removeSelf();
	}
	
	private Runnable recycleTask = new Runnable() {
		@Override
		public void run() {
			// Refreshes only while enabled and attached; clearing isShow marks the new request as
			// not yet shown.
			if (isJquery && getAdView().isAttachToWindow()) {
				isShow = false;
				adController.requestAd(adType.getType(), getAdView().getViewSize());
			}
		}
	};
	
	@Override
	protected AbsHjAdView creatAdView(Context context) {
		return new HjBannerAdView(context);
	}

	@Override
	public HjBannerAdView getAdView() {
		return super.getAdView();
	}

	public final class HjBannerAdView extends AbsHjAdView implements ClickAdStateChangListener{
		private static final double SCAL_HEIGHT = 0.16;

		HjBannerAdView(Context context) {
			super(context);
			clickChangeListener = this;
		}

		@Override
		public int[] getViewSize() {
			// Example: a screen 1080 px wide gives 1080 × 0.16 = 172.8, truncated to a height of
			// 172 px.
			return new int[] { screenSizes[0], (int) (screenSizes[0] * SCAL_HEIGHT) };
		}

		@Override
		protected void drawView(Canvas canvas) {
			drawtext(canvas, getSmartSize(14), AD_TEXT, getSmartSize(4), Gravity.LEFT | Gravity.BOTTOM);
			drawCloseView(canvas, getSmartSize(14 * 2 + 2), null, getSmartSize(8));
			drawLogo(canvas, 1.0f);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Every attach, re-attaches included, starts a fresh request.
			requestAd(getViewSize());
		}

		@Override
		protected void onDetachedFromWindow() {
			// The pending refresh is dropped before the base class closes the ad.
			HjUIUtils.removeCallbacks(recycleTask);
			super.onDetachedFromWindow();
		}

		@Override
		public void onClickAdStateChang(int clickAdType) {
			// Codes 1 and 16 cancel the pending refresh; 2, 17 and 18 schedule one after 1000 ms;
			// any other code changes nothing.
			switch (clickAdType) {
			case 1:
			case 16:
				HjUIUtils.removeCallbacks(recycleTask);
				break;
			case 2:
			case 17:
			case 18:
				HjUIUtils.postDelayed(recycleTask, 1000);
				break;
			
			}
		}
	}
}
