/*
 * Gives React Native the app's native modules: createNativeModules builds a new list of eight
 * modules, each built with the same ReactApplicationContext. MyReactNativeHost returns this
 * package from getPackages, so this list decides which modules JS can call.
 */
package com.raldano.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.raldano.reactviews.AchievementBridge;
import com.raldano.reactviews.BridgeAnalytics;
import com.raldano.reactviews.CustomReactBridgeModule;
import com.raldano.reactviews.GameInfoBridge;
import com.raldano.reactviews.InAppPurchase;
import com.raldano.reactviews.PhoneYearClassify;
import com.raldano.reactviews.ScreenshotReact;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules, all made with the same React context.
 */
public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules are built anew on each call, each bound to the context passed in.
        List<NativeModule> modules = new ArrayList<>();
        // LeaderBoardReact needs no import because it is in this package.
        modules.add(new LeaderBoardReact(reactContext));
        modules.add(new AchievementBridge(reactContext));
        modules.add(new BridgeAnalytics(reactContext));
        modules.add(new CustomReactBridgeModule(reactContext));
        modules.add(new GameInfoBridge(reactContext));
        modules.add(new InAppPurchase(reactContext));
        modules.add(new PhoneYearClassify(reactContext));
        modules.add(new ScreenshotReact(reactContext));
        return modules;
    }
}
