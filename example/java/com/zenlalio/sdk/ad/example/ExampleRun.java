package com.zenlalio.sdk.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Runs the example under Robolectric, the host: the start screen, then the screen its splash ad
 * goes on to; the user closes the interstitial and leaves. The stand-in must be running and
 * http.proxyHost/http.proxyPort must point at it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void example() throws InterruptedException {
        ExampleActivity start = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = shadowOf(start).getNextStartedActivity();
        }
        System.out.println("example: went on to " + next.getComponent().getShortClassName());
        ActivityController<ExampleActivity.AdsActivity> ads =
                Robolectric.buildActivity(ExampleActivity.AdsActivity.class, next).setup();
        run(5000);
        ShadowDialog.getLatestDialog().dismiss();
        run(200);
        ads.pause().stop().destroy();
        run(200);
    }
}
