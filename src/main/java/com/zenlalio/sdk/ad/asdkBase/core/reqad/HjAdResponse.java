/*
 * Parses the ad server's JSON reply into an HjAdResponse holding the request id, error code,
 * expiry, retry interval and a list of AbsHjAd.Ad. getBeanFromJson reads the top-level fields and
 * stores the optional swich and dwlconfirm flags in the HjUIUtils shared preferences. Only when
 * error_code is 0 does it hand each adms entry to parserAd. parserAd fills one ad's creative data
 * according to creative_type and its tracker lists according to interaction_type, using add2List
 * to turn JSON string arrays into String arrays.
 */
package com.zenlalio.sdk.ad.asdkBase.core.reqad;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool;
import com.zenlalio.sdk.ad.asdkBase.common.ConstantPool.TrackerType;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.patch.GDTpatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告返回信息po
 */

public class HjAdResponse {


    public String request_id;

    public int error_code;

    /**
     * Replaced only by a positive expiration_time in the reply; otherwise the HjConfig default
     * stays.
     */
    public long expiration_time = HjConfig.expiration_time;//广告过期时间 ,ms

    /**
     * 同一个广告视图条目距上次请求后重试请求的间隔,ms
     */
    public long get_ad_in_same_view_interval = 60 * 1000;

    public List<AbsHjAd.Ad> adms;

    /**
     * 自动更新开关
     */
    private static final String SWICH_UPDATA = "swich";

    /**
     * 是否弹窗 更新dex
     */
    public static final String SWICH_DWLCONFIRM = "dwlconfirm";

    /**
     * 是否加载logo
     */
    public static final String LOGO_SWITCH = "lg_swh";

    /**
     * 从json数据中构造bean
     */
    public synchronized static HjAdResponse getBeanFromJson(String json) throws JSONException {
        // Null or empty input throws a RuntimeException rather than a JSONException, so a caller
        // catching only JSONException will not catch it.
        if (TextUtils.isEmpty(json)) {
            throw new RuntimeException("json为空！");
        }
        HjAdResponse adResponse = new HjAdResponse();

        JSONObject jsonObject = new JSONObject(json);
        // request_id, error_code, expiration_time and get_ad_in_same_view_interval are required. A
        // missing key throws JSONException before any preference is written.
        adResponse.request_id = jsonObject.getString("request_id");
        adResponse.error_code = jsonObject.getInt("error_code");
        long ex_time = jsonObject.getLong("expiration_time");
        if (ex_time > 0) {
            adResponse.expiration_time = ex_time;
        }
        long ad_interval = jsonObject.getLong("get_ad_in_same_view_interval");
        if (ad_interval > 0) {
            adResponse.get_ad_in_same_view_interval = ad_interval;
        }
        SharedPreferences.Editor edit = HjUIUtils.getSp().edit();
        // A missing or non-numeric swich key is ignored and leaves the stored DEX_UPDATE_SWICH
        // value unchanged. A value of 1 stores true and any other number stores false.
        try{
            int swich = jsonObject.getInt(SWICH_UPDATA);
            edit.putBoolean(ConstantPool.DEX_UPDATE_SWICH,swich==1);
        }catch (Exception e){

        }
        try{
            int dwlconfirm = jsonObject.getInt(SWICH_DWLCONFIRM);
            edit.putBoolean(SWICH_DWLCONFIRM,dwlconfirm==1);
        }catch (Exception e){

        }
        // Defaults to 1 when lg_swh is absent. The value is not stored in preferences; it is
        // copied onto every parsed ad.
        int logo_switch = 1;
        try{
            logo_switch = jsonObject.getInt(LOGO_SWITCH);

        }catch (Exception e){
            HjAdLogUtils.w("无 logo_swich 字段返回");
        }
        // The flags are committed before the ads are parsed, so they persist even if a later ad
        // fails to parse and the method throws.
        edit.commit();
        adResponse.adms = new ArrayList<>();
        // On a non-zero error_code, adms stays an empty list and the adms array is never read.
        if (adResponse.error_code == 0) {
            JSONArray jAds = jsonObject.getJSONArray("adms");
            if (jAds != null) {
                int descrNum = jAds.length();
                if (jAds.length() > 0) {
                    for (int i = 0; i < descrNum; i++) {
                        JSONObject opt = jAds.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so adms may hold fewer
                        // ads than the array length.
                        if (opt != null) {
                            AbsHjAd.Ad ad = parserAd(opt);
                            ad.logo_switch = logo_switch;
                            adResponse.adms.add(ad);
                        }
                    }
                }
            }
        }
        return adResponse;
    }

    /**
     * 解码一个广告
     */
    private static AbsHjAd.Ad parserAd(JSONObject jsonAd) throws JSONException {
        // A missing required key here throws JSONException, which propagates out of
        // getBeanFromJson and discards the whole response.
        AbsHjAd.Ad ad = new AbsHjAd.Ad();
        ad.adslot_id = jsonAd.getString("adslot_id");
        ad.ad_type = jsonAd.getInt("ad_type");
        ad.w = jsonAd.getInt("w");
        ad.h = jsonAd.getInt("h");

        // lg and lgsrc are optional. If lg is present but lgsrc is missing, lg keeps its parsed
        // value and only lgsrc stays unset.
        try{
            ad.lg = jsonAd.getInt("lg");
            ad.lgsrc = jsonAd.getString("lgsrc");
        }catch (JSONException e){
            HjAdLogUtils.w("lg or lgsrc is null");
        }
        ad.creative_type = jsonAd.getInt("creative_type");
        // Only the fields of the matching creative type are read. An unknown creative_type leaves
        // imgurl, mix and nativ unset.
        switch (ad.creative_type) {
            case AbsHjAd.Ad.CRE_TYPE_IMAGE:
                ad.imgurl = jsonAd.getString("imgurl");
                break;
            case AbsHjAd.Ad.CRE_TYPE_MIX:
                JSONObject json_mix = jsonAd.getJSONObject("mix");
                AbsHjAd.Ad.Mix mix = new AbsHjAd.Ad.Mix();
                ad.mix = mix;
                mix.title = json_mix.getString("title");
                mix.sub_title = json_mix.getString("sub_title");
                mix.imgurl = json_mix.getString("imgurl");
                mix.acimgurl = json_mix.getString("acimgurl");
                mix.bg_color = json_mix.getString("bg_color");
                mix.text_color = json_mix.getString("text_color");
                break;
            case AbsHjAd.Ad.CRE_TYPE_NATIVE:
                JSONObject json_nativ = jsonAd.getJSONObject("nativ");
                AbsHjAd.Ad.Nativ nativ = new AbsHjAd.Ad.Nativ();
                ad.nativ = nativ;
                nativ.type = json_nativ.getInt("type");
                nativ.title = json_nativ.getString("title");
                nativ.sub_title = json_nativ.getString("sub_title");
                // Native image URLs go through add2List, so a missing imgurl array gives null
                // instead of an exception.
                nativ.imgurl = add2List(json_nativ, "imgurl");
                nativ.source = json_nativ.getString("source");
                break;
            default:
                break;

        }
        ad.clkurl = jsonAd.getString("clkurl");
        // Trackers are grouped by tracker type. DISPALY holds impression trackers. CLICK holds click
        // trackers, for interaction types 1, 2 and 3 only. S_DOWNLOAD to OPEN exist only for type
        // 2. A missing array is stored as null.
        ad.trackerGroup = new SparseArray<>();
        ad.trackerGroup.put(TrackerType.DISPALY, add2List(jsonAd, "imptrackers"));
        ad.interaction_type = jsonAd.getInt("interaction_type");
        switch (ad.interaction_type) {
            case 3://调起app无下载
            case 1://用户clk打开应用内连接
                ad.trackerGroup.put(TrackerType.CLICK, add2List(jsonAd, "clktrackers"));
                break;
            case 2:
                ad.trackerGroup.put(TrackerType.CLICK, add2List(jsonAd, "clktrackers"));
                ad.bundle = jsonAd.getString("bundle");
                ad.trackerGroup.put(TrackerType.S_DOWNLOAD, add2List(jsonAd, "dwnlst"));
                ad.trackerGroup.put(TrackerType.DOWNLOADED, add2List(jsonAd, "dwnltrackers"));
                ad.trackerGroup.put(TrackerType.INSTALLED, add2List(jsonAd, "intltrackers"));
                ad.trackerGroup.put(TrackerType.OPEN, add2List(jsonAd, "actvtrackers"));
                //判断是否为GDT ，如果为gdt将新增tracker
                ad.isGDTdownladAd = GDTpatch.isGDTad(ad.trackerGroup.get(TrackerType.DOWNLOADED)) && GDTpatch.isGDTUrl(ad.clkurl);
                if (ad.isGDTdownladAd) {
                    GDTpatch.appendGDTClickTrac(ad, jsonAd);
                }
                break;
            default:
                break;
        }
        // ispush is optional and defaults to false when it is absent or not a boolean.
        try {
            ad.ispush = jsonAd.getBoolean("ispush");
        } catch (Exception e) {
            ad.ispush = false;
        }

        return ad;
    }

    /**
     * Returns null, after printing the exception, when the key is missing or is not an array. An
     * empty JSON array gives a zero-length array. Each element is cast to String one at a time.
     */
    private static String[] add2List(JSONObject jAd, String arryKey) {
        String[] datas = null;
        try {
            JSONArray jsonArray = jAd.getJSONArray(arryKey);
            int descrNum = jsonArray.length();
            datas = new String[descrNum];
            for (int i = 0; i < descrNum; i++) {
                String descrip = (String) jsonArray.opt(i);
                datas[i] = descrip;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

}
