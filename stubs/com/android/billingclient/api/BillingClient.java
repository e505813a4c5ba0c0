// Stand-in for the Play Billing Library's client and the Play Store's billing service behind it
// (neither is here). Connecting succeeds; product queries are answered from the catalogue below, and
// ids it lacks are left out. It answers unpaid: a purchase comes back USER_CANCELED, consuming what
// is not owned ITEM_NOT_OWNED. Only test code sets "paid"; then a purchase comes back with a fresh
// token and stays owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Product id -> price in micros of USD. */
    private static final Map<String, Long> catalogue = new LinkedHashMap<String, Long>();
    static {
        catalogue.put("slot.coins.small", 990000L);
        catalogue.put("slot.coins.medium", 4990000L);
        catalogue.put("slot.coins.large", 19990000L);
    }
    /** Purchase token -> purchase owned by this account and not yet consumed. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean paid = false;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub.
        return new Builder();
    }

    public static final class Builder {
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

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Reports OK at once on the caller's thread and never calls onBillingServiceDisconnected,
        // while the real client binds to the Play Store service and answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    private BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            Long micros = catalogue.get(sku);
            if (micros != null) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                            .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1e6))
                            .put("price_amount_micros", micros).put("price_currency_code", "USD").toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Answered before this method returns, while the real client answers asynchronously.
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (!paid) {
            // No purchase screen is shown, and the listener hears the result before this returns,
            // while the real client reports after the user acts.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                    "The user canceled the purchase."), null);
        } else {
            String token = UUID.randomUUID().toString();
            try {
                Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                        .put("productId", params.skuDetails.getSku()).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("purchaseToken", token).toString());
                owned.put(token, purchase);
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<Purchase>(owned.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!ready) {
            responseListener.onConsumeResponse(disconnected(), params.purchaseToken);
        } else if (owned.remove(params.purchaseToken) == null) {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                    "Item not owned."), params.purchaseToken);
        } else {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
        }
    }
}
