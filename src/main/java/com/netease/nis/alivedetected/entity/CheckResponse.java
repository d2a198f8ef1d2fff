/*
 * Holds the online check reply, with code, msg and an encrypted result whose decrypted JSON maps
 * to Result. In the tests, status 1 means passed.
 */
package com.netease.nis.alivedetected.entity;

/**
 * 在线检测接口返回值
 */
public class CheckResponse {
    private int code;
    private String msg;
    // AES加密的 Result
    private String result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public static class Result {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
