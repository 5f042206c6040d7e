// Stand-in for React Native's bridge (the JS runtime can't be had here): a JS promise handed to a native method.
package com.facebook.react.bridge;

/** A JS promise; a test implements it to see how the native method settled it. */
public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
