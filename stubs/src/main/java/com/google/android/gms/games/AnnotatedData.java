// Stand-in for Play Games services' AnnotatedData (Play services can't be had here): a result and
// whether it came from a stale cache.
package com.google.android.gms.games;

/** A loaded value and whether it is stale (never, here: every load reads the in-memory service). */
public class AnnotatedData<T> {

    private final T data;
    private final boolean stale;

    public AnnotatedData(T data, boolean stale) {
        this.data = data;
        this.stale = stale;
    }

    public T get() {
        return data;
    }

    public boolean isStale() {
        return stale;
    }
}
