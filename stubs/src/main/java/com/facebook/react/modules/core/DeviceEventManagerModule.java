// Stand-in for React Native's core modules (the JS runtime can't be had here): the device event channel to JS.
package com.facebook.react.modules.core;

/** Holds the JS module that device events are sent through. */
public class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /**
     * The JS side's event emitter; get it with
     * {@code reactContext.getJSModule(RCTDeviceEventEmitter.class)}.
     */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
