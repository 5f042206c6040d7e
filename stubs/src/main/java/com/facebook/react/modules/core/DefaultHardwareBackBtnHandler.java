// Stand-in for React Native's core modules (the JS runtime can't be had here): who handles back when JS doesn't.
package com.facebook.react.modules.core;

/** Handles the back button when JS does not take it (usually the activity's own back). */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
