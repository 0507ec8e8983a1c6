package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.webkit.WebView;

public class HjSystemUtils {

    public static String getOSVersion() {
        String ver = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(ver)) {
            ver = "";
        }
        return ver;
    }

    public static int getSDK_INT() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVendor() {
        String vendor = Build.BRAND;
        if (TextUtils.isEmpty(vendor)) {
            vendor = "";
        }
        return vendor;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }

    /**
     * 检查sim卡是否可用
     *
     * @return
     */
    public static boolean isCheckSimCardAvailable() {
        try {

            Context context = HjUIUtils.getContext();

            if (null == context)
                return false;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isCanUseSim() {
        Context ctxt = HjUIUtils.getContext();

        if (null == ctxt)
            return false;

        try {
            TelephonyManager mgr = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone Requires Manifest.permission.READ_PHONE_STATE
     *
     * @return IMSI
     */
    public static String getIMSI() {

        Context ctxt = HjUIUtils.getContext();

        if (null == ctxt)
            return "";

        String imsi = "";
        try {

            TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);

            imsi = tm.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    public static int getOperatorsName() {

        int providersName = 0;
        String imsi;
        try {
            imsi = getIMSI();
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                providersName = 1;// 中国移动
            } else if (imsi.startsWith("46001")) {
                providersName = 3;// 中国联通
            } else if (imsi.startsWith("46003")) {
                providersName = 2;// 中国电信
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providersName;
    }

    public static String getCellularId() {
        String cellularId = "wanka";
        try {
            if (isCanUseSim()) {

                TelephonyManager tm = (TelephonyManager) HjUIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation location = tm.getCellLocation();
                if (location != null) {
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation gsmLocation = (GsmCellLocation) location;
                        cellularId += gsmLocation.getCid();
                    } else if (location instanceof CdmaCellLocation) {
                        CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                        cellularId += cdmaLocation.getBaseStationId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cellularId;
    }


    /**
     * Returns the serial number of the SIM, if applicable.
     *
     * @return SIM serial number
     */
    public static String getSimSN() {

        Context ctxt = HjUIUtils.getContext();
        if (null == ctxt) {
            return null;
        }

        String simSN = null;

        try {
            TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            simSN = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simSN;
    }

    public static String getAndroidID() {
        String androidID = "wanka";//默认值
        try {
            androidID = Settings.Secure.getString(HjUIUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID).trim();
            if (TextUtils.isEmpty(androidID)) {
                androidID = "";
            } else {
                int diff = 16 - androidID.length();
                if (diff > 0) {
                    while (diff > 0) {
                        androidID = androidID + "2";
                        diff--;
                    }
                } else {
                    androidID = androidID.substring(0, 16);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidID;
    }

    public static int getDeviceType() {
        boolean istablet = (HjUIUtils.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        int flag = 4;
        if (istablet) {
            flag = 5;
        }

        return flag;
    }

    public static String getDevice() {

        String mModel = Build.MODEL;

        if (TextUtils.isEmpty(mModel)) {
            mModel = "NUL";
        } else {
            mModel = mModel.replace("_", "-");
        }

        String mManufacturer = Build.MANUFACTURER;

        if (TextUtils.isEmpty(mManufacturer)) {
            mManufacturer = "NUL";
        } else {
            mManufacturer = mManufacturer.replace("_", "-");
        }

        return mManufacturer + "_" + mModel;
    }


    /**
     * 对敏感信息进行加密
     *
     * @param content
     * @return
     */
    public static String encrypt(String content) {
        try {
            content = KeyUtil.encryptAES(CuidUtils.getCuid(), content);
        } catch (Exception e) {
            HjAdLogUtils.w("encrypt ChannelID error." + e);
            content = "";
        }

        return content;
    }

    public static String getClientID() {
        return encrypt(HjNetworkUtils.getIMEI(0));
    }

    public static String getDeviceID() {
        String macAddress = HjNetworkUtils.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            return encrypt(macAddress);
        } else {
            return "";
        }
    }

    public static PackageInfo getAppVersionInfo(String packageName) {
        PackageInfo pi = null;
        /* Read the Version of the installed package */
        try {
            PackageManager pm = HjUIUtils.getContext().getPackageManager();
            pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    public static boolean loopWeb(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            HjUIUtils.getContext().startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void initUsetAgent() {

        SharedPreferences sp = HjUIUtils.getSp();

        String userAgent = sp.getString("UA_KEY", null);
        if (userAgent == null) {

            String loUa = null;

            if (Thread.currentThread().getId() == 1) {
                // 在主线程
                loUa = new WebView(HjUIUtils.getContext()).getSettings().getUserAgentString();
            }

            if (TextUtils.isEmpty(loUa)) {
                loUa = "wanka_ad_public";
            }

            sp.edit().putString("UA_KEY", loUa).commit();
        }

    }
}
