/*
 * Mutable holder pairing a bucket name with an object name.
 */
package com.netease.cloud.nos.yidun.core;

/**
 * 替身：代替对象存储上传SDK的上传对象描述（桶名和对象名）。
 */
public class WanNOSObject {
    private String nosBucketName;
    private String nosObjectName;

    public String getNosBucketName() {
        return nosBucketName;
    }

    public void setNosBucketName(String nosBucketName) {
        this.nosBucketName = nosBucketName;
    }

    public String getNosObjectName() {
        return nosObjectName;
    }

    public void setNosObjectName(String nosObjectName) {
        this.nosObjectName = nosObjectName;
    }
}
