/*
 * Google Play Billing implementation. startConnection builds the client once and connects. A
 * successful setup queries details for each configured non-empty product ID, caches them in
 * skuDetailsMap, then queries owned in-app purchases. Each purchase is checked against the RSA
 * key, written to DeviceUtils as an entitlement, acknowledged when purchased, and reported to the
 * listener. A purchase requested while the client is not ready is held in pendingSku and
 * pendingActivity and launched at the end of that chain. The connecting flag blocks overlapping
 * attempts and is cleared when setup fails, the service disconnects, the details query fails or
 * the purchase query completes.
 */
package billing;

import app.config.BillingSettings;
import app.config.DeviceUtils;

import ads.banner.ActionResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

public class PlayBillingHelper extends BillingHelper implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private BillingClient billingClient;
    /**
     * True from startConnection until the chain ends; while it is true, startConnection returns at
     * once.
     */
    private boolean connecting;
    /**
     * Built once in the constructor, so a new client can be made after disconnect nulls
     * billingClient.
     */
    private final BillingClient.Builder billingClientBuilder;

    /**
     * Set only when a request is queued while a listener exists. It makes the chain end with one
     * onBillingReady call and is then cleared.
     */
    private boolean purchaseFlowPending;
    /**
     * Maps product ID to the details from the latest query. It is replaced with an empty map on
     * each startConnection, so lookups before the query returns find nothing.
     */
    private Map<String, ProductDetails> skuDetailsMap;
    private ArrayList<QueryProductDetailsParams.Product> skuDetailsList;

    /**
     * A purchase requested before the client was ready. This field and pendingActivity are always
     * set and cleared together.
     */
    private String pendingSku;
    private Activity pendingActivity;

    private interface QueryCallback {
        void onQueryComplete();
    }

    class PurchasesQueryCallback implements PurchasesResponseListener {
        final QueryCallback callback;

        PurchasesQueryCallback(QueryCallback queryCallback) {
            this.callback = queryCallback;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            Log.d("ApplibBilling", "querying purchases result:" + billingResult.getResponseCode() + " list: " + list.size() + " items");
            // 0 is BillingResponseCode.OK. On any other code the purchases are skipped, but the
            // callback still runs so the chain can finish.
            if (billingResult.getResponseCode() == 0 && list.size() > 0) {
                for (Purchase purchase : list) {
                    PlayBillingHelper.this.handlePurchase(purchase);
                }
            }
            QueryCallback queryCallback = this.callback;
            if (queryCallback != null) {
                queryCallback.onQueryComplete();
            }
        }
    }

    class ProductDetailsCallback implements ProductDetailsResponseListener {
        ProductDetailsCallback() {
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            Log.d("ApplibBilling", "Sku Details Query Result: " + billingResult.getResponseCode() + " sku details list: " + list.size() + " items");
            // billingClient is null after disconnect. In that case, or on a failed query, no
            // details are cached and the pending request is resolved directly below.
            if (PlayBillingHelper.this.billingClient != null && billingResult.getResponseCode() == 0) {
                for (ProductDetails details : list) {
                    PlayBillingHelper.this.skuDetailsMap.put(details.getProductId(), details);
                    PlayBillingHelper.this.notifyProductDetails(details);
                }
                // The pending launch waits for the completion callback, so owned purchases are
                // applied before it runs.
                PlayBillingHelper.this.queryPurchases(new QueryCallback() {
                    @Override
                    public void onQueryComplete() {
                        // launched is true only if launchBillingFlow was actually called. It is
                        // reported only when a request had been queued.
                        boolean launched = PlayBillingHelper.this.launchPendingPurchase();
                        if (PlayBillingHelper.this.purchaseFlowPending && PlayBillingHelper.this.listener != null) {
                            PlayBillingHelper.this.listener.onBillingReady(launched);
                            PlayBillingHelper.this.purchaseFlowPending = false;
                        }
                        PlayBillingHelper.this.connecting = false;
                    }
                });
                return;
            }
            // Here launchPendingPurchase finds either no client or the empty map left by
            // startConnection, so it clears the request and returns false.
            boolean launched = PlayBillingHelper.this.launchPendingPurchase();
            if (PlayBillingHelper.this.purchaseFlowPending && PlayBillingHelper.this.listener != null) {
                PlayBillingHelper.this.listener.onBillingReady(launched);
                PlayBillingHelper.this.purchaseFlowPending = false;
            }
            PlayBillingHelper.this.connecting = false;
        }
    }

    class ConnectionStateCallback implements BillingClientStateListener {
        ConnectionStateCallback() {
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.d("ApplibBilling", "Finished initializing billing with result: " + billingResult.getResponseCode());
            if (PlayBillingHelper.this.billingClient != null && billingResult.getResponseCode() == 0) {
                PlayBillingHelper.this.skuDetailsList = new ArrayList();
                // Only IDs that are non-null and non-empty are queried. For example, with the
                // upgrade ID empty, the list holds two products.
                if (PlayBillingHelper.this.skuPremium != null && !PlayBillingHelper.this.skuPremium.isEmpty()) {
                    PlayBillingHelper.this.skuDetailsList.add(PlayBillingHelper.create(PlayBillingHelper.this.skuPremium));
                }
                if (PlayBillingHelper.this.skuPremiumVersion != null && !PlayBillingHelper.this.skuPremiumVersion.isEmpty()) {
                    PlayBillingHelper.this.skuDetailsList.add(PlayBillingHelper.create(PlayBillingHelper.this.skuPremiumVersion));
                }
                if (PlayBillingHelper.this.skuPremiumUpgrade != null && !PlayBillingHelper.this.skuPremiumUpgrade.isEmpty()) {
                    PlayBillingHelper.this.skuDetailsList.add(PlayBillingHelper.create(PlayBillingHelper.this.skuPremiumUpgrade));
                }
                QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder().setProductList(PlayBillingHelper.this.skuDetailsList);
                // The chain continues in ProductDetailsCallback.
                PlayBillingHelper.this.billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsCallback());
                return;
            }
            // Setup failed or the client was dropped, so a queued request is reported as not
            // launched.
            if (PlayBillingHelper.this.purchaseFlowPending && PlayBillingHelper.this.listener != null) {
                PlayBillingHelper.this.listener.onBillingReady(false);
                PlayBillingHelper.this.purchaseFlowPending = false;
            }
            PlayBillingHelper.this.connecting = false;
        }

        @Override
        public void onBillingServiceDisconnected() {
            // The service dropped. A queued request is reported as not launched, and clearing
            // connecting lets startConnection try again.
            if (PlayBillingHelper.this.purchaseFlowPending && PlayBillingHelper.this.listener != null) {
                PlayBillingHelper.this.listener.onBillingReady(false);
                PlayBillingHelper.this.purchaseFlowPending = false;
            }
            PlayBillingHelper.this.connecting = false;
        }
    }

    public PlayBillingHelper(Context context, BillingSettings config, BillingHelper.BillingListener listener) {
        super(context, config, listener);
        this.billingClient = null;
        this.connecting = false;

        // The library requires enablePendingPurchases before build. This helper receives purchase
        // updates as the client's listener.
        this.billingClientBuilder = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases();
    }

    /**
     * If the client is null or not ready, nothing is queried and the callback is not invoked.
     */
    private void queryPurchases(QueryCallback callback) {
        BillingClient client = this.billingClient;
        if (client == null || !client.isReady()) {
            return;
        }
        Log.d("ApplibBilling", "querying purchases...");
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesQueryCallback(callback));
    }

    /**
     * Every product is queried with the "inapp" type.
     */
    private static QueryProductDetailsParams.Product create(String productIdOrSkuDetails) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(productIdOrSkuDetails).setProductType("inapp").build();
    }

    private void notifyProductDetails(ProductDetails skuDetails) {
        BillingHelper.BillingListener billingListener = this.listener;
        if (billingListener != null) {
            billingListener.onProductDetails(new ActionResult(skuDetails));
        }
    }

    /**
     * Verifies the purchase JSON against its signature with SHA1withRSA, using skuTrial decoded
     * from Base64 as an X.509 public key. A missing input, bad Base64 (IllegalArgumentException)
     * or any key or signature error yields false, so the purchase is ignored.
     */
    private boolean isSignatureValid(Purchase purchase) {
        String base64Key = this.skuTrial;
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (base64Key == null || base64Key.isEmpty() || signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w("ApplibBilling", "purchase signature could not be verified", e);
            return false;
        }
    }

    private void handlePurchase(Purchase purchase) {
        if (!isSignatureValid(purchase)) {
            Log.w("ApplibBilling", "ignoring purchase with invalid signature");
            return;
        }
        // 1 is Purchase.PurchaseState.PURCHASED. Any other state, such as pending, writes false to
        // the entitlement flag.
        boolean purchased = purchase.getPurchaseState() == 1;
        for (String sku : purchase.getProducts()) {
            Log.d("ApplibBilling", "handlingPurchase: " + sku + ", purchased:" + purchased);
            // A purchase is acknowledged only for a recognized product in the purchased state. The
            // listener is still told about unknown products.
            if (applyEntitlement(sku, purchased) && purchased) {
                acknowledgePurchase(purchase);
            }
            if (this.listener != null) {
                this.listener.onPurchaseUpdated(sku, purchased);
            }
        }
    }

    /**
     * Returns true when sku matches one of the three configured IDs and its DeviceUtils flag was
     * written. It returns false for an unknown ID or a null context. If two configured IDs are
     * equal, the first match wins.
     */
    private boolean applyEntitlement(String sku, boolean purchased) {
        if (context == null) {
            return false;
        }
        if (sku.equals(this.skuPremium)) {
            DeviceUtils.setAdblockPurchased(context, purchased);
            return true;
        }
        if (sku.equals(this.skuPremiumVersion)) {
            DeviceUtils.setPremiumPurchased(context, purchased);
            return true;
        }
        if (!sku.equals(this.skuPremiumUpgrade)) {
            return false;
        }
        DeviceUtils.setPremiumPromoPurchased(context, purchased);
        return true;
    }

    /**
     * Launches the queued purchase if its activity is alive, the client is ready and the product's
     * details are cached. Every exit clears pendingSku and pendingActivity, so a queued request is
     * tried at most once. It returns true only when launchBillingFlow was called.
     */
    private boolean launchPendingPurchase() {
        if (this.pendingSku == null || !isActivityAlive(this.pendingActivity)) {
            this.pendingSku = null;
            this.pendingActivity = null;
            return false;
        }

        BillingClient client = this.billingClient;
        if (client == null || !client.isReady()) {
            this.pendingSku = null;
            this.pendingActivity = null;
            return false;
        }

        Map<String, ProductDetails> map = this.skuDetailsMap;
        if (map == null || !map.containsKey(this.pendingSku)) {
            this.pendingSku = null;
            this.pendingActivity = null;
            return false;
        }

        ProductDetails detail = this.skuDetailsMap.get(this.pendingSku);
        if (detail == null) {
            this.pendingSku = null;
            this.pendingActivity = null;
            return false;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> arrayList = new ArrayList<>();
        arrayList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail).build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayList).build();

        this.billingClient.launchBillingFlow(this.pendingActivity, flowParams);
        this.pendingSku = null;
        this.pendingActivity = null;
        return true;
    }

    /**
     * Alive means non-null, not finishing and not destroyed.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // New purchases from a billing flow are each verified, applied and reported.
        if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            return;
        }
        // 7 is ITEM_ALREADY_OWNED. Re-reading owned purchases restores the entitlement, with no
        // completion callback.
        if (billingResult.getResponseCode() == 7) {
            queryPurchases(null);
        }
    }

    @Override
    protected void launchPurchaseFlow(Activity activity, String sku) {
        BillingClient client = this.billingClient;
        if (client != null && client.isReady()) {
            // With the client ready, the flow launches at once if details for sku are cached.
            // Otherwise the request is dropped without notifying the listener.
            if (sku != null && this.skuDetailsMap != null && this.skuDetailsMap.containsKey(sku) && this.skuDetailsMap.get(sku) != null) {
                ArrayList<BillingFlowParams.ProductDetailsParams> arrayList = new ArrayList<>();
                arrayList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(this.skuDetailsMap.get(sku)).build());
                this.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayList).build());
            }
        } else {
            // With a listener, the request is marked so the chain later answers with
            // onBillingReady, and onPurchaseFlowStarted is raised now. No connection is started
            // here. A later request overwrites an earlier one, and the launch happens only when a
            // chain begun by startConnection reaches launchPendingPurchase.
            if (this.listener != null) {
                this.purchaseFlowPending = true;
                this.listener.onPurchaseFlowStarted();
            }

            // Client not ready yet: remember the request so it is launched once connected.
            this.pendingActivity = activity;
            this.pendingSku = sku;
        }
    }

    @Override
    public void startConnection() {
        Log.d("ApplibBilling", "binding billing");
        // A second call while connecting is ignored. After a chain ends, a call reconnects and
        // resets the details cache.
        if (this.connecting) {
            return;
        }
        if (this.billingClient == null) {
            this.billingClient = this.billingClientBuilder.build();
        }
        this.skuDetailsMap = new HashMap();
        this.connecting = true;
        this.billingClient.startConnection(new ConnectionStateCallback());
    }

    @Override
    public void endConnection() {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void disconnect() {
        // Ends and drops the client. The next startConnection builds a fresh one from
        // billingClientBuilder.
        if (this.billingClient != null) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        BillingClient client = this.billingClient;
        if (client == null || !client.isReady()) {
            return;
        }
        // Only purchased, not-yet-acknowledged purchases are sent. The result goes to
        // onAcknowledgePurchaseResponse.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
        }
    }
}
