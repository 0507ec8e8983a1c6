/*
 * Mutable state of one download, shared between the thread doing the download and the observers
 * reading it. The state and the byte count are volatile, so readers on other threads see the
 * latest written values.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp;

/**
 * 一个下载的状态: 0 无, 1 排队, 2 开始, 4 下载完成, -1 失败, 5 已安装
 */
public class DownloadInfo {
    private String packageName;
    private volatile int downloadState;
    private String path;
    /**
     * The number of bytes now in the file. The worker raises it after each chunk written.
     */
    private volatile long currentSize;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
