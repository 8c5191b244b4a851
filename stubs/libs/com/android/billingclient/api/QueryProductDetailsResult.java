/* Stand-in for Play Billing's QueryProductDetailsResult: the details found for a query. */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> list;

    QueryProductDetailsResult(List<ProductDetails> list) { this.list = list; }

    public List<ProductDetails> getProductDetailsList() { return list; }
}
