/* Stand-in for Google Play Billing, which no registry serves: only the members the app calls. The store answers unpaid: it lists each asked-for product at one price, holds no purchases unless a test adds one with addPurchase, and a launched purchase flow ends as cancelled by the user. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /**
     * The price the stand-in store asks for every product.
     */
    static final String PRICE = "$1.99";

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the store then reports this purchase as owned.
     */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /**
     * For tests only: the store then holds no purchase again.
     */
    public static void clearPurchases() {
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A null listener passes here; the real builder throws, also when
            // enablePendingPurchases was never called.
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(0);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, PRICE));
        }
        main.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Returns every added purchase whatever type was asked; the real client lists only that
        // type.
        List<Purchase> owned = new ArrayList<>(purchases);
        main.post(() -> responseListener.onQueryPurchasesResponse(ok(), owned));
    }

    /**
     * The user leaves the purchase screen without paying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "purchase flow for " + params.productDetailsParams.get(0).productDetails.getProductId()
                + " at " + params.productDetailsParams.get(0).productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()
                + ": cancelled by the user");
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(1), null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }
}
