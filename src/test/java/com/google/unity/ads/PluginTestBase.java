/*
 * Sets up each plug-in test with a fresh UnityPlayerActivity built by Robolectric and a proxy
 * callback that appends every call to events. Helpers make ads, queue them in the stub AdLoader
 * and run the main looper. Loads answer through the main looper, so a test calls idle or waitFor
 * before it checks events or views. headlineShown and tap look views up by id, so they need an ad
 * layout on screen.
 */
package com.google.unity.ads;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.unity.ads.example.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the plug-in as Unity does: an activity, a callback that records every event, and ads
 * served by the stand-in under an ad unit id of each test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Static and never reset, so ids run unit-1, unit-2 and on across all tests, and ads queued by
     * one test stay out of another test's loads.
     */
    private static int adUnits;

    protected final List<String> events = new ArrayList<>();
    protected final UnityNativeAdCallback callback = (UnityNativeAdCallback) Proxy.newProxyInstance(
            UnityNativeAdCallback.class.getClassLoader(), new Class<?>[]{UnityNativeAdCallback.class},
            (proxy, method, args) -> {
                // A call m("x", 3) is recorded as m[x, 3], and a call without arguments as just m.
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    protected final AdRequest request = new AdRequest.Builder().build();
    protected UnityPlayerActivity activity;

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    protected static NativeAd ad(String headline) {
        return ad(headline, null, new MediaContent(1.78f, false, 0));
    }

    protected static NativeAd ad(String headline, Uri image, MediaContent media) {
        // The body is the headline plus " body". The icon is red, and the single image is blue and
        // carries the given Uri.
        return new NativeAd(headline, headline + " body", "Install", 4.5, "Free", "Store",
                new NativeAd.Image(new ColorDrawable(Color.RED), null),
                List.of(new NativeAd.Image(new ColorDrawable(Color.BLUE), image)), media, new AdValue(1, 2500, "USD"));
    }

    /**
     * Queues the ads under a new ad unit id and returns it.
     */
    protected static String serve(NativeAd... ads) {
        String adUnitId = "unit-" + ++adUnits;
        AdLoader.serve(adUnitId, ads);
        return adUnitId;
    }

    protected static void idle() {
        // Runs the tasks already due, such as the loader's posted answer and the view's posted
        // impression.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main looper until the condition holds, for background work such as Glide's.
     */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds 50 ms apart, about 5 seconds. On timeout it returns false rather than
        // throwing, so callers must check the result.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The name of the layout shown, or null when nothing is.
     */
    protected String layoutShown() {
        return activity.layoutOf(content());
    }

    protected String headlineShown() {
        return ((TextView) activity.findViewById(R.id.ad_headline)).getText().toString();
    }

    protected void tap(int id) {
        View view = activity.findViewById(id);
        // Idling afterwards runs anything the click posted before the test reads events.
        view.performClick();
        idle();
    }
}
