// Stand-in for the Play Billing library, which is not served: a purchase read from its JSON
// ("purchaseState", "acknowledged", "purchaseToken"); the stand-in store never makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;

    /**
     * The signature is ignored here. Play Billing keeps it for getSignature.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        purchaseState = json.optInt("purchaseState");
        acknowledged = json.optBoolean("acknowledged");
        purchaseToken = json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
