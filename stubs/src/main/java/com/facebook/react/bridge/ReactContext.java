// Stand-in for React Native's bridge (the JS runtime can't be had here): the context native modules live in; events sent to JS are recorded.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Context of one React instance: its native modules, its current activity, and the JS modules
 * Java calls. No JS runs here, so what is sent to JS is recorded in order for the host to read.
 */
public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<EmittedEvent> mEmittedEvents = new ArrayList<>();
    private final RCTDeviceEventEmitter mDeviceEventEmitter = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            checkJsValue(data);
            synchronized (mEmittedEvents) {
                mEmittedEvents.add(new EmittedEvent(eventName, data));
            }
        }
    };
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Only the device event emitter is a JS module here. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mDeviceEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    /** The registered module of that class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostPause() {
        // The activity stays current while paused, as in the runtime.
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** Runtime's part: the instance manager registers each module it created. */
    public void registerNativeModule(NativeModule module) {
        mNativeModules.add(module);
    }

    /** Host's part: the registered native modules, in creation order. */
    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(new ArrayList<>(mNativeModules));
    }

    /** Host's part: every device event emitted on this context, in order. */
    public List<EmittedEvent> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mEmittedEvents));
        }
    }

    /** Only values the bridge can carry to JS may be sent, as in the runtime. */
    private static void checkJsValue(Object data) {
        if (data != null && !(data instanceof Boolean) && !(data instanceof Number)
                && !(data instanceof String) && !(data instanceof ReadableMap)
                && !(data instanceof ReadableArray)) {
            throw new RuntimeException("Cannot convert argument of type " + data.getClass());
        }
    }

    /** Host's part: one event sent through RCTDeviceEventEmitter. */
    public static final class EmittedEvent {

        private final String mName;
        private final Object mData;

        EmittedEvent(String name, Object data) {
            mName = name;
            mData = data;
        }

        public String getName() {
            return mName;
        }

        /** The data as emitted (a WritableMap, WritableArray, String, Number, Boolean or null). */
        public Object getData() {
            return mData;
        }

        @Override
        public String toString() {
            return mName + "=" + mData;
        }
    }
}
