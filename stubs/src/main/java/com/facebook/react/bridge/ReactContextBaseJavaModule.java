// Stand-in for React Native's bridge (the JS runtime can't be had here): base class of the app's native modules.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

/** A native module that keeps its {@link ReactApplicationContext}. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    /** The context's current activity, or null when none is resumed. */
    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }

    @Override
    public abstract String getName();

    /** Constants JS reads once when the module loads; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
