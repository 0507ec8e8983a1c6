/*
 * File and stream helpers for the SDK. They load a properties file from the app's assets, close
 * streams quietly, read a stream fully into memory, and build and create the SDK's download folder
 * on external storage.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.os.Environment;

import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HjAdFileUtils {

    /**
     * 读取应用 assets 中的 name.properties, 没有时返回 null
     */
    public static Properties getProperties(Context cx, String name) {
        InputStream is = null;
        try {
            is = cx.getAssets().open(name + ".properties");
            Properties p = new Properties();
            p.load(is);
            return p;
        } catch (IOException e) {
            // A missing or unreadable asset yields null rather than an empty Properties, so
            // callers must check for null.
            return null;
        } finally {
            // Runs on both the success and failure paths. close ignores a null stream, which is
            // the case when open itself failed.
            close(is);
        }
    }

    public static Properties getProperties(String name) {
        return getProperties(HjUIUtils.getContext(), name);
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads until end of stream in 4 KB chunks and does not close the stream; the caller owns it.
     * On an IOException, the bytes read so far are returned.
     */
    public static byte[] getByteFromStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            HjAdLogUtils.w(e);
        }
        return baos.toByteArray();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        // Returns true when the path is already a directory or mkdirs creates it. It returns false
        // when creation fails, for example because a plain file already has that name.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * app 下载目录, 以分隔符结尾
     */
    public static String getDownloadDir() {
        // Builds <external storage>/<SDKInfo.TAG>/download/, with a trailing separator so that
        // file names can be appended directly. The directory is created if absent, and the path is
        // returned whatever createDirs reports.
        String dir = getExternalStoragePath() + File.separator + SDKInfo.TAG + File.separator + "download" + File.separator;
        createDirs(dir);
        return dir;
    }
}
