package com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.updata;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetProcessor;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetTask;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;

import org.json.JSONObject;

public class HjDexUpdateProcessor extends AbsNetProcessor {
    public static final String TAG = "HjDexUpdateProcessor";

    /**
     * 是否更新，根据负责周期更新标志位，和回调请求结果，判断是否更新
     */
    public final static String DEX_NEED_UPDATE = "dex_need_update";

    /**
     * 更新开关
     */
    public final static String DEX_UPDATE_SWICH = "dex_update_swich";

    /**
     * 更新包版本
     */
    public final static String SDK_VER = "sdk_version";

    //更新包下载url
    public final static String DEX_URL = "dex_url";
    //md5校验码
    public final static String DEX_MD5 = "dex_md5";
    //插件更新包版本
    public final static String DEX_VER = "dex_vr";

    /**
     * 上一次更新时间
     */
    private final static String DEX_LOAD_TIME = "dex_load_time";

    /**
     * 更新时间间隔
     */
    private final static String DEX_LOAD_INTERVAL = "dex_load_interval";

    private SharedPreferences mPreferences = HjUIUtils.getSp();

    @Override
    public void onStart() {
    }

    @Override
    public void onDataReceived(HttpHelper.HttpResult result) {
        String res_json = result.getString();
        if (!TextUtils.isEmpty(res_json)) {
            try {
                JSONObject jsonObject = new JSONObject(res_json);
                String error_code = jsonObject.getString("error_code");

                if(error_code.equals("0")){

                    SharedPreferences.Editor editor = mPreferences.edit();

                    long request_interval = jsonObject.getLong("request_interval");
                    editor.putLong(DEX_LOAD_INTERVAL, request_interval * 1000);

                    int need_update = jsonObject.getInt("need_update");

                    if (need_update == 1) {
                        editor.putBoolean(DEX_NEED_UPDATE, true);
                        editor.putString(DEX_URL, jsonObject.getString("url"));
                        editor.putString(DEX_MD5, jsonObject.getString("md5"));
                        editor.putString(DEX_VER, jsonObject.getString("svr"));
                    } else {
                        editor.putBoolean(DEX_NEED_UPDATE, false);
                    }

                    editor.putLong(DEX_LOAD_TIME, System.currentTimeMillis());

                    editor.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {

    }

    @Override
    public void onNetworkError() {

    }


    @Override
    protected AbsNetTask createNetTask() {
        return new HjDexUpdateTask();
    }

    @Override
    public void process() {

        if (needUpadte()) {
            super.process();
        }
    }

    private boolean needUpadte() {
        boolean update = mPreferences.getBoolean(DEX_UPDATE_SWICH, HjConfig.UPDATA);
        if (update) {
            //上次更新时间
            long last_time = mPreferences.getLong(DEX_LOAD_TIME, 0);
            //更新时间间隔
            long interval_time = mPreferences.getLong(DEX_LOAD_INTERVAL, 0);

            HjAdLogUtils.i("last_time : " + last_time + " currentTime:" + System.currentTimeMillis() + " interval_time : " + interval_time);
            if (System.currentTimeMillis() - last_time >= interval_time) {
                return true;
            }
        }
        return false;
    }
}
