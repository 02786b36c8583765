/*
 * Stand-in for Google Play Billing's BillingResult (com.android.billingclient:billing), which no registry here
 * serves. See BillingClient: it answers unpaid.
 */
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
