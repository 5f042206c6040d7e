// Stand-in for Crashlytics (a host service that can't be had here): records log lines and exceptions.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

/** The kit that keeps the crash log; a disabled core keeps nothing. */
public class CrashlyticsCore extends Kit {

    private static final List<String> LINES = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();

    private final boolean disabled;

    public CrashlyticsCore() {
        this(false);
    }

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void log(String msg) {
        record(msg);
    }

    /** Kept as "P/tag msg", P the priority letter as the real one formats it. */
    public void log(int priority, String tag, String msg) {
        record(priorityLetter(priority) + "/" + tag + " " + msg);
    }

    public void logException(Throwable throwable) {
        if (disabled || throwable == null) {
            return;
        }
        synchronized (LINES) {
            EXCEPTIONS.add(throwable);
        }
    }

    private void record(String line) {
        if (!disabled) {
            synchronized (LINES) {
                LINES.add(line);
            }
        }
    }

    private static String priorityLetter(int priority) {
        switch (priority) {
            case 2: return "V";
            case 3: return "D";
            case 4: return "I";
            case 5: return "W";
            case 6: return "E";
            case 7: return "A";
            default: return "?";
        }
    }

    /** Host's part: the log lines kept so far, oldest first. */
    public static List<String> getLoggedLines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    /** Host's part: the exceptions logged so far, oldest first. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (LINES) {
            return new ArrayList<>(EXCEPTIONS);
        }
    }

    /** Host's part: forget the lines and exceptions. */
    public static void reset() {
        synchronized (LINES) {
            LINES.clear();
            EXCEPTIONS.clear();
        }
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
