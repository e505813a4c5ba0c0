/*
 * Robolectric tests of billing through GoogleBillingJavaBridge, reading its answers as
 * pay-js-events on the script side. BillingClient has a static paid field, set here by reflection,
 * that decides whether a purchase completes; while it is false a recharge is expected to end as
 * USER_CANCELED. The paid test resets the field in finally so it is cleared for the other test.
 */
package com.daldaza.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.daldaza.ScriptSide;
import com.daldaza.slot.SlotActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

    private static List<JSONObject> payEvents() throws Exception {
        List<JSONObject> events = ScriptSide.events("pay-js-events");
        for (JSONObject event : events) {
            // Every billing event is expected to carry componId 100.
            assertEquals("100", event.getString("componId"));
        }
        return events;
    }

    private static void setStorePaid(boolean paid) throws Exception {
        // The field is static, so setBoolean gets null as its target.
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    @Test
    public void unpaidStoreSetsUpAndLoadsGoodsButRefusesRechargeAndConsume() throws Exception {
        Robolectric.buildActivity(SlotActivity.class).setup();
        assertEquals("false", GoogleBillingJavaBridge.isSetuped());
        assertEquals("false", GoogleBillingJavaBridge.isSupported());

        // The calls below must give six events in order: setup success, goods holding only the
        // known id, failed for the non-array input, a cancelled recharge, an unknown product
        // refused with ITEM_UNAVAILABLE, and a consume that fails because nothing is owned.
        GoogleBillingJavaBridge.startSetup();
        GoogleBillingJavaBridge.loadingGoods("[\"slot.coins.small\",\"no.such.product\"]");
        GoogleBillingJavaBridge.loadingGoods("slot.coins.small");
        GoogleBillingJavaBridge.recharge("slot.coins.small");
        GoogleBillingJavaBridge.recharge("no.such.product");
        GoogleBillingJavaBridge.consume("slot.coins.small");
        // Setup has completed by now, so both checks read true.
        assertEquals("true", GoogleBillingJavaBridge.isSetuped());
        assertEquals("true", GoogleBillingJavaBridge.isSupported());

        List<JSONObject> events = payEvents();
        assertEquals(6, events.size());
        assertEquals("setup", events.get(0).getString("name"));
        assertEquals("success", events.get(0).getString("value"));
        JSONArray goods = new JSONArray(events.get(1).getString("value"));
        assertEquals(1, goods.length());
        assertEquals("slot.coins.small", goods.getJSONObject(0).getString("productId"));
        assertEquals("$0.99", goods.getJSONObject(0).getString("price"));
        assertEquals("failed", events.get(2).getString("value"));
        assertEquals("recharge", events.get(3).getString("name"));
        assertEquals("failed", events.get(3).getString("value"));
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.USER_CANCELED), events.get(3).getString("err"));
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), events.get(4).getString("err"));
        assertEquals("comsume", events.get(5).getString("name"));
        assertEquals("failed", events.get(5).getString("value"));

        // dispose must leave the bridge reporting neither set up nor supported until startSetup
        // runs again.
        GoogleBillingJavaBridge.dispose();
        assertEquals("false", GoogleBillingJavaBridge.isSetuped());
        assertEquals("false", GoogleBillingJavaBridge.isSupported());
    }

    @Test
    public void paidPurchaseIsDeliveredAfterNewSetupUntilConsumed() throws Exception {
        setStorePaid(true);
        try {
            Robolectric.buildActivity(SlotActivity.class).setup();
            GoogleBillingJavaBridge.startSetup();
            GoogleBillingJavaBridge.recharge("slot.coins.medium");
            // The purchase survives dispose unconsumed, so the second setup must send it as a
            // delivery whose JSON matches the recharge event exactly.
            GoogleBillingJavaBridge.dispose();
            GoogleBillingJavaBridge.startSetup();
            // The first consume succeeds and answers the product id; the second finds nothing kept
            // and must answer failed.
            GoogleBillingJavaBridge.consume("slot.coins.medium");
            GoogleBillingJavaBridge.consume("slot.coins.medium");

            List<JSONObject> events = payEvents();
            assertEquals(6, events.size());
            assertEquals("recharge", events.get(1).getString("name"));
            JSONObject purchase = new JSONObject(events.get(1).getString("value"));
            assertEquals("slot.coins.medium", purchase.getString("productId"));
            assertFalse(purchase.getString("purchaseToken").isEmpty());
            assertEquals("setup", events.get(2).getString("name"));
            assertEquals("delivery", events.get(3).getString("name"));
            assertEquals(purchase.toString(), new JSONObject(events.get(3).getString("value")).toString());
            assertEquals("comsume", events.get(4).getString("name"));
            assertEquals("slot.coins.medium", events.get(4).getString("value"));
            assertEquals("failed", events.get(5).getString("value"));
        } finally {
            setStorePaid(false);
        }
    }
}
