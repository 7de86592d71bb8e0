/*
 * Bridges Facebook login to the Cocos2d-x JavaScript layer through a lazily created singleton.
 * initSdk must run first: it stores the activity, creates the CallbackManager and registers the
 * login callbacks, and the host activity must then forward its results into onActivityResult.
 * login either reuses a live access token or starts a read-permission login. Both success paths
 * end in requestAuthInfo, which posts the token and user id to Global.LoginView on the GL thread,
 * while cancel and error post their own calls.
 */
package com.example.myapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MyFacebookSdk {
    private static String TAG = "FacebookSdk";
    private static MyFacebookSdk mInstance;
    private Activity mActivity = null;
    /**
     * Null until initSdk runs; while null, onActivityResult drops the results it receives.
     */
    private CallbackManager mCallbackManager = null;

    public static MyFacebookSdk getInstance() {
        if (mInstance == null) {
            mInstance = new MyFacebookSdk();
        }
        return mInstance;
    }

    /**
     * Without this forwarding, login outcomes from the Facebook screen never reach the callbacks
     * registered in initLogin.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult data = " + data);
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initSdk(Activity activity) {
        Log.i(TAG, "initSdk");
        this.mActivity = activity;
        // Created before initLogin because the registration binds the login callbacks to this
        // manager.
        this.mCallbackManager = CallbackManager.Factory.create();
        initLogin();
    }

    private void initLogin() {
        Log.i(TAG, "initLogin");
        LoginManager.getInstance().registerCallback(this.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(MyFacebookSdk.TAG, "login onSuccess loginResult = " + loginResult.toString());
                // Ignores loginResult and lets requestAuthInfo read
                // AccessToken.getCurrentAccessToken() instead.
                MyFacebookSdk.this.requestAuthInfo();
            }

            @Override
            public void onCancel() {
                Log.e(MyFacebookSdk.TAG, "login onCancel");
                final String eval = "Global.LoginView.onFacebookLoginCancel()";
                // The script call is posted to the GL thread, where the Cocos2d-x script engine
                // runs; a script exception is printed and goes no further.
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

            @Override
            public void onError(FacebookException exception) {
                Log.e(MyFacebookSdk.TAG, "login onError error = " + exception.toString());
                // The message is escaped so quotes or line breaks in it cannot end the
                // single-quoted literal, e.g. can't becomes can\'t.
                final String eval = String.format("Global.LoginView.onFacebookLoginError('%s')", escapeJs(exception.toString()));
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
        });
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String text) {
        // Backslashes are replaced first so the backslashes added by the later replacements are
        // not doubled again.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    public void login() {
        Log.i(TAG, "login");
        // A non-null, unexpired token skips the login screen and reports success straight away.
        if (isAuthorization()) {
            requestAuthInfo();
        } else {
            // The outcome comes back through onActivityResult into the callbacks registered in
            // initLogin.
            List<String> permissions = Arrays.asList("public_profile", "email");
            LoginManager.getInstance().logInWithReadPermissions(this.mActivity, permissions);
        }
    }

    /**
     * A missing token counts as not authorized, as does an expired one.
     */
    private boolean isAuthorization() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }
        return !accessToken.isExpired();
    }

    private void requestAuthInfo() {
        Log.i(TAG, "requestAuthInfo");
        AccessToken token = AccessToken.getCurrentAccessToken();
        Log.i(TAG, "token:" + token);
        // Token and user id travel as one comma-joined argument, e.g. token abc and user 42 give
        // onFacebookLoginSuccess('abc,42').
        final String eval = String.format("Global.LoginView.onFacebookLoginSuccess('%s')", token.getToken() + "," + token.getUserId());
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

    public void logout() {
        Log.i(TAG, "logout");
        // Only clears the SDK login state; no script callback is sent.
        LoginManager.getInstance().logOut();
    }
}
