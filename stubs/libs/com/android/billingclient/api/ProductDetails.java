/* Stand-in for Play Billing's ProductDetails: a catalogue product; only in-app ones have a one-time offer. */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTime;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        // A subscription's price is dropped, as it gets no offer here; Play Billing's
        // ProductDetails gives subscription prices through getSubscriptionOfferDetails.
        oneTime = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public String getProductId() { return productId; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        OneTimePurchaseOfferDetails(String formattedPrice) { this.formattedPrice = formattedPrice; }
        public String getFormattedPrice() { return formattedPrice; }
    }
}
