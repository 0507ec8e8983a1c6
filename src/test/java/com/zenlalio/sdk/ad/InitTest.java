/*
 * Tests HjAdManager initialisation: it stores the application context and app id and runs the
 * update check, a new cuid is copied to external storage, bad arguments are refused, onDestroy
 * releases the dex manager singleton without blocking later requests, and the debug and
 * monkey-test flags come from the app's properties file.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.sdkdexloader.HjDexManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.CuidUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.HjNativeAd;
import com.zenlalio.sdk.ad.ssp_sdk.normalAd.NormalAdManager;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

public class InitTest extends AdTestBase {

    @Test
    public void initStoresTheAppAndChecksForUpdates() {
        assertEquals(activity.getApplicationContext(), HjUIUtils.getContext());
        assertEquals("app-test", HjConfig.mAppId);
        // The test waits for the update check to write dex_load_time into the SDK's shared
        // preferences, and only then checks that the server was asked.
        waitFor("update check", () -> HjUIUtils.getSp().getLong("dex_load_time", 0) > 0);
        assertTrue(stub.hits("/sspsdk/checkupdate") > 0);
        // The local server answers need_update 0, so the flag is stored as false; true is the
        // default given here, so false proves the write happened.
        assertFalse(HjUIUtils.getSp().getBoolean("dex_need_update", true));
        assertTrue(SDKInfo.isNewVer("1.4.10"));
    }

    @Test
    public void aNewCuidIsBackedUpOnTheSdcard() throws Exception {
        // Clearing the cached static cuid makes getCuid create a new one, which is the case that
        // writes the backup file.
        Field cached = CuidUtils.class.getDeclaredField("cuid");
        cached.setAccessible(true);
        cached.set(null, null);
        CuidUtils.getCuid();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "huanju/.cuid").isFile());
    }

    @Test
    public void initRefusesMissingArgumentsAndShowsNeedInit() {
        // A null context or an empty app id makes init return false.
        assertFalse(HjAdManager.init(null, "app"));
        assertFalse(HjAdManager.init(activity, ""));
        // An empty app id makes the SDK look uninitialised, so showing an ad throws with this
        // message.
        HjConfig.mAppId = "";
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NormalAdManager.showInsertAdView(activity, "insert", null));
        assertEquals("HjAdManager.init() not call", e.getMessage());
    }

    @Test
    public void onDestroyReleasesAndALaterRequestStillRuns() {
        HjDexManager before = HjDexManager.getInstance(activity);
        HjAdManager.onDestroy();
        // onDestroy is expected to drop the dex manager singleton, so getInstance builds a new
        // one.
        assertNotSame(before, HjDexManager.getInstance(activity));
        Recorder listener = new Recorder();
        HjAdManager.reqNativeAd(new HjNativeAd(activity, "native"), listener);
        waitFor("reach", () -> listener.has("reach"));
    }

    @Test
    public void settingsComeFromTheAppsPropertiesAndDefaultToOff() throws Exception {
        // this app ships yulong_ad.properties with isDebug=1 only
        assertTrue(HjAdManager.isDebug(activity));
        assertFalse(HjAdManager.isMonkeyTest(activity));
        assertTrue(HjConfig.isDebug());

        // the values are kept for the process: forget them, then ask an app without the file
        for (String cached : new String[]{"isDebug", "isMonkeyTest"}) {
            Field field = HjAdManager.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The wrapper gives the system's asset manager, which lacks the app's properties file, so
        // both flags fall back to false.
        Context withoutFile = new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertFalse(HjAdManager.isDebug(withoutFile));
        assertFalse(HjAdManager.isMonkeyTest(withoutFile));
    }
}
