/*
 * Robolectric tests of GoogleSdk's billing handling. Each test puts a chosen client into a fresh
 * GoogleSdk singleton and builds AppActivity. It then acts as the billing service, either by
 * calling the registered purchases-updated listener directly or through PaidClient. It checks
 * which tokens were consumed and which scripts reached the game's JavaScript. PaidClient overrides
 * the stub BillingClient so that the test controls its history and consume answers, while
 * connections still succeed at once.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleSdkTest {
    /** A billing client that has been paid: its history and consume answers are set by the test. */
    static class PaidClient extends BillingClient {
        /**
         * Returned whole as the purchase history, on the calling thread.
         */
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        /**
         * Tokens in the order that consumeAsync was asked for them.
         */
        final List<String> consumed = new ArrayList<>();
        /**
         * Response code that every consume answers with; 0 is OK, and 8 is used to show that a
         * failed consume is never reported.
         */
        int consumeCode = 0;
        /**
         * Counts startConnection calls, so that a reconnect can be seen.
         */
        int connections = 0;
        /**
         * The last state listener given, so a test can call onBillingServiceDisconnected on it.
         */
        BillingClientStateListener connection;

        PaidClient() {
            // The purchases listener is null, so this client can't take launchBillingFlow; the
            // test that launches flows passes null to start instead.
            super(null);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            connections++;
            connection = listener;
            // super keeps the stub's instant OK answer, which sets off the history restore during
            // setup.
            super.startConnection(listener);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            consumed.add(params.getPurchaseToken());
            // Answers synchronously, so consumed and scripts can be checked as soon as
            // onPurchasesUpdated returns.
            listener.onConsumeResponse(new BillingResult(consumeCode, ""), params.getPurchaseToken());
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(new BillingResult(0, ""), history);
        }
    }

    private final PaidClient paid = new PaidClient();

    /**
     * Resets the singleton and installs the client before onCreate runs, then returns the listener
     * that GoogleSdk registered so the test can call it as the billing service would.
     */
    private PurchasesUpdatedListener start(BillingClient client) {
        GoogleSdk.Instance = null;
        GoogleSdk.getInstace().mBillingClient = client;
        Robolectric.buildActivity(AppActivity.class).setup();
        return GoogleSdk.getInstace().purchasesUpdatedListener;
    }

    @Test
    public void googlePayLaunchesOneFlowPerProductWithItsOrderIdAndCancelReportsNothing() {
        start(null);
        // Clears the log so that only what follows is read, both flows and scripts.
        ShadowLog.clear();
        GoogleSdk.GooglePay("vietnam.allwaymachine.package1", "order-1");
        GoogleSdk.GooglePay("vietnam.allwaymachine.package2", "order-2");
        // Idling the main looper runs what was posted there, including the stub's USER_CANCELED
        // update for each flow.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> flows = ShadowLog.getLogsForTag("BillingClient").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("launchBillingFlow")).collect(Collectors.toList());
        assertEquals(List.of("launchBillingFlow sku=vietnam.allwaymachine.package1 obfuscatedAccountId=order-1",
                "launchBillingFlow sku=vietnam.allwaymachine.package2 obfuscatedAccountId=order-2"), flows);
        // Cancel, code 1, sends no script.
        assertEquals(List.of(), scripts());
    }

    @Test
    public void purchasedUpdatesAreConsumedThenReportedEscaped() throws Exception {
        PurchasesUpdatedListener listener = start(paid);
        // The raw JSON holds an apostrophe, two backslashes, a backslash-n pair and a trailing
        // real newline. In the expected script each backslash doubles, the apostrophe becomes \'
        // and the real newline becomes backslash-n.
        String json = "{\"purchaseToken\":\"t1\",\"purchaseState\":1,\"note\":\"it's a \\\\ \\n\"}\n";
        listener.onPurchasesUpdated(new BillingResult(0, ""), List.of(new Purchase(json, "sig"),
                new Purchase("{\"purchaseToken\":\"pending\",\"purchaseState\":2}", "sig")));

        // Only the purchase in state 1 is consumed; the one in state 2 is neither consumed nor
        // reported.
        assertEquals(List.of("t1"), paid.consumed);
        assertEquals(List.of("Global.IAPManager.OnGooglePaySuccess('{\"purchaseToken\":\"t1\",\"purchaseState\":1,"
                + "\"note\":\"it\\'s a \\\\\\\\ \\\\n\"}\\n')"), scripts());

        // A consume that answers 8 instead of 0 adds no script, so the count stays at 1.
        paid.consumeCode = 8;
        listener.onPurchasesUpdated(new BillingResult(0, ""), List.of(new Purchase(json, "sig")));
        assertEquals(1, scripts().size());
    }

    @Test
    public void failedUpdatesReportPayFailButCancelDoesNot() {
        PurchasesUpdatedListener listener = start(paid);
        // Code 1 (cancel) gives nothing. Code 6 with an empty list and code 0 with a null list
        // each give OnPayFail, so there are two in all.
        listener.onPurchasesUpdated(new BillingResult(1, ""), null);
        listener.onPurchasesUpdated(new BillingResult(6, ""), List.of());
        listener.onPurchasesUpdated(new BillingResult(0, ""), null);

        assertEquals(List.of("Global.IAPManager.OnPayFail()", "Global.IAPManager.OnPayFail()"), scripts());
    }

    @Test
    public void connectionRestoresPurchasedHistorySkippingBadJson() {
        // Unparsable JSON and state 2 are skipped without ending the loop, so only t2 is consumed
        // and reported.
        paid.history.add(new PurchaseHistoryRecord("not json", "sig"));
        paid.history.add(new PurchaseHistoryRecord("{\"purchaseToken\":\"pending\",\"purchaseState\":2}", "sig"));
        paid.history.add(new PurchaseHistoryRecord("{\"purchaseToken\":\"t2\",\"purchaseState\":1}", "sig"));
        start(paid);

        assertEquals(List.of("t2"), paid.consumed);
        assertEquals(List.of("Global.IAPManager.OnGooglePaySuccess('{\"purchaseToken\":\"t2\",\"purchaseState\":1}')"), scripts());
    }

    @Test
    public void disconnectConnectsAgain() {
        start(paid);
        // A disconnect makes GoogleSdk call startConnection again, which makes two calls counting
        // the one from setup.
        paid.connection.onBillingServiceDisconnected();

        assertEquals(2, paid.connections);
    }
}
