// Stand-in for Fabric (a host service that can't be had here): keeps the kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Started once with its kits, as the real one: later calls to {@link #with} change nothing. */
public class Fabric {

    private static Fabric singleton;

    private final Map<Class<?>, Kit> kits = new HashMap<>();

    private Fabric(Kit... kits) {
        for (Kit kit : kits) {
            this.kits.put(kit.getClass(), kit);
        }
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (kits == null) {
            throw new IllegalArgumentException("Kits must not be null.");
        }
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    /** The started kit of that class, or null; throws when Fabric has not been started. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton == null) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return kitClass.cast(singleton.kits.get(kitClass));
    }

    /** Host's part: not started, as a fresh process (the next Application start calls with again). */
    public static synchronized void reset() {
        singleton = null;
    }
}
