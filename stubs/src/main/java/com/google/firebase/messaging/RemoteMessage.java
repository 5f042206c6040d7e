// Stand-in for Firebase Cloud Messaging (a host service that can't be had here): a received message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A message with its data payload; the host builds one with {@link Builder}. */
public final class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The data payload (empty when none). */
    public Map<String, String> getData() {
        return new HashMap<>(data);
    }

    /** Host's part (the real builder): {@code new Builder(to).setData(map).build()}. */
    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
