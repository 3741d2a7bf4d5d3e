/*
 * Exposes the billing public key and the adblock, premium and premium-promo ids.
 */
package app.config;

public interface BillingSettings {
    String getRsaKey();
    String getAdblockId();
    String getPremiumId();
    String getPremiumPromoId();
}
