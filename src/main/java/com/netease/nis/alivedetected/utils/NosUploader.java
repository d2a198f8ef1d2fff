/*
 * Wraps ChunkUploadClient.upload and passes its onSuccess and onFailure on as the HttpUtil
 * callback's onSuccess and onError, with the same arguments. Parameter exceptions thrown by the
 * client reach the caller unchanged, and the upload outcome arrives only through the callback.
 */
package com.netease.nis.alivedetected.utils;

import android.content.Context;

import com.netease.cloud.nos.yidun.core.ChunkUploadClient;
import com.netease.cloud.nos.yidun.core.WanNOSObject;
import com.netease.cloud.nos.yidun.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.yidun.exception.InvalidParameterException;
import com.netease.nis.basesdk.HttpUtil;

import java.io.File;

/**
 * 上传图片到NOS服务器
 */
public class NosUploader {
    public static void upload(Context context, WanNOSObject wanNOSObject, String xNosToken, String filePath,
                              final HttpUtil.ResponseCallBack callBack)
            throws InvalidParameterException, InvalidChunkSizeException {
        ChunkUploadClient.upload(wanNOSObject, xNosToken, new File(filePath), new ChunkUploadClient.Callback() {
            @Override
            public void onSuccess(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onError(code, msg);
            }
        });
    }
}
