// Stand-in for React Native's bridge (the JS runtime can't be had here): a Java module JS can call.
package com.facebook.react.bridge;

/** A Java module exposed to JS under its name. */
public interface NativeModule {

    String getName();

    /** Called when the React instance is torn down. */
    void onCatalystInstanceDestroy();
}
