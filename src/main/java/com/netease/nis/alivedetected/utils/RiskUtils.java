/*
 * Keeps the static settings given to init. On each getToken call it posts pn, businessId and the
 * package name to apiServer as a form. Each path shown ends in a single onResult call with either
 * the token or an empty string.
 */
package com.netease.nis.alivedetected.utils;

import android.content.Context;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能风控：向 apiServer 获取风控token，失败或未初始化时回调空串
 */
public class RiskUtils {
    private static Context context;
    private static String pn;
    private static String apiServer;

    public interface TokenCallback {
        void onResult(String riskToken);
    }

    public static void init(Context context, String pn, String apiServer) {
        RiskUtils.context = context;
        RiskUtils.pn = pn;
        RiskUtils.apiServer = apiServer;
    }

    public static boolean isAvailable() {
        // True once init has received a non-null context and apiServer; pn is not checked.
        return context != null && apiServer != null;
    }

    public static void getToken(String businessId, TokenCallback callback) {
        if (!isAvailable()) {
            callback.onResult("");
            return;
        }
        Map<String, Object> form = new HashMap<>();
        form.put("pn", pn);
        form.put("businessId", businessId);
        // Package name of the Context passed to init.
        form.put("packageName", context.getPackageName());
        HttpUtil.doPostRequestByForm(apiServer, form, null, new HttpUtil.ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // optString yields an empty string when the reply has no token key, the same
                    // value a failure gives.
                    callback.onResult(new JSONObject(response).optString("token"));
                } catch (JSONException e) {
                    // Calls this anonymous class's own onError, so an unparsable reply is logged
                    // and then reported as an empty token. For example, a body of "ok" logs -1
                    // with "ok".
                    onError(-1, response);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Logger.e("RiskUtils", "获取风控token失败:" + errorCode + "," + msg);
                callback.onResult("");
            }
        });
    }
}
