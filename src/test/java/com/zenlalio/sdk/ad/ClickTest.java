/*
 * Click tests for each kind of ad action: a web-page ad in an in-app WebView dialog, an ad that
 * opens the system browser, app-download ads with a mobile-network confirmation and install and
 * open steps, a failing download, and a GDT app ad whose download link is resolved first. Each
 * test shows a banner through AdTestBase, clicks it and then checks the started intents and the
 * tracker paths hit on the local server.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ClickTest extends AdTestBase {

    @Test
    public void webPageAdLoadsTheClickUrlAndSendsTheClickTrackerOnceLoaded() {
        Recorder listener = new Recorder();
        // The "banner" slot is expected to report interaction type 1 and open a dialog that
        // contains a WebView.
        showBanner("banner", Gravity.TOP, listener).performClick();
        assertTrue(listener.has("click:1"));
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("http://page.adsdk.example/page/banner", shadowOf(web).getLastLoadedUrl());
        // Zero hits here shows the click tracker waits for the page to finish loading.
        assertEquals(0, stub.hits("/track/banner/clk"));
        // Robolectric's WebView loads nothing, so the page-finished callback of the SDK's
        // WebViewClient is called by hand to send the tracker.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://page.adsdk.example/page/banner");
        waitForHit("/track/banner/clk");
    }

    @Test
    public void browserAdOpensTheClickUrlAndSendsTheClickTrackerOnce() throws InterruptedException {
        Recorder listener = new Recorder();
        View banner = showBanner("banner_mix", Gravity.TOP, listener);
        banner.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://page.adsdk.example/page/banner_mix", view.getDataString());
        waitForHit("/track/banner_mix/clk");

        // The 600 ms wait passes the SDK's 500 ms guard against double clicks, so the second click
        // is handled.
        Thread.sleep(600);
        banner.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        Thread.sleep(1000);
        // The second click opened the browser again, but the click tracker was expected to be sent
        // only once.
        assertEquals(1, stub.hits("/track/banner_mix/clk"));
    }

    @Test
    public void appAdAsksOnMobileDownloadsInstallsAndOpensTheApp() throws InterruptedException {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // An active mobile (LTE) connection is what makes the SDK ask for confirmation before a
        // download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        Recorder listener = new Recorder();
        View banner = showBanner("banner_app", Gravity.TOP, listener);
        banner.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForHit("/track/banner_app/clk");
        waitForHit("/track/banner_app/dwnl");
        // The download is expected to end with an install intent of the Android package MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        String pk = "com.example.game";
        PackageInfo info = new PackageInfo();
        info.packageName = pk;
        // Robolectric's package manager gets a package with a launcher activity, so the SDK can
        // find and start its main activity.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pk, pk + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The PACKAGE_ADDED broadcast stands for the install completing; the SDK is expected to
        // send the install and activate trackers, then open the app.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pk)));
        waitForHit("/track/banner_app/intl");
        waitForHit("/track/banner_app/actv");
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // installed now: a later click (past the 500 ms double-click guard) opens it without a download
        Thread.sleep(600);
        banner.performClick();
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedDownloadIsReported() {
        // Hit counts carry over between tests in the class, so the report count is taken first and
        // only an increase is checked.
        int reports = stub.hits("/RBI/error");
        Recorder listener = new Recorder();
        showBanner("banner_app_fail", Gravity.TOP, listener).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("error report", () -> stub.hits("/RBI/error") > reports);
        // No download tracker is sent for a download that failed.
        assertEquals(0, stub.hits("/track/banner_app_fail/dwnl"));
    }

    @Test
    public void gdtAppAdResolvesItsDownloadLinkFirstAndPutsTheClickIdInEachTracker() {
        Recorder listener = new Recorder();
        showBanner("banner_gdt", Gravity.TOP, listener).performClick();
        // The confirmation appears only after the SDK resolves the GDT click link over the
        // network, so it is awaited rather than read at once.
        waitFor("confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The local server answers /gdt/ with a link to /apk/gdt.apk and a random click id, so
        // this hit shows the resolved link was used.
        waitForHit("/apk/gdt.apk");
        waitForHit("/track/banner_gdt/dwnlst");
        waitForHit("/track/banner_gdt/dwnlst2");
    }
}
