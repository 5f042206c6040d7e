package com.raldano;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of SoLoader.init: a device sets ApplicationInfo.nativeLibraryDir, Robolectric
 * leaves it null. This supplies a native-library dir and then runs the real SoLoader.init.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        File libs = new File(context.getApplicationInfo().dataDir, "lib");
        libs.mkdirs();
        context.getApplicationInfo().nativeLibraryDir = libs.getPath();
        reflector(SoLoaderReflector.class).init(context, nativeExopackage);
    }

    @ForType(SoLoader.class)
    interface SoLoaderReflector {
        @Static
        @Direct
        void init(Context context, boolean nativeExopackage);
    }
}
