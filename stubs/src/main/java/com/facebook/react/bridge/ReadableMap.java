// Stand-in for React Native's bridge (the JS runtime can't be had here): a map passed from or to JS.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A JS object as Java sees it. A getter on a missing key throws, as the runtime's native maps do.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** Deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    HashMap<String, Object> toHashMap();
}
