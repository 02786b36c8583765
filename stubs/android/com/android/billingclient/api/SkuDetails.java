/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing), which no
 * registry here serves. A product read from its JSON, e.g.
 * {"productId":"abo_premium","type":"subs","price":"9,00 €"}; only tests make them (see
 * BillingClient.setTestProducts).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.getString("productId");
        price = json.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
