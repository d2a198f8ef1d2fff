/*
 * Forwards to android.util.Log; null becomes "null".
 */
package com.netease.nis.basesdk;

import android.util.Log;

/**
 * 替身：代替基础SDK的日志工具，输出到 android.util.Log。
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("Logger", String.valueOf(msg));
    }
}
