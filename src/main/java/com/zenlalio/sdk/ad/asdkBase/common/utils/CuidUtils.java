package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * CUID生成工具<br>
 * CUID会根据IMEI等设备信息进行生成、优先从缓存里读取、生成后同时缓存在存储卡和系统设置里
 */
public final class CuidUtils {

    private static final String CUID = "hj_cuid_cache";
    private static final String AES_KEY = "REPLACE_WITH_KEY";
    private static String cuid = null;

    // 保存cuid的key
    private static final String KEY_SYSTEM_SETTINGS_CUID = "com.huanju.stub.cuid.20140311.v1";

    // 保存cuid的存储卡目录
    private static final String EXT_FILE = "huanju/.cuid";

    public static String getCuid() {
        if (TextUtils.isEmpty(cuid)) {
            cuid = getFromSp();
        }

        // 从系统存储卡读取
        if (TextUtils.isEmpty(cuid)) {
            cuid = getCuidFromSdcard();
        }

        // 否则再从系统设置Settings.System里读取
        if (TextUtils.isEmpty(cuid)) {
            cuid = getCuidFromSetting();
        }

        // 生成cuid并缓存
        if (TextUtils.isEmpty(cuid)) {
            cuid = createCuid();
        }

        return cuid;
    }

    private static String getFromSp() {
        SharedPreferences sharedPreferences = HjUIUtils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CUID, "");
    }

    private static void setToSp(String cuid) {
        SharedPreferences sharedPreferences = HjUIUtils.getContext().getSharedPreferences(CUID, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(CUID, cuid);

        editor.commit();
    }

    private static String createCuid() {
        HjAdLogUtils.d("**** createCuid ****");
        String IMEI = HjNetworkUtils.getIMEI(0);
        String AndroidID = HjSystemUtils.getAndroidID();

        String result = "";

        if (TextUtils.isEmpty(result)) {
            String uuid = UUID.randomUUID().toString();
            HjAdLogUtils.d("uuid: "+uuid);
            result = KeyUtil.getMD5(IMEI + AndroidID + uuid);
            HjAdLogUtils.d("CUID-generated: " + result);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, result);
            setExternalCuid(result);
            setToSp(result);
        }

        return result;
    }

    /**
     * 从系统存储卡读取CUID
     *
     * @return
     */
    private static String getCuidFromSdcard() {
        String cuid = getExternalCuid();
        if (!TextUtils.isEmpty(cuid)) {
            HjAdLogUtils.d("<<< Get CUID from ext : " + cuid);
            writeSystemSettings(KEY_SYSTEM_SETTINGS_CUID, cuid);
        }

        return cuid;
    }

    /**
     * 从系统设置读取CUID
     *
     * @return
     */
    private static String getCuidFromSetting() {
        String cuid = "";

        try {
            Context context = HjUIUtils.getContext();
            cuid = Settings.System.getString(context.getContentResolver(), KEY_SYSTEM_SETTINGS_CUID);
            HjAdLogUtils.d("<<< Try to get CUID from sys : " + cuid);

        } catch (Exception e) {
            HjAdLogUtils.w("Settings.System.getString or putString failed" + e);
        }

        return cuid;
    }

    /**
     * 将CUID写入存储卡
     *
     * @param cuid
     */
    private static void setExternalCuid(String cuid) {

        if (TextUtils.isEmpty(cuid)) {
            return;
        }

        String dirPath = HjAdFileUtils.getExternalStoragePath();
        FileWriter fw = null;

        try {
            if (!HjAdFileUtils.createDirs(new File(dirPath, EXT_FILE).getParent())) {
                return;
            }

            File extFile = new File(dirPath, EXT_FILE);

            fw = new FileWriter(extFile, false);

            String encoded = Base64.encode(KeyUtil.encrypt(AES_KEY, AES_KEY, cuid.getBytes()), "utf-8");
            HjAdLogUtils.d(">>> Write encoded ：\r\n" + encoded);
            fw.write(encoded);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            HjAdLogUtils.w("Write sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            HjAdLogUtils.w("Encode sdcard backup fail!\r\n" + e);
        } finally {
            HjAdFileUtils.close(fw);
        }
    }

    /**
     * 从系统存储卡读取CUID
     *
     * @return
     */
    private static String getExternalCuid() {
        String cuid = "";
        File extFile = new File(Environment.getExternalStorageDirectory(), EXT_FILE);
        BufferedReader br = null;

        try {
            FileReader fr = new FileReader(extFile);
            br = new BufferedReader(fr);
            StringBuilder encodeStrBuilder = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                encodeStrBuilder.append(line);
            }

            String encodeStr = encodeStrBuilder.toString();
            if (!TextUtils.isEmpty(encodeStr.trim())) {
                cuid = new String(KeyUtil.decrypt(AES_KEY, AES_KEY, Base64.decode(encodeStr.getBytes())));
            }
        } catch (FileNotFoundException e) {
            HjAdLogUtils.d("No sdcard backup found!");
        } catch (IOException e) {
            HjAdLogUtils.w("Read sdcard backup fail!\r\n" + e);
        } catch (Exception e) {
            HjAdLogUtils.w("Decode sdcard backup fail!\r\n" + e);
        } finally {
            HjAdFileUtils.close(br);
        }

        return cuid;
    }

    private static void writeSystemSettings(String key, String value) {

        Context context = HjUIUtils.getContext();

        if (isPermissionAllowed(context, "android.permission.WRITE_SETTINGS")) {
            try {
                Settings.System.putString(context.getContentResolver(), key, value);
            } catch (Exception e) {
                HjAdLogUtils.w("Settings.System.getString or putString failed" + e);
            }
        }
    }

    private static boolean isPermissionAllowed(Context context, String permission) {
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
