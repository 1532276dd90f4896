/*
 * Drives PurchasePlugin's in-app billing flow against a billing service that the test binds,
 * reading results from the logged Unity messages to the object "Shop". start() registers the
 * service for the billing bind, builds the game activity, initialises the plugin, and waits for
 * the inventory query to report once. A purchase ends through the purchase screen's activity
 * result. A transaction kept in default shared preferences under productId, signedData and
 * signature is taken up instead of a new purchase. Some billing work completes away from the main
 * looper, so waitFor polls it until a condition holds.
 */
package com.calvotor.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.StandInBillingService;
import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PurchasePluginTest {
    /**
     * Prefix of a payment-transaction message. transactions() cuts it and the closing parenthesis,
     * leaving a state name such as PaymentTransactionPurchased.
     */
    private static final String TX = "UnitySendMessage Shop.OnPluginPaymentTransaction(";
    /**
     * Purchase data used both as the stored signedData and as an owned item's JSON. Its token
     * tok-1 is the one consumePurchase accepts.
     */
    private static final String JSON = "{\"productId\":\"gem100\",\"purchaseToken\":\"tok-1\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private DcsUnityPlayerNativeActivity activity;

    /** Google Play as a test makes it answer: the paid item stays owned until consumed. */
    static class PaidBillingService extends StandInBillingService {
        /**
         * JSON of the items reported as owned. A test fills it before answering the purchase
         * screen, and consuming tok-1 empties it.
         */
        final List<String> owned = new ArrayList<>();

        PaidBillingService(Context context) {
            super(context);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Appends each owned item to the three parallel lists of the base answer, so item,
            // data and signature stay aligned by index.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
            for (String json : owned) {
                answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("gem100");
                answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(json);
                answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("sig-1");
            }
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Consuming tok-1 succeeds only while JSON is still owned, and the success removes it.
            // Any other call falls back to the base service.
            return "tok-1".equals(token) && owned.remove(JSON) ? RESULT_OK : super.consumePurchase(apiVersion, packageName, token);
        }
    }

    private PurchasePlugin start(StandInBillingService service) {
        // The bind to the vending package's InAppBillingService component is answered with this
        // service. It is registered before the activity and plugin start so that init's bind
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
        activity = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        PurchasePlugin plugin = new PurchasePlugin();
        plugin.init("Shop");
        // Waiting for the first onQueryInventoryFinished means billing setup has finished before
        // the test acts.
        waitFor(() -> count("onQueryInventoryFinished") == 1);
        return plugin;
    }

    /**
     * Counts exact matches only, so a message that carries arguments is not counted.
     */
    private static long count(String msg) {
        return ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.equals(msg)).count();
    }

    private static List<String> transactions() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.startsWith(TX))
                .map(m -> m.substring(TX.length(), m.length() - 1)).collect(Collectors.toList());
    }

    /**
     * Polls for up to 5 s: drains the main looper, checks the condition, then sleeps 5 ms. On
     * timeout it fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * commit writes synchronously, so the plugin finds the transaction as soon as it starts.
     */
    private void storeTransaction() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("productId", "gem100")
                .putString("signedData", JSON).putString("signature", "sig-1").commit();
    }

    @Test
    public void initSetsPurchaseObserverAndSetsUpBilling() {
        start(new StandInBillingService(app));
        // One bound connection means init bound the billing service once, and neither
        // setup-failure message may appear.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(0, count("Iab faild") + count("result faild"));
        // the game activity now hands its activity results to the plug-in
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        // An activity result with request code 1 and no data, arriving with no purchase started,
        // is reported as PaymentTransactionException.
        assertEquals(Arrays.asList("PaymentTransactionException"), transactions());
    }

    @Test
    public void buyProductUnpaidSendsPurchasingThenFailed() {
        PurchasePlugin plugin = start(new StandInBillingService(app));
        plugin.buyProduct("gem100");
        // The request code used to launch the purchase screen is read back so the result can be
        // answered with the same code.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(StandInBillingService.ACTION_PURCHASE, screen.getAction());
        assertEquals("gem100", screen.getStringExtra("sku"));
        assertEquals(Arrays.asList("PaymentTransactionPurchasing"), transactions());

        // the user leaves the purchase screen without paying
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // RESPONSE_CODE 1 with RESULT_CANCELED ends in PaymentTransactionFailed, and no
        // transaction is kept.
        assertEquals(Arrays.asList("PaymentTransactionPurchasing", "PaymentTransactionFailed"), transactions());
        assertNull(plugin.getTransaction());
    }

    @Test
    public void storedTransactionMakesBuyProductSendVerify() {
        storeTransaction();
        PurchasePlugin plugin = start(new StandInBillingService(app));
        // A stored transaction wins over the new product id. buyProduct sends
        // PaymentTransactionVerify, launches no purchase screen, and the getters return the stored
        // values with "1" as the transaction.
        plugin.buyProduct("gem200");
        assertEquals(Arrays.asList("PaymentTransactionVerify"), transactions());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("1", plugin.getTransaction());
        assertEquals(JSON, plugin.getSignedData());
        assertEquals("sig-1", plugin.getSignature());
    }

    @Test
    public void destroyFinishTransactionAndOnDestroy() {
        storeTransaction();
        PurchasePlugin plugin = start(new StandInBillingService(app));
        // destroy drops the signed data but keeps the transaction marker. finishTransaction then
        // clears the marker and removes signedData from preferences.
        plugin.destroy();
        assertNull(plugin.getSignedData());
        assertEquals("1", plugin.getTransaction());

        plugin.finishTransaction();
        assertNull(plugin.getTransaction());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("signedData", null));

        // After onDestroy unbinds the service, buyProduct still sends Purchasing but then fails
        // straight away.
        plugin.onDestroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        plugin.buyProduct("gem100");
        assertEquals(Arrays.asList("PaymentTransactionPurchasing", "PaymentTransactionFailed"), transactions());
    }

    @Test
    public void paidAnswerSendsPurchasedAndStoresTransaction() {
        PaidBillingService service = new PaidBillingService(app);
        PurchasePlugin plugin = start(service);
        plugin.buyProduct("gem100");
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        // The item is owned before the result arrives, so the queries that follow the purchase
        // find it and consume it.
        service.owned.add(JSON);
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "sig-1"));
        assertEquals(Arrays.asList("PaymentTransactionPurchasing", "PaymentTransactionPurchased"), transactions());
        assertEquals("1", plugin.getTransaction());
        assertEquals(JSON, plugin.getSignedData());
        assertEquals("sig-1", plugin.getSignature());

        // the owned item is then consumed; the transaction stays stored for the game to verify
        waitFor(() -> count("onQueryInventoryFinished") == 3);
        assertTrue(service.owned.isEmpty());
        assertEquals("1", plugin.getTransaction());
    }
}
