/*
 * Tests the SDK's in-app browser activity, which loads the URL from its intent extras, shows a
 * toolbar of tagged buttons, closes on its close button and finishes when no URL is given; also
 * tests ImageLoader putting a PNG into an ImageView and a GIF into a GifView.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenlalio.sdk.ad.asdkBase.common.gif_view.GifView;
import com.zenlalio.sdk.ad.asdkBase.core.clickac.loopweb.BrowserActivity;
import com.zenlalio.sdk.ad.asdkBase.core.imageloader.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowserAndImageTest extends AdTestBase {

    @Test
    public void browserActivityLoadsThePageWithItsToolbar() {
        Intent intent = new Intent(activity, BrowserActivity.class)
                .putExtra(BrowserActivity.URL, "http://page.adsdk.example/page/browser")
                .putExtra(BrowserActivity.APP_ID, "app-test");
        // The browser is built directly with its intent, not started from the ad, so only the
        // activity's own handling of the extras is tested.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("http://page.adsdk.example/page/browser", shadowOf(web).getLastLoadedUrl());
        // Each toolbar button is found by its view tag, with the tag strings exactly as the
        // activity sets them.
        for (String button : new String[]{"back", "forward", "refesh", "close"}) {
            assertNotNull(button, browser.getWindow().getDecorView().findViewWithTag(button));
        }
        browser.getWindow().getDecorView().findViewWithTag("close").performClick();
        // A tap on close is expected to finish the activity.
        assertTrue(browser.isFinishing());

        // finished in onCreate, so the system goes on to onDestroy alone
        BrowserActivity noUrl = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(activity, BrowserActivity.class).putExtra(BrowserActivity.APP_ID, "app-test")).create().get();
        assertTrue(noUrl.isFinishing());
    }

    @Test
    public void imageLoaderPutsPngIntoImageViewAndGifIntoGifView() {
        ImageView image = new ImageView(activity);
        // Loading is asynchronous; waitFor runs the main looper so the drawable, set once the
        // download completes, can appear.
        ImageLoader.load(image, "http://img.adsdk.example/img/image.png");
        waitFor("png", () -> image.getDrawable() != null);

        GifView gif = new GifView(activity);
        ImageLoader.load(gif, "http://img.adsdk.example/img/image.gif");
        waitFor("gif", () -> gif.getDrawable() != null);
    }
}
