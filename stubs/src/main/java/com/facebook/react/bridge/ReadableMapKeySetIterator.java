// Stand-in for React Native's bridge (the JS runtime can't be had here): iterates the keys of a map.
package com.facebook.react.bridge;

/** Iterates the keys of a {@link ReadableMap}. */
public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
