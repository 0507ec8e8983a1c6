/*
 * Describes one app for the downloader: its id, URL, display name, size and package name. When the
 * package name is unknown, an id-based placeholder stands in and isFakepk is set.
 * setPackageName4File can later put the real name in its place.
 */
package com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp;

import android.content.pm.PackageInfo;

import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 要下载的 app. 没有包名时 (网页中的下载) 以下载 id 暂代, 下载完成后从 apk 读出真实包名
 */
public class AppInfo {
    private String id;
    private String downloadUrl;
    private String packageName;
    private String name;
    private long size;
    /** 包名是暂代的 */
    public boolean isFakepk;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        // Example: with id "42", setPackageName(null) stores "fakepk.42" and sets isFakepk to
        // true. The id must be set first, or the placeholder becomes "fakepk.null".
        isFakepk = packageName == null;
        this.packageName = isFakepk ? "fakepk." + id : packageName;
    }

    /**
     * 从下载的 apk 文件读取包名
     */
    public void setPackageName4File(String path) {
        PackageInfo info = HjUIUtils.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
        // If the archive cannot be parsed, the current package name, placeholder or not, is kept.
        if (info != null) {
            setPackageName(info.packageName);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
