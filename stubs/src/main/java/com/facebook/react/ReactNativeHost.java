// Stand-in for React Native's runtime (the JS runtime can't be had here): holds the app's React instance manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Builds one {@link ReactInstanceManager} from {@link #getPackages()} on first use and keeps it.
 * Once that one was destroyed, the next call builds a new one.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null || mReactInstanceManager.isDestroyed()) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected abstract List<ReactPackage> getPackages();
}
