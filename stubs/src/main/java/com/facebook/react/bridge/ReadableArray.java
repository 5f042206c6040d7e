// Stand-in for React Native's bridge (the JS runtime can't be had here): an array passed from or to JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array as Java sees it. */
public interface ReadableArray {

    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);

    /** Deep copy: nested maps become HashMaps, arrays ArrayLists, numbers Doubles. */
    ArrayList<Object> toArrayList();
}
