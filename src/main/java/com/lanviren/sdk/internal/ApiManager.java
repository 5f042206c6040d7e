package com.lanviren.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the APIs waiting to be sent to the Lanviren server, in the order they came.
 */
public class ApiManager {

    private final List<BaseApi> queue = new ArrayList<BaseApi>();

    public synchronized void enqueue(BaseApi api) {
        queue.add(api);
    }

    /**
     * A read-only copy of the queue as it is now.
     */
    public synchronized List<BaseApi> getQueue() {
        return Collections.unmodifiableList(new ArrayList<BaseApi>(queue));
    }
}
