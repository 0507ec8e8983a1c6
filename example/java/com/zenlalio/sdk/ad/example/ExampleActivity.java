/*
 * Starts a sample app that uses the SDK's public entry points. The start screen initialises
 * HjAdManager and requests a splash ad, naming AdsActivity as the next screen. That screen then
 * requests a banner at the bottom edge, an interstitial and a native ad, and it releases the SDK
 * through HjAdManager.onDestroy when it is torn down. Each callback only prints one line tagged
 * with its ad kind, so the output shows which ad reached which state.
 */
package com.zenlalio.sdk.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.HjNativeAd;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjAdListener;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjNativeAdListener;

import java.util.List;

/** An app's start screen: it inits the SDK and shows a splash ad that goes on to AdsActivity. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation runs before the splash request on the next line, in the same onCreate.
        HjAdManager.init(this, "example-app");
        HjAdManager.showSplashAd(this, AdsActivity.class, "splash", new PrintingListener("splash"));
    }

    /** The app's next screen: a banner, an interstitial and a native ad. */
    public static class AdsActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            HjAdManager.showBanner(this, "banner", Gravity.BOTTOM, new PrintingListener("banner"));
            HjAdManager.showInsertAdView(this, "insert", new PrintingListener("interstitial"));
            // The native request builds a fresh HjNativeAd bound to this activity and the "native"
            // slot. Its listener gets the whole list of responses.
            HjAdManager.reqNativeAd(new HjNativeAd(this, "native"), new HjNativeAdListener() {
                @Override
                public void onAdReach(List<HjNativeAd.NativeResponse> ads) {
                    // Only the first response's title is printed.
                    System.out.println("example: native onAdReach, title: " + ads.get(0).getTitle());
                }

                @Override
                public void onAdError(String msg, int code) {
                    System.out.println("example: native onAdError " + code + " " + msg);
                }
            });
        }

        @Override
        protected void onDestroy() {
            // SDK resources are released before the activity's own teardown runs.
            HjAdManager.onDestroy();
            super.onDestroy();
        }
    }

    /**
     * There is one instance per ad kind. The kind string prefixes every printed line, so events
     * from the splash, banner and interstitial can be told apart in shared output.
     */
    static class PrintingListener implements HjAdListener {
        private final String kind;

        PrintingListener(String kind) {
            this.kind = kind;
        }

        @Override
        public void onDisplayAd() {
            System.out.println("example: " + kind + " onDisplayAd");
        }

        @Override
        public void onClickAd(int interactionType) {
            System.out.println("example: " + kind + " onClickAd " + interactionType);
        }

        @Override
        public void onCloseAd(int closeType) {
            System.out.println("example: " + kind + " onCloseAd " + closeType);
        }

        @Override
        public void onAdError(String msg, int code) {
            System.out.println("example: " + kind + " onAdError " + code + " " + msg);
        }
    }
}
