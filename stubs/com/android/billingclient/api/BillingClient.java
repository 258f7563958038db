// Stand-in for the Play Billing library, which is not served: the store connects, lists the products asked
// for, and always answers a purchase flow unpaid (USER_CANCELED); it can never report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i("Billing", "startConnection");
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        Log.i("Billing", "queryProductDetailsAsync");
        final List<ProductDetails> details = new ArrayList<>();
        // Each requested id yields details, known or not, whereas Play Billing returns only
        // products the store has.
        for (QueryProductDetailsParams.Product p : params.productList) {
            details.add(new ProductDetails(p.productId));
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("Billing", "launchBillingFlow: answered unpaid");
        // Whatever the params, this stub posts USER_CANCELED with null purchases and returns OK,
        // whereas Play Billing opens the purchase screen and reports the real outcome.
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Log.i("Billing", "acknowledgePurchase " + params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }
}
