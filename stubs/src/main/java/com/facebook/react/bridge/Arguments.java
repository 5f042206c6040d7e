// Stand-in for React Native's bridge (the JS runtime can't be had here): makes maps and arrays for JS.
package com.facebook.react.bridge;

/** Factory for the maps and arrays handed to JS. */
public class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
