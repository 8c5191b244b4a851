/*
 * Connects the IronSource LevelPlay mediation SDK to native game code for banner, interstitial and
 * rewarded video ads. init must run first. It creates the main-thread Handler, and every other
 * public method treats a non-null Handler as the sign that init has run. It also registers the
 * interstitial and rewarded listeners and starts SDK init, whose completion schedules the first
 * fullscreen loads. SDK and view work is posted to that Handler, while the current banner and the
 * loading flags are guarded by one lock object per ad kind. Each step and failure goes to native
 * code through the step/error callbacks declared at the end, together with raw event-name strings.
 */
package org.lanmetix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.Locale;

import klib.PlatformFunc;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;

public class IronSourceHelper {
    /**
     * Banner step codes, passed as the first argument of nativeBannerCallback; the native side
     * must use the same numbering.
     */
    private static final int BANNER_CREATE = 1;
    private static final int BANNER_REQUEST = 2;
    private static final int BANNER_SHOW = 3;
    private static final int BANNER_BACKAPP = 4;
    private static final int BANNER_HIDE = 5;

    /**
     * Interstitial step codes are numbered separately from banner and reward codes, so the same
     * value means different steps for each ad kind.
     */
    private static final int INTERSTITIAL_CREATE = 1;
    private static final int INTERSTITIAL_REQUEST = 2;
    private static final int INTERSTITIAL_LOAD = 3;
    private static final int INTERSTITIAL_SHOW = 4;
    private static final int INTERSTITIAL_OPEN = 5;
    private static final int INTERSTITIAL_CLOSED = 6;

    /**
     * Reward step codes, sent through nativeRewardCallback; REWARD_REWARED is sent together with
     * nativeRewardSuccessCallback.
     */
    private static final int REWARD_CREATE = 1;
    private static final int REWARD_REQUEST = 2;
    private static final int REWARD_LOAD = 3;
    private static final int REWARD_SHOW = 4;
    private static final int REWARD_BACKAPP = 5;
    private static final int REWARD_REWARED = 6;
    private static final int REWARD_RELEASE = 7;

    /**
     * Negative step codes: FAILED carries the SDK error code as the second argument, while ERROR
     * carries a local code that tells which check or catch in this class fired.
     */
    private static final int BANNER_FAILED = -1;
    private static final int BANNER_ERROR = -2;
    private static final int INTERSTITIAL_FAILED = -1;
    private static final int INTERSTITIAL_ERROR = -2;
    private static final int REWARD_FAILED = -1;
    private static final int REWARD_ERROR = -2;

    /**
     * Position bit flags combine one vertical bit (TOP, MIDDLE, BOTTOM) with one horizontal bit
     * (LEFT, CENTER, RIGHT). For example, 0x04 | 0x20 = 0x24 means bottom centered. Zero selects
     * absolute placement from the offsets.
     */
    private static final int BANNERPOSITION_ANY = 0x00;
    private static final int BANNERPOSITION_TOP = 0x01;
    private static final int BANNERPOSITION_MIDDLE = 0x02;
    private static final int BANNERPOSITION_BOTTOM = 0x04;
    private static final int BANNERPOSITION_LEFT = 0x10;
    private static final int BANNERPOSITION_CENTER = 0x20;
    private static final int BANNERPOSITION_RIGHT = 0x40;

    /**
     * Main-looper Handler, created once in init and never cleared. Null means init has not run or
     * got an empty key, and public calls then bail out.
     */
    static Handler m_Handler;
    //Banner Class
    static IronSourceBannerLayout m_ironSourceBanner;
    /**
     * Last createBanner arguments, kept so reloadBanner can rebuild the same banner after a load
     * failure.
     */
    private static int m_iBannerType;
    private static int m_iBannerPosition;
    private static int m_iBannerOffsetX;
    private static int m_iBannerOffsetY;
    /**
     * True while a banner create or load is in flight. It blocks overlapping createBanner calls
     * and is cleared on load, failure, close or reload.
     */
    static volatile boolean m_bRequestBanner = false;
    /**
     * Held in a field so the listener can remove itself once the banner reports a non-zero height.
     */
    static View.OnLayoutChangeListener m_BannerLayoutChangeLinstener;
    /**
     * Pending delayed banner rebuild. At most one is queued, because reloadBanner removes the
     * previous one before posting.
     */
    static Runnable m_RunnableReloadBanner;

    //Interstital Class
    static boolean m_isLoadingInterstitial;
    /**
     * Pending delayed interstitial load; reloadInterstital replaces it on each call.
     */
    private static Runnable m_RunnableReloadInterstital;

    //Reward Class
    static boolean m_isLoadingReward;
    /**
     * Pending delayed rewarded load; reloadReward replaces it on each call.
     */
    private static Runnable m_RunnableReloadReward;

    /**
     * One lock per ad kind, so a field read from the calling thread, as in isBannerShowed, waits
     * for main-thread updates of the same ad kind to finish.
     */
    static final Object m_SyncBanner = new Object();
    static final Object m_SyncInterstitial = new Object();
    static final Object m_SyncReward = new Object();

    /**
     * Does nothing if m_Handler already exists, so later calls with another key are ignored. An
     * empty key leaves m_Handler null, and every later call then reports an error. All
     * configuration runs later on the main thread, so this method returns before the SDK is set
     * up.
     */
    public static void init(String appKey) {
        if(m_Handler==null && !appKey.isEmpty()) {
            m_Handler = new Handler(Looper.getMainLooper());
            m_Handler.post(() -> {
                Activity activity = AxmolEngine.getActivity();

                // Validate integration for debug build
                if(PlatformFunc.isDebug()) {
                    // Debug builds only: logs the key, runs the SDK integration check and turns on
                    // adapter debug logging.
                    Log.i("ironSourceSDK", "AppKey: "+appKey);
                    IntegrationHelper.validateIntegration(activity);
                    IronSource.setAdaptersDebug(true);
                }
                // AdMob child-directed and under-age treatment flags
                IronSource.setMetaData("AdMob_TFCD", "true");
                IronSource.setMetaData("AdMob_TFUA", "true");
                // Facebook ads param: CacheFlag
                IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");
                // AppLovin setting age restricted user
                IronSource.setMetaData("AppLovin_AgeRestrictedUser", "true");
                // Set the config for handle connection state
                IronSource.shouldTrackNetworkState(activity,true);
                // Consent is granted by default here; setConsent below lets the game change it
                // afterwards.
                IronSource.setConsent(true);

                // In manual rewarded mode, loads happen only when reloadReward calls
                // loadRewardedVideo. So each terminal event below must schedule the next load, or
                // no further ad becomes available.
                IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener(){
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        // Clear the loading flag under the reward lock before notifying, so a
                        // reloadReward after the ad is shown can queue the next load.
                        synchronized (m_SyncReward) {
                            m_isLoadingReward = false;
                        }
                        nativeRewardRawCallback("onAdLoaded");

                        nativeRewardCallback(REWARD_LOAD, 0);
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError error) {
                        synchronized (m_SyncReward) {
                            m_isLoadingReward = false;
                        }
                        // Load failure schedules a retry 30 seconds later. The flag was cleared
                        // first because reloadReward does nothing while it is set.
                        reloadReward();

                        nativeRewardRawCallback("onAdFailedToLoad");
                        nativeRewardCallback(REWARD_FAILED, error.getErrorCode());
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        nativeRewardRawCallback("onRewardedVideoAdOpened");

                        nativeRewardCallback(REWARD_SHOW, 0);
                    }

                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        // A failed show also schedules a fresh load; m_isLoadingReward is already
                        // false after onAdReady, so the retry is queued.
                        reloadReward();

                        nativeRewardRawCallback("onRewardedVideoAdFailedToLoad");
                        nativeRewardCallback(REWARD_FAILED, error.getErrorCode());
                        Log.d("IronSource", String.format("Reward Error: %s", error.getErrorMessage()));
                    }

                    @Override
                    public void onAdClicked(Placement placement, AdInfo adInfo) {
                        nativeRewardRawCallback("onRewardedVideoAdLeftApplication");
                    }
                    @Override
                    public void onAdRewarded(Placement placement, AdInfo adInfo) {
                        // placement may be null. The code then falls back to an empty name and
                        // zero amount, so the native callbacks still fire; the raw event is then
                        // "onRewarded::0".
                        String rewardName = (placement!=null) ? placement.getRewardName() : "";
                        int rewardAmount = (placement!=null) ? placement.getRewardAmount() : 0;
                        nativeRewardRawCallback("onRewarded:" + rewardName + ":" + rewardAmount);

                        // Both the generic step callback and the name/amount callback are sent
                        // here; REWARD_BACKAPP follows separately from onAdClosed.
                        nativeRewardCallback(REWARD_REWARED, 0);
                        nativeRewardSuccessCallback(rewardName, rewardAmount);
                    }
                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        // Closing consumes the ad, so the next load is scheduled here.
                        reloadReward();

                        nativeRewardRawCallback("onRewardedVideoAdClosed");
                        nativeRewardCallback(REWARD_BACKAPP, 0);
                    }
                });
                // Interstitials load only when reloadInterstital runs its delayed task, so ready,
                // failure and close events drive the reload chain.
                IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener(){
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        // Cleared under the interstitial lock so reloadInterstital can schedule
                        // again after this ad is used.
                        synchronized (m_SyncInterstitial) {
                            m_isLoadingInterstitial = false;
                        }

                        nativeInterstitialRawCallback("onInterstitialAdReady");
                        nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError error) {
                        synchronized (m_SyncInterstitial) {
                            m_isLoadingInterstitial = false;
                        }
                        // Retry after 30 seconds. The flag was cleared above because
                        // reloadInterstital skips scheduling while it is set.
                        reloadInterstital();

                        nativeInterstitialRawCallback("onInterstitialAdLoadFailed");
                        nativeInterstitialCallback(INTERSTITIAL_FAILED, error.getErrorCode());
                        Log.d("IronSource", String.format("Interstitial error: %s", error.getErrorMessage()));
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        nativeInterstitialRawCallback("onInterstitialAdOpened");
                        nativeInterstitialCallback(INTERSTITIAL_OPEN, 0);
                    }

                    @Override
                    public void onAdShowSucceeded(AdInfo adInfo) {
                        nativeInterstitialRawCallback("onInterstitialAdShowSucceeded");
                    }

                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        // Reload only when the SDK no longer has an interstitial ready; if one is
                        // still ready, the game can call showInterstitial again.
                        if(!IronSource.isInterstitialReady()) reloadInterstital();

                        nativeInterstitialRawCallback("onInterstitialAdShowFailed:" + error.getErrorMessage());
                        nativeInterstitialCallback(INTERSTITIAL_FAILED, error.getErrorCode());
                        Log.d("IronSource", String.format("Interstitial error: %s", error.getErrorMessage()));
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        nativeInterstitialRawCallback("onInterstitialAdClicked");
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        // A closed interstitial is consumed, so the next load is scheduled here.
                        reloadInterstital();

                        nativeInterstitialRawCallback("onInterstitialAdClosed");
                        nativeInterstitialCallback(INTERSTITIAL_CLOSED, 0);
                    }
                });

                // Listeners are registered before init. The completion callback schedules the
                // first interstitial and rewarded loads, and each of them runs 30 seconds later
                // through the reload helpers.
                IronSource.init(activity, appKey, () -> {
                    Log.i("ironSourceSDK", "onInitializationComplete");
                    try {
                        reloadInterstital();
                        reloadReward();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception here is reported as a reward request error, even one
                        // thrown while scheduling the interstitial.
                        nativeRewardCallback(REWARD_ERROR, REWARD_REQUEST);
                    }
                }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
            });
        }
    }

    /**
     * Forwarded directly without checking m_Handler, so it works before and after init.
     */
    public static void setConsent(boolean consent) {
        IronSource.setConsent(consent);
    }

    /**
     * Converts the screen width from pixels to dp by dividing by density, then asks the Google
     * Mobile Ads library for an anchored adaptive size of that width. For example, 1080 px at
     * density 3.0 gives 360 dp.
     */
    private static AdSize getAdaptiveSize() {
        Activity activity = AxmolEngine.getActivity();
        PlatformFunc.getCutout();
        int iBannerWidth = (int)(PlatformFunc.getScreenWidth() / PlatformFunc.getDensity());
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, iBannerWidth);
    }

    /**
     * Validates state synchronously and reports BANNER_ERROR with local codes 1 to 3, then stores
     * the arguments for later reloads and does all view work on the main thread. If a banner
     * exists, it is destroyed first and createBanner is called again from the main thread, so the
     * old banner is always removed before the new one is added.
     */
    public static void createBanner(int type, int position, int offset_x, int offset_y) {
        if(m_Handler==null) {
            nativeBannerCallback(BANNER_ERROR, 1);
            return;
        }

        ResizeLayout layout = AxmolEngine.getLayout();
        if(layout==null) {
            nativeBannerCallback(BANNER_ERROR, 2);
            return;
        }

        // Reject a second request while one is pending. The flag is set below before anything is
        // posted, so back-to-back calls from the game fail at once with code 3.
        if(m_bRequestBanner) {
            nativeBannerCallback(BANNER_ERROR, 3);
            return;
        }
        m_iBannerType = type;
        m_iBannerPosition = position;
        m_iBannerOffsetX = offset_x;
        m_iBannerOffsetY = offset_y;

        m_bRequestBanner = true;
        // Destroy-then-recreate path. The flag is cleared inside the posted task before the
        // recursive call; otherwise that call would hit the pending check and report error 3.
        if(m_ironSourceBanner!=null) {
            // Destroy the current banner first, then create the new one
            m_Handler.post(() -> {
                synchronized (m_SyncBanner) {
                    if(m_ironSourceBanner!=null) {
                        IronSource.destroyBanner(m_ironSourceBanner);

                        nativeBannerCallback(BANNER_HIDE, 0);

                        ViewGroup layout2 = AxmolEngine.getLayout();
                        if (layout2 != null) {
                            layout2.removeView(m_ironSourceBanner);
                        }
                        m_ironSourceBanner = null;
                    }
                }

                m_bRequestBanner = false;
                // Step 0 is reported after the old banner is torn down and before the new one is
                // created; it matches none of the named banner step constants.
                nativeBannerCallback(0, 0);
                createBanner(type, position, offset_x, offset_y);
            });
            return;
        }

        // The cast requires the engine activity to be an AxmolActivity, which provides
        // getSurfaceViewResolution.
        AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();

        try {
            m_Handler.post(() -> {
                // The activity fills this array. Index 0 is used below as a width for smart
                // banners, and index 1 as a height for absolute placement.
                int[] resolution = new int[2];
            activity.getSurfaceViewResolution(resolution);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            float iDensity = displayMetrics.density;
            float iWidth = 320;
            float iHeight = 50;
            ISBannerSize isSize;
            // Maps the type code to an SDK size and its dp dimensions. Type 1 and unknown values
            // fall to the default 320x50 banner, and types 7 and 8 take the width of resolution[0]
            // in dp with height 50.
            switch (type) {
                default:
                case 0: {
                    isSize = ISBannerSize.BANNER;
                    iWidth = 320;
                    iHeight = 50;
                } break;
                case 2: {
                    isSize = new ISBannerSize("FULLBANNER", 468, 60);
                    iWidth = 468;
                    iHeight = 60;
                } break;
                case 3: {
                    isSize = ISBannerSize.LARGE;
                    iWidth = 320;
                    iHeight = 90;
                } break;
                case 4: {
                    isSize = new ISBannerSize("LEADERBOARD", 728, 90);
                    iWidth = 728;
                    iHeight = 90;
                } break;
                case 5: {
                    isSize = ISBannerSize.RECTANGLE;
                    iWidth = 300;
                    iHeight = 250;
                } break;
                case 6: {
                    isSize = new ISBannerSize("WIDESKYSCRAPER", 160, 600);
                    iWidth = 160;
                    iHeight = 600;
                } break;
                case 7: // SMART BANNER
                case 8: {
                        isSize = new ISBannerSize("SMART", (int)(resolution[0] / iDensity), 50);
                        iWidth = (int)(resolution[0] / iDensity);
                        iHeight = 50;
                    } break;
            }
            // dp to pixels: at density 3.0 a 320x50 banner becomes 960x150. After this, only
            // iHeight is used, in the absolute placement branch.
            iWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iWidth, activity.getResources().getDisplayMetrics());
            iHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iHeight, activity.getResources().getDisplayMetrics());

            FrameLayout.LayoutParams bannerLayout;
            synchronized (m_SyncBanner) {
                // The banner is created, given its listener and attached while holding the lock,
                // so isBannerShowed waits until this setup is done.
                m_ironSourceBanner = IronSource.createBanner(activity, isSize);

                m_ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                    @Override
                    public void onAdLoaded(AdInfo adInfo) {
                        // Stop the pending auto reload once a banner is loaded
                        if (m_RunnableReloadBanner != null) {
                            Log.i("IronSource", "Banner stop auto reload");
                            m_Handler.removeCallbacks(m_RunnableReloadBanner);
                            m_RunnableReloadBanner = null;
                        }

                        nativeBannerRawCallback("onBannerAdLoaded");
                        nativeBannerCallback(BANNER_SHOW, 0);

                        // Clear the pending flag so the game may request another banner.
                        m_bRequestBanner = false;

                        synchronized (m_SyncBanner) {
                            // Make the banner visible and bring it above the game surface before
                            // its bounds are measured.
                            m_ironSourceBanner.setVisibility(View.VISIBLE);
                            m_ironSourceBanner.requestLayout();
                            m_ironSourceBanner.bringToFront();
                            m_ironSourceBanner.invalidate();

                            int ofx = m_ironSourceBanner.getLeft();
                            int ofy = m_ironSourceBanner.getTop();
                            int iBannerHeight =m_ironSourceBanner.getBottom() - ofy;
                            // Bounds are in pixels relative to the parent layout. A zero height
                            // means the view has not been laid out yet, so reporting waits for
                            // layout.
                            if (iBannerHeight != 0) {
                                nativeBannerBoundCallback(ofx, ofy, m_ironSourceBanner.getRight() - ofx, iBannerHeight);
                            } else {
                                // Not laid out yet: report the bounds after the first real layout
                                m_ironSourceBanner.setVisibility(View.INVISIBLE);
                                // This listener reports the bounds from the first layout pass with
                                // a non-zero height and then removes itself, so later relayouts
                                // send no further bound callbacks.
                                m_BannerLayoutChangeLinstener = (mv, left, top, right, bottom, oleft, otop, oright, obottom) -> {
                                    synchronized (m_SyncBanner) {
                                        int iHeight = bottom - top;
                                        if (iHeight != 0) {
                                            m_ironSourceBanner.setVisibility(View.VISIBLE);
                                            m_ironSourceBanner.removeOnLayoutChangeListener(m_BannerLayoutChangeLinstener);
                                            m_BannerLayoutChangeLinstener = null;

                                            nativeBannerBoundCallback(left, top, right - left, iHeight);
                                        }
                                    }
                                };
                                m_ironSourceBanner.addOnLayoutChangeListener(m_BannerLayoutChangeLinstener);
                            }
                        }
                    }
                    @Override
                    public void onAdLoadFailed(IronSourceError ironsourceError) {
                        nativeBannerRawCallback("onBannerAdLoadFailed:" + ironsourceError.getErrorCode());
                        // Clear the pending flag before scheduling the retry, so the rebuild is
                        // not rejected.
                        m_bRequestBanner = false;

                        nativeBannerCallback(BANNER_FAILED, ironsourceError.getErrorCode());
                        // reloadBanner rebuilds the banner from the saved arguments after 30
                        // seconds unless closeBanner cancels it first.
                        reloadBanner();
                    }
                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        nativeBannerRawCallback("onBannerAdClicked");
                    }
                    @Override
                    public void onAdLeftApplication(AdInfo adInfo) {
                        nativeBannerRawCallback("onBannerAdLeftApplication");
                    }
                    @Override
                    public void onAdScreenPresented(AdInfo adInfo) {
                        nativeBannerRawCallback("onBannerAdScreenPresented");
                    }
                    @Override
                    public void onAdScreenDismissed(AdInfo adInfo) {
                        nativeBannerRawCallback("onBannerAdScreenDismissed");
                        // Sent when the full-screen view opened from the banner is dismissed,
                        // telling native code the user is back in the app.
                        nativeBannerCallback(BANNER_BACKAPP, 0);
                    }
                });

                // Smart banners span the full parent width; other sizes wrap their content.
                if (type == 7 || type == 8) {
                    bannerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    bannerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }

                // The vertical bit is tested in the order TOP, BOTTOM, MIDDLE, and the horizontal
                // bit in the order LEFT, RIGHT, CENTER, so conflicting bits resolve to the first
                // match. For example, 0x14 gives BOTTOM | START. A vertical bit without a
                // horizontal bit leaves gravity unset.
                if ((position & BANNERPOSITION_TOP) > 0) {
                    if ((position & BANNERPOSITION_LEFT) > 0) {
                        bannerLayout.gravity = Gravity.TOP | Gravity.START;
                    } else if ((position & BANNERPOSITION_RIGHT) > 0) {
                        bannerLayout.gravity = Gravity.TOP | Gravity.END;
                    } else if ((position & BANNERPOSITION_CENTER) > 0) {
                        bannerLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                } else if ((position & BANNERPOSITION_BOTTOM) > 0) {
                    if ((position & BANNERPOSITION_LEFT) > 0) {
                        bannerLayout.gravity = Gravity.BOTTOM | Gravity.START;
                    } else if ((position & BANNERPOSITION_RIGHT) > 0) {
                        bannerLayout.gravity = Gravity.BOTTOM | Gravity.END;
                    } else if ((position & BANNERPOSITION_CENTER) > 0) {
                        bannerLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }
                } else if ((position & BANNERPOSITION_MIDDLE) > 0) {
                    if ((position & BANNERPOSITION_LEFT) > 0) {
                        bannerLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                    } else if ((position & BANNERPOSITION_RIGHT) > 0) {
                        bannerLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    } else if ((position & BANNERPOSITION_CENTER) > 0) {
                        bannerLayout.gravity = Gravity.CENTER;
                    }
                } else if (position == BANNERPOSITION_ANY) {
                    // Absolute placement: offsets are measured from the bottom-left corner
                    bannerLayout.leftMargin = offset_x;
                    // Turns a bottom-up offset into a top margin. With a surface height of 1920,
                    // offset_y 100 and a 150 px banner, topMargin = 1920 - 100 - 150 = 1670.
                    bannerLayout.topMargin = resolution[1] - offset_y - (int) iHeight;
                }

                // For flag positions, a positive x sets the left margin and a negative x the right
                // margin. A positive y sets the bottom margin and a negative y the top margin; for
                // example, offset_y -20 gives topMargin 20.
                if (position != BANNERPOSITION_ANY && ((offset_x != 0) || (offset_y != 0))) {
                    if (offset_x > 0) {
                        bannerLayout.leftMargin = offset_x;
                    } else if (offset_x < 0) {
                        bannerLayout.rightMargin = -offset_x;
                    }
                    if (offset_y > 0) {
                        bannerLayout.bottomMargin = offset_y;
                    } else if (offset_y < 0) {
                        bannerLayout.topMargin = -offset_y;
                    }
                }

                // layout is the ResizeLayout fetched before posting, and the banner becomes its
                // direct child with the gravity and margins computed above.
                layout.addView(m_ironSourceBanner, bannerLayout);

                // Create is reported before the load request. If loadBanner throws, the pending
                // flag is cleared and BANNER_ERROR 3 follows.
                nativeBannerCallback(BANNER_CREATE, 0);
                try
                {
                    IronSource.loadBanner(m_ironSourceBanner);

                    nativeBannerCallback(BANNER_REQUEST, 0);
                } catch(Exception e) {
                    e.printStackTrace();
                    m_bRequestBanner = false;
                    nativeBannerCallback(BANNER_ERROR, 3);
                }
            }
            });
        } catch(Exception e) {
            // This catch covers only the posting. Code inside the posted task runs later and is
            // handled by its own inner catch.
            e.printStackTrace();
            m_bRequestBanner = false;
            nativeBannerCallback(BANNER_ERROR, 4);
        }
    }

    /**
     * On the main thread, where load failures schedule it, cancels any pending auto-reload first,
     * so a scheduled rebuild cannot bring the banner back after the close. It then destroys and
     * detaches the banner.
     */
    public static void closeBanner() {
        if(m_Handler==null) {
            nativeBannerCallback(BANNER_ERROR, 5);
            return;
        }

        m_Handler.post(() -> {
            if(m_RunnableReloadBanner!=null) {
                m_Handler.removeCallbacks(m_RunnableReloadBanner);
                m_RunnableReloadBanner = null;
            }
            synchronized (m_SyncBanner) {
                // Clearing the flag allows a new createBanner afterwards; the banner field is
                // nulled even when no banner existed.
                m_bRequestBanner = false;
                if (m_ironSourceBanner != null) {
                    IronSource.destroyBanner(m_ironSourceBanner);

                    nativeBannerCallback(BANNER_HIDE, 0);

                    ViewGroup layout = AxmolEngine.getLayout();
                    if (layout != null)
                        layout.removeView(m_ironSourceBanner);
                }
                m_ironSourceBanner = null;
            }
        });
    }

    /**
     * Reports whether a banner object exists, not whether it has loaded or is visible. It is true
     * from creation until closeBanner or a reload removes the banner.
     */
    public static boolean isBannerShowed() {
        if(m_Handler==null) {
            nativeBannerCallback(BANNER_ERROR, 9);
            return false;
        }

        synchronized (m_SyncBanner) {
            return m_ironSourceBanner != null;
        }
    }

    /**
     * Returns "width,height" in pixels for the given type without creating anything, formatted
     * with Locale.US so the digits stay ASCII. For example, type 2 at density 2.0 gives "936,120".
     */
    public static String getBannerSize(int type) {
        int iWidth = 320;
        ISBannerSize isSize;

        AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();
        int[] resolution = new int[2];
        activity.getSurfaceViewResolution(resolution);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        switch (type) {
            // The default width of 320 applies to type 0, type 1, type 3 and unknown values;
            // height always comes from the SDK size object.
            default:
            case 0: {
                isSize = ISBannerSize.BANNER;
            } break;
            case 2: {
                isSize = new ISBannerSize("FULLBANNER", 468, 60);
                iWidth = 468;
            } break;
            case 3: {
                isSize = ISBannerSize.LARGE;
            } break;
            case 4: {
                isSize = new ISBannerSize("LEADERBOARD", 728, 90);
                iWidth = 728;
            } break;
            case 5: {
                isSize = ISBannerSize.RECTANGLE;
                iWidth = 300;
            } break;
            case 6: {
                isSize = new ISBannerSize("WIDESKYSCRAPER", 160, 600);
                iWidth = 160;
            } break;
            case 7: // SMART BANNER
            case 8: {
                isSize = new ISBannerSize("SMART", (int)(resolution[0] / displayMetrics.density), 50);
                iWidth = (int)(resolution[0] / displayMetrics.density);
            } break;
        }

        int iBannerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iWidth, activity.getResources().getDisplayMetrics());
        // Height is the SDK size's dp height times density, and width goes through applyDimension;
        // both end up in pixels.
        int iBannerHeight = (int)(isSize.getHeight()*displayMetrics.density);
        return String.format(Locale.US, "%d,%d", iBannerWidth, iBannerHeight);
    }

    /**
     * Called on banner load failure. It replaces any pending rebuild; 30 seconds later it destroys
     * whatever banner exists and calls createBanner with the saved arguments.
     */
    protected static void reloadBanner() {
        Log.i("IronSource", "Banner will reload after 30s");
        if(m_RunnableReloadBanner!=null) m_Handler.removeCallbacks(m_RunnableReloadBanner);
        m_RunnableReloadBanner = () -> {
            Log.i("IronSource", "Banner reload");

            // The flag must be cleared here, or createBanner would reject the rebuild with error
            // 3.
            m_bRequestBanner = false;
            if(m_ironSourceBanner!=null) {
                IronSource.destroyBanner(m_ironSourceBanner);

                ViewGroup layout = AxmolEngine.getLayout();
                if (layout != null) layout.removeView(m_ironSourceBanner);
                m_ironSourceBanner = null;
            }

            // The banner field is null now, so createBanner goes straight to the create path
            // instead of the destroy-then-recreate path.
            createBanner(m_iBannerType, m_iBannerPosition, m_iBannerOffsetX, m_iBannerOffsetY);
        };
        m_Handler.postDelayed(m_RunnableReloadBanner, 30000);
    }

    /**
     * Schedules one interstitial load 30 seconds later. Calls made before the task runs replace
     * the pending task, so at most one load is queued. Once the task runs, m_isLoadingInterstitial
     * blocks further scheduling until the listener clears it on ready or load failure.
     */
    static void reloadInterstital() {
        if (m_Handler != null && !m_isLoadingInterstitial) {
            if (m_RunnableReloadInterstital != null)
                m_Handler.removeCallbacks(m_RunnableReloadInterstital);

            m_RunnableReloadInterstital = () -> {
                synchronized (m_SyncInterstitial) {
                    try {
                        m_isLoadingInterstitial = true;

                        // REQUEST is reported before the SDK call. If loadInterstitial throws,
                        // ERROR 4 follows, and the loading flag stays set.
                        nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);
                        IronSource.loadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 4);
                    }
                }
            };
            m_Handler.postDelayed(m_RunnableReloadInterstital, 30000);
        }
    }

    /**
     * Unlike the other checks, returns false silently before init, without an error callback.
     */
    public static boolean isInterstitialReady() {
        if(m_Handler==null) return false;

        synchronized (m_SyncInterstitial) {
            return IronSource.isInterstitialReady();
        }
    }
    /**
     * Readiness is checked again on the main thread when the ad is shown. If nothing is ready,
     * ERROR 6 is sent and no load is triggered here, since the listener drives loads.
     */
    public static void showInterstitial() {
        if(m_Handler==null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                try {
                    if(IronSource.isInterstitialReady()) {
                        nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
                        IronSource.showInterstitial();
                    } else {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
                }
            }
        });
    }

    /**
     * The listener can only be registered again through init, which runs its setup once because
     * m_Handler is never cleared.
     */
    public static void releaseRewardVideo() {
        if(m_Handler==null) {
            nativeRewardCallback(REWARD_ERROR, 3);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                try {
                    IronSource.removeRewardedVideoListener();

                    nativeRewardCallback(REWARD_RELEASE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 4);
                }
            }
        });
    }
    /**
     * Same scheme as reloadInterstital. Calls before the task runs replace it, and after it runs,
     * m_isLoadingReward blocks scheduling until onAdReady or onAdLoadFailed clears it.
     */
    static void reloadReward() {
        if(m_Handler!=null && !m_isLoadingReward) {
            if(m_RunnableReloadReward!=null) m_Handler.removeCallbacks(m_RunnableReloadReward);

            m_RunnableReloadReward = () -> {
                try {
                    synchronized (m_SyncReward) {
                        m_isLoadingReward = true;

                        // REQUEST is reported before loadRewardedVideo. An exception from it is
                        // caught outside the lock and reported as ERROR 5.
                        nativeRewardCallback(REWARD_REQUEST, 0);
                        IronSource.loadRewardedVideo();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, 5);
                }
            };
            m_Handler.postDelayed(m_RunnableReloadReward, 30000);
        }
    }
    /**
     * Queries the SDK from the calling thread while holding the reward lock; before init it
     * reports ERROR 9 and returns false.
     */
    public static boolean isRewardVideoReady() {
        if(m_Handler==null) {
            nativeRewardCallback(REWARD_ERROR, 9);
            return false;
        }

        synchronized (m_SyncReward) {
            return IronSource.isRewardedVideoAvailable();
        }
    }
    /**
     * Unlike showInterstitial, no SHOW step is sent here; the listener's onAdOpened reports
     * REWARD_SHOW once the ad opens. If no ad is available, ERROR 8 is sent.
     */
    public static void showRewardVideo() {
        if(m_Handler==null) {
            nativeRewardCallback(REWARD_ERROR, 7);
            return;
        }

        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                if(IronSource.isRewardedVideoAvailable())
                    IronSource.showRewardedVideo();
                else {
                    nativeRewardCallback(REWARD_ERROR, 8);
                }
            }
        });
    }

    /**
     * Forwards the host activity's pause to the SDK; ignored until init has created the handler.
     */
    public static void onPause(Activity activity) {
        if(m_Handler == null) {
            return;
        }
        IronSource.onPause(activity);
    }

    /**
     * Forwards the host activity's resume to the SDK; ignored until init has created the handler.
     */
    public static void onResume(Activity activity) {
        if(m_Handler == null) {
            return;
        }
        IronSource.onResume(activity);
    }

    //SET CALLBACK
    static native void nativeRewardRawCallback(String event);
    private static native void nativeRewardReadyCallback(boolean bIsReady);
    /**
     * step is a REWARD_* code. error holds the SDK error code for FAILED, a local code for ERROR,
     * and 0 otherwise.
     */
    static native void nativeRewardCallback(int step, int error);
    /**
     * Receives the reward name and amount from the placement, or an empty name and 0 when the
     * placement was null.
     */
    static native void nativeRewardSuccessCallback(String rewardName, int rewardAmount);

    /**
     * The raw callbacks receive bare event names, sometimes with an appended code or message after
     * a colon.
     */
    static native void nativeInterstitialRawCallback(String event);
    static native void nativeInterstitialCallback(int step, int error);

    static native void nativeBannerRawCallback(String event);
    /**
     * step is a BANNER_* code, or 0 after the old banner is torn down in the recreate path. error
     * follows the same FAILED and ERROR rules as the other callbacks.
     */
    static native void nativeBannerCallback(int step, int error);
    /**
     * Pixel bounds of the loaded banner within its parent layout. They are sent once per load,
     * either at once or from the first layout pass with a non-zero height.
     */
    static native void nativeBannerBoundCallback(int x, int y, int width, int height);
}
