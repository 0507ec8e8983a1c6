/*
 * Holds the inputs for one ad request: app id, ad slot id, package name, ad type and ad view size,
 * set once by a constructor and read through getters.
 */
package com.zenlalio.sdk.ad.asdkBase.core.reqad;

public class AdParameter {
    private String appId;
    private String adslot_id;
    private String pk;  //packagename
    private int adTypeInt;
    private int[] adViewSize;

    public AdParameter( String appId, String adslot_id, String pk, int adTypeInt, int[] adViewSize) {
        this.appId = appId;
        this.adslot_id = adslot_id;
        this.pk = pk;
        this.adTypeInt = adTypeInt;
        this.adViewSize = adViewSize;
    }

    /**
     * Leaves appId and pk null, so HjAdRequest falls back to the HjConfig app id and package name.
     */
    public AdParameter(String adslot_id,int adTypeInt,int[] adViewSize){
        this.adslot_id = adslot_id;
        this.adTypeInt = adTypeInt;
        this.adViewSize = adViewSize;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdslot_id() {
        return adslot_id;
    }

    public String getPk() {
        return pk;
    }

    public int getAdTypeInt() {
        return adTypeInt;
    }

    public int[] getAdViewSize() {
        return adViewSize;
    }
}
