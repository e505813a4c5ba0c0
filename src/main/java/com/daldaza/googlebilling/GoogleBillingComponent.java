/*
 * Wraps a Play BillingClient for in-app products. startSetup connects and, on success, sends
 * purchases the store still lists as owned again as deliveries. loadingGoods, recharge and consume
 * each start an async store call whose listener answers through GoogleBillingJavaBridge. Purchases
 * seen in a recharge or delivery are kept by product id so consume can find their token. dipose
 * swaps in a fresh unconnected client, so startSetup must run again before more store calls.
 */
package com.daldaza.googlebilling;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing for the script side. GoogleBillingJavaBridge calls it on the UI thread, and
 * it answers through the bridge's *OnJs methods; a failure's value is "failed".
 */
public class GoogleBillingComponent extends Component implements PurchasesUpdatedListener {
    private static final String TAG = GoogleBillingComponent.class.getSimpleName();
    private static final String FAILED = "failed";
    private static final int OK = BillingClient.BillingResponseCode.OK;

    private BillingClient billingClient;
    /**
     * True only after a setup that answered OK; a disconnect or dipose sets it false again.
     */
    private boolean setuped = false;
    /** Product id -> its owned purchase, from recharge or delivery, until it is consumed. */
    private final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

    @Override
    public void init() {
        // Attaching joins the activity's lifecycle forwarding; the client is built here but
        // connects only in startSetup.
        ActivityBase.getContext().attach(this);
        billingClient = newBillingClient();
    }

    private BillingClient newBillingClient() {
        // The component itself receives the results of purchase flows, in onPurchasesUpdated.
        return BillingClient.newBuilder(ActivityBase.getContext()).setListener(this)
                .enablePendingPurchases().build();
    }

    void startSetup() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "setup code:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                // Any code other than OK leaves setuped false; the script side hears success or
                // failed before owned purchases are queried.
                setuped = billingResult.getResponseCode() == OK;
                GoogleBillingJavaBridge.setupOnJs(setuped ? "success" : FAILED);
                if (setuped) {
                    deliverOwnedPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected");
                setuped = false;
            }
        });
    }

    /** Owned purchases not yet consumed, from this or an earlier run, are delivered again. */
    private void deliverOwnedPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Each listed purchase is kept for a later consume, then sent to the script side
                // as a delivery with its original JSON.
                for (Purchase purchase : purchases) {
                    keep(purchase);
                    GoogleBillingJavaBridge.deliveryOnJs(purchase.getOriginalJson());
                }
            }
        });
    }

    private void keep(Purchase purchase) {
        // A purchase covering several product ids is stored under each of them, and a later
        // purchase of the same id replaces the earlier one.
        for (String sku : purchase.getSkus()) {
            ownedPurchases.put(sku, purchase);
        }
    }

    boolean isSetuped() {
        return setuped;
    }

    boolean isSupported() {
        // Asks the client whether it is connected right now instead of reading setuped.
        return billingClient.isReady();
    }

    private void querySkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build(), listener);
    }

    /**
     * goods is a JSON array of product ids; the answer is a JSON array of the details of those the
     * store knows.
     */
    void loadingGoods(String goods) {
        List<String> skus = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(goods);
            for (int i = 0; i < array.length(); i++) {
                skus.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Input that is not a JSON array, such as the bare string slot.coins.small, answers
            // failed without asking the store.
            Log.w(TAG, "loadingGoods: not a JSON array of product ids: " + goods);
            GoogleBillingJavaBridge.loadGoodsOnJs(FAILED);
            return;
        }
        querySkuDetails(skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != OK) {
                    GoogleBillingJavaBridge.loadGoodsOnJs(FAILED);
                    return;
                }
                // Ids the store does not know are simply absent, so asking for one known and one
                // unknown id answers a one-element array built from the joined original JSON
                // objects.
                List<String> details = new ArrayList<String>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    details.add(skuDetails.getOriginalJson());
                }
                GoogleBillingJavaBridge.loadGoodsOnJs("[" + TextUtils.join(",", details) + "]");
            }
        });
    }

    void recharge(final String sku) {
        querySkuDetails(Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != OK) {
                    rechargeFailed(billingResult);
                } else if (skuDetailsList.isEmpty()) {
                    GoogleBillingJavaBridge.rechargeOnJsFailed("Unknown product: " + sku,
                            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                } else {
                    // Opens the purchase screen for the first matching detail; its outcome arrives
                    // later in onPurchasesUpdated, so only a failed launch is reported here.
                    BillingResult launched = billingClient.launchBillingFlow(ActivityBase.getContext(),
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                    if (launched.getResponseCode() != OK) {
                        rechargeFailed(launched);
                    }
                }
            }
        });
    }

    private void rechargeFailed(BillingResult billingResult) {
        GoogleBillingJavaBridge.rechargeOnJsFailed(billingResult.getDebugMessage(), billingResult.getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error, or OK with no purchase list is reported as a recharge failure with
        // the store's debug message and code.
        if (billingResult.getResponseCode() != OK || purchases == null) {
            rechargeFailed(billingResult);
            return;
        }
        // Each purchase is kept before it is reported, so consume(sku) issued right after the
        // recharge event finds its token.
        for (Purchase purchase : purchases) {
            keep(purchase);
            GoogleBillingJavaBridge.rechargeOnJs(purchase.getOriginalJson());
        }
    }

    /** Consumes the owned purchase of sku; the answer is sku once consumed. */
    void consume(final String sku) {
        Purchase purchase = ownedPurchases.get(sku);
        // With no kept purchase for sku an empty token is sent, and the script side gets failed
        // whenever the store's answer is not OK.
        String purchaseToken = purchase == null ? "" : purchase.getPurchaseToken();
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Log.d(TAG, "consume " + sku + " code:" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == OK) {
                            // Removed only on success, so a failed consume can be retried with the
                            // same kept purchase.
                            ownedPurchases.remove(sku);
                            GoogleBillingJavaBridge.consumeOnJs(sku);
                        } else {
                            GoogleBillingJavaBridge.consumeOnJs(FAILED);
                        }
                    }
                });
    }

    void dipose() {
        // The new client is not connected yet; kept purchases stay in ownedPurchases across this.
        billingClient.endConnection();
        billingClient = newBillingClient();
        setuped = false;
    }
}
