/* Stand-in for Google Play Billing, which no registry serves: only the members the app calls. The store answers unpaid: it lists each asked-for product at one price, holds no purchases unless a test adds one with addPurchase, and a launched purchase flow ends as cancelled by the user. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            // The type is ignored; the real builder throws without one.
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
