/*
 * Stand-in for ironSource's IronSource: an ad network that serves plain placeholder ads. init
 * completes on the main looper; loads answer there too, with a ready ad, or with a no-fill error
 * while noFill is set. A shown ad is used up. The settings it is told are kept in public fields.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    public static final int ERROR_NO_FILL = 509;
    public static final int ERROR_NO_ADS_TO_SHOW = 520;
    /**
     * Every rewarded video grants this one fixed reward, whereas the SDK takes the placement from
     * the ad unit's setup.
     */
    private static final Placement PLACEMENT = new Placement("Coins", 10);

    /** Set by a run to make the network have no ad to serve. */
    public static boolean noFill;
    public static final Map<String, String> metaData = new HashMap<>();
    public static Boolean consent;
    public static Boolean trackNetworkState;
    public static boolean adaptersDebug;
    /** null until onPause or onResume is told, then whether the host is paused. */
    public static Boolean paused;
    public static LevelPlayInterstitialListener interstitialListener;
    public static LevelPlayRewardedVideoManualListener rewardedListener;

    private static boolean interstitialReady;
    private static boolean rewardedReady;

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The app key and ad units are ignored, so the listener is told of completion for any input
     * and no failure is ever reported.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        post(listener::onInitializationComplete);
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedListener = null;
    }

    public static void loadInterstitial() {
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (noFill) {
                if (l != null) l.onAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No fill"));
                return;
            }
            interstitialReady = true;
            if (l != null) l.onAdReady(new AdInfo());
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        // Opened, show-succeeded and closed come in one posted burst with no user in between,
        // whereas in the SDK the close waits for the user to dismiss the ad.
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (l == null) return;
            AdInfo info = new AdInfo();
            if (!ready) {
                l.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            l.onAdShowSucceeded(info);
            l.onAdClosed(info);
        });
    }

    public static void loadRewardedVideo() {
        post(() -> {
            LevelPlayRewardedVideoManualListener l = rewardedListener;
            if (noFill) {
                if (l != null) l.onAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No fill"));
                return;
            }
            rewardedReady = true;
            if (l != null) l.onAdReady(new AdInfo());
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedReady;
    }

    public static void showRewardedVideo() {
        boolean ready = rewardedReady;
        rewardedReady = false;
        // The rewarded ad also closes at once, and the reward always comes before the close, an
        // order the SDK does not promise.
        post(() -> {
            LevelPlayRewardedVideoManualListener l = rewardedListener;
            if (l == null) return;
            AdInfo info = new AdInfo();
            if (!ready) {
                l.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            l.onAdRewarded(PLACEMENT, info);
            l.onAdClosed(info);
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.destroyed || banner.listener == null) return;
            if (noFill) {
                banner.listener.onAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No fill"));
            } else {
                banner.listener.onAdLoaded(new AdInfo());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }
}
