package com.netease.cloud.nos.yidun.core;

import android.text.TextUtils;

import com.netease.cloud.nos.yidun.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.yidun.exception.InvalidParameterException;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 替身：代替对象存储上传SDK的上传客户端。后台线程中把文件分块POST到
 * {uploadHost}/{bucket}/{object}?offset=N&complete=true|false，请求头带 x-nos-token。
 */
public class ChunkUploadClient {
    private static String uploadHost = "https://nos.example";
    private static final int CHUNK_SIZE = 128 * 1024;

    public interface Callback {
        void onSuccess(String response);

        void onFailure(int code, String msg);
    }

    public static void setUploadHost(String host) {
        uploadHost = host;
    }

    public static void upload(WanNOSObject object, String token, File file, Callback callback)
            throws InvalidParameterException, InvalidChunkSizeException {
        if (!file.isFile() || TextUtils.isEmpty(token) || TextUtils.isEmpty(object.getNosBucketName())
                || TextUtils.isEmpty(object.getNosObjectName())) {
            throw new InvalidParameterException("file, token, bucket and object are required");
        }
        new Thread(() -> {
            int status = 200;
            String response = "";
            try {
                byte[] data = Files.readAllBytes(file.toPath());
                for (int offset = 0; status == 200 && (offset == 0 || offset < data.length); offset += CHUNK_SIZE) {
                    int end = Math.min(data.length, offset + CHUNK_SIZE);
                    HttpURLConnection connection = (HttpURLConnection) new URL(uploadHost + "/" + object.getNosBucketName()
                            + "/" + object.getNosObjectName() + "?offset=" + offset + "&complete=" + (end == data.length)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("x-nos-token", token);
                    connection.getOutputStream().write(Arrays.copyOfRange(data, offset, end));
                    status = connection.getResponseCode();
                    response = status == 200 ? new String(connection.getInputStream().readAllBytes(), "UTF-8")
                            : connection.getResponseMessage();
                }
            } catch (Exception e) {
                status = -1;
                response = e.toString();
            }
            if (status == 200) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(status, response);
            }
        }).start();
    }
}
