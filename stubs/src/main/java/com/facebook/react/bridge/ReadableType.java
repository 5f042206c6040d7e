// Stand-in for React Native's bridge (the JS runtime can't be had here): the type of a value in a map or array.
package com.facebook.react.bridge;

/** The JS type of a value held in a {@link ReadableMap} or {@link ReadableArray}. */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array,
}
