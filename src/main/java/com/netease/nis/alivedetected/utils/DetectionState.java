/*
 * Static, process-wide holders that the SDK reads and writes during detection. A value stays until
 * the next set call, and ServerTestCase resets hosts, reduceTimes, picType and checkImages before
 * each test.
 */
package com.netease.nis.alivedetected.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测过程中的全局状态
 */
public class DetectionState {
    // 第一个为主域名，其余为备用域名
    private static String[] hosts;
    private static int reduceTimes;
    /**
     * Default 3. The tests reset reduceTimes to 0 but leave this limit alone.
     */
    private static int maxReduceTimes = 3;
    // "2"：图片随检测请求上传
    private static String picType = "1";
    private static int checkStep;
    private static int failCount;
    private static int retryCount;
    // 抓拍图片的Base64，第一张为头像
    private static final List<String> checkImages = new ArrayList<>();
    /**
     * root, hook, cloudPhone and ext travel inside the suspiciousInfo JSON string of the check
     * request, as CheckJobTest asserts.
     */
    private static boolean root;
    private static boolean hook;
    private static boolean cloudPhone;
    private static String ext;

    public static String[] getHosts() {
        return hosts;
    }

    public static void setHosts(String... hosts) {
        // When an array is passed, as the tests do with split, varargs stores that same array, so
        // later changes to it show here. Only hosts[0] is used by ReportUtils.
        DetectionState.hosts = hosts;
    }

    public static int getReduceTimes() {
        return reduceTimes;
    }

    public static void setReduceTimes(int reduceTimes) {
        DetectionState.reduceTimes = reduceTimes;
    }

    public static int getMaxReduceTimes() {
        return maxReduceTimes;
    }

    public static void setMaxReduceTimes(int maxReduceTimes) {
        DetectionState.maxReduceTimes = maxReduceTimes;
    }

    public static String getPicType() {
        // Default "1". ConfigJobTest expects "2" after every host has failed.
        return picType;
    }

    public static void setPicType(String picType) {
        DetectionState.picType = picType;
    }

    public static void setCheckStep(int checkStep) {
        DetectionState.checkStep = checkStep;
    }

    public static void setFailCount(int failCount) {
        DetectionState.failCount = failCount;
    }

    public static void setRetryCount(int retryCount) {
        DetectionState.retryCount = retryCount;
    }

    /**
     * Returns the live list, not a copy. Callers add Base64 images straight into it, and
     * ServerTestCase clears it. CheckJobTest expects the first entry to be sent as avatar and the
     * rest as the checkImages array.
     */
    public static List<String> getCheckImages() {
        return checkImages;
    }

    public static boolean isRoot() {
        return root;
    }

    public static void setRoot(boolean root) {
        DetectionState.root = root;
    }

    public static boolean isHook() {
        return hook;
    }

    public static void setHook(boolean hook) {
        DetectionState.hook = hook;
    }

    public static boolean isCloudPhone() {
        return cloudPhone;
    }

    public static void setCloudPhone(boolean cloudPhone) {
        DetectionState.cloudPhone = cloudPhone;
    }

    public static String getExt() {
        return ext;
    }

    public static void setExt(String ext) {
        DetectionState.ext = ext;
    }
}
