/*
 * Wraps a string-keyed map; getParent returns that same map, so callers fill it directly.
 */
package com.raldano.model;

import java.util.HashMap;
import java.util.Map;

public class Condition {

    Map<String, Object> parent = new HashMap<>();

    Condition() {
    }

    public Map<String, Object> getParent() {
        return this.parent;
    }

}
