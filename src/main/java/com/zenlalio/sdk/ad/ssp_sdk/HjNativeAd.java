/*
 * Requests native feed ads and wraps each returned ad in a NativeResponse that the app binds to
 * its own views. requestAd stores the listener and calls the base request; onAdReach then converts
 * the ads inside a runnable posted through HjUIUtils.post and calls onAdReach or onAdError on that
 * listener. The app binds view ids directly or through BindDataProxy and then calls
 * recordImpression, which fills the views, checks that they exist and starts one background check
 * that reports the display once isViewCovered(view, 0.5f) returns false. handleClick sends a click
 * only after an impression and only when the view is not covered.
 */
package com.zenlalio.sdk.ad.ssp_sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjNativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <信息流广告的请求>
 * 
 */
public final class HjNativeAd extends AbsHjAd<HjNativeAdListener>{
	
	public HjNativeAd(Activity activity, String adslot_id) {
		super(activity, adslot_id);
		adType = ConstantPool.AdType.NATIVE;
	}
	
	@Override
	public void onAdReach(final List<Ad> adInfos) {
		HjUIUtils.post(new Runnable() {
			@Override
			public void run() {
				List<NativeResponse> parseData = parseData(adInfos);
				if(parseData != null && parseData.size() > 0){
					hjAdInterface.onAdReach(parseData);
				} else{
					// BACK_EMPTY is raised when no returned entry carried native data.
					hjAdInterface.onAdError("广告返回为空", ConstantPool.EroType.BACK_EMPTY);
				}
			}
		});
	}
	
	/**
	 * 请求广告
	 * @param streamAdListener 接收广告返回或错误的回调
	 */
	public void requestAd(HjNativeAdListener streamAdListener) {
		// The listener has to be stored in hjAdInterface before the base request, because results
		// are delivered to that field; the base call itself gets null.
		hjAdInterface = streamAdListener;
		super.requestAd(null);
	}
	



	/**
	 * 把服务端返回的数据 解析为原生广告数据 NativeResponse，保持使用统一方法
	 * @param adInfos 服务端返回的广告数据
	 * @return
	 */
	private List<NativeResponse> parseData(List<Ad> adInfos) {
		// Example: three ads where one has nativ null give a list of two; if all three lack it,
		// the list is empty.
		ArrayList<NativeResponse> list = new ArrayList<>(adInfos.size());
		for (Ad adInfo : adInfos) {
			if(adInfo != null && adInfo.nativ != null){
				list.add(new NativeResponse(adInfo));
			}
		}
		return list;
	}
	

	/**
	 * <描述> 数据绑定代理
	 */
	public interface BindDataProxy<T, D>{
		/**获取需要绑定的视图和数据的引用*/
		T BindData(D data);
	}
	

	/**
	 * <统一原生广告，流广告数据的抽象> 可直接绑定View id，也可使用BindDataProxy代理方式绑定
	 */
	public class NativeResponse {
		//多图类型
		public static final int IMAGS = 1;
		//小图标类型
		public static final int SMALL_IMAG = 2;
		//大图标类型
		public static final int BIG_IMAG = 3;
		
		private Ad adInfo;
		private AdText adTitle;
		private AdText adSub_title;
		private AdText adSource;
		private AdImags adImags;
		private boolean isShow;

		/**
		 * A non-null proxy means the app bound this part itself; recordImpression then only checks
		 * the view ids and clears the proxy.
		 */
		private BindDataProxy<View, String> titleBindDataProxy;
		private BindDataProxy<View[], String[]> imagsBindDataProxy;
		
		/**
		 * adInfo.nativ must not be null; parseData only builds responses for ads that have it.
		 */
		NativeResponse(Ad adInfo) {
			this.adInfo = adInfo;
			adTitle = new AdText(adInfo.nativ.title);
			adSub_title = new AdText(adInfo.nativ.sub_title);
			adImags = new AdImags(adInfo.nativ.imgurl);
			adSource = new AdText(adInfo.nativ.source);
		}

		
		public class AdText {
			private String text;
			private int textViewId;
			
			public AdText(String text) {
				this.text = text;
			}
			
			/**
			 * needCheck true makes a missing view throw; the title uses true, while the subtitle
			 * and source use false and skip silently.
			 */
			public void setValue(View v ,boolean needCheck){
				TextView textView = v.findViewById(textViewId);
				if(textView != null){
					textView.setText(text);
				} else if(needCheck){
					throw new RuntimeException("数据和视图不匹配");
				}
			}
		}
		
		public class AdImags {
			private String[] imagurls = new String[0];
			private int[] imagViewIds = new int[0];

			public void setImagViewIds(int[] imagViewId) {
				this.imagViewIds = imagViewId;
			}
			
			public AdImags(String[] imagurls) {
				this.imagurls = imagurls;
			}
			
			/**
			 * The URL at index i needs the view id at index i. With fewer ids than URLs, the
			 * lookup throws ArrayIndexOutOfBoundsException, and a missing view throws
			 * RuntimeException; for example, three URLs and ids {a, b} fail at index 2.
			 */
			public void setValue(View v){
				if(imagurls != null && imagurls.length > 0){
					for (int i = 0; i < imagurls.length; i++) {
						View imagView = v.findViewById(imagViewIds[i]);
						if(imagView != null){
							adController.loadImage(imagView, imagurls[i]);
						} else{
							throw new RuntimeException("数据和视图不匹配");
						}
					}
				}
			}
		}
		
		
		public void bindingTitle(int id){
			adTitle.textViewId = id;
		}
		
		public void bindingSub_title(int id){
			adSub_title.textViewId = id;
		}
		
		public void bindingSource(int id){
			adSource.textViewId = id;
		}
		
		/**
		 * The ids must be in the same order as the image URLs.
		 */
		public void bindingImgurl(int...  ids){
			adImags.imagViewIds = ids;
		}

		public void loadImage(View imagView, String imagurls) {
			if (imagView != null && !TextUtils.isEmpty(imagurls)
					&& (imagurls.startsWith("http://") || imagurls
							.startsWith("https://"))) {
				
				adController.loadImage(imagView, imagurls);
			}
		}
		
		public String getTitle() {
			return adTitle.text;
		}
		
		public String getSubTitle() {
			return adSub_title.text;
		}
		
		public String getSource(){
			return adSource.text;
		}

		public String getAdUUid() {
			return adInfo.adUUID;
		}

		public int getType() {
			return adInfo.nativ.type;
		}	
		
		public int getW() {
			return adInfo.w;
		}
		
		public int getH() {
			return adInfo.h;
		}
		
	
		/**
		 * The proxy receives the image URLs and returns the views; their ids become imagViewIds in
		 * the same order. A null or empty result throws.
		 */
		public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy){
			this.imagsBindDataProxy = imagsBindDataProxy;
			View[] views = imagsBindDataProxy.BindData(adImags.imagurls);
			if(views != null && views.length > 0){
				int[] ids = new int[views.length];
				for (int i = 0; i < views.length; i++) {
					ids[i] = views[i].getId();
				}
				adImags.imagViewIds = ids;
			} else{
				throw new RuntimeException("绑定视图不存在");
			}
		}
		

		public void setTitlBindDataProxy(BindDataProxy<View, String> titleBindDataProxy) {
			this.titleBindDataProxy = titleBindDataProxy;
			// The proxy must return a non-null view, since its id is read straight away.
			View findView = titleBindDataProxy.BindData(adTitle.text);
			adTitle.textViewId = findView.getId();
		}
		

		
		/**
		 * 开发者手动绑上数据，同时判定是否展现成功，然后上报当前状态，成功或者失败
		 * @param v 展示原生广告的根视图 （所有广告内容都要是它的子视图） 
		 * 
		 */
		public void recordImpression(final View v) {
			
			// The title is required: without a proxy, a missing title view throws.
			if(titleBindDataProxy == null){
				adTitle.setValue(v, true);
			} else{
				// With a proxy, the app is expected to have filled the view, so only its presence
				// is checked; clearing the proxy makes later calls set the text directly.
				checkSubView(v, adTitle.textViewId);
				titleBindDataProxy = null;
			}
			
			
			if(imagsBindDataProxy == null){
				adImags.setValue(v);
			} else{
				for(int subId: adImags.imagViewIds){
					checkSubView(v, subId);
				}
				imagsBindDataProxy = null;
			}
			
			// Optional fields are filled only when they have text and a bound id, because 0 means
			// no id was bound.
			if(!TextUtils.isEmpty(adSub_title.text) && adSub_title.textViewId != 0){
				adSub_title.setValue(v, false);
			}
			
			if(!TextUtils.isEmpty(adSource.text) && adSource.textViewId != 0){
				adSource.setValue(v, false);
			}
			
			
			// isShow makes the visibility check start once per response, and it is also what
			// allows handleClick.
			if(!isShow){
				submitCheckViewTask(v, adInfo);
				isShow = true;
			}
		}
	
		//检查是否有错误的id/找不到的id
		void checkSubView(View parent, int subId){
			View subView = parent.findViewById(subId);
			if(subView == null){
				throw new RuntimeException("数据和视图不匹配");
			}
		}
		
		
		
		/**
		 * Polls every 500 ms while isViewCovered(view, 0.5f) reports covered. The first uncovered
		 * check reports the display. After 30 s still covered, it reports AD_SHOW_FAILE.
		 */
		private void submitCheckViewTask(final View findView, final Ad adInfo){
			ThreadManager.getCheckViewPool().execute(new Runnable() {
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					while (true) {
						boolean viewCovered = isViewCovered(findView, 0.5f);
						if(viewCovered){
							// Polling every 500 ms, about 60 checks pass before the 30 s limit
							// reports AD_SHOW_FAILE.
							if(System.currentTimeMillis() - time >= 30*1000){
								String msg = "eorroMsg:广告没有展现成功,aduid:"+getAdUUid();
								onAdError(msg, ConstantPool.EroType.AD_SHOW_FAILE);
								break;
							} else {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else{
							adController.reportDisCase(adInfo);
							break;
						}
						if(!isShow){
							String msg = "eorroMsg:广告展现失败,aduid:"+getAdUUid();
							onAdError(msg, ConstantPool.EroType.AD_SHOW_FAILE);
							break;
						}
					}
				}
			});
		}

		
		
		public void handleClick(View v) {
			// Clicks before recordImpression are ignored, and covered clicks send nothing. A click
			// that passes also reports the display again.
			if(isShow){
				//判断下是否有遮挡
				boolean viewCovered = isViewCovered(v, 0.5f);
				if(!viewCovered){
					adController.clickAd(adInfo, null);
					adController.reportDisCase(adInfo);
					
					// In monkey-test mode the clicked view is removed after the click.
					if(HjConfig.isMonkeyTest()){
						HjUIUtils.removeSelf(v);
					}
				}
			}
		}
		
		public boolean isDownloadApp() {
			return adInfo.interaction_type == 2;
		}
	}
	
}
