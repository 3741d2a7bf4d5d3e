/*
 * Base for in-app billing. It reads product IDs and a key from BillingSettings, keeps the context
 * and listener, and exposes purchase entry points that delegate to a subclass's
 * launchPurchaseFlow. Builder is the only way shown to create one, and it always yields a
 * PlayBillingHelper. Results come back through BillingListener. A purchase requested before the
 * connection is ready is queued by the subclass and launched after startConnection's chain fetches
 * product details.
 */
package billing;

import app.config.BillingSettings;

import ads.banner.ActionResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class BillingHelper {
    public static String billingTrigger = "billing_trigger";

    /**
     * The flag under which the user can turn the Google Play services prompt off.
     */
    public static String playServicesPromptKey = "play_services_prompt";

    protected final String tag;
    protected BillingListener listener;

    protected Context context;

    protected String skuPremium;

    protected String skuPremiumVersion;

    protected String skuPremiumUpgrade;

    protected String skuTrial;

    protected abstract void launchPurchaseFlow(Activity activity, String sku);

    public abstract void disconnect();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void startConnection();

    public abstract void endConnection();

    /**
     * Raised by the subclass. onProductDetails fires once per product returned by the details
     * query, and onPurchaseUpdated fires once per product in each verified purchase.
     * onBillingReady fires only after a queued request, and its argument carries whether that
     * purchase flow was launched.
     */
    public interface BillingListener {
        void onBillingReady(boolean isPremium);
        void onProductDetails(ActionResult actionResult);
        void onPurchaseFlowStarted();
        void onPurchaseUpdated(String productId, boolean isPurchased);
    }

    public static class Builder {
        private final Context context;
        private final BillingSettings config;
        private BillingListener listener;

        public Builder(Context context, BillingSettings config) {
            this.context = context;
            this.config = config;
        }

        public Builder setListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener is null if setListener was never called; every call site in
         * PlayBillingHelper checks for that.
         */
        public BillingHelper build() {
            return new PlayBillingHelper(context, config, listener);
        }
    }

    /**
     * Maps the settings to fields: adblock ID to skuPremium, premium ID to skuPremiumVersion, and
     * premium promo ID to skuPremiumUpgrade. The RSA key string goes to skuTrial, which the
     * subclass decodes as the Base64 public key for purchase signatures.
     */
    protected BillingHelper(Context context, BillingSettings config, BillingListener listener) {
        this.tag = "BillingHelper";
        this.context = context;
        this.skuPremium = config.getAdblockId();
        this.skuPremiumVersion = config.getPremiumId();
        this.skuPremiumUpgrade = config.getPremiumPromoId();
        this.skuTrial = config.getRsaKey();
        this.listener = listener;
        Log.d("AppLibBilling", "skuPremiumVersion: " + this.skuPremiumVersion);
    }

    /**
     * Buys the product configured as the adblock ID.
     */
    public void purchaseSku(Activity activity) {
        launchPurchaseFlow(activity, this.skuPremium);
    }

    /**
     * Buys the product configured as the premium ID.
     */
    public void purchasePremium(Activity activity) {
        launchPurchaseFlow(activity, this.skuPremiumVersion);
    }

}
