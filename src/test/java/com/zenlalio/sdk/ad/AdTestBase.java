/*
 * Base class for the Robolectric ad tests: one local HTTP server per test class takes every
 * plain-http request of the SDK, and each test gets a freshly set-up activity with HjAdManager
 * initialised as "app-test". The server starts before any test and keeps its port for the whole
 * class, so its hit counts carry over from test to test unless restartStub makes a new one. The
 * @Before step clears two SDK singletons before creating the activity, and the @After step closes
 * shown dialogs before destroying it. waitFor and the helpers built on it move the main looper
 * forward in small fake-time steps while background network threads run in real time, and Recorder
 * turns listener callbacks into strings that the tests wait on.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlalio.sdk.ad.asdkBase.core.clickac.downloadapp.DownloadManager;
import com.zenlalio.sdk.ad.asdkBase.core.db.DatabaseManager;
import com.zenlalio.sdk.ad.ssp_sdk.HjAdManager;
import com.zenlalio.sdk.ad.ssp_sdk.HjNativeAd;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjInsertAdListener;
import com.zenlalio.sdk.ad.ssp_sdk.listener.HjNativeAdListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/** Starts the stand-in, points the SDK's HTTP client at it and inits the SDK on a fresh activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected static AdServerStub stub;
    private static int port;
    private ActivityController<Activity> controller;
    protected Activity activity;

    @BeforeClass
    public static void startStub() throws IOException {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the server
        // can bind that same port, and the number is kept in a field so restartStub can reuse it
        // without changing the proxy settings.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // These are the JDK's standard proxy properties for plain http, so a request to any http
        // host, whatever its name, reaches the local server; this is why the server answers by
        // path only.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        restartStub();
    }

    /**
     * The new instance binds the same port and starts with every hit count at zero; tests that
     * stop the server call this to bring it back.
     */
    protected static void restartStub() throws IOException {
        // The slot file path is relative to the working directory of the test run.
        stub = new AdServerStub(port, "stubs/slots.properties");
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void initSdk() throws ReflectiveOperationException {
        // each test has a new application: drop the SDK singletons that hold the last one
        for (Class<?> singleton : new Class<?>[]{DownloadManager.class, DatabaseManager.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // setup() takes the activity through create, start and resume, so it is visible when the
        // SDK is initialised on it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        HjAdManager.init(activity, "app-test");
    }

    /** The user leaves: shown dialogs close and the activity goes, so its ads free their slots. */
    @After
    public void leave() {
        // Dialogs go before the activity is destroyed, so no ad dialog is left showing on a dead
        // activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        controller.pause().stop().destroy();
        // Runs whatever the lifecycle calls posted to the main looper, so ad cleanup finishes
        // before the next test builds its activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, a little fake time at a time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 20 s limit is real time, but each round advances fake time by only 10 ms and sleeps
        // 20 ms of real time; a 30 s timer would need 3000 rounds, about 60 s, so callers waiting
        // on long timers idle more inside their own condition.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The count covers every request since the server started, so a path already hit earlier in
     * the same test class satisfies this at once.
     */
    protected static void waitForHit(String path) {
        waitFor(path, () -> stub.hits(path) > 0);
    }

    /** Shows a banner and waits until it is seen, with its impression tracker sent. */
    protected View showBanner(String slot, int gravity, Recorder listener) {
        // The banner is looked up as the last child of the content frame, so this assumes the SDK
        // adds it on top of whatever is already there.
        HjAdManager.showBanner(activity, slot, gravity, listener);
        waitFor("display", () -> listener.has("display"));
        waitForHit("/track/" + slot + "/imp");
        FrameLayout content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Depth-first search in child order that checks the root itself first and returns the first
     * view of the type, or null when none is found.
     */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records the listener callbacks of every ad kind. */
    protected static class Recorder implements HjInsertAdListener, HjNativeAdListener {
        /**
         * Callbacks may come from threads other than the test thread, so the list is copy-on-write
         * and natives is volatile.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile List<HjNativeAd.NativeResponse> natives;

        @Override
        public void onAdError(String msg, int code) {
            // Events are stored as fixed strings such as "error:-6" or "click:1", which the tests
            // match exactly through has.
            events.add("error:" + code);
        }

        @Override
        public void onDisplayAd() {
            events.add("display");
        }

        @Override
        public void onClickAd(int interactionType) {
            events.add("click:" + interactionType);
        }

        @Override
        public void onCloseAd(int closeType) {
            events.add("close:" + closeType);
        }

        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdReach(List<HjNativeAd.NativeResponse> ads) {
            // natives is set before "reach" is added, so a test that sees "reach" also sees the
            // list.
            natives = ads;
            events.add("reach");
        }

        boolean has(String event) {
            return events.contains(event);
        }
    }
}
