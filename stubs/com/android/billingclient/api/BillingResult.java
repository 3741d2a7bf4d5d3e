/* Stand-in for Google Play Billing, which no registry serves: only the members the app calls. The store answers unpaid: it lists each asked-for product at one price, holds no purchases unless a test adds one with addPurchase, and a launched purchase flow ends as cancelled by the user. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
