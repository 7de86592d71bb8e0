/*
 * On creation, hands this activity to the GoogleSdk singleton before starting its billing client,
 * then starts the Facebook SDK. Afterwards, every activity result goes on to MyFacebookSdk, so a
 * finished login screen can reach its login callback.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.myapp.MyFacebookSdk;

/**
 * The app's launcher activity: sets up billing and Facebook login for the game, and forwards
 * activity results to Facebook login. The engine draws the game, so there is no layout.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSdk.getInstace().Init(this);
        GoogleSdk.getInstace().initBillingClient();
        MyFacebookSdk.getInstance().initSdk(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code; the tests show that a login
        // screen's answer reaches the game's JavaScript only through this call.
        MyFacebookSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
