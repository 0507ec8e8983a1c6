/*
 * Banner tests: check where a shown banner is placed and its GIF image, check that a new ad
 * request follows the server's refresh interval, and check that the SDK refuses a slot whose ad
 * type is wrong or that is already showing an ad.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlalio.sdk.ad.asdkBase.common.gif_view.GifView;
import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;

import org.junit.Test;

import java.time.Duration;

public class BannerAdTest extends AdTestBase {

    @Test
    public void bannerShowsAtGravityAndRequestsTheNextAdAfterTheInterval() {
        Recorder listener = new Recorder();
        View banner = showBanner("banner", Gravity.BOTTOM, listener);
        // The banner's layout params are expected to be FrameLayout params whose gravity is the
        // one passed to showBanner.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(find(banner, GifView.class).getDrawable() != null);

        // the server's interval is 30 s: a second at a time
        int requests = stub.hits("/v1.1/getad");
        // The count is taken before waiting, so only a new request counts; each check idles one
        // fake second, so the 30 s interval passes within about 30 rounds.
        waitFor("next request", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return stub.hits("/v1.1/getad") > requests;
        });
    }

    @Test
    public void adOfAnotherTypeThanRequestedIsRefused() {
        Recorder listener = new Recorder();
        // The "native" slot is asked for as a banner; the test expects error -6 and no display.
        HjAdManager.showBanner(activity, "native", Gravity.TOP, listener);
        waitFor("error", () -> listener.has("error:-6"));
        assertTrue(!listener.has("display"));
    }

    @Test
    public void aSlotShowsOneAdAtATime() {
        Recorder first = new Recorder();
        HjAdManager.showBanner(activity, "banner", Gravity.TOP, first);
        waitFor("display", () -> first.has("display"));
        Recorder second = new Recorder();
        HjAdManager.showBanner(activity, "banner", Gravity.BOTTOM, second);
        // While the first banner on "banner" is showing, a second request on the same slot is
        // expected to fail with -1282.
        waitFor("refusal", () -> second.has("error:-1282"));
    }
}
