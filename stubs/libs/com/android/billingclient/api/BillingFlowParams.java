/* Stand-in for Play Billing's BillingFlowParams: the product to buy and the buyer's obfuscated ids. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> list;
    String accountId;
    String profileId;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();
        public Builder setObfuscatedAccountId(String id) { params.accountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { params.profileId = id; return this; }
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.list = list; return this; }
        /**
         * An empty or unset product list builds here; Play Billing's build throws
         * IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() { return params; }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();
            public Builder setProductDetails(ProductDetails details) { params.productDetails = details; return this; }
            public ProductDetailsParams build() { return params; }
        }
    }
}
