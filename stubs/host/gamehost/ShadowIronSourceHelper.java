/* Stand-in for the game's C++ side of IronSourceHelper's native methods: prints each call. */
package gamehost;

import org.lanmetix.IronSourceHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IronSourceHelper.class)
public class ShadowIronSourceHelper {
    @Implementation protected static void nativeRewardRawCallback(String json) { NativeLog.call("nativeRewardRawCallback", json); }
    @Implementation protected static void nativeRewardReadyCallback(boolean bIsReady) { NativeLog.call("nativeRewardReadyCallback", bIsReady); }
    @Implementation protected static void nativeRewardCallback(int step, int error) { NativeLog.call("nativeRewardCallback", step, error); }
    @Implementation protected static void nativeRewardSuccessCallback(String netword, int value) { NativeLog.call("nativeRewardSuccessCallback", netword, value); }
    @Implementation protected static void nativeInterstitialRawCallback(String json) { NativeLog.call("nativeInterstitialRawCallback", json); }
    @Implementation protected static void nativeInterstitialCallback(int step, int error) { NativeLog.call("nativeInterstitialCallback", step, error); }
    @Implementation protected static void nativeBannerRawCallback(String json) { NativeLog.call("nativeBannerRawCallback", json); }
    @Implementation protected static void nativeBannerCallback(int step, int error) { NativeLog.call("nativeBannerCallback", step, error); }
    @Implementation protected static void nativeBannerBoundCallback(int x, int y, int width, int height) { NativeLog.call("nativeBannerBoundCallback", x, y, width, height); }
}
