package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * The game's activity. The engine view that it shows is not rebuilt here; it only tells
 * NotificationPublisher whether the game is in the foreground.
 */
public class AppActivity extends Activity {

    /**
     * Written only by the lifecycle callbacks below, so it is true from onResume until onPause.
     */
    public static boolean isActivityForegrounded;

    @Override
    protected void onResume() {
        super.onResume();
        isActivityForegrounded = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityForegrounded = false;
    }
}
