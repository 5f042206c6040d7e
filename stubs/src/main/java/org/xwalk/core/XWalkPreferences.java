// Stand-in for Crosswalk (a web view runtime that can't be had here): keeps the preferences set.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/** Boolean preferences of the Crosswalk runtime; an unknown key throws, as the real one. */
public class XWalkPreferences {

    public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";

    private static final Map<String, Boolean> VALUES = new HashMap<>();

    static {
        reset();
    }

    public static synchronized void setValue(String key, boolean enabled) {
        check(key);
        VALUES.put(key, enabled);
    }

    /** Host's part (the real getter): the value set, or the default (false). */
    public static synchronized boolean getValue(String key) {
        check(key);
        return VALUES.get(key);
    }

    private static void check(String key) {
        if (!VALUES.containsKey(key)) {
            throw new RuntimeException("Warning: the preference key " + key
                    + " is not supported by Crosswalk.");
        }
    }

    /** Host's part: back to the defaults. */
    public static synchronized void reset() {
        VALUES.clear();
        VALUES.put(ANIMATABLE_XWALK_VIEW, false);
    }
}
