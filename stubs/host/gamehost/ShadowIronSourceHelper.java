/* Stand-in for the game's C++ side of IronSourceHelper's native methods: prints each call. */
package gamehost;

import org.lanmetix.IronSourceHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each body only prints the call and its arguments through NativeLog, whereas the real native
 * methods go into the game's native library.
 */
@Implements(IronSourceHelper.class)
public class ShadowIronSourceHelper {
    @Implementation protected static void nativeRewardRawCallback(String event) { NativeLog.call("nativeRewardRawCallback", event); }
    @Implementation protected static void nativeRewardReadyCallback(boolean bIsReady) { NativeLog.call("nativeRewardReadyCallback", bIsReady); }
    @Implementation protected static void nativeRewardCallback(int step, int error) { NativeLog.call("nativeRewardCallback", step, error); }
    @Implementation protected static void nativeRewardSuccessCallback(String rewardName, int rewardAmount) { NativeLog.call("nativeRewardSuccessCallback", rewardName, rewardAmount); }
    @Implementation protected static void nativeInterstitialRawCallback(String event) { NativeLog.call("nativeInterstitialRawCallback", event); }
    @Implementation protected static void nativeInterstitialCallback(int step, int error) { NativeLog.call("nativeInterstitialCallback", step, error); }
    @Implementation protected static void nativeBannerRawCallback(String event) { NativeLog.call("nativeBannerRawCallback", event); }
    @Implementation protected static void nativeBannerCallback(int step, int error) { NativeLog.call("nativeBannerCallback", step, error); }
    @Implementation protected static void nativeBannerBoundCallback(int x, int y, int width, int height) { NativeLog.call("nativeBannerBoundCallback", x, y, width, height); }
}
