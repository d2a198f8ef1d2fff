/*
 * Callbacks the integrating app implements: config success with the settings it received, the
 * final pass result with its token, and errors as a code and message.
 */
package com.netease.nis.alivedetected;

import com.netease.nis.alivedetected.entity.GetConfigResponse;

/**
 * 活体检测网络请求回调，由接入方实现
 */
public interface DetectCallback {
    void onGetConfigSuccess(String token, String actions, boolean asyncUploadImage, boolean needCloudCheck,
                            String hdActions, GetConfigResponse.NosConfig nosConfig,
                            boolean openEnhance, boolean openUpDevice);

    void onPassed(boolean isPassed, String token);

    void onError(int code, String msg);
}
