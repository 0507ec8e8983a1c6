/*
 * Downloads image bytes over HTTP and puts them on views, either in the background on one named
 * pool or synchronously through getBitmap and getByteArray. load tags the view with its URL, and
 * asyncLoad queues a download task on the pool. setImageSafe decodes the bytes on that pool thread
 * and posts the result to the main thread, where it is applied only while the view's tag still
 * equals the URL. Data with the GIF header is left undecoded for GifView targets and passed to
 * setGifImage instead.
 */
package com.zenlalio.sdk.ad.asdkBase.core.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenlalio.sdk.ad.asdkBase.common.gif_view.GifView;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.KeyUtil;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

	public final static String THREAD_POOL_NAME = "IMAGE_THREAD_POOL";

	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private static ThreadManager.ThreadPoolProxy mThreadPool = ThreadManager
			.getSinglePool(THREAD_POOL_NAME);


	/**
	 * Holds each URL's most recently queued task, so a second load of the same URL replaces the
	 * entry and cancel reaches only the latest task.
	 */
	private static ConcurrentHashMap<String, WeakReference<Runnable>> mMapRunnable = new ConcurrentHashMap<String, WeakReference<Runnable>>();

	static {
		mOptions.inDither = false;
		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;
	}

	/**
	 * 使用该方法加载图片资源的时候， 要保证view和url不为空，否则会被拦截
	 * 
	 * @param view
	 * @param url
	 */
	public static void load(View view, String url) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		// 保存每个view最新的url
		view.setTag(url);
		asyncLoad(view, url);
	}

	public void cancel(String url){
		WeakReference<Runnable> w_runnable = mMapRunnable.remove(url);
		if (w_runnable == null) {
			return;
		}
		Runnable runnable = w_runnable.get();
		if(null != runnable){
			mThreadPool.cancel(runnable);
		}
	}
	
	
	private static void asyncLoad(final View view, final String url) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				byte[] data = loadFromNet(url);
				if (data != null && data.length > 0) {
					setImageSafe(view, url, data);
				}
			}
		};

		mMapRunnable.put(url, new WeakReference<Runnable>(runnable));
		mThreadPool.execute(runnable);
	}

	/*
	 * 方法加载图片，需要自己处理缓存问题
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		byte[] array = getByteArray(url);
		if (array != null && array.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
		}
		return bitmap;
	}

	public static byte[] getByteArray(String url) {
		// Starts as an empty array rather than null, so an empty URL or an error caught below
		// returns a zero-length result that callers must test.
		byte[] data = new byte[0];
		try {
			// 请求网络
			if (TextUtils.isEmpty(url)) {
				return data;
			}
			data = loadFromNet(url);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static byte[] loadFromNet(String url) {
		// A null result from download or a missing stream leaves the empty array; the result is
		// closed in every case once the body has been copied.
		byte[] data = new byte[0];
		long curTime = System.currentTimeMillis();
		HjAdLogUtils.i("start connet ");
		HttpHelper.HttpResult httpResult = HttpHelper.download(url);
		HjAdLogUtils.i("end connet cast "
				+ (System.currentTimeMillis() - curTime));
		InputStream stream = null;
		if (httpResult != null
				&& (stream = httpResult.getInputStream()) != null) {
			curTime = System.currentTimeMillis();
			HjAdLogUtils.i("start loadImagDate ");
			data = HjAdFileUtils.getByteFromStream(stream);
			HjAdLogUtils.i("end loadImagDate cast "
					+ (System.currentTimeMillis() - curTime));
		}
		if (httpResult != null) {
			httpResult.close();
		}
		return data;
	}

	public static Bitmap adapterData(View view, byte[] data) {
		Bitmap bitmap = null;
		byte[] dst = new byte[4];
		// At most four header bytes are copied; with shorter data the rest stay zero, the header
		// test fails and the data is decoded as an ordinary image.
		System.arraycopy(data, 0, dst, 0, Math.min(data.length, 4));
		String fileType = KeyUtil.bytesToHexString(dst);
		// "47494638" 为 GIF 文件头
		if (fileType.equalsIgnoreCase("47494638")) {
			// gif file
			if (view.getClass() != GifView.class) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						mOptions);
			}
		} else {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					mOptions);
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	private static void setImageSafe(final View view, final String url,
			final byte[] data) {
		if (view == null || view.getTag() == null || TextUtils.isEmpty(url)
				|| data == null || data.length == 0) {
			// 参数校验 当视图不存在或者视图的资源不存在的时候 拦截当前访问
			return;
		}
		// Decoding happens here on the pool thread; only applying the bitmap is moved to the main
		// thread.
		final Bitmap bitmap = adapterData(view, data);
		
		HjUIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// If load was called again on this view with another URL while this download ran,
				// the tag no longer matches and this stale result is dropped.
				Object tag = view.getTag();
				if (tag != null && tag instanceof String) {
					String str = (String) tag;
					if (TextUtils.equals(str, url)) {
						// 终于找到了 当前加载的图片所预设置的图片的视图
						if (bitmap != null) {
							if( view instanceof ImageView){
								((ImageView) view).setImageBitmap(bitmap);
							}else{
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
									view.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}else{
									view.setBackground(new BitmapDrawable(bitmap));
								}
								
							}
						} else {
							// Gif 图片加载
							if (view instanceof GifView) {
								// A null bitmap means either the GIF case in adapterData or a
								// failed decode; only a GifView is served here, sized to its
								// measured width and height.
								GifView gifView = (GifView) view;
								gifView.setShowDimension(
										gifView.getMeasuredWidth(), 
										gifView.getMeasuredHeight());
								gifView.setGifImage(data);
							}

						}
					}
				}
			}
		});
	}

}
