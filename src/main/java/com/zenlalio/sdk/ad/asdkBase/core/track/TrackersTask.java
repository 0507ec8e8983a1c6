/*
 * Sends a set of tracking URLs by HTTP GET as a scheduled task, builds a JSON summary of each
 * URL's result and passes the outcome to the listener. URLs that fail are stored through
 * HjTrackerDao; after a run where every URL succeeded, the cached URLs are resent and those that
 * now succeed are deleted from the store. GDTpatch decides for each URL whether its result must be
 * reported, and if any URL needs it, the success callback uses REPORT_SULTE with the JSON instead
 * of STATE_OK.
 */
package com.zenlalio.sdk.ad.asdkBase.core.track;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zenlalio.sdk.ad.asdkBase.core.patch.GDTpatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

public class TrackersTask implements HjTask{
	//监测reques  或者request 失败的任务
	private int trckType = -1;
	private String taskName = "trackers";
	/**
	 * One JSONStringer per task, filled by doTracker; a second run on the same instance would open
	 * a second top-level object, which JSONStringer rejects with a JSONException that run passes
	 * to the listener.
	 */
	private JSONStringer js;
	private boolean needReportResult;
	private AbsHjAd.Ad adInfo;
	
	private TrackerTaskListener listener;
	
	private String[] trackers; //监测URL

	/**
	 * adinfo must not be null, because the delegating call reads its trackerGroup before anything
	 * else.
	 */
	public TrackersTask(AbsHjAd.Ad adinfo, int type) {
		// URLs come from the ad's trackerGroup entry for this type.
		this(type, adinfo.trackerGroup.get(type));
		adInfo = adinfo;
	}
	
	public TrackersTask(int type, String... url) {
		trckType = type;
		trackers = url;
		js = new JSONStringer();
	}
	
	
	public void setTrackerListener(TrackerTaskListener trackerListener){
		listener = trackerListener;
	}

	@Override
	public void run() {
		// A JSONException while building the summary is reported to the listener with the
		// exception text, in place of the JSON.
		try {
			if(trackers != null && trackers.length > 0){
				boolean succes = doTracker();
				if(succes){
					if(listener != null){
						if(!needReportResult){
							listener.onTrackersRetrun(adInfo, trckType, ConstantPool.STATE_OK);
						} else{
							// REPORT_SULTE replaces trckType once any URL needed its result
							// reported, and the JSON details are sent instead of "Ok".
							listener.onTrackersRetrun(adInfo, ConstantPool.TrackerType.REPORT_SULTE, js.toString());
						}
					}
					//上报缓存的监测 ！！！！
					reprotTrackerCache();
				} else{
					if(listener != null){
						listener.onTrackersRetrun(adInfo, trckType, js.toString());
					}
				}
			} else{
				if(listener != null){
					listener.onTrackersRetrun(adInfo, trckType, "TrackerUrls is null");
				}
			}
		} catch (JSONException e) {
			if(listener != null){
				listener.onTrackersRetrun(adInfo, trckType, e.toString());
			}
			HjAdLogUtils.w(e);
		}
	}
	
	/**
	 * Builds {"track_type":type,"details":{"0":msg0,"1":msg1,...}}. A URL counts as delivered when
	 * reprotTracker returns "1" or text containing "ok!statuscode". Example: three URLs where only
	 * the second gets HTTP 500 leave tracks holding just the second URL, succes is false, and that
	 * URL is cached.
	 */
	private boolean doTracker() throws JSONException{
		boolean succes = true;
		js.object();
		js.key("track_type").value(trckType);
		js.key("details").object();
		List<String> tracks = new ArrayList<>(Arrays.asList(trackers));
		for (int i = 0; i < trackers.length; i++) {
			String url = trackers[i];
			// An empty URL returns "", which is not OK, so it counts as a failure and is cached
			// like the others.
			String resultMsg = reprotTracker(url);
			boolean isOk = resultMsg.equals("1") || resultMsg.contains("ok!statuscode");
			if(isOk){
				// List.remove drops the first equal entry, so a URL listed twice loses one copy
				// for each success.
				tracks.remove(trackers[i]);
			} 
			succes &= isOk;
			js.key(i+"").value(resultMsg);
		}
		js.endObject();
		js.endObject();
		//缓存上报失败的监测
		if(!succes){
			new HjTrackerDao().addTracker(tracks);
		}
		return succes;
	}
	
	
	/**
	 * The lock is on this task instance; the DAO's class lock guards the database. Calling
	 * iterator.remove on the HashMap key view also removes the map entry, so after the loop ids
	 * holds only the entries resent with success, and only those rows are deleted; failed rows
	 * stay until they expire.
	 */
	private synchronized void reprotTrackerCache(){
		HjTrackerDao trackerDao = new HjTrackerDao();
		Map<String, String> caches = trackerDao.getTrackerCaches();
		if(caches != null && !caches.isEmpty()){
			Set<String> ids = caches.keySet();
			Iterator<String> iterator = ids.iterator();
			while (iterator.hasNext()) {
				String id = iterator.next();
				String msg = reprotTracker(caches.get(id));
				boolean isOk = msg.equals("1") || msg.contains("ok!statuscode");
				if(!isOk){
					iterator.remove();
				}
			}
			trackerDao.removeTrackerCaches(ids);
		}
	}
	
	
	/**
	 * Returns "" for an empty URL and "1" for status 200 to 399. When GDTpatch asks for the result
	 * it returns "ok!statuscode:<code>" or "ero!statuscode:<code>" instead; otherwise it returns
	 * an error text. Example: 302 with no report need gives "1", while 404 with a report need
	 * gives "ero!statuscode:404", which callers treat as failed.
	 */
	private String reprotTracker(String url){
		if(TextUtils.isEmpty(url)){
			return "";
		}
		boolean needReportTrack;
		HttpHelper.HttpResult httpResult = null;
		try {
			httpResult = HttpHelper.get(url);
			if(httpResult != null){
				int code = httpResult.getCode();
				needReportTrack = GDTpatch.needReportTrack(trckType, url);
				// Sticky for the task: once one URL needs its result reported, the whole task
				// reports as REPORT_SULTE.
				needReportResult |= needReportTrack;
				if(code >= 200 && code < 400){
					if(needReportTrack){
						return "ok!statuscode:"+code;
					} 
					return "1";
				} else{
					//需要上报结果时放行
					if(needReportTrack){
						return "ero!statuscode:"+code;
					} 
					return "httpcode:"+code
							+",Msg:"+HttpHelper.HttpResult.getMsgByEorroCode(code)
							+",url--->"+url;
				}
			} else{
				return "HttpResult is null ;Net Exception--->"+url;
			}
		} finally{
			// The result is closed in finally, so it is released on every return path as well.
			if(httpResult != null){
				httpResult.close();
			}
		}
	}
	
	@Override
	public LaunchMode getLaunchMode() {
		return LaunchMode.ADD_NEW;
	}

	@Override
	public String getName() {
		return taskName;
	}
	
	public void setTaskName(String taskName){
		this.taskName = taskName;
	}
}
