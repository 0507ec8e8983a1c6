/*
 * Runs one ad slot from request to reporting: it loads ad data over the network, handles clicks by
 * opening a web page, downloading an app or looping a URL, and sends tracker and error reports.
 * getAd builds an AdParameter and stamps startTime, then the adProcessor callbacks fill
 * requestTime, returnTime, request_id and ad_interval and pass results or failures to the
 * AdStateChangListener. Click and download paths end in submitTracker, whose TrackersTask reports
 * back through onTrackersRetrun, and failures go through the private reportEro, which adds the
 * shared request id, slot, app id and timings. Flags kept on each Ad stop a tracker from being
 * sent twice.
 */
package com.zenlalio.sdk.ad.asdkBase.core.adProxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd.Ad;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.AdType;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.EroType;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.TrackerType;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.ClickAdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.TrackerTaskListener;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.AppInfo;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownLoadStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadAppHelper;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadManager;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.loopweb.BrowserActivity;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.loopweb.BrowserDialog;
import com.zenlalio.sdk.ad.asdkBase.core.imageloader.ImageLoader;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetProcessor;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetTask;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper.HttpResult;
import com.zenlalio.sdk.ad.asdkBase.core.patch.GDTcliTrtacListener;
import com.zenlalio.sdk.ad.asdkBase.core.patch.GDTpatch;
import com.zenlalio.sdk.ad.asdkBase.core.repero.HjEorMsg;
import com.zenlalio.sdk.ad.asdkBase.core.repero.ReportEroTask;
import com.zenlalio.sdk.ad.asdkBase.core.reqad.AdParameter;
import com.zenlalio.sdk.ad.asdkBase.core.reqad.HjAdResponse;
import com.zenlalio.sdk.ad.asdkBase.core.reqad.LoadAdTask;
import com.zenlalio.sdk.ad.asdkBase.core.track.TrackersTask;

import java.util.List;

public class HjAdController implements TrackerTaskListener, AdControlInterface {
    private Context context;
    private AdStateChangListener adStateListener;
    private AdParameter parameter;
    /**
     * Fixed at construction; getAd fails with PARAMS_ERO while it is empty, and reportEro falls
     * back to it before any request has built a parameter.
     */
    private String adslot_id;
    /**
     * Starts empty and is replaced by every response's request_id, including error responses, so
     * later error reports carry the latest id.
     */
    private String request_id = "";
    /**
     * Null until the first getAd; the response check and reportEro read whatever the most recent
     * request set.
     */
    protected AdType adType;
    /**
     * startTime, requestTime and returnTime are epoch milliseconds for the latest request (0
     * before any), copied into every error report by reportEro.
     */
    private long startTime;
    private long requestTime;
    private long returnTime;

    /**
     * Optional outer listener; onTrackersRetrun forwards every tracker result to it after its own
     * error handling.
     */
    private TrackerTaskListener trackerListener;

    @Override
    public void setTrackerTaskListener(TrackerTaskListener listener) {
        this.trackerListener = listener;
    }

    /**
     * Milliseconds, 10000 until a successful response replaces it; for example
     * get_ad_in_same_view_interval 30 becomes 30000.
     */
    private long ad_interval=10000;
    @Override
    public long getReqadTimeInterval(){
        return ad_interval;
    }

    /**
     * The context builds dialogs and starts the browser; the SSP_SDK web path casts it to
     * Activity.
     */
    public HjAdController(Context context, String adslot_id, AdStateChangListener adStateListener) {
        this.context = context;
        this.adslot_id = adslot_id;
        this.adStateListener = adStateListener;
    }

    @Override
    public final void requestAd(int ad_type, int[] ad_size) {
        getAd("", "", ad_type, ad_size);
    }

    @Override
    public final void requestAd(String appId, String pk, int ad_type, int[] ad_size) {
        getAd(appId, pk, ad_type, ad_size);
    }

    /**
     * Synchronized so parameter, startTime and adType are replaced together; the adProcessor
     * callbacks and reportEro read these fields later, so a newer call overwrites what an older
     * request reports.
     */
    private synchronized void getAd(String appId, String pk, int ad_type, int[] ad_size) {
        parameter = new AdParameter(appId, adslot_id, pk, ad_type, ad_size);
        startTime = System.currentTimeMillis();
        adType = AdType.getAdTypeByType(ad_type);

        int networkType = HjNetworkUtils.getNetworkType();
        // NET_NONE from getNetworkType means no network, reported as WITHOUT_NET. An empty slot id
        // is reported as PARAMS_ERO.
        if (networkType != HjNetworkUtils.NET_NONE) {
            HjAdLogUtils.i(getClass().getSimpleName() + "showAd start");
            HjAdLogUtils.i("广告开始:" + HjEorMsg.formatDate(System.currentTimeMillis()));
            if (!TextUtils.isEmpty(adslot_id)) {
                // adProcessor's createNetTask wraps the parameter just set in a LoadAdTask, and
                // results come back through its callbacks.
                adProcessor.process();
            } else {
                onAdLoadFailed("广告 id 为空", EroType.PARAMS_ERO);
            }

        } else {
            onAdLoadFailed("无网络", EroType.WITHOUT_NET);
        }
    }

    /**
     * Each result callback stamps returnTime first so that error reports made from it carry the
     * return time.
     */
    protected AbsNetProcessor adProcessor = new AbsNetProcessor() {
        @Override
        public void onStart() {
            requestTime = System.currentTimeMillis();
            // Calls the outer onStart, which stamps requestTime again and notifies the listener.
            HjAdController.this.onStart();
        }

        @Override
        public void onNetworkError() {
            returnTime = System.currentTimeMillis();
            onAdLoadFailed("网络异常", EroType.WITHOUT_NET);
            HjAdLogUtils.i("广告返回:" + HjEorMsg.formatDate(System.currentTimeMillis()));
        }

        @Override
        public void onErrorReceived(String errorMsg, int eorroCode) {
            returnTime = System.currentTimeMillis();
            onAdLoadFailed(errorMsg, eorroCode);
            HjAdLogUtils.i("广告返回:" + HjEorMsg.formatDate(returnTime));
        }

        @Override
        public void onDataReceived(HttpResult result) throws Exception {
            returnTime = System.currentTimeMillis();
            HjAdLogUtils.i("广告返回:" + HjEorMsg.formatDate(returnTime));
            HjAdLogUtils.i(getClass().getSimpleName() + "onDataReceived");
            String json = result.getString();
            HjAdResponse response = HjAdResponse.getBeanFromJson(json);
            // Stored before the error code is checked, so failures reported below already use this
            // response's id.
            request_id = response.request_id;
            int business_error_code = response.error_code;

            if (business_error_code == 0) {
                HjAdLogUtils.i(getClass().getSimpleName() + "onAdReceive");
                // Global to every controller through HjConfig; seconds become milliseconds, e.g.
                // 300 becomes 300000.
                HjConfig.expiration_time = response.expiration_time * 1000L;
                ad_interval = response.get_ad_in_same_view_interval*1000L;
                List<Ad> adms = response.adms;
                if (adms != null && !adms.isEmpty()) {
                    // Only the first ad's type is checked; the rest of the list goes to the
                    // listener unchecked.
                    int ad_type = adms.get(0).ad_type;
                    // The response only counts if it arrives within 2 seconds of getAd setting
                    // startTime. For example, a start at 10.000 s and data at 12.500 s gives 2500
                    // ms > 2000, so it fails with LOAD_AD_TIMEOUT even when ads were returned.
                    if (System.currentTimeMillis() - startTime <= 2 * 1000) {
                        // The first ad's type must equal the requested type. Otherwise the load
                        // fails with ADTYPE_NOT_SUPPORT and the listener never gets the ads.
                        if (ad_type == adType.getType() ||
                                ("ASDK".equals(HjConfig.SDK_NAME) && adType == AdType.API)) {
                            // Also reached when SDK_NAME is ASDK and the requested type is API,
                            // whatever the returned type; unlike failures, onAdReach is called
                            // directly on the thread running this callback, not posted.
                            if (adStateListener != null)
                                adStateListener.onAdReach(adms);
                        } else {
                            // The message names both the requested type and the type the server
                            // returned.
                            onAdLoadFailed(adType.getName() + "不支持展示" +
                                    AdType.getAdTypeByType(ad_type).getName() + "的信息", EroType.ADTYPE_NOT_SUPPORT);
                        }
                    } else {
                        onAdLoadFailed("广告请求超时", EroType.LOAD_AD_TIMEOUT);
                    }
                } else {
                    // Covers both a null list and an empty one.
                    onAdLoadFailed("广告返回0，广告数据集没有广告数据", EroType.BACK_EMPTY);
                }
            } else {
                String eorroMsg = null;
                // The business code itself becomes the error code, so 6 reaches the listener as 6
                // with the no-ad message and any other code with the number in its text.
                if (business_error_code == 6) {
                    eorroMsg = "无广告";
                } else {
                    eorroMsg = "business_error_code:" + business_error_code;
                }
                onAdLoadFailed(eorroMsg, business_error_code);
            }

        }

        @Override
        protected AbsNetTask createNetTask() {
            return new LoadAdTask(parameter);
        }
    };

    /**
     * requestTime is set here as well as in adProcessor.onStart, and the listener learns the
     * request has started.
     */
    private void onStart() {
        requestTime = System.currentTimeMillis();
        HjAdLogUtils.i("广告开始请求:" + HjEorMsg.formatDate(System.currentTimeMillis()));
        if (adStateListener != null) {
            adStateListener.onStart();
        }
    }

    /**
     * Errors are posted through HjUIUtils.post, so the listener hears about a failure after the
     * caller has returned, never inside getAd.
     */
    private void onAdLoadFailed(final String eorroMsg, final int eorroCode) {
        HjUIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (adStateListener != null) {
                    adStateListener.onAdError(eorroMsg, eorroCode);
                }
            }
        });
    }

    @Override
    public void clickAd(final Ad adInfo, final ClickAdStateChangListener listener) {
        HjAdLogUtils.i("clickAd----" + HjEorMsg.formatDate(System.currentTimeMillis()));
        final int networkType = HjNetworkUtils.getNetworkType();//检测网络
        if (networkType != HjNetworkUtils.NET_NONE) {
            String click_url = adInfo.clkurl;
            if (!TextUtils.isEmpty(click_url) && (!HjConfig.isMonkeyTest())) {
                final int interaction_type = adInfo.interaction_type;
                if (interaction_type == 1) {
                    openWebPage(adInfo, listener, click_url);
                } else if (interaction_type == 2) {
                    executeDonwload(adInfo, networkType, listener);
                } else if (interaction_type == 3) {
                    // Submits the click tracker unless one was already sent for this ad.
                    if (!adInfo.isSubmitClkTrk) {
                        adInfo.isSubmitClkTrk = true;
                        submitTracker(adInfo, TrackerType.CLICK);
                    }
                    HjSystemUtils.loopWeb(click_url);
                }
            }
        } else {
            HjUIUtils.showToastSafe("无网络");
        }
    }

    /**
     * The wrapper forwards every state to the caller's listener and sends the click tracker once,
     * when the state reaches 4, logged as the page having finished loading.
     */
    private void openWebPage(final Ad adInfo, final ClickAdStateChangListener listener, String click_url) {
        ClickAdStateChangListener adControlListener = new ClickAdStateChangListener() {
            @Override
            public void onClickAdStateChang(int state) {
                HjAdLogUtils.i("onClickAdStateChang----" + state + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (listener != null) {
                    listener.onClickAdStateChang(state);
                }
                if (state == 4) {
                    HjAdLogUtils.i("web 页加载完毕");
                    if (!adInfo.isSubmitClkTrk) {
                        adInfo.isSubmitClkTrk = true;
                        submitTracker(adInfo, TrackerType.CLICK);
                    }
                }
            }
        };
        // The comparison ignores case, and this path requires context to be an Activity because of
        // the cast.
        if ("SSP_SDK".equalsIgnoreCase(HjConfig.SDK_NAME)) {
            BrowserDialog browserPag = new BrowserDialog((Activity) context);
            browserPag.setWebPagLisener(adControlListener);
            browserPag.load(click_url, false);
        } else if ("ASDK".equalsIgnoreCase(HjConfig.SDK_NAME)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(BrowserActivity.URL, adInfo.clkurl);
            // The browser activity gets the CLICK tracker URLs itself; adControlListener is not
            // attached on this path, so this controller sends no click tracker for it.
            intent.putExtra(BrowserActivity.TRCK_URL, adInfo.trackerGroup.get(TrackerType.CLICK));
            intent.putExtra(BrowserActivity.IS_DIRECT, adInfo.ispush);
            intent.putExtra(BrowserActivity.APP_ID, parameter.getAppId());
            intent.putExtra(BrowserActivity.AD_ID, parameter.getAdslot_id());
            if (context instanceof Activity) {
                ((Activity) context).startActivity(intent);
            } else {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HjUIUtils.getApplicationContext(context).startActivity(intent);
            }
        }
    }

    /**
     * adInfo.bundle must be non-null because it is trimmed before any check.
     */
    private void executeDonwload(final Ad adInfo, final int networkType, final ClickAdStateChangListener listener) {
        String bundle = adInfo.bundle.trim();
        // Non-GDT ads with an empty bundle do nothing; if the package is already installed it is
        // opened instead of downloaded.
        if (!adInfo.isGDTdownladAd) {//非gdt广告
            if (!TextUtils.isEmpty(bundle)) {
                if (!DownloadManager.isAppInstalled(bundle)) {
                    loadApppPatchNet(adInfo, networkType, listener);
                } else {
                    DownloadManager.open(bundle);
                    HjAdLogUtils.i("打开 已安装 app--->" + bundle);
                }
            }
        } else if (GDTpatch.isGDTUrl(adInfo.GDTClickTrac)) {//gdt广告
            // The flag is set before GDTpatch.downLoadApp resolves the link; a non-null result
            // continues on the UI thread, while a null result clears the flag so the next click
            // retries.
            if (!adInfo.isSumbGDTClickTrac) {
                adInfo.isSumbGDTClickTrac = true;
                GDTpatch.downLoadApp(adInfo, new GDTcliTrtacListener() {
                    @Override
                    public void onGDTcliTracBack(final Ad backAdInfo) {
                        if (backAdInfo != null) {
                            HjUIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadApppPatchNet(backAdInfo, networkType, listener);
                                }
                            });
                        } else {
                            adInfo.isSumbGDTClickTrac = false;
                        }
                    }

                });
            } else if (!GDTpatch.isGDTUrl(adInfo.clkurl)) {
                loadApppPatchNet(adInfo, networkType, listener);
            } else {
                HjUIUtils.showToastSafe("正在获取下载链接");
            }
        }
    }

    /**
     * Click states reported here: 32 when the confirm dialog is shown, 33 when it is declined or
     * dismissed, 34 when it is confirmed.
     */
    private void loadApppPatchNet(final Ad adInfo, final int networkType, final ClickAdStateChangListener listener) {
        // Wi-Fi downloads without asking. Any other network type asks first, since the prompt is
        // about downloading on non-Wi-Fi, unless the "dwlconfirm" preference (default true) is
        // false.
        if (networkType == HjNetworkUtils.NET_WIFI) {
            downLoadApp(adInfo, networkType, listener);
        } else {//弹出确认框
            if (HjUIUtils.getSp().getBoolean(HjAdResponse.SWICH_DWLCONFIRM, true)) {
                AlertDialog dwlConfimDialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("是否在非wifi环境下下载？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.onClickAdStateChang(33);
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.onClickAdStateChang(34);
                                downLoadApp(adInfo, networkType, listener);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null)
                                    listener.onClickAdStateChang(33);
                            }
                        })
                        .create();
                if (dwlConfimDialog != null) {
                    // With ASDK and a non-Activity context the dialog is shown as a system alert
                    // window, because there is no activity window to attach it to.
                    if (HjConfig.SDK_NAME.equals("ASDK") && !(context instanceof Activity))
                        dwlConfimDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    if (!dwlConfimDialog.isShowing())
                        dwlConfimDialog.show();
                }
                // State 32 is sent right after show, before the user has answered.
                if (listener != null)
                    listener.onClickAdStateChang(32);
            } else {
                downLoadApp(adInfo, networkType, listener);
            }
        }
    }

    /**
     * Click states sent from download callbacks are 16 started, 18 failed, 17 downloaded, 19
     * installed and 20 opened; each tracker is guarded by its own per-ad flag, so repeated
     * callbacks send it only once.
     */
    private void downLoadApp(final Ad adInfo, final int networkType, final ClickAdStateChangListener listener) {
        DownloadAppHelper.download(adInfo, new DownLoadStateChangListener() {

            @Override
            public void onStartDownLoadApp(AppInfo appInfo) {
                HjAdLogUtils.i("onStartDownLoadApp----" + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (!adInfo.isSubmitClkTrk) {
                    adInfo.isSubmitClkTrk = true;
                    submitTracker(adInfo, TrackerType.CLICK);
                }
                if (listener != null)
                    listener.onClickAdStateChang(16);
                // The start-of-download tracker is sent only for GDT ads.
                if (!adInfo.isSubSLoadTrk && adInfo.isGDTdownladAd) {
                    adInfo.isSubSLoadTrk = true;
                    submitTracker(adInfo, TrackerType.S_DOWNLOAD);
                }
            }

            @Override
            public void onDownLoadedEro(AppInfo appInfo) {
                HjAdLogUtils.i("onDownLoadedEro----" + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (listener != null)
                    listener.onClickAdStateChang(18);
                HjEorMsg eorMsg = new HjEorMsg();
                eorMsg.eroCode = EroType.DOWNLOAD_FAILD;
                eorMsg.is_show = "1";
                eorMsg.erosMsg = "app 下载失败！url=" + adInfo.clkurl + ",pk=" + adInfo.bundle;
                // Failure reports go through the private reportEro, which still filters them by
                // the error switch and canReportEro.
                reportEro(eorMsg, adInfo);
            }

            @Override
            public void onDownLoadProgress(AppInfo appInfo, long progress) {
            }

            @Override
            public void onDownLoadedApp(AppInfo appInfo) {
                HjAdLogUtils.i("onDownLoadedApp----" + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (listener != null)
                    listener.onClickAdStateChang(17);
                if (!adInfo.isSubLoadTrk) {
                    adInfo.isSubLoadTrk = true;
                    submitTracker(adInfo, TrackerType.DOWNLOADED);
                }
            }

            @Override
            public void onAppInsalled(AppInfo appInfo) {
                HjAdLogUtils.i("onAppInsalled----" + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (listener != null)
                    listener.onClickAdStateChang(19);
                if (!adInfo.isSubInstallTrk) {
                    submitTracker(adInfo, TrackerType.INSTALLED);
                    adInfo.isSubInstallTrk = true;
                }
                HjAdLogUtils.i("app 安装成功");
            }

            @Override
            public void onAppOpen(AppInfo appInfo, boolean isOk) {
                HjAdLogUtils.i("onAppOpen----" + HjEorMsg.formatDate(System.currentTimeMillis()));
                if (listener != null)
                    listener.onClickAdStateChang(20);
                // Only non-GDT ads get the open tracker or the open-failure report; GDT ads just
                // get state 20.
                if (!adInfo.isGDTdownladAd) {
                    if (isOk) {
                        if (!adInfo.isSubOpenTrk) {
                            adInfo.isSubOpenTrk = true;
                            submitTracker(adInfo, TrackerType.OPEN);
                        }
                        HjAdLogUtils.i("app 打开成功");
                    } else {
                        HjEorMsg eorMsg = new HjEorMsg();
                        eorMsg.eroCode = EroType.OPEN_APP_FAILD;
                        eorMsg.erosMsg = "app 激活监播未触发！";
                        eorMsg.is_show = "1";
                        reportEro(eorMsg, adInfo);
                        HjAdLogUtils.i(eorMsg.erosMsg);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void reportDisCase(Ad adInfo) {
        // The isSubDisTrk flag, together with synchronized, sends the display tracker
        // once per ad. The first displayTime is kept for later error reports.
        if (!adInfo.isSubDisTrk) {
            adInfo.isSubDisTrk = true;
            adInfo.displayTime = System.currentTimeMillis();
            HjAdLogUtils.i("广告展示:" + HjEorMsg.formatDate(adInfo.displayTime));
            submitTracker(adInfo, TrackerType.DISPALY);
        }
    }

    /**
     * A null ad is ignored; the task runs on the long pool and reports back to this controller's
     * onTrackersRetrun.
     */
    private void submitTracker(Ad adInfo, int type) {
        if (adInfo != null) {
            TrackersTask task = new TrackersTask(adInfo, type);
            task.setTrackerListener(this);
            ThreadManager.getLongPool().execute(task);
        }
    }

    @Override
    public void onTrackersRetrun(Ad adInfo, int type, String msg) {
        // Any message other than exactly "Ok" counts as a failure. REPORT_SULTE failures are
        // reported with code 0 and all others with BAD_TRACK. The outer listener is called either way.
        boolean isOk = ConstantPool.STATE_OK.equals(msg);
        if (!isOk) {
            HjEorMsg eorMsg = new HjEorMsg();
            eorMsg.is_show = "1";
            eorMsg.eroCode = type == TrackerType.REPORT_SULTE ? 0 : EroType.BAD_TRACK;
            eorMsg.erosMsg = msg;
            reportEro(eorMsg, adInfo);
        }
        if (trackerListener != null) {
            trackerListener.onTrackersRetrun(adInfo, type, msg);
        }
    }


    /**
     * The code is the text after ",eorroCode:", an 11-character marker; for "x,eorroCode:12" the
     * substring is "12", giving 12. Any exception, such as a null packages or a non-numeric
     * remainder, is caught and printed, and nothing is reported.
     */
    @Override
    public void reportEro(Ad adInfo, String packages, boolean showDiolag) {
        try {
            int index = packages.indexOf(",eorroCode:");
            int code = Integer.parseInt(packages.substring(index + 11, packages.length()));
            // Filters early, and the private reportEro checks canReportEro again.
            if (HjEorMsg.canReportEro(code)) {
                HjEorMsg eorMsg = new HjEorMsg();
                eorMsg.is_show = showDiolag ? "1" : "0";
                eorMsg.eroCode = code;
                eorMsg.erosMsg = packages;
                reportEro(eorMsg, adInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the error switch is off; a null message re-sends stored history errors
     * instead of building a new report.
     */
    private void reportEro(HjEorMsg eorMsg, Ad adInfo) {
        if (HjEorMsg.isEroSwith()) {
            ReportEroTask eroTask = null;
            if (eorMsg != null) {
                if (HjEorMsg.canReportEro(eorMsg.eroCode)) {
                    eorMsg.setRequestId(request_id);
                    eorMsg.setAdType(adType);
                    // The app id comes from the request parameter; if that is empty,
                    // HjConfig.mAppId is used only under SSP_SDK. Before any getAd, the
                    // constructor's slot id and HjConfig.mAppId are used.
                    if (parameter != null) {
                        eorMsg.setAdslotID(parameter.getAdslot_id());
                        String app_id = parameter.getAppId();
                        if (!TextUtils.isEmpty(app_id)) {
                            eorMsg.setAppID(app_id);
                        } else if ("SSP_SDK".equals(HjConfig.SDK_NAME)) {
                            eorMsg.setAppID(HjConfig.mAppId);
                        }
                    } else {
                        eorMsg.setAdslotID(adslot_id);
                        eorMsg.setAppID(HjConfig.mAppId);
                    }
                    eorMsg.setStartAdTime(startTime);
                    eorMsg.setReQestAdTime(requestTime);
                    eorMsg.setReturnAdTime(returnTime);
                    // Display and close times come from the ad, set by reportDisCase and
                    // recordAdClose; both stay 0 if those were never called.
                    if (adInfo != null) {
                        eorMsg.setDisplayAdTime(adInfo.displayTime);
                        eorMsg.setCloseAdTime(adInfo.closeTime);
                    }
                    eroTask = new ReportEroTask(eorMsg);
                }
            } else {
                ReportEroTask.reProtHisEros();
            }
            if (eroTask != null) {
                // Reports run one at a time on a single pool named "ReportEro".
                ThreadManager.getSinglePool("ReportEro").execute(eroTask);
            }
        }
    }


    @Override
    public void recordAdClose(Ad adInfo) {
        // The close time is kept on the ad for later error reports; history is re-sent only when a
        // network is present, on a single pool named after ReportEroTask, not the "ReportEro"
        // pool.
        adInfo.closeTime = System.currentTimeMillis();
        int networkType = HjNetworkUtils.getNetworkType();//检测网络
        if (networkType != HjNetworkUtils.NET_NONE) {
            ThreadManager.getSinglePool(ReportEroTask.class.getSimpleName()).execute(new Runnable() {
                @Override
                public void run() {
                    ReportEroTask.reProtHisEros();
                }
            });
        }
    }

    @Override
    public boolean isViewCovered(View v, float shieldRate) {
        try {
            if (shieldRate < 0) {
                shieldRate = 0;
            } else if (shieldRate > 1) {
                shieldRate = 1;
            }
            // Uses measured size, so the area is the view's full size even if part of it is
            // clipped.
            float areaAd = v.getMeasuredHeight() * v.getMeasuredWidth();//被检查的广告面积
            ViewGroup fatherGroup = null;
            View currentView = v;
            Rect currentViewRect = new Rect();
            boolean isVisible = currentView.getGlobalVisibleRect(currentViewRect);

            HjAdLogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            if (!isVisible) {
                return true;
            } else {
                float visibleArea = (currentViewRect.bottom - currentViewRect.top) *
                        (currentViewRect.right - currentViewRect.left);//根据面积判断
                float visibleRate = visibleArea / areaAd;
                if (visibleRate < shieldRate) {
                    return true;
                }
            }

            // Walk up every ViewGroup ancestor. An ancestor that is not VISIBLE hides the ad
            // entirely.
            while (currentView.getParent() instanceof ViewGroup) {
                fatherGroup = (ViewGroup) currentView.getParent();
                if (fatherGroup.getVisibility() != View.VISIBLE)
                    return true;

                // index of currentView among its siblings; only later siblings are drawn above it
                int index = 0;
                while (index < fatherGroup.getChildCount()) {
                    View sibling = fatherGroup.getChildAt(index);
                    if (sibling == currentView)
                        break;
                    index++;
                }
                // Only siblings drawn later than currentView are tested, and always against the
                // ad's own visible rect, not the ancestor's. A sibling counts only if it is
                // visible, overlaps the ad, and has a background or is clickable.
                for (int i = index + 1; i < fatherGroup.getChildCount(); i++) {
                    Rect viewRect = new Rect();
                    v.getGlobalVisibleRect(viewRect);
                    View sibling = fatherGroup.getChildAt(i);
                    Rect siblingRect = new Rect();
                    sibling.getGlobalVisibleRect(siblingRect);
                    HjAdLogUtils.i("viewRect:" + viewRect.toShortString());
                    HjAdLogUtils.i("otherViewRect:" + siblingRect.toShortString());
                    if (sibling.getVisibility() == View.VISIBLE && Rect.intersects(viewRect, siblingRect))
                        if (sibling.getBackground() != null || sibling.isClickable()) {
                            float area = 0;
                            int left = Math.max(viewRect.left, siblingRect.left);
                            int top = Math.max(viewRect.top, siblingRect.top);
                            int right = Math.min(viewRect.right, siblingRect.right);
                            int bottom = Math.min(viewRect.bottom, siblingRect.bottom);

                            // Example: ad (0,0,200,100) and sibling (150,50,300,200) overlap in
                            // (150,50,200,100), 50x50 = 2500, so 2500/20000 = 0.125, covered when
                            // shieldRate is 0.1; the test is strict, so exactly equal is not
                            // covered.
                            if (left < right && top < bottom)
                                area = (right - left) * (bottom - top);

                            float coveredRate = area / areaAd;
                            if (coveredRate > shieldRate)
                                return true;
                        }
                }
                // Moves up one level, so next the ancestor is checked against its own later
                // siblings, until the parent is no longer a ViewGroup.
                currentView = fatherGroup;
            }
        } catch (Exception e) {
            // Any exception falls through to false, meaning not covered.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 提供图片加载能力
     */
    @Override
    public void loadImage(View view, String imageUrl) {
        // Loading is delegated entirely to ImageLoader.
        ImageLoader.load(view, imageUrl);
    }

    /**
     * 获取可视化Ad 展示的View
     */
    @Override
    public AdInnerViewInterface getAdInnerView(Context context, int screenW) {
        // Each call builds a new AdInnerView sized from the screen width.
        return new AdInnerView(context, screenW);
    }

    /**
     * 获取可视化Ad 展示的View
     */
    @Override
    public AdInnerViewInterface getAdInnerView(Context context, int width, int height) {
        // Each call builds a new AdInnerView with an explicit width and height.
        return new AdInnerView(context, width, height);
    }

}
