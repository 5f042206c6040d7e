/*
 * Gives React Native a single constant, "yearClass", holding the device year class from the
 * YearClass library as a string.
 */
package com.raldano.reactviews;

import com.facebook.device.yearclass.YearClass;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.raldano.MainApplication;

import java.util.HashMap;
import java.util.Map;

public class PhoneYearClassify extends ReactContextBaseJavaModule {
    public PhoneYearClassify(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PhoneYearClassify";
    }

    @Override
    public Map<String, Object> getConstants() {
      String year = getYearClass();
      final Map<String, Object> constants = new HashMap<>();
      constants.put("yearClass", year);
      return constants;
    }

    /**
     * The int result is turned into a string, and the fixed "1995" is kept when the lookup throws,
     * so JavaScript always gets a string.
     */
    private String getYearClass(){
        String s="1995";
        try {
            int yearInt = YearClass.get(MainApplication.getMainApplication());
            s= Integer.toString(yearInt);
        } catch (Exception e) {
            // keep the fallback year
        }
        return s;
    }
}
