// Stand-in for React Native's runtime (the JS runtime can't be had here): the view a React app is started in.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a JS app is started in. No JS runs here, so nothing is drawn in it. */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts the JS app registered as {@code moduleName}; the instance creates its context now. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (mReactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to an instance manager");
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        reactInstanceManager.attachRootView(this);
    }

    /** Detaches the app from this view; the instance and its context live on. */
    public void unmountReactApplication() {
        mReactInstanceManager = null;
    }

    /** Host's part: the JS module this view started (kept after unmount, as in the runtime). */
    public String getJSModuleName() {
        return mJSModuleName;
    }

    /** The instance this view is started on, or null when not started or unmounted. */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
