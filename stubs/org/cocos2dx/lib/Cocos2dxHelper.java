package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's helper. There is no GL thread here, so runOnGLThread runs
 * the task at once.
 */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
