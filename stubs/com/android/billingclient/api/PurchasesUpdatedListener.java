package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing: told how each billing flow ends. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);
}
