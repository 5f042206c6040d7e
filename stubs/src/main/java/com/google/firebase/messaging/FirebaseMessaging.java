// Stand-in for Firebase Cloud Messaging (a host service that can't be had here): topic subscriptions.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/** Keeps the set of topics this install is subscribed to; each change lands on the main looper. */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    private Task<Void> change(final String topic, final boolean subscribe) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (topics) {
                    if (subscribe) {
                        topics.add(topic);
                    } else {
                        topics.remove(topic);
                    }
                }
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Host's part: the topics subscribed to now. */
    public static Set<String> getSubscribedTopics() {
        synchronized (INSTANCE.topics) {
            return new TreeSet<>(INSTANCE.topics);
        }
    }

    /** Host's part: no subscriptions, as a fresh install. */
    public static void reset() {
        synchronized (INSTANCE.topics) {
            INSTANCE.topics.clear();
        }
    }
}
