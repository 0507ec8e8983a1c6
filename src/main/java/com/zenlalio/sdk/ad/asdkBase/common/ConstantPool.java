/*
 * Constants shared across the SDK: the ad types, each with the numeric code passed to the
 * controller, close reasons, tracker kinds and negative error codes.
 */
package com.zenlalio.sdk.ad.asdkBase.common;

public interface ConstantPool {

    String STATE_OK = "Ok";
    // 动态活态更新 开关
    String DEX_UPDATE_SWICH = "dex_update_swich";
    enum AdType{
        BANNER("横幅广告",1),
        SPLASH("开屏广告", 2),
        INSERT("插屏广告",3),
        NATIVE("原生广告", 4),
        API("API广告", 5);

        AdType(String name, int type) {
            this.name = name;
            this.type = type;
        }
        private String name;
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * This is a linear search over the values. An unknown code, such as 6, returns null, so
         * callers must check for null.
         */
        public static AdType getAdTypeByType(int type) {
            for(AdType adType : AdType.values()){
                if(adType.getType() == type){
                    return adType;
                }
            }
            return null;
        }
    }
    /**
     * The codes have a gap: no constant uses 1.
     */
    interface CloseType{
        int AUTO = 0;
        int USER = 2;
        int VIEW_DETACH = 3;
        int EORRO = 4;
        int CLICKED = 5;
    }
    interface TrackerType {
        int DISPALY = 0;
        int CLICK = 1;
        int S_DOWNLOAD = 2;
        int DOWNLOADED = 3;
        int INSTALLED = 4;
        int OPEN = 5;
        int REPORT_SULTE = 6;
    }

    interface EroType {
        int EXCEPTION = -1;
        int LOAD_AD_TIMEOUT = -2;
        int RENDER_AD_TIMEOUT = -3;
        int RENDER_FAILE = -4;
        int AD_SHOW_FAILE = -5;
        int ADTYPE_NOT_SUPPORT = -6;
        int BACK_EMPTY = -7;
        int DOWNLOAD_FAILD = -8;
        int OPEN_APP_FAILD = -9;
        int BAD_TRACK = -10;
        /**
         * The last four codes sit far below the small codes from -1 to -10, which keeps them apart
         * from those.
         */
        int NEED_REPORT = -1024;
        int WITHOUT_NET = -1280;
        int PARAMS_ERO = -1281;
        int INVALID_ID = -1282;

    }
}
