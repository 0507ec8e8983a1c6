/*
 * Process-wide singleton that starts the SDK update check and builds a new HjAdController for each
 * ad slot request. Controllers are not cached.
 */
package com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader;

import android.content.Context;

import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.updata.HjDexUpdateProcessor;
import com.zenlalio.sdk.ad.asdkBase.core.adProxy.HjAdController;

/**
 * 每个进程一个: 启动 SDK 更新检查, 并为每个广告位创建广告控制器
 */
public class HjDexManager {
    private static HjDexManager sInstance;
    public static synchronized HjDexManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HjDexManager();
        }
        return sInstance;
    }

    /**
     * 检查 SDK 更新
     */
    public void initDex() {
        new HjDexUpdateProcessor().process();
    }

    public AdControlInterface getAdControl(Context context, String adslot_id, AdStateChangListener listener) {
        return new HjAdController(context, adslot_id, listener);
    }

    /**
     * Clears the singleton under the HjDexManager.class lock, which the static synchronized
     * getInstance also holds. The next getInstance then builds a new instance, while references
     * already handed out keep working.
     */
    public void relase() {
        synchronized (HjDexManager.class) {
            sInstance = null;
        }
    }
}
