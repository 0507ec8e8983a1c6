/*
 * Resolves the real download link for an ad whose click URL passes the GDT host check, running as
 * a scheduled task. run requests the ad's GDTClickTrac URL, and getJson follows 301 and 302
 * redirects until it gets a 200 body. That body goes to GDTpatch.appendDownLoadInfo, which
 * rewrites the ad's clkurl and trackers. The listener then receives the ad on success or null on
 * failure. When the host check fails, the listener is never called.
 */
package com.zenlalio.sdk.ad.asdkBase.core.patch;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.net.HttpURLConnection;

public class GDTDownloadAppTask implements HjTask {

    private AbsHjAd.Ad         adInfo;
    private GDTcliTrtacListener listener;

    public GDTDownloadAppTask(AbsHjAd.Ad adInfo, GDTcliTrtacListener listener) {
        this.adInfo = adInfo;
        this.listener = listener;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return "GDTDownloadApp";
    }

    @Override
    public void run() {
        // Only a click URL containing the GDT host gets this request; any other ad ends the task
        // silently.
        if (GDTpatch.isGDTUrl(adInfo.clkurl)) {
            //此处需要先请求解析到下载apk的链接
            boolean downAppResult = getJson(adInfo.GDTClickTrac);
            if (downAppResult) {
                listener.onGDTcliTracBack(adInfo);
            } else {
                listener.onGDTcliTracBack(null);
            }
        }
    }

    /**
     * Returns true only when a 200 body is non-empty and appendDownLoadInfo accepts it. Each 301
     * or 302 recurses on its Location header, and an empty Location gives false. Other codes, a
     * null result and any exception also give false.
     */
    private boolean getJson(String url) {
        HttpHelper.HttpResult httpResult = null;
        try {
            httpResult = HttpHelper.get(url);
            if (httpResult == null) {
                return false;
            }
            int code = httpResult.getCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String json = httpResult.getString();
                //解析得到的json
                if (!TextUtils.isEmpty(json) && GDTpatch.appendDownLoadInfo(adInfo, json)) {
                    return true;
                } else {
                    return false;
                }

            } else if (code == HttpURLConnection.HTTP_MOVED_PERM
                       || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = httpResult.getLocation();
                if (TextUtils.isEmpty(location)) {
                    return false;
                }
                return getJson(location);
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Every recursion level closes its own result, including after the nested call has
            // returned.
            if (httpResult != null) {
                httpResult.close();
            }
        }

    }
}
