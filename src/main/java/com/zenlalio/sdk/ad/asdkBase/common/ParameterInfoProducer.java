/*
 * Builds URL query fragments for ad requests from the values cached in HjConfig. Every pair begins
 * with "&", and most values are URL-encoded as UTF-8. appendComParamEvolve starts from the common
 * fragment and adds app, version, device and network fields.
 */
package com.zenlalio.sdk.ad.asdkBase.common;

import com.zenlalio.sdk.ad.asdkBase.common.utils.HjNetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @description 用于生成应用程序请求广告的各种参数字段
 */
public abstract class ParameterInfoProducer {

    // 获取公共参数
    public static String appendCommonParameter() throws UnsupportedEncodingException {
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append("&channel_id=");
        // The channel and the SDK name are added without encoding, unlike the other values.
        mStringBuffer.append(HjConfig.SDK_CHANNEL);
        mStringBuffer.append("&device=");
        mStringBuffer.append(getEncodeValue(HjConfig.DEVICE));
        mStringBuffer.append("&cuid=");
        mStringBuffer.append(getEncodeValue(HjConfig.CUID));
        mStringBuffer.append("&client_id=");
        mStringBuffer.append(getEncodeValue(HjConfig.CLIENT_ID));
        mStringBuffer.append("&device_id=");
        mStringBuffer.append(getEncodeValue(HjConfig.DEVICE_ID));
        mStringBuffer.append("&os_level=");
        mStringBuffer.append(getEncodeValue(HjConfig.OS_VER_INT));
        mStringBuffer.append("&sn=");
        mStringBuffer.append(HjConfig.SDK_NAME);
        return mStringBuffer.toString();
    }


    //拼接请求广告携带的各种参数
    public static String appendComParamEvolve(String app_id) throws UnsupportedEncodingException {
        // The fragment begins with "&", so it joins onto an existing query string rather than
        // starting one.
        StringBuffer mStringBuffer = new StringBuffer(appendCommonParameter());
        mStringBuffer.append("&app_id=");
        mStringBuffer.append(getEncodeValue(app_id));
        mStringBuffer.append("&ovr=");
        mStringBuffer.append(getEncodeValue(HjConfig.OS_VER));
        mStringBuffer.append("&svr=");
        mStringBuffer.append(getEncodeValue(HjConfig.SDK_VERSION));
        mStringBuffer.append("&info_ms=");
        mStringBuffer.append(getEncodeValue(HjConfig.IMEI));
        mStringBuffer.append("&os_id=");
        mStringBuffer.append(getEncodeValue(HjConfig.ANDROID_ID));
        mStringBuffer.append("&net_type=");
        // The network type is turned into text by concatenation before it is encoded.
        mStringBuffer.append(getEncodeValue(HjNetworkUtils.getNetworkType() + ""));
        return mStringBuffer.toString();
    }

    //编码
    public static String getEncodeValue(String value) throws UnsupportedEncodingException {
        // This is form encoding, so a space becomes "+", as in "Android 9" to "Android+9". A null
        // value throws NullPointerException, not UnsupportedEncodingException.
        return URLEncoder.encode(value, "utf-8");
    }

}
