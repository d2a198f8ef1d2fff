/*
 * Checked exception carrying only a message.
 */
package com.netease.cloud.nos.yidun.exception;

/**
 * 替身：代替对象存储上传SDK的参数错误异常。
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
