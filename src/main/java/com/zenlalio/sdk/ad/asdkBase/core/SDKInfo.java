package com.zenlalio.sdk.ad.asdkBase.core;

public class SDKInfo {

    /**
     * 渠道id
     */
    public static final String CHANNEL_ID = "4";
    /**
     * SDK jar版本号
     */
    public static final String SDK_VERSION = "1.4.8";


    /**
     * SDK数据库版本号
     */

    public static final int DB_VER = 2;
    /**
     * SDK API版本号
     */
    public static final String API_VERSION = "1.1.0";

    public static final String SDK = "SSP_SDK";

    public static final String TAG = "yulong_ad";

    /**
     * Compares part by part as numbers, so "1.4.10" is newer than "1.4.8". A null version throws.
     */
    public static boolean isNewVer(String version) {
        String[] news = version.split("\\."), curs = SDK_VERSION.split("\\.");
        for (int i = 0; i < Math.max(news.length, curs.length); i++) {
            int n = i < news.length ? Integer.parseInt(news[i]) : 0;
            int c = i < curs.length ? Integer.parseInt(curs[i]) : 0;
            if (n != c) {
                return n > c;
            }
        }
        return false;
    }
}
