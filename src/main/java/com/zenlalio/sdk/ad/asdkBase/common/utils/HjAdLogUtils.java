/*
 * Sends messages and throwables to android.util.Log under the single SDKInfo.TAG tag, and turns an
 * exception's stack trace into a string.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.util.Log;

import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK 日志, 统一使用 SDKInfo.TAG
 */
public class HjAdLogUtils {

    public static void i(String msg) {
        Log.i(SDKInfo.TAG, msg);
    }

    public static void d(String msg) {
        Log.d(SDKInfo.TAG, msg);
    }

    public static void w(String msg) {
        Log.w(SDKInfo.TAG, msg);
    }

    public static void w(Throwable tr) {
        Log.w(SDKInfo.TAG, tr);
    }

    public static void e(String msg) {
        Log.e(SDKInfo.TAG, msg);
    }

    /**
     * 异常堆栈转为文字
     */
    public static String getThrowable(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
