/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing), which no
 * registry here serves. A purchase read from its JSON and signature, e.g.
 * {"orderId":"GPA.1","productIds":["abo_premium"],"purchaseToken":"t1","acknowledged":false}
 * ("productId" for a single product also works); only tests make them (see
 * BillingClient.setTestPurchases).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {

    private final String orderId;
    private final String purchaseToken;
    private final String signature;
    private final ArrayList<String> skus = new ArrayList<>();
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
        orderId = json.optString("orderId");
        purchaseToken = json.getString("purchaseToken");
        acknowledged = json.optBoolean("acknowledged", false);

        JSONArray productIds = json.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++)
                skus.add(productIds.getString(i));
        } else if (json.has("productId")) {
            skus.add(json.getString("productId"));
        }
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
