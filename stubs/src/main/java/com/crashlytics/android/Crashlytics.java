// Stand-in for Crashlytics (a host service that can't be had here): the kit the app starts with Fabric.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The static calls go to the core of the Crashlytics kit started with {@code Fabric.with};
 * as the real one, they throw IllegalStateException before that. What is kept is read through
 * {@link CrashlyticsCore#getLoggedLines()} and {@link CrashlyticsCore#getLoggedExceptions()}.
 */
public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void log(String msg) {
        started().core.log(msg);
    }

    public static void log(int priority, String tag, String msg) {
        started().core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        started().core.logException(throwable);
    }

    private static Crashlytics started() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling "
                    + "Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        return kit;
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore());
        }
    }
}
