/*
 * Stand-in for Play Billing's Purchase: its JSON (productId, purchaseToken, purchaseState as a
 * PurchaseState, acknowledged, obfuscated ids) and signature; bad JSON, no id or no token throws.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        json = new JSONObject(originalJson);
        json.getString("productId");
        json.getString("purchaseToken");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    /**
     * Gives the stored number unchanged, 0 when absent; Play Billing's Purchase maps the store's
     * own state codes to PURCHASED or PENDING.
     */
    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }
}
