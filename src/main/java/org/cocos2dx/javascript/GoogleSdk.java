/*
 * Runs Google Play in-app purchases for the Cocos2d-x script layer through a lazily created
 * singleton. Init must store the activity before initBillingClient builds the client, which then
 * connects; each successful setup caches product details and consumes purchased items found in
 * purchase history. The static GooglePay entry looks up one SKU and launches the purchase flow
 * with the order id attached. Live purchase updates and history records both go through
 * handlePurchase, which consumes each purchase and, once consumption succeeds, reports it to
 * Global.IAPManager on the GL thread; failures other than a user cancel report OnPayFail.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;

public class GoogleSdk {
    /**
     * Created by getInstace on first call; GooglePay reaches the client and activity only through
     * it.
     */
    public static GoogleSdk Instance = null;
    /**
     * Built once and handed to the client builder, so the purchase results of every launched flow
     * arrive here.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = null;
    public BillingClient mBillingClient = null;
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;
    /**
     * True after setup returns OK, false after a disconnect or a SERVICE_DISCONNECTED product
     * query.
     */
    private boolean s_isConnectGooglePlay = false;
    /**
     * Keyed by SKU; the first details received for a SKU are kept, and later ones for the same SKU
     * are ignored.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private Handler handler = new Handler();
    private Activity mActivity = null;

    public static GoogleSdk getInstace() {
        if (Instance == null) {
            Instance = new GoogleSdk();
        }
        return Instance;
    }

    /**
     * Must run before initBillingClient, which hands mActivity to the BillingClient builder.
     */
    public void Init(Activity activity) {
        this.mActivity = activity;
    }

    public void initBillingClient() {
        // The null checks make repeat calls reuse the listener and the client, so only
        // startConnection runs again.
        if (this.purchasesUpdatedListener == null) {
            this.purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    // An OK response with a null list fails this test and falls through to the
                    // OnPayFail report below.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        Log.e("TAG", "billing ok ");
                        for (Purchase purchase : list) {
                            Log.e("TAG", "111234 " + purchase);
                            // Purchases in any other state, such as pending, are skipped; only
                            // PURCHASED ones are consumed and reported.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                GoogleSdk.this.handlePurchase(purchase);
                            }
                        }
                        return;
                    }
                    // A cancel returns here, so the script layer receives no callback for it.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        Log.e("TAG", "billing cancel ");
                        return;
                    }
                    // Every other response code, e.g. ERROR or ITEM_UNAVAILABLE, ends here, and no
                    // code or message is passed to the script.
                    final String eval = "Global.IAPManager.OnPayFail()";
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Cocos2dxJavascriptJavaBridge.evalString(eval);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
        }
        if (this.mBillingClient == null) {
            // The Billing Library requires enablePendingPurchases to be called before build.
            this.mBillingClient = BillingClient.newBuilder(this.mActivity).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        }
        startConnection();
    }

    private void startConnection() {
        Log.e("TAG", "startConnection: \u8fde\u63a5");
        // The result arrives later in the listener, so the client is not connected yet when this
        // call returns.
        this.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.e("TAG", "startConnection: \u8fde\u63a5\u6210\u529f111: " + billingResult.getResponseCode());
                // Only an OK setup runs the product query and history pass; any other code leaves
                // the flag unchanged and schedules no retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("TAG", "startConnection: \u8fde\u63a5\u6210\u529f: ");
                    GoogleSdk.this.s_isConnectGooglePlay = true;
                    GoogleSdk.this.querySkuDetailsAsync();
                    GoogleSdk.this.queryAndConsumePurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("TAG", "startConnection: \u8fde\u63a5\u5931\u8d25: ");
                GoogleSdk.this.s_isConnectGooglePlay = false;
                // Reconnects at once after every disconnect, and each later successful setup
                // repeats the product query and history pass.
                GoogleSdk.this.startConnection();
            }
        });
    }

    public void querySkuDetailsAsync() {
        Log.e("TAG", "GooglePay: ");
        // A fixed list of product ids, all queried as one-time in-app products.
        List<String> skuList = new ArrayList<>();
        skuList.add("vietnam.allwaymachine.package1");
        skuList.add("vietnam.allwaymachine.package2");
        skuList.add("vietnam.allwaymachine.package3");
        skuList.add("vietnam.allwaymachine.package4");
        skuList.add("vietnam.allwaymachine.package5");
        skuList.add("vietnam.allwaymachine.package6");
        skuList.add("vietnam.allwaymachine.package7");
        skuList.add("vietnam.allwaymachine.package8");
        skuList.add("vietnam.allwaymachine.packageevent1");
        skuList.add("vietnam.allwaymachine.packageevent2");
        skuList.add("vietnam.allwaymachine.packageevent3");
        skuList.add("vietnam.avietnam.allwaymachine.packageeventdiamond");
        skuList.add("vietnam.avietnam.allwaymachine.packageeventdiamond2");
        skuList.add("vietnam.avietnam.allwaymachine.packageeventdiamond3");
        skuList.add("vietnam.allwaymachine.packageeventfish");
        skuList.add("vietnam.allwaymachine.packageeventfish2");
        skuList.add("vietnam.allwaymachine.packageeventfish3");
        skuList.add("vietnam.allwaymachine.packageeventitem");
        skuList.add("vietnam.allwaymachine.packageeventitem2");
        skuList.add("vietnam.allwaymachine.packageeventitem3");
        skuList.add("vietnam.allwaymachine.packageeventpigbank");
        skuList.add("vietnam.allwaymachine.packageeventpigbank2");
        skuList.add("vietnam.allwaymachine.packageeventpigbank3");
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        this.mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.e("TAG", "onSkuDetailsResponse: " + billingResult);
                // Response codes other than SERVICE_DISCONNECTED and OK change nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    GoogleSdk.this.s_isConnectGooglePlay = false;
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        Log.e("TAG", "onsku item: " + skuDetails);
                        if (!GoogleSdk.this.skuDetailsMap.containsKey(skuDetails.getSku())) {
                            GoogleSdk.this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static so the script bridge can call it with a SKU and an order id; it needs Init and
     * initBillingClient to have run, since it uses the singleton's client and activity.
     */
    public static void GooglePay(String sku, final String orderId) {
        Log.e("TAG", "GooglePay: " + sku + "orderId:" + orderId);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        getInstace().mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.e("TAG", "billingResult " + billingResult.getDebugMessage() + "   " + billingResult.getResponseCode());
                Log.e("TAG", "onSkuDetailsResponse: " + list + "    " + (list == null ? 0 : list.size()));
                // A failed lookup or a null list ends here silently, and no OnPayFail is sent.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.e("TAG", "billing success ");
                    for (SkuDetails skuDetails : list) {
                        Log.e("TAG", "sku: " + skuDetails.getSku());
                        // orderId is attached to the flow as the purchase's account identifier.
                        BillingFlowParams flowParam = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(orderId).build();
                        int responseCode = GoogleSdk.getInstace().mBillingClient.launchBillingFlow(GoogleSdk.getInstace().mActivity, flowParam).getResponseCode();
                        // This code only says whether the purchase screen opened; the purchase
                        // result arrives later in purchasesUpdatedListener.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.i("TAG", "成功启动google支付");
                        } else {
                            Log.i("TAG", "LaunchBillingFlow Fail,code=" + responseCode);
                        }
                    }
                }
            }
        });
    }

    private void handlePurchase(final Purchase purchase) {
        // Consuming by purchase token makes the in-app item purchasable again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Success is reported only after consumption returns OK; a failed consume reports
                // nothing to the script.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("TAG", "onConsumeResponse: " + outToken);
                    Log.e("TAG", "Purchase: " + purchase);
                    // The Purchase's string form is escaped so its quotes, backslashes and line
                    // breaks cannot end the single-quoted literal.
                    final String eval = String.format("Global.IAPManager.OnGooglePaySuccess('%s')", escapeJs(String.valueOf(purchase)));
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Cocos2dxJavascriptJavaBridge.evalString(eval);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        this.mBillingClient.consumeAsync(consumeParams, listener);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        // Backslashes are replaced first so the escapes added later are not doubled, e.g. a'b\c
        // becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    private void queryAndConsumePurchase() {
        // Each history record is rebuilt into a Purchase from its JSON and signature, and
        // PURCHASED ones take the same handlePurchase path as live updates.
        getInstace().mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (PurchaseHistoryRecord purchaseHistory : list) {
                        try {
                            // A record whose JSON cannot be parsed throws JSONException, which is
                            // printed, and the loop moves on to the next record.
                            Purchase purchase = new Purchase(purchaseHistory.getOriginalJson(), purchaseHistory.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                GoogleSdk.this.handlePurchase(purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
