package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing: which products to ask details for. */
public class SkuDetailsParams {
    private List<String> skusList;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    String getType() {
        return type;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * No check, unlike Play Billing, which throws when type or list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
