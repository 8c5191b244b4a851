/*
 * Tests IronSourceHelper against a stubbed IronSource SDK class under Robolectric, reading each
 * native callback the helper makes as a printed line in NativeLog. setUp resets the static state
 * of both classes by reflection and starts an AxmolActivity, so each test begins as a fresh
 * process would. Tests then call the helper, advance the main looper's virtual clock with run,
 * drain the recorded lines with take, and compare them with lines built by c and shown. Delays are
 * checked by stepping the clock to just before and just after 30 seconds.
 */
package org.lanmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import gamehost.NativeLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.axmol.lib.AxmolActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testkit.Statics;

@RunWith(RobolectricTestRunner.class)
public class IronSourceHelperTest {
    /**
     * Names of the three step callbacks; c(B, 1, 0) builds the expected line
     * nativeBannerCallback(1, 0).
     */
    private static final String B = "nativeBannerCallback", I = "nativeInterstitialCallback", R = "nativeRewardCallback";

    @Before
    public void setUp() throws Exception {
        // The helper keeps these in static fields that would otherwise carry over from an earlier
        // test in the same JVM, such as a pending reload runnable firing in the next test.
        for (String f : new String[] {"m_Handler", "m_ironSourceBanner", "m_BannerLayoutChangeLinstener",
                "m_RunnableReloadBanner", "m_RunnableReloadInterstital", "m_RunnableReloadReward"})
            Statics.set(IronSourceHelper.class, f, null);
        for (String f : new String[] {"m_bRequestBanner", "m_isLoadingInterstitial", "m_isLoadingReward"})
            Statics.set(IronSourceHelper.class, f, false);
        // These fields of the stubbed SDK class drive it: noFill makes loads fail, and the ready
        // flags are what the helper's ready checks see.
        for (String f : new String[] {"noFill", "interstitialReady", "rewardedReady"})
            Statics.set(IronSource.class, f, false);
        // consent and paused start as null so a test can tell whether the helper reached the SDK
        // at all.
        for (String f : new String[] {"consent", "paused", "interstitialListener", "rewardedListener"})
            Statics.set(IronSource.class, f, null);
        IronSource.metaData.clear();
        IronSource.trackNetworkState = null;
        NativeLog.clear();
        Robolectric.buildActivity(AxmolActivity.class).setup();
        // Runs whatever the activity's setup posted to the main looper, so it cannot log into a
        // test.
        run(0);
    }

    /**
     * Advances the clock by seconds * 1000 + 100 ms and runs every task due by then. The extra 100
     * ms lets run(0) run tasks posted with no delay and lets run(30), at 30100 ms, reach a task
     * posted exactly 30 s ahead; run(29) stops at 29100 ms, short of it.
     */
    private static void run(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    /**
     * Copies the lines before clearing them, so each assertion sees only the calls made since the
     * previous take.
     */
    private static List<String> take() {
        List<String> lines = List.copyOf(NativeLog.lines);
        NativeLog.lines.clear();
        return lines;
    }

    /**
     * Arrays.toString gives "[1, 0]" with the same ", " separator NativeLog uses, and swapping the
     * brackets gives "nativeBannerCallback(1, 0)".
     */
    private static String c(String name, Object... args) {
        return name + Arrays.toString(args).replace('[', '(').replace(']', ')');
    }

    /**
     * The lines of one banner that loads and appears: steps 1 and 2, the raw load event, step 3,
     * then its bounds in pixels.
     */
    private static List<String> shown(int x, int y, int w, int h) {
        return List.of(c(B, 1, 0), c(B, 2, 0), "nativeBannerRawCallback(onBannerAdLoaded)", c(B, 3, 0),
                c("nativeBannerBoundCallback", x, y, w, h));
    }

    /**
     * Leaves both fullscreen ads loaded and the log empty, since their loads only run 30 s after
     * init.
     */
    private static void initLoaded() {
        IronSourceHelper.init("app-key");
        run(30);
        take();
    }

    @Test
    public void initLoadsBothFullscreenAdsAfterThirtySeconds() {
        IronSourceHelper.init("app-key");
        // At 29100 ms nothing has loaded yet, while the metadata and network tracking are set at
        // once; run(1) then crosses the 30 s mark.
        run(29);
        assertEquals(List.of(), take());
        assertEquals("true", IronSource.metaData.get("AppLovin_AgeRestrictedUser"));
        assertEquals(true, IronSource.trackNetworkState);
        run(1);
        assertEquals(List.of(c(I, 2, 0), c(R, 2, 0), "nativeInterstitialRawCallback(onInterstitialAdReady)",
                c(I, 3, 0), "nativeRewardRawCallback(onAdLoaded)", c(R, 3, 0)), take());
    }

    /**
     * With an empty key each call is rejected with step -2 and its own error code, and
     * isInterstitialReady and showInterstitial together give a single line; the test expects these
     * seven lines after 30 s.
     */
    @Test
    public void emptyKeyLeavesEveryCallReportingNoInit() {
        IronSourceHelper.init("");
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        IronSourceHelper.closeBanner();
        assertFalse(IronSourceHelper.isBannerShowed());
        IronSourceHelper.showInterstitial();
        assertFalse(IronSourceHelper.isInterstitialReady());
        IronSourceHelper.releaseRewardVideo();
        assertFalse(IronSourceHelper.isRewardVideoReady());
        IronSourceHelper.showRewardVideo();
        run(30);
        assertEquals(List.of(c(B, -2, 1), c(B, -2, 5), c(B, -2, 9), c(I, -2, 5), c(R, -2, 3), c(R, -2, 9),
                c(R, -2, 7)), take());
    }

    @Test
    public void bannerShowsAtBottomCentreUntilClosed() {
        initLoaded();
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        run(0);
        // Position 0x24 with type 0 gives a 320 x 50 banner at y 364 on Robolectric's default
        // screen.
        assertEquals(shown(0, 364, 320, 50), take());
        assertTrue(IronSourceHelper.isBannerShowed());
        IronSourceHelper.closeBanner();
        run(0);
        // Closing reports only step 5, and the banner no longer counts as shown.
        assertEquals(List.of(c(B, 5, 0)), take());
        assertFalse(IronSourceHelper.isBannerShowed());
    }

    /**
     * Shows a banner, then closes it and drops the close lines, returning only the bounds text,
     * such as "(10, 20, 300, 250)", so several placements can be checked in one test.
     */
    private static String bound(int type, int position, int x, int y) {
        IronSourceHelper.createBanner(type, position, x, y);
        run(0);
        List<String> lines = take();
        IronSourceHelper.closeBanner();
        run(0);
        take();
        return lines.get(lines.size() - 1).replace("nativeBannerBoundCallback", "");
    }

    @Test
    public void positionFlagsAndOffsetsPlaceTheBanner() {
        initLoaded();
        // The expected bounds pin each placement: for example 0x11 with offsets (10, -20) gives
        // (10, 20), and position 0 with (5, 30) gives (5, 134). Type 5 is 300 x 250 and type 7 is
        // 320 x 50.
        assertEquals("(10, 20, 300, 250)", bound(5, 0x11, 10, -20));
        assertEquals("(5, 134, 300, 250)", bound(5, 0, 5, 30));
        assertEquals("(10, 78, 300, 250)", bound(5, 0x42, -10, 4));
        assertEquals("(10, 0, 300, 250)", bound(5, 0x21, 0, 0));
        assertEquals("(0, 364, 320, 50)", bound(7, 0x14, 0, 0));
    }

    @Test
    @Config(qualifiers = "xhdpi") // density 2: a 320 dp wide surface is 640 px
    public void bannerTypesMapToSizes() {
        StringBuilder sizes = new StringBuilder();
        for (int type = 0; type <= 9; type++) sizes.append(IronSourceHelper.getBannerSize(type)).append(' ');
        // Sizes are pixels at density 2: type 5 gives 600,500, which is 300 x 250 dp doubled.
        // Types 7 to 9 give the same size as type 0.
        assertEquals("640,100 640,100 936,120 640,180 1456,180 600,500 320,1200 640,100 640,100 640,100 ",
                sizes.toString());
    }

    @Test
    public void pendingRequestIsRejectedAndExistingBannerReplaced() {
        initLoaded();
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        IronSourceHelper.createBanner(0, 0x11, 0, 0);
        // The second request arrives before the looper has run the first, so it is refused at once
        // with (-2, 3).
        assertEquals(List.of(c(B, -2, 3)), take());
        run(0);
        take();
        IronSourceHelper.createBanner(0, 0x11, 0, 0);
        run(0);
        // With a banner already up, a new request first reports step 5 for the old one and step 0,
        // then shows the new one at the top.
        List<String> expected = new java.util.ArrayList<>(List.of(c(B, 5, 0), c(B, 0, 0)));
        expected.addAll(shown(0, 0, 320, 50));
        assertEquals(expected, take());
    }

    @Test
    public void bannerWithNoFillIsRebuiltThirtySecondsLater() {
        initLoaded();
        IronSource.noFill = true;
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        run(0);
        // The load fails with code 509, reported both as a raw event and as step -1.
        assertEquals(List.of(c(B, 1, 0), c(B, 2, 0), "nativeBannerRawCallback(onBannerAdLoadFailed:509)",
                c(B, -1, 509)), take());
        IronSource.noFill = false;
        run(30);
        // Clearing noFill is enough, because the helper itself rebuilds the banner 30 s after the
        // failure.
        assertEquals(shown(0, 364, 320, 50), take());
    }

    @Test
    public void interstitialShowsAndReloads() {
        initLoaded();
        assertTrue(IronSourceHelper.isInterstitialReady());
        IronSourceHelper.showInterstitial();
        run(0);
        IronSourceHelper.showInterstitial();
        run(30);
        // The second show comes after the ad has closed, so it is refused with (-2, 6); the reload
        // then loads a new ad at the 30 s mark.
        assertEquals(List.of(c(I, 4, 0), "nativeInterstitialRawCallback(onInterstitialAdOpened)", c(I, 5, 0),
                "nativeInterstitialRawCallback(onInterstitialAdShowSucceeded)",
                "nativeInterstitialRawCallback(onInterstitialAdClosed)", c(I, 6, 0), c(I, -2, 6),
                c(I, 2, 0), "nativeInterstitialRawCallback(onInterstitialAdReady)", c(I, 3, 0)), take());
    }

    @Test
    public void rewardedVideoPaysTheRewardAndReloads() {
        initLoaded();
        assertTrue(IronSourceHelper.isRewardVideoReady());
        IronSourceHelper.showRewardVideo();
        run(0);
        IronSourceHelper.showRewardVideo();
        run(30);
        IronSourceHelper.releaseRewardVideo();
        run(0);
        // The reward is paid as step 6 plus nativeRewardSuccessCallback, before the close. The
        // second show is refused with (-2, 8). releaseRewardVideo reports step 7 and removes the
        // stub's listener.
        assertEquals(List.of("nativeRewardRawCallback(onRewardedVideoAdOpened)", c(R, 4, 0),
                "nativeRewardRawCallback(onRewarded:Coins:10)", c(R, 6, 0), "nativeRewardSuccessCallback(Coins, 10)",
                "nativeRewardRawCallback(onRewardedVideoAdClosed)", c(R, 5, 0), c(R, -2, 8),
                c(R, 2, 0), "nativeRewardRawCallback(onAdLoaded)", c(R, 3, 0), c(R, 7, 0)), take());
        assertNull(IronSource.rewardedListener);
    }

    @Test
    public void noFillRetriesFullscreenLoadsThirtySecondsLater() {
        // The loads at init fail and initLoaded drops their lines; turning noFill off is enough
        // for the automatic retry 30 s later to succeed.
        IronSource.noFill = true;
        initLoaded();
        IronSource.noFill = false;
        run(30);
        assertEquals(List.of(c(I, 2, 0), c(R, 2, 0), "nativeInterstitialRawCallback(onInterstitialAdReady)",
                c(I, 3, 0), "nativeRewardRawCallback(onAdLoaded)", c(R, 3, 0)), take());
    }

    @Test
    public void delayedLoadsKeepOnePendingReload() {
        initLoaded();
        // Repeated reload requests within the delay leave a single pending reload each, so only
        // one load of each kind follows.
        IronSourceHelper.reloadInterstital();
        IronSourceHelper.reloadInterstital();
        IronSourceHelper.reloadReward();
        IronSourceHelper.reloadReward();
        run(30);
        assertEquals(List.of(c(I, 2, 0), c(R, 2, 0), "nativeInterstitialRawCallback(onInterstitialAdReady)",
                c(I, 3, 0), "nativeRewardRawCallback(onAdLoaded)", c(R, 3, 0)), take());
    }

    @Test
    public void consentReachesSdkAlwaysAndPauseResumeOnlyAfterInit() {
        IronSourceHelper.setConsent(false);
        IronSourceHelper.onPause(null);
        // consent was reset to null, so false here shows setConsent reached the SDK before init,
        // while paused stays null because onPause did not.
        assertEquals(false, IronSource.consent);
        assertNull(IronSource.paused);
        IronSourceHelper.init("app-key");
        run(0);
        IronSourceHelper.setConsent(false);
        IronSourceHelper.onPause(null);
        assertEquals(false, IronSource.consent);
        assertEquals(true, IronSource.paused);
        IronSourceHelper.onResume(null);
        assertEquals(false, IronSource.paused);
        // None of these calls makes a native callback.
        assertEquals(List.of(), take());
    }
}
