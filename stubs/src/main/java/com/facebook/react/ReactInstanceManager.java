// Stand-in for React Native's runtime (the JS runtime can't be had here): creates the React context and the native modules, and follows the host activity.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One React instance. When a root view starts an app, the {@link ReactApplicationContext} and the
 * native modules of every package are created at once (on the calling thread, no JS is loaded).
 * The host activity's lifecycle sets and clears the context's current activity.
 */
public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mDestroyed;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = new ArrayList<>(packages);
    }

    /** The context, or null before a root view started an app and after {@link #destroy()}. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** Called by a root view that starts an app: creates the context once. */
    void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext != null) {
            return;
        }
        mDestroyed = false;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
        }
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = context;
    }

    /** Tears the instance down: every module is told, and the context is dropped. */
    public void destroy() {
        mDestroyed = true;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        ReactApplicationContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null) {
            context.onHostDestroy();
            for (NativeModule module : context.getNativeModules()) {
                module.onCatalystInstanceDestroy();
            }
        }
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (activity == mCurrentActivity && mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    /** Clears the current activity when it is the one destroyed. */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /** No JS runs here to take the back press, so it goes to the default handler. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
