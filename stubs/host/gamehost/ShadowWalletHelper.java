/* Stand-in for the game's C++ side of WalletHelper's native methods: prints each call. */
package gamehost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.sellelin.WalletHelper;

/**
 * Each purchase and query callback only prints its name and arguments through NativeLog here,
 * where the real native methods pass them into the game's native library.
 */
@Implements(WalletHelper.class)
public class ShadowWalletHelper {
    @Implementation protected static void nativeSKUDetails(String skuName, String price) { NativeLog.call("nativeSKUDetails", skuName, price); }
    @Implementation protected static void nativeQuerySKUFinish() { NativeLog.call("nativeQuerySKUFinish"); }
    @Implementation protected static void nativeQueryPurchaseFinish() { NativeLog.call("nativeQueryPurchaseFinish"); }
    @Implementation protected static void nativeWalletError(int nError, int nDebugError, String strDebugInfo) { NativeLog.call("nativeWalletError", nError, nDebugError, strDebugInfo); }
    @Implementation protected static void nativeWalletReady() { NativeLog.call("nativeWalletReady"); }
    @Implementation protected static void nativeWalletPurchaseCanceled() { NativeLog.call("nativeWalletPurchaseCanceled"); }
    @Implementation protected static void nativeWalletAcknowledgeManual(int nState, String strPurchaseDetial, String strSign) { NativeLog.call("nativeWalletAcknowledgeManual", nState, strPurchaseDetial, strSign); }
    @Implementation protected static void nativeWalletAcknowledgeSuccessed(String strPurchaseDetial, String strSign) { NativeLog.call("nativeWalletAcknowledgeSuccessed", strPurchaseDetial, strSign); }
    @Implementation protected static void nativeWalletPurchasePending(String strPurchaseDetial, String strSign) { NativeLog.call("nativeWalletPurchasePending", strPurchaseDetial, strSign); }
    @Implementation protected static void nativeWalletPurchaseSuccessed(String strPurchaseDetial, String strSign) { NativeLog.call("nativeWalletPurchaseSuccessed", strPurchaseDetial, strSign); }
}
