/*
 * Tests a native ad response: its title and image are bound to views by id, recordImpression fills
 * them and sends the impression tracker, and a title bound to an id the layout lacks makes
 * recordImpression throw.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.HjNativeAd;

import org.junit.Test;

public class NativeAdTest extends AdTestBase {

    @Test
    public void nativeResponsesFillTheBoundViewsAndReportTheImpression() {
        Recorder listener = new Recorder();
        HjAdManager.reqNativeAd(new HjNativeAd(activity, "native"), listener);
        waitFor("reach", () -> listener.has("reach"));
        HjNativeAd.NativeResponse response = listener.natives.get(0);
        assertEquals("Native ad title", response.getTitle());

        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        // Ids 101 and 102 only have to match the ids passed to bindingTitle and bindingImgurl
        // below.
        title.setId(101);
        ImageView image = new ImageView(activity);
        image.setId(102);
        root.addView(title, 200, 40);
        root.addView(image, 200, 100);
        activity.setContentView(root);
        response.bindingTitle(101);
        response.bindingImgurl(102);
        response.recordImpression(root);
        assertEquals("Native ad title", title.getText().toString());
        waitFor("image", () -> image.getDrawable() != null);
        waitForHit("/track/native/imp");

        // get(0) gives the same response again; rebinding its title to 999, an id absent from
        // root, is expected to make recordImpression throw.
        HjNativeAd.NativeResponse unbound = listener.natives.get(0);
        unbound.bindingTitle(999);
        assertThrows(RuntimeException.class, () -> unbound.recordImpression(root));
    }
}
