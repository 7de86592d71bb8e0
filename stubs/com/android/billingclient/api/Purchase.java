package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Google Play Billing: a purchase, read from its JSON. */
public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    /**
     * The signature is dropped here; the real Purchase keeps it for getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
