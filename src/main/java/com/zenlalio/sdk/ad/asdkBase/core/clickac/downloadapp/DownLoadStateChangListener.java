/*
 * Receives the lifecycle of one app download, from start and byte progress through failure or
 * completion to install and opening.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp;

public interface DownLoadStateChangListener {
    void onStartDownLoadApp(AppInfo appinfo);

    void onDownLoadProgress(AppInfo appinfo, long curSize);

    void onDownLoadedEro(AppInfo appinfo);

    void onDownLoadedApp(AppInfo appinfo);

    void onAppInsalled(AppInfo appinfo);

    void onAppOpen(AppInfo appinfo, boolean flag);
}
