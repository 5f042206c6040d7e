package com.raldano.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * React Native host of the app. Made in MainApplication's field initializer, so it only keeps the
 * application; the instance manager is built on first use.
 */
public class MyReactNativeHost extends ReactNativeHost {

    public MyReactNativeHost(Application application) {
        super(application);
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MyReactPackage());
    }
}
