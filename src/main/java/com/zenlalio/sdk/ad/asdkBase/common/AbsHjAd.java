/*
 * Base class for one ad placement instance, which hands loading and reporting to a controller that
 * HjDexManager supplies for the slot, with this object passed in as the controller's state-change
 * listener. requestAd reserves the slot id in a static registry shared by all instances, then
 * forwards the request. A second instance asking for the same slot is turned away with an
 * INVALID_ID error. onAdError frees this instance's registry entry on the main thread, tells the
 * listener, and reports the error to the controller. A subclass must set adType before calling
 * requestAd, because requestAd calls adType.getType().
 */
package com.zenlalio.sdk.ad.asdkBase.common;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdErrorListener;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.HjDexManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AbsHjAd<T extends AdErrorListener> implements AdStateChangListener {
    /**
     * Data for one loaded ad, filled in outside this class. Each instance gets a fresh random
     * adUUID, so two ads with the same slot still have different ids.
     */
    public static class Ad {
        public static final int CRE_TYPE_NONE = 0;
        public static final int CRE_TYPE_TEXT = 1;
        public static final int CRE_TYPE_IMAGE = 2;
        public static final int CRE_TYPE_MIX = 3;
        public static final int CRE_TYPE_H5 = 4;
        public static final int CRE_TYPE_NATIVE = 5;
        public final String adUUID = UUID.randomUUID().toString();
        public int w;
        public int h;
        public int lg;
        public int logo_switch;
        public String bundle;
        public String adslot_id;
        public int creative_type;
        public int interaction_type;
        public boolean ispush;
        public Mix mix;
        public Nativ nativ;
        public String imgurl;
        public String lgsrc;
        public byte[] img;
        public String clkurl = "";
        public int ad_type;
        public boolean useDefaltClickPolicy = true;
        public SparseArray<String[]> trackerGroup;
        public boolean isSubDisTrk;
        public boolean isSubmitClkTrk;
        public boolean isSubSLoadTrk;
        public boolean isSubLoadTrk;
        public boolean isSubOpenTrk;
        public boolean isSubInstallTrk;
        public long displayTime;
        public long closeTime;
        public String GDTClickTrac;
        public boolean isGDTdownladAd;
        public boolean isSumbGDTClickTrac;

        public static class Mix {
            public String imgurl;
            public byte[] icon;
            public String acimgurl;
            public byte[] acicon;
            public String title;
            public String text_color;
            public String bg_color;
            public String sub_title;
        }

        public static class Nativ {
            public int type;
            public String title;
            public String sub_title;
            public String[] imgurl;
            public String source;
        }
    }

    protected Context context;
    protected String adslot_id;
    protected AdControlInterface adController;
    protected ConstantPool.AdType adType;

    protected T hjAdInterface;
    protected boolean isShow;
    protected Ad adInfo;
    //adslot_id 只支持同屏显示一次, 所以不允许不同的实例中两个相同的adslot_id存在
    protected static Map<Integer, String> sAdIds = Collections.synchronizedMap(new HashMap<Integer, String>());

    protected AbsHjAd(Context context, String adslot_id) {
        this.context = context;
        this.adslot_id = adslot_id;
        this.adController = HjDexManager.getInstance(context).getAdControl(context, adslot_id, this);
    }

    /**
     * A null argument is ignored, so the listener set earlier stays in place.
     */
    public void setHjAdListener(T adInterface) {
        if (adInterface != null) {
            this.hjAdInterface = adInterface;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onAdError(final String eorroMsg, final int eorroCode) {
        // The registry removal and the listener callback run later on the main thread. The report
        // and the log below run at once on the calling thread, so they may happen before the
        // listener hears of the error.
        HjUIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // INVALID_ID comes from a request that was turned away as a duplicate. That
                // request registered nothing under this hashCode, so there is nothing to remove,
                // and the owner's entry must stay.
                if (eorroCode != ConstantPool.EroType.INVALID_ID) {
                    HjAdLogUtils.i("AbsHjAd.this.hashCode()    :    " + AbsHjAd.this.hashCode());
                    sAdIds.remove(AbsHjAd.this.hashCode());
                }
                if (hjAdInterface != null) {
                    hjAdInterface.onAdError(eorroMsg, eorroCode);
                }
            }
        });
        String msg = "eorroMsg:" + eorroMsg + ",eorroCode:" + eorroCode;
        // adInfo may still be null here if the error happens before any ad has loaded.
        adController.reportEro(adInfo, msg, this.isShow);
        HjAdLogUtils.e(eorroMsg);
    }

    protected void requestAd(int[] viewSize) {
        // The lock is the registry itself, so this check-then-put is atomic against every other
        // request and removal.
        synchronized (sAdIds) {
            HjAdLogUtils.i("call requestAd() ");
            // Duplicates are found by scanning the values, so the check takes time in step with
            // the number of registered instances.
            if (!sAdIds.containsValue(adslot_id)) {
                // API and NATIVE requests are never registered, so they never block a later
                // request for the same slot. For example, a first BANNER instance for slot "x"
                // registers itself, and a second BANNER instance for "x" then gets INVALID_ID. Two
                // NATIVE instances for "x" can both request.
                if (adType != ConstantPool.AdType.API && adType != ConstantPool.AdType.NATIVE) {
                    HjAdLogUtils.i("AbsHjAd.this.hashCode    :    " + this.hashCode());
                    sAdIds.put(this.hashCode(), adslot_id);
                }
                adController.requestAd(adType.getType(), viewSize);
            } else {
                HjAdLogUtils.i("AbsHjAd.this.hashCode    :    " + this.hashCode());
                if (hjAdInterface != null) {
                    // onAdError runs while the registry lock is held. It only posts work, and with
                    // INVALID_ID it skips the removal, so the registry is not changed here.
                    onAdError("一个adslot_id 只支持一个广告位", ConstantPool.EroType.INVALID_ID);
                } else {
                    Log.w("HjAdManager", "一个adslot_id 只支持一个广告位");
                }
            }
        }
    }

    protected boolean isViewCovered(View view, float shieldRate) {
        return adController.isViewCovered(view, shieldRate);
    }
}
