package com.android.billingclient.api;

/** Stand-in for Google Play Billing: told how a consume ends. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
