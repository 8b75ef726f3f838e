/*
 * Callbacks the SDK fires when special offers appear or disappear, a push is delivered, or a
 * purchase is verified.
 */
package com.landetor.sdk;

public interface LandeTorListener {
    public void onSpecialOfferAppeared(SpecialOffer offer);
    public void onSpecialOfferDisappeared(SpecialOffer offer);
    public void onPushDelivered(SpecialOffer offer, String camp, String title, String message);
    public void onPurchaseVerified(String transactionID, String state);
}
