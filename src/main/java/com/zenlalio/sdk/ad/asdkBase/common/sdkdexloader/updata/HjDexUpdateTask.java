package com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.updata;

import android.content.SharedPreferences;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetTask;

public class HjDexUpdateTask extends AbsNetTask {

    private static final String HOST = HjConfig.isDebug() ? "http://sdk.checkupdate.example" : "http://sdk.checkupdate.example";

    private static final String URI = "/sspsdk/checkupdate?svr=%s&channel_id=%s&app_id=%s";

    public HjDexUpdateTask() {
        super(ReqType.Get);

    }

    @Override
    public HjTask.LaunchMode getLaunchMode() {
        return HjTask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        return "HjDexUpdateTask";
    }

    @Override
    protected String getUrl() throws Exception {

        SharedPreferences sp = HjUIUtils.getSp();
        String sdkVer = sp.getString(HjDexUpdateProcessor.SDK_VER, HjConfig.SDK_VERSION);

        return String.format(HOST + URI, sdkVer, HjConfig.SDK_CHANNEL, HjConfig.mAppId);
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

}
