/*
 * Tests splash ads: the splash view lies on top of the activity content, sends its impression
 * tracker, closes by itself with type 0 and then starts the target class or a given intent and
 * finishes the activity. With jumping turned off it only removes itself, and with an empty slot id
 * it reports a parameter error and still starts the target about two seconds later.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.normalAd.HjSplashAd;

import org.junit.Test;

import java.time.Duration;

public class SplashAdTest extends AdTestBase {

    /**
     * Target activity for the splash to start; it is only recorded by Robolectric and never run.
     */
    public static class TargetActivity extends Activity {
    }

    @Test
    public void splashCoversTheContentClosesByItselfAndStartsTheTarget() {
        Recorder listener = new Recorder();
        HjAdManager.showSplashAd(activity, TargetActivity.class, "splash", listener);
        waitFor("display", () -> listener.has("display"));
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof HjSplashAd.HjSplashAdView);
        waitForHit("/track/splash/imp");

        // No tap happens, so close type 0 comes from the splash's own timer, which waitFor's
        // fake-time steps move forward.
        waitFor("auto close", () -> listener.has("close:0"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashWithAnImplicitIntentStartsItOnClose() {
        // With a null target class and an implicit intent set, the intent is what is expected to
        // start on close.
        HjSplashAd splash = new HjSplashAd(activity, null, "splash");
        splash.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/next")));
        Recorder listener = new Recorder();
        HjAdManager.showSplashAd(activity, splash, listener);
        waitFor("auto close", () -> listener.has("close:0"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void splashThatDoesNotJumpRemovesItselfOnClose() {
        HjSplashAd splash = new HjSplashAd(activity, TargetActivity.class, "splash");
        // With jumping turned off, closing is expected to remove the splash view and start
        // nothing.
        splash.setIsJumpTargetWhenFail(false);
        Recorder listener = new Recorder();
        HjAdManager.showSplashAd(activity, splash, listener);
        waitFor("display", () -> listener.has("display"));
        waitFor("auto close", () -> listener.has("close:0"));
        assertNull(splash.getAdView().getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptySlotReportsParamsErrorAndStillStartsTheTargetAfterTwoSeconds() {
        Recorder listener = new Recorder();
        HjAdManager.showSplashAd(activity, TargetActivity.class, "", listener);
        // An empty slot id is reported as -1281 synchronously, before any network call.
        assertEquals("error:-1281", listener.events.get(0));
        // Nothing starts at 1900 ms of fake time but the target starts by 2100 ms, which puts the
        // delay between 1.9 s and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(TargetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
