// Stand-in for the Google Play Billing Library 4.x (com.android.billingclient:billing) BillingClientStateListener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
