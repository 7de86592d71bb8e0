package com.android.billingclient.api;

/** Stand-in for Google Play Billing: told how a connection ends. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
