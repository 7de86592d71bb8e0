/*
 * Robolectric test of the whole start-up. A billing client whose history holds one paid purchase
 * is put into a fresh GoogleSdk before AppActivity is built, then the scripts the game received
 * are checked. scripts() is shared with the other test classes: it reads the log tag that the
 * bridge stub writes each script to.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.example.myapp.MyFacebookSdk;
import com.facebook.login.LoginManager;
import com.telvizo.Manifest;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** The scripts that the game's JavaScript has received so far. */
    public static List<String> scripts() {
        // Each evalString call logs one entry under the bridge's tag, so the list keeps the order
        // of the calls.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startRestoresPurchasesAndForwardsLoginResults() throws Exception {
        GoogleSdkTest.PaidClient paid = new GoogleSdkTest.PaidClient();
        paid.history.add(new PurchaseHistoryRecord("{\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig"));
        // The singleton is reset and given the client before setup, because onCreate starts the
        // connection that restores the history.
        GoogleSdk.Instance = null;
        GoogleSdk.getInstace().mBillingClient = paid;

        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The restore happens during setup: the purchased record is reported with its JSON
        // unchanged.
        assertEquals(List.of("Global.IAPManager.OnGooglePaySuccess('{\"purchaseToken\":\"t1\",\"purchaseState\":1}')"), scripts());
        // Reads the C2D_MESSAGE permission from the merged manifest and expects signature
        // protection.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).protectionLevel);
        LoginManager.getInstance().logOut();
        MyFacebookSdk.getInstance().login();
        Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(loginScreen, Activity.RESULT_CANCELED, new Intent());
        // Index 1, because the restored purchase's script takes index 0.
        assertEquals("Global.LoginView.onFacebookLoginCancel()", scripts().get(1));
    }
}
