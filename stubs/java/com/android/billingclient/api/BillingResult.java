// Stand-in for the Google Play Billing Library 4.x (com.android.billingclient:billing) BillingResult.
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
