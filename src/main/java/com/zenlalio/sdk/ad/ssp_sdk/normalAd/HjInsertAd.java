/*
 * Interstitial ad shown in an AlertDialog on the given Activity. The order is loadAd, then waiting
 * for HjInsertAdListener.onAdReady, then showAd on the UI thread, which shows the view, opens the
 * dialog through onAdViewShow and polls visibility on a new thread. Closing dismisses the dialog
 * and removes the view, and dismissing the dialog itself also closes the ad.
 */
package com.zenlalio.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjInsertAdListener;

public class HjInsertAd extends AbsHjAdNormal {

	private Activity mActivity;
	private AlertDialog adDialog;

	/**
	 * Constructor
	 * @param ac
	 *            the user's Activity
	 * @param adslot_id
	 *            the unique adslot id
	 */
	public HjInsertAd(Activity ac, String adslot_id) {
		super(ac, adslot_id);
		adType = ConstantPool.AdType.INSERT;
		mActivity = ac;
		// The dialog starts non-cancelable and becomes cancelable only once the ad is shown; any
		// dismiss closes with USER.
		adDialog = new AlertDialog.Builder(mActivity).create();
		adDialog.setCancelable(false);
		adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HjAdLogUtils.i("HjInsertAd adDialog onDismiss ");
				closeView(ConstantPool.CloseType.USER);
			}
		});
	}

	@Override
	protected AbsHjAdView creatAdView(Context context) {
		return new HjInsertAdView(context);
	}

	@Override
	protected void onAdViewShow() {
		// A finishing or missing Activity skips the dialog, but the listener still gets
		// onDisplayAd.
		if (!(mActivity == null || mActivity.isFinishing())) {
			adDialog.show();
			adDialog.setContentView(getAdView());
			// The dialog becomes cancelable only here, so it cannot be cancelled before the ad
			// shows.
			adDialog.setCancelable(true);
		}
		super.onAdViewShow();
	}

	@Override
	protected void onAdClose(int closeType) {
		if (adDialog != null && adDialog.isShowing()) {
			HjAdLogUtils.i(" HjInsertAd  onAdClose  adDialog.dismiss()");
			// Dismissing fires the dismiss listener, whose USER close is posted after isDismiss is
			// set and so does nothing.
			adDialog.dismiss();
		}
		HjAdLogUtils.i(" HjInsertAd  onAdClose  removeSelf");
		removeSelf();
		
	}

	public void setHjInsertAdListener(HjInsertAdListener listener) {
		hjAdInterface = listener;
	}

	/**
	 * 展示已加载的广告，在所属activity上以弹窗显示，需在UI线程调用
	 */
	public void showAd() {
		// Only the main looper's thread shows the ad; on other threads only a log line is written.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (isReady) {
				isDismiss = false;
				// isShow holds the result of the synchronous show; if it is false, checkView ends
				// with AD_SHOW_FAILE after its first poll unless the ad is already uncovered.
				isShow = getAdView().showAdView();
				// checkView sleeps between polls, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkView();
					}
				}).start();
				// Each load can be shown once; another showAd needs a new loadAd.
				isReady = false;
			} else {
				if (hjAdInterface != null) {
					hjAdInterface.onAdError("请先调用HjInsertAd.loadAd()", ConstantPool.EroType.AD_SHOW_FAILE);
				}
			}
		} else {
			Log.e(SDKInfo.TAG, "PLZ call HjInsertAd.showAd() in UIthread");
		}

	}

	/**
	 * Acts only on an ad that is loaded but not yet shown, removing its view and its id.
	 */
	public void clearAd() {
		if (isAdReady()) {
			removeSelf();
			sAdIds.remove(super.hashCode());
		}
	}

	/**
	 * load an ad without showing it
	 */
	@Override
	public void loadAd() {
		// Makes the package-private base method public; it sets load-only mode, so onAdReach
		// reports onAdReady instead of showing.
		super.loadAd();
	}

	final class HjInsertAdView extends AbsHjAdView {
		private static final double SCAL_WIDTH = 0.9;
		private static final double SCAL_HEIGHT = 0.75;

		public HjInsertAdView(Context context) {
			super(context);
		}

		@Override
		protected void drawView(Canvas canvas) {
			drawtext(canvas, getSmartSize(18), AD_TEXT, getSmartSize(8), Gravity.LEFT | Gravity.TOP);
			drawCloseView(canvas, getSmartSize(18 * 2), null, getSmartSize(12));
			drawLogo(canvas, 1.3f);
		}

		@Override
		public int[] getViewSize() {
			// Example: a screen 1080 px wide gives a view of 972 × 729, since 972 × 0.75 = 729.
			int windowWidth = (int) (screenSizes[0] * SCAL_WIDTH);
			return new int[] { windowWidth, (int) (windowWidth * SCAL_HEIGHT) };
		}
	}
}
