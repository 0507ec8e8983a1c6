/*
 * Shared base for self-rendered ads that are shown in one lazily created view. loadAd and
 * loadAndshowAd record whether to show at once, then request an ad sized by the view. onAdReach
 * renders the first result and either shows it on the UI thread and polls its visibility with
 * checkView, or tells an HjInsertAdListener that it is ready. Closing goes through closeView,
 * whether it comes from an error, a tap on the close area, a detach or a click; closeView posts to
 * the UI thread, fires the callbacks once (guarded by isDismiss) and hands cleanup to the
 * subclass's onAdClose. The inner AbsHjAdView draws the label, close sign and logo, handles the
 * close tap and forwards clicks.
 */
package com.zenlalio.sdk.ad.ssp_sdk.normalAd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.asdkBase.core.adProxy.AdInnerView;
import com.zenlalio.sdk.ad.asdkBase.core.repero.HjEorMsg;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjAdListener;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjInsertAdListener;

import java.util.List;
import java.util.Properties;

public abstract class AbsHjAdNormal extends AbsHjAd<HjAdListener> {

	/**
	 * Label, close sign and close text defaults come from AdInnerView; the static block below may
	 * replace them.
	 */
	static String AD_TEXT = AdInnerView.AD_TEXT;
	static String CLO_SIGN = AdInnerView.CLO_SIGN;
	static String CLO_TEXT = AdInnerView.CLO_TEXT;
	static {
		// On API levels above FROYO, properties read under SDKInfo.TAG override each text and keep
		// the default for any missing key; a null Properties leaves all three unchanged.
		if (HjSystemUtils.getSDK_INT() > Build.VERSION_CODES.FROYO) {
			Properties p = HjAdFileUtils.getProperties(SDKInfo.TAG);
			if (p != null) {
				AD_TEXT = p.getProperty("adText", AD_TEXT);
				CLO_SIGN = p.getProperty("cloSign", CLO_SIGN);
				CLO_TEXT = p.getProperty("cloText", CLO_TEXT);
			}
		}
	}

	/**
	 * Set by onAdReach from the render result; showAdView refuses to show while it is false, and
	 * HjInsertAd.showAd clears it after showing, so each load is shown at most once.
	 */
	protected boolean isReady;
	/**
	 * Guards closeView so the close callbacks run once per showing; reset to false whenever a new
	 * showing starts.
	 */
	protected boolean isDismiss;
	/**
	 * Set to true by loadAndshowAd and to false by loadAd; onAdReach reads it to decide between
	 * showing at once and only reporting readiness.
	 */
	private boolean isShowNow = true;
	/**
	 * Gates HjBannerAd's periodic refresh; recycleTask requests nothing while it is false.
	 */
	protected boolean isJquery = true;
	private AbsHjAdView adView;
	// 广告请求间隔
	protected long reqadTimeInterval = 1 * 60 * 1000l;

	protected AbsHjAdNormal(Context context, String adslot_id) {
		super(context, adslot_id);
	}

	/**
	 * Creates the view on first use; synchronized so that concurrent callers share one instance.
	 * The unchecked cast means T must match what creatAdView returns, or the caller gets a
	 * ClassCastException.
	 */
	protected synchronized <T extends AbsHjAdView> T getAdView() {
		if (adView == null) {
			adView = creatAdView(context);
		}
		return (T) adView;
	}

	/**
	 * Called only from getAdView; the returned view's getViewSize sizes every ad request.
	 */
	protected abstract AbsHjAdView creatAdView(Context context);

	/**
	 * Both loaders size the request by the view, which creates the view first if it does not exist
	 * yet.
	 */
	void loadAndshowAd() {
		isShowNow = true;
		requestAd(getAdView().getViewSize());
	}

	void loadAd() {
		isShowNow = false;
		requestAd(getAdView().getViewSize());
	}

	@Override
	public void onStart() {
		HjAdLogUtils.i("onStartRequeAd " + HjEorMsg.formatDate(System.currentTimeMillis()));
	}

	@Override
	public void onAdError(String eorroMsg, int eorroCode) {
		super.onAdError(eorroMsg, eorroCode);
		// 出错关闭，不回调onCloseAd
		closeView(ConstantPool.CloseType.EORRO);
	}

	@Override
	public void onAdReach(List<Ad> ads) {
		HjAdLogUtils.i("onAdReach " + HjEorMsg.formatDate(System.currentTimeMillis()));
		// A non-positive interval from the controller keeps the previous value, which starts at
		// 60000 ms.
		long time = adController.getReqadTimeInterval();
		if (time > 0) {
			reqadTimeInterval = time;
		}
		// Only the first ad is used, so the list must be non-empty; get(0) throws on an empty one.
		adInfo = ads.get(0);
		// Timing starts after the request, so useTime covers only renderAdView; over
		// RENDER_AD_TIMEOUT (2000 ms) the ad fails with EroType.RENDER_AD_TIMEOUT instead of showing.
		long renderStartTime = System.currentTimeMillis();
		isReady = getAdView().renderAdView(adInfo);
		if (isReady) {
			if (isShowNow) {
				long useTime = System.currentTimeMillis() - renderStartTime; 
				// Example: a render that takes exactly 2000 ms still shows, because the test is
				// <=; one that takes 2001 ms goes to the timeout branch.
				if (useTime <= AbsHjAdView.RENDER_AD_TIMEOUT) {
					// isShow is set before posting so that checkView's loop keeps polling; the
					// posted showAdView may later reset it to false if the view cannot be shown,
					// and that ends the loop.
					isShow = true;
					isDismiss = false;
					HjUIUtils.post(new Runnable() {
						@Override
						public void run() {
							isShow = getAdView().showAdView();
						}
					});
					// checkView sleeps between polls, so it blocks this thread until the ad is
					// seen, times out or stops showing.
					checkView();
				} else {
					onAdError("广告渲染超时", ConstantPool.EroType.RENDER_AD_TIMEOUT);
				}
			} else if (hjAdInterface != null && hjAdInterface instanceof HjInsertAdListener) {
				// In load-only mode only an HjInsertAdListener is told that the ad is ready; any
				// other listener gets no callback, though isReady stays true for a later show.
				HjUIUtils.post(new Runnable() {
					@Override
					public void run() {
						((HjInsertAdListener) hjAdInterface).onAdReady();
					}
				});
			}
		} else {
			// Render failure is RENDER_FAILE; the message carries the creative type.
			onAdError("广告渲染失败，createType:" + adInfo.creative_type, ConstantPool.EroType.RENDER_FAILE);
		}
	}

	/**
	 * 检测当前广告是否被其他view覆盖，判断广告是否展现到用户，
	 * 同时判断广告展现超时
	 */
	void checkView() {
		// Polls every 500 ms. Once less than half covered, the close button is enabled and the
		// display is reported. Ends with error AD_SHOW_FAILE on timeout or once isShow turns false.
		long startTime = System.currentTimeMillis();
		// The do-while checks once even when isShow is already false. Example, with the view never
		// attached and still covered: polls run at 0, 500, … ms, and the poll at about 3000 ms
		// reports AD_SHOW_FAILE.
		do {
			if (!isViewCovered(adView, 0.5f)) {
				// The close sign becomes active only once the ad is visibly shown, and the display
				// report goes out at the same moment.
				adView.showCloseBtn();
				adController.reportDisCase(adInfo);
				return;
			}
			// The 3000 ms limit applies only while the view is not attached; a view that is
			// attached but covered keeps polling as long as isShow stays true.
			if (adView != null && !adView.mAttach && System.currentTimeMillis() - startTime >= 3000) {
				isShow = false;
				onAdError("广告没有展现成功", ConstantPool.EroType.AD_SHOW_FAILE);
				return;
			}
			// An interrupt only prints the stack trace, and polling continues.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (isShow);
		onAdError("广告展现失败", ConstantPool.EroType.AD_SHOW_FAILE);
	}

	/**
	 * Called by showAdView after the inner view shows; HjInsertAd overrides it to open its dialog
	 * before calling this.
	 */
	protected void onAdViewShow() {
		HjAdLogUtils.i("start call onDisplayAd() " + HjEorMsg.formatDate(System.currentTimeMillis()));
		if (hjAdInterface != null) {
			hjAdInterface.onDisplayAd();
		}
	}

	/**
	 * Runs once per ad: isDismiss makes later calls no-ops. Types used: USER for the close button
	 * or dialog, VIEW_DETACH, EORRO and CLICKED. EORRO skips onCloseAd but still runs onAdClose.
	 */
	void closeView(final int closeType) {
		// Posting puts every close on the UI thread, so checking and setting isDismiss cannot
		// interleave; a second close in the same showing finds isDismiss true and does nothing.
		HjUIUtils.post(new Runnable() {
			@Override
			public void run() {
				HjAdLogUtils.i("closeView   -----   >  isDismiss  :   " + isDismiss);
				if (!isDismiss) {
					HjAdLogUtils.i("closeView--->" + closeType);
					if (hjAdInterface != null && closeType != ConstantPool.CloseType.EORRO) {
						HjAdLogUtils.i("closeView--->    hjAdInterface.onCloseAd(closeType)" + closeType);
						hjAdInterface.onCloseAd(closeType);
					}
					// Subclass cleanup removes or dismisses the view, which can lead to
					// onDetachedFromWindow or the dialog's dismiss listener; the closeView calls
					// those make are posted after this runnable sets isDismiss, so they do
					// nothing.
					onAdClose(closeType);
					// An ad that never became visible is reported to the controller as not shown,
					// with the subclass name in the message.
					if (!isShow) {
						HjAdLogUtils.i("isShow    false" );
						adController.reportEro(adInfo, AbsHjAdNormal.this.getClass().getSimpleName() + "未展示！", isShow);
					}
					HjAdLogUtils.i("isDismiss = true;");
					isDismiss = true;
				}
			}
		});
	}

	/**
	 * True after a successful render, until HjInsertAd.showAd uses it up.
	 */
	public boolean isAdReady() {
		return isReady;
	}

	protected abstract void onAdClose(int closeType);

	/**
	 * If this detaches an attached view, onDetachedFromWindow then requests a VIEW_DETACH close.
	 */
	protected void removeSelf()
	{
		HjUIUtils.removeSelf(getAdView());
	}
	/**
	 * Inner class, so it reads and writes the outer ad's state (isReady, isDismiss, adInfo, the
	 * listener) directly. Subclasses supply the size and the drawing; this base handles measuring,
	 * the close area and clicks.
	 */
	public abstract class AbsHjAdView extends FrameLayout implements View.OnClickListener {
		protected AdInnerViewInterface innerView;
		/**
		 * Screen size from HjUIUtils; index 0 is the width that getViewSize and getSmartSize scale
		 * from.
		 */
		protected int[] screenSizes;
		/**
		 * Limit in milliseconds on render time, checked in onAdReach.
		 */
		protected static final int RENDER_AD_TIMEOUT = 2000;
		/**
		 * Tracks window attachment; checkView uses it to decide the 3000 ms show timeout, and
		 * HjBannerAd refreshes only while it is true.
		 */
		protected boolean mAttach;
		public boolean isAttachToWindow() {
			return mAttach;
		}

		/**
		 * When false, no close sign is drawn and close taps are ignored.
		 */
		private boolean isCloseBtnVisible = true;

		protected AbsHjAdView(Context context) {
			super(context);
			// screenSizes must be set before getViewSize is called below, because subclass sizes
			// derive from it, and getViewSize runs here before the subclass constructor body.
			screenSizes = HjUIUtils.getScreenSize(true);
			// Both setters are final and ignore their argument, so these calls install the view's
			// own touch and click handlers.
			setOnTouchListener(null);
			setOnClickListener(null);
			// Stays GONE until the inner view is shown.
			setVisibility(View.GONE);

			final int[] viewSize = getViewSize();
			innerView = adController.getAdInnerView(context, viewSize[0], viewSize[1]);
			// Each draw of the inner view calls back into drawView, so subclasses can overlay the
			// label, close sign and logo.
			innerView.setOnDrawListener(new AdInnerViewOnDrawListener() {
				@Override
				public void onAdDraw(Canvas canvas) {
					drawView(canvas);
				}
			});
			addView(innerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		protected abstract void drawView(Canvas canvas);

		public abstract int[] getViewSize();

		/**
		 * Hit rectangle of the last drawn close sign; while it is null, touch handling ignores the
		 * close area.
		 */
		private RectF closeArea;
		/**
		 * Set by showCloseBtn once checkView finds the ad less than half covered; until then no
		 * close sign is drawn.
		 */
		private boolean canClose;

		protected void drawCloseView(Canvas canvas, int textSize, String closeText, int marginSize) {
			// Both shown callers pass null and so draw CLO_SIGN with 0 as the fifth argument;
			// custom text would pass getSmartSize(14) there instead.
			if (isCloseBtnVisible && canClose) {
				if (!TextUtils.isEmpty(closeText)) {
					closeArea = innerView.drawtext(canvas, closeText, textSize, marginSize, getSmartSize(14), Gravity.RIGHT | Gravity.TOP, true);
				} else {
					closeArea = innerView.drawtext(canvas, CLO_SIGN, textSize, marginSize, 0, Gravity.RIGHT | Gravity.TOP, true);
				}
			} else {
				closeArea = null;
			}
		}

		protected void drawtext(Canvas canvas, int textSize, String text, int marginSize, int g) {
			innerView.drawtext(canvas, text, textSize, marginSize, 0, g, false);
		}

		protected void drawLogo(Canvas canvas, float scalBigger) {
			innerView.drawAdLogo(canvas, scalBigger);
		}

		/**
		 * Any listener passed in is replaced by this view, so clicks always reach onClick.
		 */
		@Override
		public final void setOnClickListener(View.OnClickListener l) {
			super.setOnClickListener(this);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Unspecified or AT_MOST dimensions fall back to getViewSize plus padding and are
			// forced to EXACTLY for children. Example: on a screen 1080 px wide, a banner measured
			// with AT_MOST gets a width of 1080 plus padding and a height of 172 plus padding.
			int width = 0, height = 0;
			final int[] viewSize = getViewSize();
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			int size = MeasureSpec.getSize(widthMeasureSpec);
			switch (mode) {
			case MeasureSpec.EXACTLY:
				// An exact spec is kept, with padding added on top of it.
				width = getPaddingLeft() + getPaddingRight() + size;
				break;
			default:
				if (viewSize != null) {
					width = getPaddingLeft() + getPaddingRight() + viewSize[0];
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				}
				break;
			}
			mode = MeasureSpec.getMode(heightMeasureSpec);
			size = MeasureSpec.getSize(heightMeasureSpec);
			switch (mode) {
			case MeasureSpec.EXACTLY:
				height = getPaddingTop() + getPaddingBottom() + size;
				break;
			default:
				if (viewSize != null) {
					height = getPaddingTop() + getPaddingBottom() + viewSize[1];
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
				}
				break;
			}
			setMeasuredDimension(width, height);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public final void setOnTouchListener(View.OnTouchListener l) {
			// Any listener passed in is ignored; this handler only watches for taps inside
			// closeArea.
			super.setOnTouchListener(new OnTouchListener() {
				private float touchPointX, touchPointY;

				public boolean onTouch(View v, MotionEvent event) {
					// The hit test uses the coordinates of the last DOWN or MOVE event, not those
					// of the UP event.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchPointX = event.getX();
						touchPointY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// With no close area drawn, the event is left to normal click handling.
						if (closeArea == null) {
							return false;
						}
						if (closeArea.contains((int) touchPointX, (int) touchPointY)) {
							HjAdLogUtils.i("点击了关闭按钮,canClose:" + canClose);
							if (canClose) {
								closeView(ConstantPool.CloseType.USER);
							}
							// A tap inside the close area is consumed even when closing is not yet
							// allowed, so it never counts as an ad click.
							return true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						touchPointX = event.getX();
						touchPointY = event.getY();
						break;
					}
					return false;
				}
			});
		}

		/**
		 * The result becomes isReady in onAdReach.
		 */
		boolean renderAdView(Ad adInfo) {
			return innerView.renderAdView(adInfo);
		}

		@Override
		protected void onAttachedToWindow() {
			mAttach = true;
			HjAdLogUtils.i(getClass().getSimpleName() + "onAttachedToWindow");
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Removes this ad's hash code from the shared sAdIds before closing.
			HjAdLogUtils.i("AbsHjAdNormal.this.hashCode    :    "+AbsHjAdNormal.super.hashCode());
			AbsHjAdNormal.sAdIds.remove(AbsHjAdNormal.super.hashCode());
			// Clearing mAttach stops HjBannerAd's refresh and lets checkView's unattached timeout
			// apply.
			mAttach = false;
			closeView(ConstantPool.CloseType.VIEW_DETACH);
		}

		/**
		 * Runs on the UI thread, from onAdReach's posted task or from HjInsertAd.showAd. It
		 * returns false, with no callbacks, if the ad was closed or not rendered, if the inner
		 * view declined to show, or if anything threw.
		 */
		boolean showAdView() {
			try {
				if (isDismiss || !isReady) {
					return false;
				}
				if (innerView.showView()) {
					startAnimation(DrawableUtils.getDisplayAnim());
					HjAdLogUtils.i(getClass().getSimpleName() + "VISIBLE");
					onAdViewShow();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Called from checkView's thread, so it uses postInvalidate to redraw the close sign.
		 */
		private void showCloseBtn() {
			if (isCloseBtnVisible) {
				canClose = true;
				innerView.getView().postInvalidate();
			}
		}

		private boolean closeWhenAdClicked;

		@Override
		public void onClick(View v) {
			// Rapid repeat clicks are dropped before any callback or report.
			if (!HjUIUtils.isFastDoubleClick()) {
				if (hjAdInterface != null) {
					hjAdInterface.onClickAd(adInfo.interaction_type);
				}
				// Passing clickChangeListener lets the ad react to click-state changes, as
				// HjBannerAdView does.
				adController.clickAd(adInfo, clickChangeListener);
				// Closes with CLICKED in monkey test mode or after setCloseWhenAdClicked(true).
				if (HjConfig.isMonkeyTest() || closeWhenAdClicked) {
					closeView(ConstantPool.CloseType.CLICKED);
				}
			}
		}

		/**
		 * Scales a size given for a screen 640 px wide. Example: width 1080 and factor 14 give
		 * 1080 / 640 × 14 = 23.625, truncated to 23.
		 */
		protected int getSmartSize(int factor) {
			return (int) (screenSizes[0] / 640.0 * factor);
		}

		/**
		 * 设置关闭按钮是否可见
		 */
		public void setCloseBtnVisible(boolean isCloseBtnVisible) {
			this.isCloseBtnVisible = isCloseBtnVisible;
		}

		/**
		 * Read by onClick; when true, each click also closes the ad with CLICKED.
		 */
		void setCloseWhenAdClicked(boolean closeWhenAdClicked) {
			this.closeWhenAdClicked = closeWhenAdClicked;
		}
	}

	/**
	 * Passed to the controller on each click; HjBannerAdView sets it to itself in its constructor.
	 */
	protected ClickAdStateChangListener clickChangeListener;
}
