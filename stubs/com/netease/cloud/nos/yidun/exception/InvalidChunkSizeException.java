/*
 * Checked exception carrying only a message.
 */
package com.netease.cloud.nos.yidun.exception;

/**
 * 替身：代替对象存储上传SDK的分块大小错误异常。
 */
public class InvalidChunkSizeException extends Exception {
    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
