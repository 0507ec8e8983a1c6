/*
 * Process-wide singleton that downloads app packages on the long pool, resuming from the bytes
 * already on disk, and pushes state and progress to registered observers. One DownloadInfo per
 * package name lives in mDownloadMap. download sets it to queued (1); the worker sets started (2)
 * and then finished (4) or failed (-1). The package-added broadcast marks it installed (5).
 * install and open hand the file or the installed package to the system.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * app 下载 (断点续传)、安装与打开; 状态变化通知给观察者
 */
public class DownloadManager {
    private static DownloadManager sInstance;

    /** 包名 -> 下载信息 */
    public Map<String, DownloadInfo> mDownloadMap = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so observers can register or unregister while a worker thread iterates the
     * list during a notification.
     */
    private List<DownloadObserver> mObservers = new CopyOnWriteArrayList<>();

    public interface DownloadObserver {
        void onDownloadStateChanged(DownloadInfo info);

        void onDownloadProgressed(DownloadInfo info);
    }

    /**
     * Runs once, on creation of the singleton, so a single receiver watches package installs for
     * the whole process.
     */
    private DownloadManager() {
        // 安装完成时系统发出的广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        HjUIUtils.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a "package:" URI, the scheme-specific part is the package name. Only
                // packages present in mDownloadMap are marked installed; all others are ignored.
                DownloadInfo info = mDownloadMap.get(intent.getData().getSchemeSpecificPart());
                if (info != null) {
                    notifyState(info, 5);
                }
            }
        }, filter);
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void registerObserver(DownloadObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unRegisterObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Synchronized so that two quick calls for the same package cannot both pass the state check
     * and start two workers.
     */
    public synchronized void download(final AppInfo appInfo) {
        DownloadInfo info = mDownloadMap.get(appInfo.getPackageName());
        if (info == null) {
            info = new DownloadInfo();
            info.setPackageName(appInfo.getPackageName());
            mDownloadMap.put(appInfo.getPackageName(), info);
        } else if (info.getDownloadState() == 1 || info.getDownloadState() == 2) {
            // 已在下载
            return;
        }
        info.setPath(getApkPath(appInfo));
        // Queued is set before submitting. A repeat call while the task waits in the pool, or
        // while it runs, returns early.
        info.setDownloadState(1);
        final DownloadInfo dInfo = info;
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // The outcome of load becomes state 4 or -1. Observers are notified on the pool
                // thread, not on the main thread.
                notifyState(dInfo, load(appInfo.getDownloadUrl(), dInfo) ? 4 : -1);
            }
        });
    }

    /**
     * 从已下载的大小续传
     */
    private boolean load(String url, DownloadInfo info) {
        // The length of any partial file becomes the resume point. For example, 300000 bytes on
        // disk leads to HttpHelper.download being called with 300000; an absent file gives 0.
        File file = new File(info.getPath());
        info.setCurrentSize(file.length());
        notifyState(info, 2);
        HttpHelper.HttpResult result = HttpHelper.download(url, info.getCurrentSize());
        // A null result from the HTTP call counts as failure, so the state becomes -1.
        if (result == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            int code = result.getCode();
            // HTTP 416 (range not satisfiable) is taken to mean the file on disk is already
            // complete.
            if (code == 416) {
                // 文件已完整
                return true;
            }
            InputStream in = result.getInputStream();
            // Only 200 (the whole body) and 206 (the requested part) are accepted. Any other
            // status, or a missing body stream, fails.
            if (code != 200 && code != 206 || in == null) {
                return false;
            }
            // With 200 the server sent the whole file, so the count restarts at 0, and the stream
            // opened below overwrites the file instead of appending to it.
            if (code == 200) {
                info.setCurrentSize(0);
            }
            out = new FileOutputStream(file, code == 206);
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // Progress is reported once per chunk of up to 4 KB, on the worker thread.
                info.setCurrentSize(info.getCurrentSize() + len);
                for (DownloadObserver observer : mObservers) {
                    observer.onDownloadProgressed(info);
                }
            }
            return true;
        } catch (IOException e) {
            HjAdLogUtils.w(e);
            return false;
        } finally {
            // Runs on every exit path, including the early returns for 416 and for rejected codes,
            // so both the file and the HTTP result are closed.
            HjAdFileUtils.close(out);
            result.close();
        }
    }

    /**
     * The state is written before observers are called, so they read the new value from the
     * DownloadInfo they receive.
     */
    private void notifyState(DownloadInfo info, int state) {
        info.setDownloadState(state);
        for (DownloadObserver observer : mObservers) {
            observer.onDownloadStateChanged(info);
        }
    }

    private static String getApkPath(AppInfo appInfo) {
        // The file name comes from the app name, so repeated downloads of the same name reuse one
        // file. Resuming and install both rely on this.
        return HjAdFileUtils.getDownloadDir() + appInfo.getName() + ".apk";
    }

    /**
     * 打开系统安装界面
     */
    public void install(AppInfo appInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // install rebuilds the same path as download, so it opens the file that load wrote.
        intent.setDataAndType(Uri.fromFile(new File(getApkPath(appInfo))), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HjUIUtils.getContext().startActivity(intent);
    }

    public static boolean isAppInstalled(String packageName) {
        // An app counts as installed when HjSystemUtils finds version info for the package name.
        return HjSystemUtils.getAppVersionInfo(packageName) != null;
    }

    public static boolean open(String packageName) {
        Context cx = HjUIUtils.getContext();
        Intent intent = cx.getPackageManager().getLaunchIntentForPackage(packageName);
        // No launch intent means the package is not installed or has no launcher activity; then
        // nothing starts and false is returned.
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(intent);
        return true;
    }
}
