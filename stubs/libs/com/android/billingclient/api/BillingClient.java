/*
 * Stand-in for Play Billing's BillingClient: a store whose catalogue a run gives (addProduct). It
 * holds no purchase and a flow ends USER_CANCELED; only a test sets held or flowPurchaseState.
 * Answers come on the main looper, SERVICE_DISCONNECTED when not connected.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, DEVELOPER_ERROR = 5,
                ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;
    }

    // A flow's purchases are null unless it ended OK.
    public interface PurchasesUpdatedListener { void onPurchasesUpdated(BillingResult r, List<Purchase> purchases); }
    public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult r, List<Purchase> purchases); }
    public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult r, QueryProductDetailsResult q); }
    public interface AcknowledgePurchaseResponseListener { void onAcknowledgePurchaseResponse(BillingResult r); }
    public interface ConsumeResponseListener { void onConsumeResponse(BillingResult r, String purchaseToken); }

    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> held = new ArrayList<>();
    // How the user ends a purchase flow: 0 cancels, else the PurchaseState of the new purchase.
    static int flowPurchaseState = 0;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    // Puts a product in the catalogue: its id, ProductType.INAPP or SUBS, its formatted price.
    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /**
     * The context is ignored, and nothing binds to the Play Store app as Play Billing's client
     * does.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        /**
         * A null listener and a skipped enablePendingPurchases both build here; Play Billing's
         * build throws IllegalArgumentException for either.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * Setup always ends OK one main-looper turn later, and onBillingServiceDisconnected is never
     * called; Play Billing's client reports failed setups and lost connections through these.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        post(() -> {
            if (state != ConnectionState.CONNECTING) return;
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    /**
     * A closed client can connect again here; Play Billing answers startConnection on a closed
     * client with DEVELOPER_ERROR, as it can't be reused.
     */
    public void endConnection() { state = ConnectionState.CLOSED; }
    public boolean isReady() { return state == ConnectionState.CONNECTED; }
    public int getConnectionState() { return state; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (isReady() && catalogue.containsKey(product.productId)) found.add(catalogue.get(product.productId));
        }
        BillingResult result = ok();
        post(() -> answer.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
        List<Purchase> owned = new ArrayList<>(isReady() ? held : List.of());
        BillingResult result = ok();
        post(() -> answer.onQueryPurchasesResponse(result, owned));
    }

    /**
     * The activity is ignored and no purchase screen opens; the user's answer comes from
     * flowPurchaseState instead.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.list.get(0).productDetails.getProductId();
        int outcome = flowPurchaseState;
        if (isReady()) post(() -> {
            if (!isReady()) return;
            BillingResult result = result(BillingResponseCode.USER_CANCELED, "User canceled");
            List<Purchase> bought = null;
            if (held.stream().anyMatch(purchase -> purchase.getProducts().contains(productId))) {
                result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
            } else if (outcome != 0) {
                bought = List.of(signed("{}", "productId", productId, "purchaseToken", UUID.randomUUID().toString(),
                        "purchaseState", outcome, "obfuscatedAccountId", params.accountId, "obfuscatedProfileId", params.profileId));
                held.addAll(bought);
                result = ok();
            }
            listener.onPurchasesUpdated(result, bought);
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
        int index = indexOf(params.purchaseToken);
        if (index >= 0) held.set(index, signed(held.get(index).getOriginalJson(), "acknowledged", true));
        BillingResult result = index < 0 ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned") : ok();
        post(() -> answer.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        int index = indexOf(params.purchaseToken);
        if (index >= 0) held.remove(index);
        BillingResult result = index < 0 ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned") : ok();
        post(() -> answer.onConsumeResponse(result, params.purchaseToken));
    }

    private BillingResult result(int code, String debugMessage) {
        return isReady() ? new BillingResult(code, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private BillingResult ok() { return result(BillingResponseCode.OK, ""); }

    // Index of the held purchase with this token; -1 if none or not connected.
    private int indexOf(String purchaseToken) {
        for (int i = 0; isReady() && i < held.size(); i++) {
            if (held.get(i).getPurchaseToken().equals(purchaseToken)) return i;
        }
        return -1;
    }

    // The JSON with these names set, signed with its hash in place of the store's key.
    private static Purchase signed(String json, Object... namesAndValues) {
        try {
            JSONObject object = new JSONObject(json);
            for (int i = 0; i < namesAndValues.length; i += 2) object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            return new Purchase(object.toString(), Integer.toHexString(object.toString().hashCode()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
}
