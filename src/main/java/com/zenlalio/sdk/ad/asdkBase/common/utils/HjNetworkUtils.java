package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class HjNetworkUtils {

    public static final int NET_NONE = -1;
    public static final int NET_UNKNOWN = 0;
    public static final int NET_WIFI = 2;
    public static final int NET_CELL_UNKNOWN = 3;
    public static final int NET_2G = 4;
    public static final int NET_3G = 5;
    public static final int NET_4G = 6;

    public static String getIMEI(int time) {

        String deviceId = "";
        try {

            SharedPreferences sp = HjUIUtils.getSp();

            deviceId = sp.getString("imei", "");

            if (TextUtils.isEmpty(deviceId)) {
                Context context = HjUIUtils.getContext();
                if (null != context) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();
                }
            }

            if (TextUtils.isEmpty(deviceId) && time > 0) {
                --time;
                deviceId = getIMEI(time);
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "000000000000000";
            } else if (!"000000000000000".equals(deviceId)) {
                sp.edit().putString("imei", deviceId).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * 判断当前设备的网络接入类型
     *
     * @return -1.无网络   0.未知   2.WIFI   4.2G   5.3G   6.4G
     */
    public static int getNetworkType() {
        ConnectivityManager connManager = (ConnectivityManager) HjUIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {

            NetworkInfo info = connManager.getActiveNetworkInfo();

            if (info == null) {
                return NET_NONE;
            }

            int netType = info.getType();

            /**
             * NetworkInfo.getType() should be one of:TYPE_BLUETOOTH, TYPE_DUMMY,
             * TYPE_ETHERNET, TYPE_MOBILE, TYPE_MOBILE_DUN, TYPE_MOBILE_HIPRI,
             * TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL, TYPE_WIFI, TYPE_WIMAX
             *
             * 通过判断net.getType()返回值：1为NetworkInfo.TYPE_WIFI，0为NetworkInfo.TYPE_MOBILE
             */
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                return getMobileNetClass(info.getSubtype());
            }
        }

        return NET_UNKNOWN;
    }

    /**
     * 描述：根据移动网络子类型判断网络等级.
     *
     * @return 返回网络类型的标示
     */
    private static int getMobileNetClass(int networkType) {

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                return NET_UNKNOWN;
        }
    }

    /**
     * 描述：获取mac地址.
     *
     * @return 返回设备mac地址
     */
    public static String getMacAddress() {

        if (HjSystemUtils.getSDK_INT() >= Build.VERSION_CODES.M)//6.0系统
            return getMacInAndroidM();
        else
            return getMacInNormal();
    }

    private static String getMacInNormal() {
        String macAddress = "";

        Context context = HjUIUtils.getContext();
        if (null != context) {

            WifiManager wm;
            try {
                wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                macAddress = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    private static String getMacInAndroidM() {
        ProcessBuilder cmd = null;
        Process process = null;
        BufferedReader reader = null;
        try {

            String[] args = {"/system/bin/cat", "/sys/class/net/wlan0/address"};
            cmd = new ProcessBuilder(args);

            process = cmd.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            HjAdFileUtils.close(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    /**
     * 获取第一个非回环地址的ip
     *
     * @param useIPv4 是否只返回IPv4地址
     * @return 找不到时返回null
     */
    public static String getIpAddress(boolean useIPv4) {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {

                        String hostAddress = inetAddress.getHostAddress();

                        if (!useIPv4) {
                            return hostAddress;
                        } else {
                            if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                                return hostAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
