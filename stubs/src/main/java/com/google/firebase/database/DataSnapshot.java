// Stand-in for Firebase Realtime Database (a host service that can't be had here): data read once.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An unchanging copy of one node of the tree, as it was when the event was delivered. */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChildren() {
        return node instanceof TreeMap;
    }

    /** The snapshot at a relative '/' path; a missing node gives a snapshot whose value is null. */
    public DataSnapshot child(String path) {
        Object child = node;
        String childKey = key;
        for (String k : FirebaseDatabase.split(path)) {
            child = child instanceof TreeMap ? ((TreeMap<?, ?>) child).get(k) : null;
            childKey = k;
        }
        return new DataSnapshot(childKey, child);
    }

    /** The children in key order (none for a leaf or a missing node). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /**
     * String, Boolean, Long, Double, a Map of the children, or a List when the keys are array
     * indexes filling more than half of 0..max (as the real one); null when missing.
     */
    public Object getValue() {
        return export(node);
    }

    private static Object export(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<?, ?> children = (TreeMap<?, ?>) node;
        int maxIndex = -1;
        boolean array = true;
        for (Object k : children.keySet()) {
            Integer index = FirebaseDatabase.intKey((String) k);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (array && maxIndex < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= maxIndex; i++) {
                list.add(export(children.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), export(entry.getValue()));
        }
        return map;
    }
}
