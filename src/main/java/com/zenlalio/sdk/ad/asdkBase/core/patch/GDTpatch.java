/*
 * Static helpers for ads that download an app through GDT. appendGDTClickTrac saves the original
 * click URL first, and downLoadApp queues a GDTDownloadAppTask to request it. appendDownLoadInfo
 * parses that response, puts the returned clickid into the download and install tracker URLs, and
 * replaces clkurl with the real link. canDownLoad passes only once clkurl is set and those
 * placeholders are gone. needReportTrack gates display tracking on the server-driven GDT switch
 * kept in HjEorMsg.
 */
package com.zenlalio.sdk.ad.asdkBase.core.patch;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.TrackerType;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.asdkBase.core.repero.HjEorMsg;

import org.json.JSONException;
import org.json.JSONObject;

//广点通 下载App
public class GDTpatch {

    public static final String PARAM_KEY          = "${CLICKID}";

    /**
     * Every URL holding the placeholder gets the clickid. A null or empty array is left as is.
     */
    private static void appendClickid(String[] trcks, String clickid) {
        if (trcks == null || trcks.length <= 0) {
            return;
        }
        for (int i = 0; i < trcks.length; i++) {
            if (trcks[i].contains(PARAM_KEY)) {
                trcks[i] = trcks[i].replace(PARAM_KEY, clickid);
            }
        }
    }

    /**
     * The response needs ret 0 and a data object holding dstlink and clickid. Any missing key
     * throws JSONException and returns false. For example,
     * {"ret":0,"data":{"dstlink":"","clickid":"a1"}} returns true while leaving trackers and
     * clkurl unchanged. With both values empty, the code goes on, sets the placeholders and clkurl
     * to empty strings, and returns true.
     */
    public static boolean appendDownLoadInfo(AbsHjAd.Ad adInfo, String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret != 0) {
                return false;
            }
            JSONObject jData = jsonObject.getJSONObject("data");
            String dUrl = jData.getString("dstlink");
            String clickid = jData.getString("clickid");
            //如果dstlink返回的url没有可以下载的apk
            if (TextUtils.isEmpty(dUrl) && !TextUtils.isEmpty(clickid)) {
                return true;
            }
            // The S_DOWNLOAD, DOWNLOADED and INSTALLED groups get the clickid.
            appendClickid(adInfo.trackerGroup.get(TrackerType.S_DOWNLOAD), clickid);
            appendClickid(adInfo.trackerGroup.get(TrackerType.DOWNLOADED), clickid);
            appendClickid(adInfo.trackerGroup.get(TrackerType.INSTALLED), clickid);
            // Overwrites the click URL, which is why appendGDTClickTrac has to copy it first.
            adInfo.clkurl = dUrl;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGDTDownload(AbsHjAd.Ad adInfo) {
        // Needs a non-null ad, the GDT download flag and an interaction_type of 2.
        return adInfo != null && adInfo.isGDTdownladAd && adInfo.interaction_type == 2;
    }

    public static boolean isGDTUrl(String url) {
        // Matches the host anywhere in the string, and a null url throws NullPointerException.
        return url.contains("gdt.qq.com");
    }

    /**
     * Download is allowed only when clkurl is set and no URL in the DOWNLOADED and INSTALLED groups
     * still holds the placeholder.
     */
    public static boolean canDownLoad(AbsHjAd.Ad adInfo) {
        return !TextUtils.isEmpty(adInfo.clkurl)
                && !isGDTad(adInfo.trackerGroup.get(TrackerType.DOWNLOADED))
                && !isGDTad(adInfo.trackerGroup.get(TrackerType.INSTALLED));
    }

    /**
     * True when any URL still holds the clickid placeholder. A null or empty array gives false.
     */
    public static boolean isGDTad(String[] trcks) {
        if (trcks == null || trcks.length <= 0) {
            return false;
        }
        for (String url : trcks) {
            if (url.contains(PARAM_KEY)) {
                return true;
            }
        }
        return false;
    }

    public static void appendGDTClickTrac(AbsHjAd.Ad ad, JSONObject jAd) {
        // Keeps the click URL in GDTClickTrac, which GDTDownloadAppTask later requests.
        ad.GDTClickTrac = ad.clkurl;
    }

    public static void downLoadApp(AbsHjAd.Ad adInfo, GDTcliTrtacListener listener) {
        GDTDownloadAppTask task = new GDTDownloadAppTask(adInfo, listener);
        // Tasks run on the pool fetched under the name "GDTDownloadApp", so they all share it.
        ThreadManager.getSinglePool(task.getName()).execute(task);
    }

	public static boolean needReportTrack(int trckType, String url) {
		// Applies only to display trackers. It also needs the GDT switch on, a GDT URL, and
		// SDKInfo.TAG equal to "yulong_ad".
		return trckType == TrackerType.DISPALY && HjEorMsg.isGdtSwitch()
				&& isGDTUrl(url) && "yulong_ad".equals(SDKInfo.TAG);
	}
}
