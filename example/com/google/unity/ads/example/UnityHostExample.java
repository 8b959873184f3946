/*
 * Runs the ad classes under Robolectric the way the Unity host drives them. An activity is built,
 * ads that share one temporary PNG are lined up under ad unit ids with AdLoader.serve, and then
 * each ad format is created with a logging callback and taken through load, show, taps and
 * teardown. Every call goes through step, which runs it, drains the main looper and prints each
 * container now in the content view with its layout name, headline, size, gravity and margins.
 * Callback events print in line as they arrive, so the output reads in the order Unity would
 * receive them. Ads must be served before the loads that name their unit.
 */
package com.google.unity.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.unity.ads.MobileNativeAds;
import com.google.unity.ads.NativeBannerAd;
import com.google.unity.ads.NativeBannerDoubleAd;
import com.google.unity.ads.NativeFullScreenAd;
import com.google.unity.ads.NativeImmersiveAd;
import com.google.unity.ads.NativeImmersiveOptions;
import com.google.unity.ads.R;
import com.google.unity.ads.UnityNativeAdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Plays Unity's part: creates the ad classes with its activity and a callback, calls their public
 * methods as the C# side does, and prints what Unity would see. The ads come from the Google
 * Mobile Ads stand-in in stubs/. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Set at the start of run; step, tap and idle all read it, so they only work once run has
     * assigned it.
     */
    private UnityPlayerActivity activity;

    /**
     * One dynamic proxy answers every UnityNativeAdCallback method with the same logging handler,
     * so each event prints between the steps; returning null is enough because every method of
     * that interface is void.
     */
    private final UnityNativeAdCallback callback = (UnityNativeAdCallback) Proxy.newProxyInstance(
            UnityNativeAdCallback.class.getClassLoader(), new Class<?>[]{UnityNativeAdCallback.class},
            (proxy, method, args) -> {
                // Proxy passes null args for a method with no parameters, hence the explicit "()";
                // an event with arguments prints them bracketed, such as onRefresh[banner].
                System.out.println("    callback " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                return null;
            });

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so its content view exists
        // before any ad attaches a container.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The ads' icon and image point at this file by Uri, so a real, decodable PNG has to exist
        // for the whole run.
        File png = File.createTempFile("ad-image", ".png");
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", png);
        // The banner unit gets two ads so that refreshAd has a second one to show, and the
        // immersive unit likewise gets two for its refresh interval.
        AdLoader.serve("banner", ad("Banner ad one", png, 1.78f), ad("Banner ad two", png, 1.78f));
        AdLoader.serve("double-first", ad("First of two", png, 1.78f));
        AdLoader.serve("double-second", ad("Second of two", png, 1.78f));
        AdLoader.serve("fullscreen", ad("Full screen ad", png, 0.56f));
        AdLoader.serve("immersive", ad("Immersive ad", png, 1f), ad("Immersive ad, refreshed", png, 1f));
        AdRequest request = new AdRequest.Builder().build();

        // Argument order, as the tests name it: ad unit id, gravity, width, height, collapsible,
        // then layout name.
        NativeBannerAd banner = new NativeBannerAd(activity, callback, "banner", "bottom", -1, 150, true, "full", 1);
        step("banner.loadAd", () -> banner.loadAd("banner", request));
        step("banner.show", banner::show);
        // Read before the tap so the collapse shows: in the banner tests a custom height of 150
        // reads 188 expanded and 150 collapsed.
        print("expanded=" + banner.getExpanded() + " height=" + banner.getHeight() + " closeButton=" + banner.isCloseButtonVisible());
        // iv_dow is the collapse button; tapping it swaps in the collapsed layout.
        step("banner: tap iv_dow", () -> tap(R.id.iv_dow));
        print("expanded=" + banner.getExpanded() + " height=" + banner.getHeight());
        // A refresh renders the next served ad only while the banner is on screen, so it has to
        // come before hide.
        step("banner.refreshAd", () -> banner.refreshAd("banner", request));
        step("banner.hide", banner::hide);
        // hide takes the container off screen but keeps the ad, so show could bring it back.
        print("visible=" + banner.isVisible() + " height=" + banner.getHeight());
        step("banner.destroy", banner::destroy);
        NativeBannerAd empty = new NativeBannerAd(activity, callback, "empty", "top", -1, 150, true, "full", 1);
        // Nothing is served under "empty", so this step shows what Unity sees when a load finds no
        // ad.
        step("banner.loadAd on an ad unit id with no ads", () -> empty.loadAd("empty", request));

        // Gravity, custom height and layout name are given here; the two ad unit ids go to loadAds
        // instead.
        NativeBannerDoubleAd twoAds = new NativeBannerDoubleAd(activity, callback, "bottom", 150, "compact", 1);
        step("twoAds.loadAds", () -> twoAds.loadAds("double-first", "double-second", request));
        step("twoAds.show", twoAds::show);
        print("state=" + twoAds.getDisplayState() + " height=" + twoAds.getHeight());
        // Three taps walk the display states: 0 (first ad expanded) to 1 (second ad expanded),
        // then 2 (collapsed), then hidden.
        for (int i = 0; i < 3; i++) {
            step("twoAds: tap iv_dow", () -> tap(R.id.iv_dow));
            print("state=" + twoAds.getDisplayState() + " height=" + twoAds.getHeight() + " visible=" + twoAds.isVisible());
        }

        // skipCountdown is false, so the close button stays disabled until the countdown ends.
        NativeFullScreenAd fullScreen = new NativeFullScreenAd(activity, callback, "fullscreen", false, "top_right", 2, "");
        step("fullScreen.loadAd", () -> fullScreen.loadAd("fullscreen", request));
        step("fullScreen.show", fullScreen::show);
        TextView countdown = activity.findViewById(R.id.countdown_text);
        View close = activity.findViewById(R.id.close_button_container);
        // The label reads the layout's own "X" until the count begins, so the close button tells the end.
        String shown = "";
        // Polls until the close button is enabled or ten seconds of wall time pass; each pass
        // idles and sleeps 100 ms, and the label is printed only when it changes, so each
        // countdown value appears once.
        for (long end = System.currentTimeMillis() + 10_000; !close.isEnabled() && System.currentTimeMillis() < end; idle(Duration.ZERO)) {
            String text = countdown.getText().toString();
            if (!text.equals("X") && !text.equals(shown)) print("countdown " + (shown = text));
        }
        // Printed however the loop ended; after a finished countdown the label reads "X" again.
        print("countdown " + countdown.getText());
        print("close button enabled=" + close.isEnabled());
        // The enabled close button dismisses the ad, removing its container and reporting
        // onAdClosed.
        step("fullScreen: tap the close button", close::performClick);
        print("visible=" + fullScreen.isVisible());

        // The refresh interval is in seconds: in the tests an interval of 1.5 brings the next ad
        // after 1500 ms.
        NativeImmersiveOptions options = new NativeImmersiveOptions(MobileNativeAds.ADCHOICES_TOP_RIGHT);
        options.setRefreshInterval(2);
        NativeImmersiveAd immersive = new NativeImmersiveAd(activity, callback, options);
        step("immersive.loadAd", () -> immersive.loadAd("immersive", request));
        step("immersive.show(\"w300\")", () -> immersive.show("w300"));
        // Placed by its centre like updatePositionAndShow in the tests, a centre of 160,240 with
        // 300 x 250 gives left 160 - 150 = 10 and top 240 - 125 = 115.
        step("immersive.updatePosition(160, 240, 300, 250)", () -> immersive.updatePosition(160, 240, 300, 250));
        print("layout=" + immersive.getLayout() + " left=" + immersive.getLeft() + " top=" + immersive.getTop());
        // Moving the looper clock on two seconds lets the scheduled refresh fire, so this step's
        // listing shows the refreshed ad.
        step("2 s later: the refresh interval", () -> idle(Duration.ofSeconds(2)));
        step("immersive.hide", immersive::hide);
        step("immersive.destroy", immersive::destroy);

        MobileNativeAds mobileNativeAds = new MobileNativeAds(activity);
        step("setHardwareAccelerated", mobileNativeAds::setHardwareAccelerated);
        print("FLAG_HARDWARE_ACCELERATED=" + ((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0)
                + " orientation=" + MobileNativeAds.getOrientation(activity));
    }

    /**
     * Every ad gets the same rating, price, store and paid value (1, 1500, USD); the icon carries
     * only the file Uri, the one image a blue drawable plus the Uri, and only headline, body and
     * media aspect ratio differ.
     */
    private static NativeAd ad(String headline, File png, float aspectRatio) {
        Uri uri = Uri.fromFile(png);
        return new NativeAd(headline, "Body of " + headline, "Install", 4.5, "Free", "Play Store",
                new NativeAd.Image(null, uri), List.of(new NativeAd.Image(new ColorDrawable(Color.BLUE), uri)),
                new MediaContent(aspectRatio, false, 0), new AdValue(1, 1500, "USD"));
    }

    /**
     * Every public call runs through here. The casts require each child of android.R.id.content to
     * be a FrameLayout with FrameLayout params, or they throw.
     */
    private void step(String name, Runnable call) {
        System.out.println("> " + name);
        call.run();
        // Changes the call posts to the main looper are only in place after this, so the listing
        // has to follow it.
        idle(Duration.ZERO);
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            FrameLayout container = (FrameLayout) content.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            TextView headline = container.findViewById(R.id.ad_headline);
            // Margins print only when one is nonzero, as for a placed immersive ad, e.g. " at
            // 10,115".
            print("on screen: " + activity.layoutOf(container) + " \"" + (headline == null ? "" : headline.getText()) + "\" "
                    + size(params.width) + " x " + size(params.height) + gravity(params.gravity)
                    + (params.leftMargin != 0 || params.topMargin != 0 ? " at " + params.leftMargin + "," + params.topMargin : ""));
        }
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The main looper is paused, so idleFor moves its clock on and runs what comes due; the sleep
     * gives other threads 100 ms to post work back, and the last idle runs that work.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String size(int size) {
        // Only MATCH_PARENT gets a name; WRAP_CONTENT prints its raw value, -2.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? "match_parent" : String.valueOf(size);
    }

    private static String gravity(int gravity) {
        // -1 is FrameLayout's unspecified gravity, its default, so both it and NO_GRAVITY print
        // nothing.
        if (gravity == Gravity.NO_GRAVITY || gravity == -1) return "";
        // Only top, bottom and center_horizontal are named, e.g. TOP | CENTER_HORIZONTAL prints "
        // top center_horizontal"; left or right adds nothing.
        return ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? " top" : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? " bottom" : "")
                + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? " center_horizontal" : "");
    }

    private static void print(String line) {
        // The indent puts results under the "> name" line of the step that caused them.
        System.out.println("  " + line);
    }
}
