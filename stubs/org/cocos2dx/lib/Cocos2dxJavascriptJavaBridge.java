package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's JavaScript bridge. There is no JavaScript engine here, so
 * each script is written to the Android log under the tag "JsBridge", exactly as the game's
 * JavaScript would receive it.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
