package com.lanviren.sdk.internal;

/**
 * Small helpers of the SDK.
 */
public class Utils {

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.isEmpty();
    }
}
