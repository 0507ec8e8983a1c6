/*
 * Defines a GET network task that fetches ads for one slot. It puts the URL-encoded request JSON
 * into the REQ_AD URL pattern, then appends the common parameters and the SDK version.
 */
package com.zenlalio.sdk.ad.asdkBase.core.reqad;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.core.net.AbsNetTask;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;

import java.io.UnsupportedEncodingException;

public class LoadAdTask extends AbsNetTask {

    private AdParameter parameter;
    public LoadAdTask(AdParameter parameter) {
        super(ReqType.Get);
        this.parameter = parameter;
    }

    public HjTask.LaunchMode getLaunchMode() {
        return HjTask.LaunchMode.REPLACE_OLD;
    }

    /**
     * The name includes the slot id, so tasks for different slots get different names.
     */
    public String getName(){
        return "hjAdTask" + parameter.getAdslot_id();
    }
    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        // The request JSON is built when the URL is requested, not in the constructor, so it
        // captures device and network state at that moment.
        String jsonData = HjAdRequest.getParamse(parameter);
        String url = String.format(HttpUrlSetting.REQ_AD, HttpHelper.getEncodeValue(jsonData));
        return url + ParameterInfoProducer.appendCommonParameter()+"&svr="+ HjConfig.SDK_VERSION;
    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }
}
