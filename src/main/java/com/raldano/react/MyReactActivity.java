package com.raldano.react;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Base activity for screens that host a React Native root view. It passes the activity lifecycle
 * and the back button to the React instance, so native modules see the current activity.
 * Subclasses set mReactInstanceManager in onCreate after calling super.onCreate, so every use here
 * is null-checked.
 */
public class MyReactActivity extends Activity implements DefaultHardwareBackBtnHandler {

    protected ReactInstanceManager mReactInstanceManager;

    /**
     * Time of the last onPause in ms since the epoch, 0 until the first pause.
     */
    protected long lastPauseTime;

    @Override
    protected void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    /**
     * The React instance gets the back press first; when JS does not take it, it comes back
     * through invokeDefaultOnBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
