// Part of the stand-in for Google Play Billing (not served here; see BillingClient.java and the README).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
