/*
 * Sends one report form per call to the first configured host, through one shared instance.
 * needSample is set once and then added to every report, and report is reportWithObjectName with a
 * null objectName.
 */
package com.netease.nis.alivedetected.utils;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报，表单POST到 https://{主域名}/v1/liveperson/report，失败只记录日志
 */
public class ReportUtils {
    private static final ReportUtils INSTANCE = new ReportUtils();

    private boolean needSample;

    public static ReportUtils getInstance() {
        return INSTANCE;
    }

    public void setNeedSample(boolean needSample) {
        this.needSample = needSample;
    }

    public void report(String type, String token, String code, String msg, String ext) {
        reportWithObjectName(type, token, code, msg, ext, null);
    }

    public void reportWithObjectName(String type, String token, String code, String msg, String ext,
                                     String objectName) {
        String[] hosts = DetectionState.getHosts();
        Map<String, Object> form = new HashMap<>();
        form.put("type", type);
        form.put("token", token);
        form.put("code", code);
        form.put("msg", msg);
        form.put("ext", ext);
        form.put("objectName", objectName);
        form.put("needSample", needSample);
        // Fixed version string; ConfigJobTest expects the same value inside the getConf request.
        form.put("version", "3.3.7");
        // With hosts null or empty, the fallback host api.example is used. Only hosts[0] is ever
        // tried, never a backup.
        HttpUtil.doPostRequestByForm("https://" + (hosts != null && hosts.length > 0 ? hosts[0] : "api.example")
                + "/v1/liveperson/report", form, null, new HttpUtil.ResponseCallBack() {
            // The response body is ignored, so nothing reaches the caller in either case.
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.e("ReportUtils", "上报失败:" + errorCode + "," + errorMsg);
            }
        });
    }
}
