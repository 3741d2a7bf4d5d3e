package ads.banner;

import com.android.billingclient.api.ProductDetails;

/**
 * A product as the store describes it: its id and, as the message, its formatted price.
 */
public class ActionResult {
    private final String productId;
    private final String message;

    public ActionResult(ProductDetails details) {
        productId = details.getProductId();
        // A product with no one-time offer, such as a subscription, gets an empty message, never
        // null.
        message = details.getOneTimePurchaseOfferDetails() != null
                ? details.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";
    }

    public String getProductId() {
        return productId;
    }

    public String getMessage() {
        return message;
    }
}
