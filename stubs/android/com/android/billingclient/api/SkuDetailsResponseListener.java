/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing), which no registry here
 * serves. See BillingClient: it answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
