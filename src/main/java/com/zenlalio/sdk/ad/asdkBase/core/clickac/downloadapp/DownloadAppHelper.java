/*
 * Tracks one app download through the shared DownloadManager and turns its state changes into
 * calls on a DownLoadStateChangListener. Each helper wraps an AppInfo and registers itself as an
 * observer. Because the manager reports to every observer, each helper acts only on events whose
 * package name matches its own. On success it starts an install and schedules a cleanup task for
 * 180 s later. On failure or install it runs that cleanup right away, which removes the helper
 * from the static registry and unregisters it.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.KeyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DownloadAppHelper implements DownloadManager.DownloadObserver {

    private AppInfo appInfo;
    /**
     * Holds the last state the manager reported. It is 0 before any download and is forced to 1 as
     * soon as a download is requested. Per the branches below, 2 means started, 4 success, -1
     * failure and 5 installed.
     */
    private int load_state = 0;
    /**
     * Maps ad UUIDs to helpers. All access locks DownloadAppHelper.class, through the static
     * synchronized methods and the cleanup task. Only helpers built from an Ad are stored here.
     */
    private static Map<String, DownloadAppHelper> helpers = new HashMap<String, DownloadAppHelper>();

    private DownLoadStateChangListener listener;


    public void setListener(DownLoadStateChangListener listener) {
        this.listener = listener;
    }

    /**
     * Cleans up the helper. The final removeCallbacks cancels any pending 180 s post of this same
     * task, so cleanup that already ran on the install path is not repeated later.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            synchronized (DownloadAppHelper.class) {
                helpers.remove(appInfo.getId());
            }
            DownloadManager.getInstance().unRegisterObserver(DownloadAppHelper.this);
            HjUIUtils.removeCallbacks(this);
        }
    };

    private DownloadAppHelper(AbsHjAd.Ad ad) {
        appInfo = new AppInfo();
        appInfo.setId(ad.adUUID);
        appInfo.setDownloadUrl(ad.clkurl);
        appInfo.setPackageName(ad.bundle);
        // The apk file name comes from the MD5 of the click URL, and the install branch rebuilds
        // the file path from this name.
        appInfo.setName(KeyUtil.getMD5(ad.clkurl));
    }

    public DownloadAppHelper(String url, long contentLength) {
        appInfo = new AppInfo();
        appInfo.setId(UUID.randomUUID().toString());
        appInfo.setDownloadUrl(url);
        appInfo.setPackageName(null);
        appInfo.setName(KeyUtil.getMD5(url));
        appInfo.setSize(contentLength);

    }

    public synchronized static void download(DownloadAppHelper helper) {
        DownloadManager dManager = DownloadManager.getInstance();
        // Registers only when the helper is idle, failed or finished. After the call the state is
        // 1, so a repeated call before the manager reports anything does not register the same
        // observer twice.
        if (helper.load_state == 0
                || helper.load_state == -1
                || helper.load_state == 4) {
            dManager.registerObserver(helper);
        }
        dManager.download(helper.appInfo);
        helper.load_state = 1;
    }

    public synchronized static void download(AbsHjAd.Ad ad, DownLoadStateChangListener listener) {
        // Repeated clicks on the same ad reuse one helper and observer. The most recent caller's
        // listener replaces the earlier one.
        DownloadAppHelper helper = helpers.get(ad.adUUID);
        if (helper == null) {
            helper = new DownloadAppHelper(ad);
            helpers.put(ad.adUUID, helper);
        }
        helper.setListener(listener);

        DownloadManager dManager = DownloadManager.getInstance();
        if (helper.load_state == 0
                || helper.load_state == -1
                || helper.load_state == 4) {
            dManager.registerObserver(helper);
        }
        dManager.download(helper.appInfo);
        helper.load_state = 1;
    }


    @Override
    public void onDownloadStateChanged(DownloadInfo info) {
        load_state = info.getDownloadState();
        // Every observer receives every event, so a package-name match selects this helper's
        // download.
        if (appInfo.getPackageName().endsWith(info.getPackageName())) {
            if (load_state == 2) { // start
                if (listener != null) {
                    listener.onStartDownLoadApp(appInfo);
                }
            } else if (load_state == 4) { // success
                HjAdLogUtils.i("app 下载成功");
                HjUIUtils.showToastSafe("下载成功！");
                DownloadManager instance = DownloadManager.getInstance();
                // Re-keys the manager's map entry from the old package name to whatever name
                // setPackageName4File leaves on appInfo after reading the downloaded file path.
                if (appInfo.isFakepk) {
                    DownloadInfo dInfo = instance.mDownloadMap.remove(appInfo.getPackageName());
                    if (dInfo != null) {
                        appInfo.setPackageName4File(info.getPath());
                        dInfo.setPackageName(appInfo.getPackageName());
                        instance.mDownloadMap.put(appInfo.getPackageName(), dInfo);
                    }
                }
                instance.install(appInfo);
                // 如果180s 还没安装，就内部消化这个对象
                int delay =60 * 3 * 1000;
                HjUIUtils.postDelayed(task,delay);
                HjAdLogUtils.i("postDelayed task Delayed---->"+delay);

                if (listener != null) {
                    listener.onDownLoadedApp(appInfo);
                }
            } else if (load_state == -1) {
                HjUIUtils.showToastSafe("下载失败！");
                // After a failure the helper is removed right away, so the next download for this
                // ad builds a new one.
                ThreadManager.getShortPool().execute(task);
                HjAdLogUtils.i("ThreadManager execute task ");
                if (listener != null) {
                    listener.onDownLoadedEro(appInfo);
                }

            } else if (load_state == 5) {
                if (listener != null) {
                    listener.onAppInsalled(appInfo);
                }
                // The apk at download dir + name + ".apk" is deleted only once the package is
                // confirmed installed.
                if (DownloadManager.isAppInstalled(appInfo.getPackageName())) {
                    String appPath =HjAdFileUtils.getDownloadDir() + appInfo.getName() + ".apk";
                    File appFile = new File(appPath);
                    if (appFile.exists()) {
                        if (appFile.delete()) {
                            HjAdLogUtils.i(info.getPackageName() + "下载完毕，被删除");
                        }
                    }
                }
                boolean isOpen = DownloadManager.open(appInfo.getPackageName());
                if (listener != null) {
                    // onAppOpen fires only when the open call returns true.
                    if (isOpen) {
                        listener.onAppOpen(appInfo, isOpen);
                    }
                }
                ThreadManager.getShortPool().execute(task);
                HjAdLogUtils.i("ThreadManager execute task ");
            }
        }
    }

    /**
     * 进度过程
     */
    @Override
    public void onDownloadProgressed(DownloadInfo info) {
        // Progress reaches the listener as the current byte count, and only for this helper's
        // package.
        if (listener != null && appInfo.getPackageName().endsWith(info.getPackageName())) {
            listener.onDownLoadProgress(appInfo, info.getCurrentSize());
        }
    }
}
