// Stand-in for React Native's bridge (the JS runtime can't be had here): a JS function handed to a native method.
package com.facebook.react.bridge;

/** A JS callback; a test implements it to see what the native method answered. */
public interface Callback {

    void invoke(Object... args);
}
