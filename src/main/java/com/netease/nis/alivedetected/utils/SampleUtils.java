/*
 * Stores a sampling flag and a sample duration named in milliseconds, both as static fields
 * written by two setters.
 */
package com.netease.nis.alivedetected.utils;

/**
 * 采样设置，由配置接口下发
 */
public class SampleUtils {
    private static boolean needSample;
    private static long sampleTimeMs;

    public static void setNeedSample(boolean needSample) {
        SampleUtils.needSample = needSample;
    }

    public static void setSampleTime(long sampleTime) {
        sampleTimeMs = sampleTime;
    }
}
