/*
 * Each call posts a URL-encoded form on its own new thread and appends any query to the URL. A 200
 * body goes to onSuccess; any other status, or -1 with the exception text, goes to onError on that
 * thread.
 */
package com.netease.nis.basesdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 替身：代替基础SDK的HTTP工具。后台线程中POST表单（form为请求体，query为查询串），结果通过回调返回。
 */
public class HttpUtil {
    public interface ResponseCallBack {
        void onSuccess(String response);

        void onError(int errorCode, String msg);
    }

    public static void doPostRequestByForm(String url, Map<String, Object> form, Map<String, String> query,
                                           ResponseCallBack callBack) {
        new Thread(() -> {
            int status;
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        query == null || query.isEmpty() ? url : url + "?" + encode(query)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(encode(form).getBytes("UTF-8"));
                status = connection.getResponseCode();
                InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            } catch (Exception e) {
                status = -1;
                body = e.toString();
            }
            if (status == 200) {
                callBack.onSuccess(body);
            } else {
                callBack.onError(status, body);
            }
        }).start();
    }

    private static String encode(Map<String, ?> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
