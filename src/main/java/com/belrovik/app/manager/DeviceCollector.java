/*
 * A process-wide singleton holding a map of device facts for the page: brand, model, OS release
 * and screen size in pixels. init fills it from Build and the activity's display metrics.
 */
package com.belrovik.app.manager;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * A small description of the device, for the page's environment info.
 */
public class DeviceCollector {
    private static final DeviceCollector sInstance = new DeviceCollector();

    /**
     * Empty until init runs. getDevice returns this same live map, so a later init call overwrites
     * entries that earlier holders see.
     */
    private final Map<String, Object> mDevice = new HashMap<>();

    public static DeviceCollector getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        mDevice.put("brand", Build.BRAND);
        mDevice.put("model", Build.MODEL);
        mDevice.put("osVersion", Build.VERSION.RELEASE);
        mDevice.put("screenWidth", dm.widthPixels);
        mDevice.put("screenHeight", dm.heightPixels);
    }

    public Map<String, Object> getDevice() {
        return mDevice;
    }
}
