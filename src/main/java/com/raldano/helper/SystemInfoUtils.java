package com.raldano.helper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.facebook.device.yearclass.DeviceInfo;
import com.facebook.device.yearclass.YearClass;
import com.raldano.MainApplication;

/**
 * Reads facts about the running device for the device-info analytics event. The year class, CPU
 * and total memory figures come from Facebook's yearclass library.
 */
public class SystemInfoUtils {

    private static Context getContext() {
        return MainApplication.getMainApplication();
    }

    public static int getDevicePhoneYear() {
        return YearClass.get(getContext());
    }

    public static int getNumberOfCPUCores() {
        return DeviceInfo.getNumberOfCPUCores();
    }

    public static long getCPUMaxFreqKHz() {
        return DeviceInfo.getCPUMaxFreqKHz();
    }

    /**
     * Total RAM in bytes.
     */
    public static long getTotalMemeory() {
        return DeviceInfo.getTotalMemory(getContext());
    }

    /**
     * RAM available to apps right now, in bytes; 0 when the activity service is missing.
     */
    public static long getFreeRamMemorySize() {
        ActivityManager activityManager =
                (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static boolean isExternalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Free space on the data partition available to the app, in bytes.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
