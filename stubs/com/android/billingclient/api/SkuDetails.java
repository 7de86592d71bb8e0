package com.android.billingclient.api;

import org.json.JSONObject;

/** Stand-in for Google Play Billing: one product's details, as JSON. */
public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
