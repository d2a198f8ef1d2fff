/*
 * Keeps one process-wide detector. init stores the application Context rather than the one passed
 * in, and getContext returns null until init runs.
 */
package com.netease.nis.alivedetected;

import android.content.Context;

/**
 * 活体检测入口，保存应用Context
 */
public class AliveDetector {
    private static final AliveDetector INSTANCE = new AliveDetector();

    private Context context;

    public static AliveDetector getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
