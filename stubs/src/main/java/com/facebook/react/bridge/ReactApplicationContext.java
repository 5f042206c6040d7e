// Stand-in for React Native's bridge (the JS runtime can't be had here): the context given to native modules.
package com.facebook.react.bridge;

import android.content.Context;

/** The {@link ReactContext} on the application context, handed to native modules. */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
