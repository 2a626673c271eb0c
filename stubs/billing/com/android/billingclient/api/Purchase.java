// Part of the stand-in for Google Play Billing (not served here; see BillingClient.java and the README).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its JSON record ("purchaseState", "purchaseToken", "acknowledged").
 * The stand-in never reports one.
 */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final JSONObject record;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        record = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        return record.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return record.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return record.optBoolean("acknowledged");
    }
}
