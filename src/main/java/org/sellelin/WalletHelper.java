/*
 * Forwards Play Billing events from GoogleWallet to native code, and forwards native requests to
 * GoogleWallet. init registers one callback that turns each Purchase into its original JSON and
 * signature before passing it on. querySKU takes a single string of product IDs and splits it into
 * a list. The other static methods only pass their arguments through.
 */
package org.sellelin;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;

import org.axmol.lib.AxmolEngine;

public class WalletHelper {
    public static void init() {
        // Every callback method calls exactly one matching native method, except onSKUDetail,
        // which calls one per usable product and then a finish call.
        GoogleWallet.init(AxmolEngine.getActivity(), new GoogleWallet.WalletCallback() {

            @Override
            public void onError(int nError, int nDebugError, String strDebugInfo) {
                nativeWalletError(nError, nDebugError, strDebugInfo);
            }

            @Override
            public void onReady() {
                nativeWalletReady();
            }

            @Override
            public void onPurchaseCanceled() {
                nativeWalletPurchaseCanceled();
            }

            @Override
            public void onAcknowledgeManual(int nState, Purchase purchase, String strAccountID, String strProfileID) {
                // The account and profile ids are dropped; native code gets only the state and the
                // purchase as JSON plus signature.
                nativeWalletAcknowledgeManual(nState, purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onAcknowledgeSuccessed(Purchase purchase, String strAccountID, String strProfileID) {
                nativeWalletAcknowledgeSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onPurchasePending(Purchase purchase, String strAccountID, String strProfileID) {
                nativeWalletPurchasePending(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onPurchaseSuccessed(Purchase purchase, String strAccountID, String strProfileID) {
                nativeWalletPurchaseSuccessed(purchase.getOriginalJson(), purchase.getSignature());
            }

            @Override
            public void onSKUDetail(ArrayList<ProductDetails> listProduct) {
                // Only products with one-time purchase offer details are reported, so a
                // subscription-only product sends no price.
                for (ProductDetails productDetail : listProduct) {
                    ProductDetails.OneTimePurchaseOfferDetails details = productDetail.getOneTimePurchaseOfferDetails();
                    if (details != null) {
                        nativeSKUDetails(productDetail.getProductId(), details.getFormattedPrice());
                    }
                }
                // Called after the loop even when no product was reported, so native code always
                // learns the query ended.
                nativeQuerySKUFinish();
            }

            @Override
            public void onQueryPurchaseFinish() {
                nativeQueryPurchaseFinish();
            }

        });
    }

    public static void release() {
        GoogleWallet.release();
    }

    public static void querySKU(String strSKUList) {
        // An empty string returns before any query is started.
        if (strSKUList.isEmpty()) {
            return;
        }

        // IDs are separated by the character with code 1. For example, "a", code 1, then "b"
        // becomes ["a","b"]; split drops trailing empty entries, but keeps empty entries in the
        // middle.
        String[] arraySKU = strSKUList.split(Character.toString((char) 1));

        ArrayList<String> listSKU = new ArrayList<>();
        Collections.addAll(listSKU, arraySKU);

        GoogleWallet.querySKU(listSKU);
    }

    public static void purchaseSKU(String strSkuID, String strProfileID, String strPayload) {
        GoogleWallet.purchaseSKU(AxmolEngine.getActivity(), strSkuID, strProfileID, strPayload);
    }

    public static void acknowledgeManual(boolean bFinished, String strPurchaseDetailJSON, String strSign) {
        GoogleWallet.acknowledgeManual(bFinished, strPurchaseDetailJSON, strSign);
    }

    public static void queryPurchases() {
        GoogleWallet.queryPurchases();
    }

    private native static void nativeSKUDetails(String skuName, String price);
    private native static void nativeQuerySKUFinish();
    private native static void nativeQueryPurchaseFinish();
    private native static void nativeWalletError(int nError, int nDebugError, String strDebugInfo);

    private native static void nativeWalletReady();
    private native static void nativeWalletPurchaseCanceled();
    private native static void nativeWalletAcknowledgeManual(int nState, String strPurchaseDetial, String strSign);
    private native static void nativeWalletAcknowledgeSuccessed(String strPurchaseDetial, String strSign);
    private native static void nativeWalletPurchasePending(String strPurchaseDetial, String strSign);
    private native static void nativeWalletPurchaseSuccessed(String strPurchaseDetial, String strSign);

}
