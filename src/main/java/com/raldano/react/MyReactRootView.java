/*
 * Subclass of the React Native root view that adds only a logging tag. Its three constructors pass
 * their arguments straight to the matching ReactRootView constructors.
 */
package com.raldano.react;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

public class MyReactRootView extends ReactRootView {

    /**
     * Intended TAG for logging
     */
    private final String TAG = getClass().getCanonicalName();

    public MyReactRootView(Context context) {

        super(context);
    }

    public MyReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
