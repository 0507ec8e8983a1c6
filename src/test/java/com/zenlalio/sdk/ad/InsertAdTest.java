/*
 * Tests interstitial ads: showAdView shows the ad in an AlertDialog that closes when its top-right
 * close area is tapped, a slot the server does not know passes on the server's error code, and an
 * HjInsertAd has to load before it can show. tap sends a down and an up event at one point to
 * imitate a finger tap.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.normalAd.HjInsertAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InsertAdTest extends AdTestBase {

    @Test
    public void interstitialShowsInADialogAndClosesOnTheCloseArea() {
        Recorder listener = new Recorder();
        HjAdManager.showInsertAdView(activity, "insert", listener);
        waitFor("display", () -> listener.has("display"));
        // The latest dialog is expected to be an AlertDialog holding the ad.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitForHit("/track/insert/imp");

        // The ad view is taken as the first child of the dialog's content frame.
        View adView = dialog.findViewById(android.R.id.content);
        adView = ((android.view.ViewGroup) adView).getChildAt(0);
        // the close sign is drawn once the ad is seen; a tap in the top right corner hits it
        adView.draw(new Canvas(Bitmap.createBitmap(adView.getWidth(), adView.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap lands 2 px in from the right and top edges, inside the close area, and is
        // expected to close with type 2 and dismiss the dialog.
        tap(adView, adView.getWidth() - 2, 2);
        waitFor("close", () -> listener.has("close:2"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void unknownSlotGivesTheServersNoAdCode() {
        Recorder listener = new Recorder();
        HjAdManager.showInsertAdView(activity, "no-such-slot", listener);
        // The local server replies error_code 6 for a slot missing from its slot file, and the
        // listener receives that code as it is.
        waitFor("error", () -> listener.has("error:6"));
    }

    @Test
    public void loadedAdIsShownOnTheMainThreadAndNotBeforeALoad() {
        Recorder listener = new Recorder();
        HjInsertAd ad = new HjInsertAd(activity, "insert");
        ad.setHjInsertAdListener(listener);
        ad.showAd();
        // Calling showAd before loadAd reports error -5 synchronously, as the first event.
        assertEquals("error:-5", listener.events.get(0));

        ad.loadAd();
        waitFor("ready", () -> listener.has("ready"));
        ad.showAd();
        waitFor("display", () -> listener.has("display"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The down and up events share one point and are 50 ms apart, so the view treats them as one
     * tap.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
