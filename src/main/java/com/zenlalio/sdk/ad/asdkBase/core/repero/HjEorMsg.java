/*
 * Records the timing and error data of one ad request and serializes it into the JSON payload that
 * ReportEroTask sends. Instance setters store times already formatted as text, so serializeJson
 * only gathers them with the current time and network type. Two process-wide switches live in
 * static fields and persist in the "yulong_ad" SharedPreferences: one is read through isEroSwith,
 * and the GDT switch is read by GDTpatch. Both are loaded once at class initialization and
 * rewritten from server responses.
 */
package com.zenlalio.sdk.ad.asdkBase.core.repero;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjNetworkUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public class HjEorMsg {

    /**
     * Serialized exactly as set, and stays empty unless a caller assigns it.
     */
    public String is_show       = "";
    private String startTime    = "";
    private String reqestAdTime = "";
    private String returnAdTime = "";
    private String closeAdTime  = "";
    private String displayAdTime = "";
    /**
     * Stays "-1" until setAppID is called.
     */
    private String appId        = "-1";
    private String adslot_id    = "-1";// 代码位id
    private String ad_type      = "0";//添加广告类型
    /**
     * If no code is ever set, NEED_REPORT stays, and canReportEro accepts it because it lies in
     * -1279..0.
     */
    public int   eroCode       = ConstantPool.EroType.NEED_REPORT;//-1024是一个极不可能出现的错误值
    public String erosMsg       = "";
    /**
     * Null until setRequestId is called, and serialized under the key response_id.
     */
    private String          responseId;
    private static String   swich       = "1"                                     ;
    private static String   gdtSwitch   = "0"                                     ;
    /**
     * Loading this class calls getSharedPreferences on HjUIUtils.getContext(), so that context
     * must be non-null by then or class initialization fails.
     */
    private static SharedPreferences sp         = HjUIUtils.getContext()
                                            .getSharedPreferences("yulong_ad", Context.MODE_PRIVATE);
    private static final String             EORMSG_SWICH = "eormsg_swich";
	private static final String             GDT_SWICH    = "gdt_swich";

	static {
        // Static initializers run in text order, so sp is already assigned here. The defaults
        // match the fields' starting values.
        swich = sp.getString(EORMSG_SWICH, "1");
        gdtSwitch = sp.getString(GDT_SWICH, "0");
    }


    public void setStartAdTime(long startTime) {//广告容器初始化开始时间
        this.startTime = formatDate(startTime);
    }

    public void setReQestAdTime(long reqestTime) {//获取请求开始时间
        this.reqestAdTime = formatDate(reqestTime);
    }

    public void setReturnAdTime(long returnTime) {//获取广告数据返回时间
        this.returnAdTime = formatDate(returnTime);
    }

    public void setCloseAdTime(long closeTime) {
        this.closeAdTime = formatDate(closeTime);
    }

    public void setDisplayAdTime(long displayAdTime) {
        this.displayAdTime = formatDate(displayAdTime);
    }

    public void setAdslotID(String adslot_id) {
        this.adslot_id = adslot_id;
    }

    public static boolean isEroSwith() {
        return "1".equals(swich);
    }

    /**
     * 由服务器判断改项
     */
    public static void setEroSwith(boolean isActive) {
        // Writes only when the value changes, and commit stores it synchronously on the calling
        // thread.
        if (isActive != "1".equals(swich)) {
            swich = isActive ? "1" : "0";
            sp.edit().putString(EORMSG_SWICH, swich).commit();
        }
    }

    /**
     * 配置广点通开关
     */
	public static boolean isGdtSwitch() {
        return "1".equals(gdtSwitch);
    }

    public static void setGdtSwitch(boolean isGdtActive) {
        // Same write-on-change rule as setEroSwith, stored under its own key.
        if (isGdtActive != "1".equals(gdtSwitch)) {
            gdtSwitch = isGdtActive ? "1" : "0";
            sp.edit().putString(GDT_SWICH, gdtSwitch).commit();
        }
    }

	/**
	 * create_time is taken at serialization, not at any earlier stage. On JSONException the
	 * exception text comes back instead of JSON, and callers send it as the payload.
	 */
	public String serializeJson() {
        String createTime = formatDate(System.currentTimeMillis());
        JSONStringer js = new JSONStringer();
        try {
            js.object()
              .key("response_id").value(responseId)
              .key("create_time").value(createTime)//数据生产时间
              .key("startTime").value(startTime)//广告容器初始化开始时间
              .key("requestAdTime").value(reqestAdTime)//获取请求开始时间
              .key("returnAdTime").value(returnAdTime)//获取广告数据返回时间
              .key("displayAdTime").value(displayAdTime)
              .key("closeAdTime").value(closeAdTime)
              .key("connect_type").value(HjNetworkUtils.getNetworkType())//网络状态
              .key("appId").value(appId)
              .key("adslot_id").value(adslot_id)//代码位
              .key("ad_type").value(ad_type)//广告类型
              .key("is_show").value(is_show)
              .key("eroCode").value(eroCode)//错误代号
              .key("erosMsg").value(erosMsg)//错误信息
              .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }
        return js.toString();

    }

    public void setAdType(ConstantPool.AdType adType) {
        // Stores the numeric type as its decimal string.
        ad_type = adType.getType() + "";
    }

    public static String formatDate(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. HH is the
        // 24-hour field.
        SimpleDateFormat sd = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sd.format(new Date(time));
    }

    public void setRequestId(String request_id) {
        this.responseId = request_id;
    }

    public void setAppID(String appId) {
        // Null or empty input falls back to HjConfig.mAppId.
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        } else {
            this.appId = HjConfig.mAppId;
        }
    }

    /**
     * 判断错误码是否位可错误上报
     */
    public static boolean canReportEro(int eorCode) {
        // Accepts -1279 through 0 inclusive, so WITHOUT_NET and the codes below it are not
        // reported. For example, -1024 and 0 pass; -1280 and 1 do not.
        return eorCode <= 0 && eorCode > ConstantPool.EroType.WITHOUT_NET;
    }

}
