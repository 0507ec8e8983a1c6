/*
 * Builds the JSON query string sent when requesting an ad. The constructor turns an AdParameter
 * into five nested snapshots: app identity, device details, ad slot size, network state and a
 * location block, each filled from HjConfig or the utility classes at construction time.
 * getParamse is the entry point. It builds a fresh request and hands it to serializeJson, which
 * uses a JSONStringer to write api_version followed by the app, device, adslot, network and gps
 * objects. Nothing is cached, so every call reads the device and network state again.
 */
package com.zenlalio.sdk.ad.asdkBase.core.reqad;

import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * jBean
 */

public class HjAdRequest {

    /**
     * api版本
     */
    private String api_version = SDKInfo.API_VERSION;

    private App app;
    private Adslot adslot;
    private HjDevice device;
    private Network network;
    private GPS gps;

    /**
     * The ad type in AdParameter is not carried into the request; only app id, package name, slot
     * id and view size are read from it.
     */
    public HjAdRequest(AdParameter parameter){
        app = new App(parameter.getAppId(),parameter.getPk());
        device = new HjDevice();
        adslot =  new Adslot(parameter.getAdslot_id(),parameter.getAdViewSize());
        gps = new GPS();
        network = new Network();
    }

    /**
     * 打包
     */
    private static class App {
        /**
         * 业务方appid
         */
        private String app_id;
        /**
         * 分发渠道号
         */
        private String channel_id;
        /**
         * 业务方app版本
         */
        private String app_version;
        /**
         * 包名
         */
        private String package_name;

        /**
         * An empty or null app id or package name falls back to the HjConfig value. For example,
         * an AdParameter from the three-argument constructor yields HjConfig.mAppId and
         * HjConfig.APP_PACKAGE_NAME. Channel and app version always come from HjConfig.
         */
        public App(String app_id, String pk) {
            if(TextUtils.isEmpty(app_id)){
                this.app_id = HjConfig.mAppId;
            }else{
                this.app_id = app_id;
            }
            if(TextUtils.isEmpty(pk)){
                this.package_name = HjConfig.APP_PACKAGE_NAME;
            }else{
                this.package_name = pk;
            }
            this.channel_id = HjConfig.SDK_CHANNEL;
            this.app_version = HjConfig.APP_VER;
        }
    }

    /**
     * 设备
     */
    private static class HjDevice {

        /**
         * 设备类型 1：手机 2：平板
         */
        private int device_type;

        /**
         * 系统类型 Android iOS WP
         */
        private String os_type = HjConfig.OS_TYPE;

        /**
         * 系统版本号
         */
        private String os_version;

        /**
         * 手机厂商
         */
        private String vendor;

        /**
         * 设备型号
         */
        private String model;

        /**
         * 唯一标识符
         */
        private String android_id;

        /**
         * Imei_md5
         */
        private String imei_md5;
        /**
         * IMEI
         */
        private String imei;

        /**
         * 设备的Mac地址
         */
        private String mac;

        /**
         * 设备使用手机中的值
         */
        private int w;

        /**
         * 设备使用手机中的值
         */
        private int h;

        /**
         * Every device field except screen size is copied from HjConfig, so it reflects whatever
         * HjConfig held when this request was built.
         */
        public HjDevice() {
            this.device_type = HjConfig.DEVICE_TYPE;
            this.os_version = HjConfig.OS_VER;
            this.vendor = HjConfig.VENDOR;
            this.model = HjConfig.MODEL;
            this.android_id = HjConfig.ANDROID_ID;
            this.imei = HjConfig.IMEI;
            this.imei_md5 = HjConfig.IMEI_MD5;
            this.mac = HjConfig.MAC;
            // Width and height are the first two entries of HjUIUtils.getScreenSize, so that array
            // needs at least two elements.
            int[] wh = HjUIUtils.getScreenSize(false);
            this.w = wh[0];
            this.h = wh[1];
        }
    }

    /**
     * 广告位信息
     */
    private static class Adslot {
        /**
         * 广告位id
         */
        private String adslot_id;
        /**
         * 广告宽
         */
        private int adslot_w;
        /**
         * 广告高
         */
        private int adslot_h;

        public Adslot(String adslot_id, int[] adslot_wh) {
            this.adslot_id = adslot_id;
            // A null or empty size array leaves both adslot_w and adslot_h at 0, and that 0 by 0
            // size is what gets sent.
            if (adslot_wh != null && adslot_wh.length != 0) {
                this.adslot_w = adslot_wh[0];
                this.adslot_h = adslot_wh[1];
            }
        }
    }

    /**
     * 设备GPS
     */
    private static class GPS {
        /**
         * 经纬度坐标系类型 1：GPS 2：国测局 3：百度
         */
        private int coordinate_type;
        /**
         * 经度
         */
        private double lon;
        /**
         * 纬度
         */
        private double lat;
        /**
         * UTC时间
         */
        private long timestamp;

        /**
         * No location is read here: coordinate type is fixed at 1 and both lat and lon at -1.
         * Timestamp records when the request object was built, in milliseconds since the epoch.
         */
        public GPS() {
            this.coordinate_type = 1;
            this.lat = -1;
            this.lon = -1;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * 设备网络状态
     */
    private static class Network {
        /**
         * 设备使用的IP地址，IPv4
         */
        private String ip;
        /**
         * 联网方式 0：未知 1：wifi 2：2G 3：3G 4：4G 5:5G
         */
        private int connect_type;
        /**
         * 运营商枚举： 0 未知 1 移动 2 联通 3 电信
         */
        private int carrier;

        /**
         * 基站信息，格式“007_5_9616_42614”
         */
        private String cellular_id;

        public Network() {
            this.ip = HjNetworkUtils.getIpAddress(true);
            // Clamps a negative network type to 0, the unknown value listed on connect_type. A
            // result of -1 would become 0, while 1 for wifi passes through unchanged.
            this.connect_type = Math.max(0, HjNetworkUtils.getNetworkType());
            this.carrier = HjSystemUtils.getOperatorsName();
            this.cellular_id = HjSystemUtils.getCellularId();
        }
    }

    /**
     * Each call builds a new HjAdRequest, so the device, network and timestamp values reflect the
     * moment of the call.
     */
    public static String getParamse(AdParameter parameter){
        HjAdRequest jParam = new HjAdRequest(parameter);
        return serializeJson(jParam);
    }


    //生成json格式的字符串
    private static String serializeJson(HjAdRequest parameter) {
        // Key order in the output follows the write order below, not the field order: api_version,
        // app, device, adslot, network, gps.
        JSONStringer js = new JSONStringer();
        try {
            js.object()
                    .key("api_version")
                    .value(parameter.api_version);

            App app = parameter.app;
            // The constructor fills all five nested objects, so these null checks matter only if a
            // field is left unset. A null section is omitted rather than written as null.
            if (app != null) {
                js.key("app");
                js.object()
                        .key("app_id").value(app.app_id)
                        .key("channel_id").value(app.channel_id)
                        .key("app_version").value(app.app_version)
                        .key("package_name").value(app.package_name)
                        .endObject();
            }

            HjDevice device = parameter.device;
            if (device != null) {
                js.key("device");
                js.object()
                        .key("device_type").value(device.device_type)
                        .key("os_type").value(device.os_type)
                        .key("os_version").value(device.os_version)
                        .key("vendor").value(device.vendor)
                        .key("model").value(device.model)
                        .key("android_id").value(device.android_id)
                        .key("imei_md5").value(device.imei_md5)
                        .key("imei").value(device.imei)
                        .key("mac").value(device.mac)
                        .key("w").value(device.w)
                        .key("h").value(device.h)
                        .endObject();
            }

            Adslot adslot = parameter.adslot;
            if (adslot != null) {
                js.key("adslot");
                js.object()//对象
                        .key("adslot_id").value(adslot.adslot_id)
                        .key("adslot_w").value(adslot.adslot_w)
                        .key("adslot_h").value(adslot.adslot_h)
                        .endObject();
            }

            Network network = parameter.network;
            if (network != null) {
                js.key("network");
                js.object()
                        .key("ip").value(network.ip)
                        .key("connect_type").value(network.connect_type)
                        .key("carrier").value(network.carrier)
                        .key("cellular_id").value(network.cellular_id)
                        .endObject();
            }

            GPS gps = parameter.gps;
            if (gps != null) {
                js.key("gps");
                js.object()
                        .key("coordinate_type").value(gps.coordinate_type)
                        .key("lon").value(gps.lon)
                        .key("lat").value(gps.lat)
                        .key("timestamp").value(gps.timestamp)
                        .endObject();
            }

            js.endObject();
        } catch (JSONException e) {
            // A JSONException is printed and not rethrown, so the caller still receives
            // js.toString() with no error signal.
            e.printStackTrace();
        }

        return js.toString();
    }
}
