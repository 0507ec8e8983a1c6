/*
 * Sends GET and POST requests with the Apache HTTP client and wraps each response in an
 * HttpResult. Every request method goes through execute, which gets a client for the URL scheme
 * from HttpClientFactory and retries while that client's retry handler allows. The public methods
 * print exceptions and return null instead of throwing. HttpResult keeps the response, client and
 * request together, so the body can be read as a stream or as UTF-8 text, and close can then abort
 * the request.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net.http;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/***
 * http ssl 请求实现类
 * 
 */
public class HttpHelper {

	/**
	 * Get请求 请求URL连接地址资源
	 * 
	 * @param uri
	 * @return
	 */
	public static HttpResult get(String uri) {
		return get(uri, null);
	}

	/**
	 * Entries of params become request headers, not query parameters; the trimmed URL is
	 * requested, but execute checks the untrimmed string for the https prefix.
	 */
	public static HttpResult get(String url, HashMap<String, String> params) {
		try {
			HttpGet get = new HttpGet(url.trim());
			if (params != null && params.size() != 0) {
				Set<String> keys = params.keySet();
				for (String key : keys) {
					get.setHeader(key, params.get(key));
				}
			}
			return execute(url, get);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpResult post(String uri, byte[] params) {
		return post(uri, params, null);
	}

	public static HttpResult post(String uri, byte[] params,
			HashMap<String, String> header) {
		try {
			HttpPost post = new HttpPost(uri.trim());
			if (header != null && header.size() != 0) {
				Set<String> keys = header.keySet();
				for (String key : keys) {
					post.setHeader(key, header.get(key));
				}
			}

			// A null or empty body sends the POST with no entity.
			if (params != null && params.length != 0) {
				post.setEntity(new ByteArrayEntity(params));
			}
			return execute(uri, post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @return
	 */
	public static HttpResult download(String url) {
		// Follows 301 and 302 responses by calling itself with the Location header. A redirect
		// without a Location is returned as the 3xx result itself.
		HttpResult httpResult = download(url, 0);
		if (httpResult != null) {
			int code = httpResult.getCode();
			if (code == 301 || code == 302) {
				url = httpResult.getLocation();
				if (!TextUtils.isEmpty(url)) {
					return download(url);
				}
			}

		}
		return httpResult;
	}

	/**
	 * 支持断点续传的文件下载
	 * 
	 * @param uri
	 * @param curSize
	 * @return
	 */
	public static HttpResult download(String uri, long curSize) {
		try {
			HttpGet get = new HttpGet(uri.trim());
			// Asks for an uncompressed body, and a positive curSize adds a Range header starting
			// at that byte offset, for example 1024 for a resume after 1024 bytes.
			get.setHeader("Accept-Encoding", "identity");
			if (curSize > 0) {
				get.addHeader("Range", "bytes=" + curSize + " - ");
			}
			return execute(uri, get);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行网络访问，具备网络超时的重连机制。
	 * 
	 * @param uri
	 * @param method
	 * @return
	 */
	private static HttpResult execute(String uri, HttpRequestBase method) {
		boolean isHttps = uri.startsWith("https://");
		AbstractHttpClient client = HttpClientFactory.create(isHttps);
		SyncBasicHttpContext httpContext = new SyncBasicHttpContext(
				new BasicHttpContext());
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		int retryCount = 0;
		boolean willRetry = true;
		HttpResponse response = null;
		// Loops until a response arrives or the retry handler declines. Each exception is wrapped
		// as an IOException because retryRequest takes one, and retryCount is the number of failed
		// attempts so far.
		while (willRetry) {
			try {
				response = client.execute(method, httpContext);
				if (response != null) {
					return new HttpResult(response, client, method);
				}
			} catch (Exception e) {
				IOException re = new IOException(e.getMessage());
				willRetry = retryHandler.retryRequest(re, ++retryCount,
						httpContext);
			}
		}

		return null;
	}

	/**
	 * 以 utf-8 进行 URL 编码
	 * 
	 * @param value
	 * @return
	 */
	public static String getEncodeValue(String value)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "utf-8");
	}

	public static class HttpResult {
		private HttpResponse mResponse;
		private InputStream mIn;
		private String mStr;
		private HttpClient mHttpClient;
		private HttpRequestBase mRequestBase;

		public HttpResult(HttpResponse response, HttpClient httpClient,
				HttpRequestBase requestBase) {
			this.mResponse = response;
			this.mHttpClient = httpClient;
			this.mRequestBase = requestBase;

		}

		/**
		 * 获取地址
		 */
		public String getLocation() {
			Header locationHeader = mResponse.getFirstHeader("Location");
			if (locationHeader != null) {
				return locationHeader.getValue();
			}

			return null;
		}

		/**
		 * 获取响应码
		 */
		public int getCode() {
			return mResponse.getStatusLine().getStatusCode();
		}

		/**
		 * 获取字符
		 */
		public String getString() {
			// The decoded text is cached in mStr, because reading drains the stream and the
			// finally block closes the result; later calls return the cached text.
			if (!TextUtils.isEmpty(mStr)) {
				return mStr;
			}
			InputStream in = getInputStream();

			ByteArrayOutputStream baos = null;
			if (in != null) {
				try {
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024*4];
					int len = -1;
					// in.available() 不准
					while ((len = in.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					buffer = baos.toByteArray();
					mStr = new String(buffer, "utf-8");
				} catch (Exception e) {
					HjAdLogUtils.w(e);
				} finally {
					HjAdFileUtils.close(baos);
					close();
				}
			}
			return mStr;
		}

		/**
		 * 长度
		 */
		public long getLenth() {
			int code = getCode();
			// A status of 400 or higher gives 0; otherwise this returns the entity's declared
			// length, which Apache reports as negative when unknown.
			if (code < 400) {
				HttpEntity entity = mResponse.getEntity();
				return entity.getContentLength();
			}
			return 0;
		}

		/**
		 * 获取流
		 */
		public InputStream getInputStream() {
			// The stream is opened once and reused. A status of 400 or higher leaves it null, so
			// callers treat null as a failed response.
			if (mIn == null) {
				int code = getCode();
				if (code < 400) {
					HttpEntity entity = mResponse.getEntity();
					try {
						mIn = entity.getContent();
					} catch (Exception e) {
						HjAdLogUtils.w(e);
					}
				}

			}
			return mIn;
		}

		/**
		 * 关闭流
		 */
		public void close() {
			// Aborting the request releases its connection even when the body was not fully read;
			// the client's expired connections are then closed.
			if (mRequestBase != null) {
				mRequestBase.abort();
			}
			HjAdFileUtils.close(mIn);

			if (mHttpClient != null)
				mHttpClient.getConnectionManager().closeExpiredConnections();
		}
		
		/**
		 * Reason texts are indexed by the status minus the class base, so 307 maps to index 7;
		 * index 6 is empty.
		 */
		private static final String[] httpCode3XXs = { "多选项", "永久移动",
			"临时移动", "参见其他", "未改动", "使用代理", "", "暂时重定向" };

	private static final String[] httpCode4XXs = { "错误请求", "未授权", "要求付费",
			"禁止", "未找到", "不允许的方法", "不被采纳", "要求代理授权", "请求超时", "冲突", "过期的",
			"要求的长度", "前提不成立", "请求实例太大", "请求URI太大", "不支持的媒体类型", "无法满足的请求范围",
			"失败的预期" };

	private static final String[] httpCode5XXs = { "内部服务器错误", "未被使用", "网关错误",
			"不可用的服务", "网关超时", "HTTP版本未被支持" };
	
		/**
		 * 根据错误码 返回错误信息
		 * 
		 * @param statusCode
		 * @return
		 */
		public static String getMsgByEorroCode(int statusCode) {

			String resultMsg = "";
			if (statusCode >= 300 && statusCode < 400) {

				resultMsg = "重定向:" + statusCode;

				// For example, 302 gives index 2 and appends the third entry, while codes past the
				// table, such as 399, keep only the prefix and number.
				int headIndex = statusCode - 300;

				if (headIndex < httpCode3XXs.length) {
					resultMsg += "----->" + httpCode3XXs[headIndex];
				}

			}

			// This is not an else of the 3xx test, but the ranges do not overlap, so a 3xx text
			// survives; codes below 300 return the empty string.
			if (statusCode >= 400 && statusCode < 500) {

				resultMsg = "客户端错误:" + statusCode;

				int headIndex = statusCode - 400;

				if (headIndex < httpCode4XXs.length) {
					resultMsg += "----->" + httpCode4XXs[headIndex];
				}

			} else if (statusCode >= 500) {

				resultMsg = "服务器错误:" + statusCode;

				int headIndex = statusCode - 500;

				if (headIndex < httpCode5XXs.length) {
					resultMsg += "----->" + httpCode5XXs[headIndex];
				}

			}

			return resultMsg;
		}

	}

}
