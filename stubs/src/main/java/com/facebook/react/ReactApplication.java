// Stand-in for React Native's runtime (the JS runtime can't be had here): an application that hosts React Native.
package com.facebook.react;

/** An application that holds a {@link ReactNativeHost}. */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
