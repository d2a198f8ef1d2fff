/*
 * Returns the device model and Android release string read from android.os.Build.
 */
package com.netease.nis.alivedetected.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfoUtils {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
