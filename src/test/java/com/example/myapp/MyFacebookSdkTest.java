/*
 * Robolectric tests that drive MyFacebookSdk through a built AppActivity. login() opens the stub
 * LoginManager's login screen for result, the test answers that screen with receiveResult, and
 * scripts() reads back what the game's JavaScript received. Each test starts logged out and with a
 * fresh GoogleSdk, so state left by an earlier test cannot leak in.
 */
package com.example.myapp;

import static org.cocos2dx.javascript.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GoogleSdk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFacebookSdkTest {
    private ShadowActivity activity;

    @Before
    public void startApp() {
        // The token lives in a static field that outlives each test; a token left over would make
        // login() skip the screen.
        LoginManager.getInstance().logOut();
        // Drops the GoogleSdk that an earlier test left behind, before setup runs onCreate again.
        GoogleSdk.Instance = null;
        activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /** Logs in and returns the login screen that opened, or null when none did. */
    private Intent login() {
        MyFacebookSdk.getInstance().login();
        // Only an activity started for result counts; null means login() opened nothing, as
        // happens while a valid token is kept.
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        return screen == null ? null : screen.intent;
    }

    /**
     * Builds a successful login-screen answer with a fixed token and user id and an expiry in
     * epoch milliseconds; the tests expect these to reach the script as 'tok,42'.
     */
    private static Intent signedIn(long expires) {
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, "42")
                .putExtra(LoginManager.EXTRA_EXPIRES, expires);
    }

    @Test
    public void loginSuccessIsKeptUntilLogout() {
        Intent screen = login();
        assertEquals(List.of("public_profile", "email"), screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // The token expires a minute from now, so it is still valid: the next login opens no
        // screen but reports success again, which gives two identical scripts.
        activity.receiveResult(screen, Activity.RESULT_OK, signedIn(System.currentTimeMillis() + 60_000));
        assertNull(login());
        assertEquals(List.of("Global.LoginView.onFacebookLoginSuccess('tok,42')",
                "Global.LoginView.onFacebookLoginSuccess('tok,42')"), scripts());

        MyFacebookSdk.getInstance().logout();
        Intent again = login();
        assertNotNull(again);
        // The token expired one millisecond ago, so isExpired is already true and the following
        // login opens the screen again.
        activity.receiveResult(again, Activity.RESULT_OK, signedIn(System.currentTimeMillis() - 1));
        assertNotNull(login());
    }

    @Test
    public void cancelAndErrorAreReported() {
        // Cancel with null data works because the stub checks RESULT_CANCELED before it reads
        // data.
        activity.receiveResult(login(), Activity.RESULT_CANCELED, null);
        // The error text holds a quote and a real newline; the expected script has them as \' and
        // \n inside the single-quoted JavaScript string, after the exception's class name that
        // toString adds.
        activity.receiveResult(login(), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "it's\nbad"));

        assertEquals(List.of("Global.LoginView.onFacebookLoginCancel()",
                "Global.LoginView.onFacebookLoginError('com.facebook.FacebookException: it\\'s\\nbad')"), scripts());
    }
}
