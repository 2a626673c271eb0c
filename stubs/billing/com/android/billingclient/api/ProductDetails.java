// Part of the stand-in for Google Play Billing (not served here; see BillingClient.java and the README).
package com.android.billingclient.api;

/**
 * The details of a product that the store offers, as queryProductDetailsAsync answers them.
 */
public final class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
