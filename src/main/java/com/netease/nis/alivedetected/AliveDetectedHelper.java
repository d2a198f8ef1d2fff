/*
 * Runs a liveness-check session against a remote service in two rounds. requestConfig posts an
 * encrypted config request and applies the reply. requestCheck later posts the capture results
 * under the token that reply gave. Each body is JSON encrypted with a random AES key, and that key
 * is RSA-encrypted with the embedded public key; replies are decrypted with the same key, so a
 * check must follow the config request that generated it. Failed config requests move through the
 * hosts in DetectionState, and when none remain a locally built fallback token replaces the
 * server's. Outcomes go to the caller's DetectCallback and to ReportUtils.
 */
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.cloud.nos.yidun.core.WanNOSObject;
import com.netease.cloud.nos.yidun.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.yidun.exception.InvalidParameterException;
import com.netease.nis.alivedetected.entity.CheckResponse;
import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.alivedetected.utils.DetectionState;
import com.netease.nis.alivedetected.utils.DeviceInfoUtils;
import com.netease.nis.alivedetected.utils.NosUploader;
import com.netease.nis.alivedetected.utils.ReportUtils;
import com.netease.nis.alivedetected.utils.RiskUtils;
import com.netease.nis.alivedetected.utils.SampleUtils;
import com.netease.nis.basesdk.EncryptUtil;
import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测帮助类
 */
public class AliveDetectedHelper {
    /**
     * Joined with a host entry from DetectionState.getHosts() to build both the config and the
     * check URLs.
     */
    private static final String HTTPS_PREFIX = "https://";

    private static final int PROTOCOL_VERSION = 1;
    /**
     * 获取配置请求地址
     */
    private String apiUrl;
    /**
     * 业务Id
     */
    private final String businessKey;
    /**
     * Optional; when non-empty it is added to the form fields of both requests and to the
     * encrypted check payload.
     */
    private final String sessionId;

    /**
     * 备用域名重试状态
     */
    private int remainingHosts;
    /**
     * Position in DetectionState.getHosts() of the host last used for config; requestCheck builds
     * its URL from the same index. remainingHosts counts the backup hosts not yet tried.
     */
    private int hostIndex;

    /**
     * 服务端返回的token
     */
    private String token;
    /**
     * 生成的AES秘钥
     */
    private String aesKey;
    /**
     * NOS服务器配置
     */
    private GetConfigResponse.NosConfig nosConfig;
    /**
     * 智能风控配置
     */
    private GetConfigResponse.IRiskConfig riskConfig;

    /**
     * 是否上报设备信息 0：不上报；1：上报
     */
    private int openUpDevice;

    /**
     * json解析
     */
    private final Gson gson;

    // RSA公钥
    private static final String RSA_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjZBIRMtccHrq2VXapzir50diR1uZrR/SHc/mHMvW7sCZ7Bw/VfJkgdYCaNyyLLiIuOGw/OxHiocw95qPayfiMJkkKSR+XUc5KKWQuFSHmw2LNmq9YPdVtsqAjAQ4Qe3XcN1WQnrSpLsLer0WFSI+h0riBnvR9y9kn25RlC/uCvEo0//4r340RgOC1XLr3OPE1Nxc4WbrTN8uEB0hZ6PtWAY0ZQ6X8G+EXecbWHIhgBi9LhKhsZmIx3u/O+z+Jqx54nGgNhxVawsHtUBblT/oUAJzO0NkvYU0zFZ2ses9VnXXo/QwoYqcwnLIcf7zrQg5nVLTNyVpPZAFNdF/WsYJLQIDAQAB";

    /**
     * Shared key name for the version value in the form fields, the encrypted JSON and the outer
     * post map.
     */
    private static final String VERSION_KEY = "version";

    private static final String TAG = "AliveDetectedHelper";
    /**
     * These prefixes are reused as the text in reports, in log lines and in the messages passed to
     * callback.onError.
     */
    private static final String RESPONSE_PARSE_ERROR_PREFIX = "返回值Json解析异常：";
    private static final String AES_DECRYPT_ERROR_PREFIX = "AES解密异常";
    private static final String PARAM_PARSE_ERROR_PREFIX = "参数设置Json解析异常";

    /**
     * 构造方法
     *
     * @param businessKey 业务key
     */
    public AliveDetectedHelper(String businessKey, String sessionId) {
        gson = new Gson();
        // Device-risk upload stays off until a config reply sets it.
        openUpDevice = 0;
        // Starts on the first configured host; with no hosts a fixed default URL is used instead.
        apiUrl = DetectionState.getHosts() != null && DetectionState.getHosts().length > 0 ? HTTPS_PREFIX.concat(DetectionState.getHosts()[0]).concat("/v1/liveperson/getConf") : "https://api.example/v1/liveperson/getConf";
        // One retry for each host beyond the first: three hosts give remainingHosts 2 and
        // hostIndex 0.
        remainingHosts = DetectionState.getHosts() != null && DetectionState.getHosts().length > 0 ? DetectionState.getHosts().length - 1 : 0;
        hostIndex = 0;
        this.businessKey = businessKey;
        this.sessionId = sessionId;
    }

    /**
     * 获取配置请求
     *
     * @param callback
     */
    public void requestConfig(final DetectCallback callback) {
        Map<String, Object> postParams;
        try {
            // Building the params also creates a new aesKey as a side effect, and decrypting the
            // reply depends on it, so this must run before the request is sent.
            postParams = buildConfigParams(businessKey);
        } catch (Exception e) {
            // Failure to build params is reported as type "1" and returned as error code 1; token
            // may still be null on a first call.
            ReportUtils.getInstance().report("1", token, "", PARAM_PARSE_ERROR_PREFIX + e.getMessage(), "");
            Logger.e(TAG, PARAM_PARSE_ERROR_PREFIX + e.getMessage());
            callback.onError(1, e.getMessage());
            return;
        }
        // Plain form fields sent alongside the encrypted body.
        Map<String, String> params = new HashMap<>();
        params.put("terminal", "1");
        // riskVersion is sent only when the risk module reports itself available.
        if (RiskUtils.isAvailable()) {
            params.put("riskVersion", "5.6.7.1");
        }
        params.put(VERSION_KEY, "3.3.7");
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        if (!TextUtils.isEmpty(sessionId))
            params.put("sessionId", sessionId);
        HttpUtil.doPostRequestByForm(apiUrl, postParams, params,
                new HttpUtil.ResponseCallBack() {
                    @Override
                    public void onSuccess(String responseText) {
                        GetConfigResponse response = null;
                        try {
                            // requireNonNull makes a null Gson result fail the same way as
                            // malformed JSON.
                            response = Objects.requireNonNull(gson.fromJson(responseText, GetConfigResponse.class));
                        } catch (Exception e) {
                            ReportUtils.getInstance().report("1", token, "", RESPONSE_PARSE_ERROR_PREFIX + responseText, "");
                            Logger.e(TAG, RESPONSE_PARSE_ERROR_PREFIX + responseText);
                            callback.onError(2, RESPONSE_PARSE_ERROR_PREFIX + responseText);
                        }
                        // After a parse failure response stays null, so nothing else runs for this
                        // reply.
                        if (response != null) {
                            // Only code 200 is decrypted and applied; other codes are reported as
                            // type "3" and passed to onError with the raw reply text.
                            if (response.getCode() == 200) { // 返回成功
                                handleConfigResponse(response, callback);
                            } else {
                                ReportUtils.getInstance().report("3", token,
                                        String.valueOf(response.getCode()),
                                        response.getMsg(), "");
                                callback.onError(2, responseText);
                            }
                        }

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Transport failures go to the host-fallback logic rather than straight to
                        // the caller.
                        onConfigRequestFailed(errorCode, msg, callback);
                    }
                }
        );
    }

    /**
     * 处理获取配置文件返回值
     *
     * @param response 返回json值
     * @param callback 回调接口
     */
    public void handleConfigResponse(GetConfigResponse response,
                                     DetectCallback callback) {
        String responseResult = response.getResult();
        try {
            // Both key and IV are the aesKey from the latest buildConfigParams; a failure here
            // returns before any field or shared state changes.
            responseResult = EncryptUtil.AESDecrypt(responseResult, aesKey, aesKey);
        } catch (Exception e) {
            ReportUtils.getInstance().report("1", token, "", AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage(), "");
            Logger.e(TAG, AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage());
            callback.onError(2, "返回值AES解密异常：" + responseResult + e.getMessage());
            return;
        }

        Logger.d(TAG, "获取配置文件成功:" + responseResult);

        try {
            GetConfigResponse.Result result = gson.fromJson(responseResult, GetConfigResponse.Result.class);
            // 风控参数
            riskConfig = result.getRiskConfig();
            // The risk module is initialised only when enable equals 1.
            if (riskConfig != null && riskConfig.getEnable() == 1) {
                String pn = riskConfig.getPn();
                RiskUtils.init(AliveDetector.getInstance().getContext(), pn, riskConfig.getApiServer());
            }
            ReportUtils.getInstance().setNeedSample(result.isNeedSample());
            SampleUtils.setNeedSample(result.isNeedSample());
            if (result.isNeedSample()) {
                // Sample time arrives as seconds in a string and is stored in milliseconds: "1.5"
                // becomes 1500.
                SampleUtils.setSampleTime((long) (Float.parseFloat(result.getSampleConfig().getSampleTime()) * 1000));
            }
            String actions = result.getActions();
            boolean asyncUploadImage = result.isAsyncUploadImage();

            boolean needCloudCheck = result.isNeedCloudCheck();
            boolean isNeedHdImage = result.isNeedHdImage();
            String hdActions = result.getHdActions();

            openUpDevice = result.getOpenUpDevice();

            // 不需要高清图时为null，否则以"0"开头，后接hdActions
            String newHdActions = null;
            // HD actions are null when no HD image is needed, otherwise "0" plus hdActions: "13"
            // gives "013", and a null hdActions gives "0".
            if (isNeedHdImage) {
                newHdActions = "0";
                if (hdActions != null) {
                    newHdActions += hdActions;
                }
            }
            nosConfig = result.getNosConfig();
            // The token is used afterwards in every report, in the check payload and in the passed
            // result.
            token = result.getToken();
            if (!TextUtils.isEmpty(result.getRgbActions())) {
                // sequenceType 1 places the RGB actions before the others: actions "12" with
                // rgbActions "9" give "912", any other type gives "129".
                if (result.getSequenceType() == 1) {
                    actions = result.getRgbActions() + actions;
                } else {
                    actions = actions + result.getRgbActions();
                }
            }

            // The last two flags are openEnhance == 1 and openUpDevice == 1.
            callback.onGetConfigSuccess(token, actions, asyncUploadImage, needCloudCheck,
                    newHdActions, nosConfig, result.getOpenEnhance() == 1, result.getOpenUpDevice() == 1);
            // The reduce counters are updated after the callback. The maximum becomes reduceCount,
            // and reduceTimes moves up by one while it is below that maximum (reduceCount 3,
            // reduceTimes 1 → 2). buildConfigParams compares the two to set reduceType.
            if (result.isNeedReduceCheck()) {
                DetectionState.setMaxReduceTimes(result.getReduceCount());
            }
            if (result.isNeedReduceCheck() && DetectionState.getReduceTimes() < result.getReduceCount()) {
                DetectionState.setReduceTimes(DetectionState.getReduceTimes() + 1);
            }

        } catch (Exception e) {
            // Any exception in parsing or applying the result, including one thrown by the
            // callback, is reported as type "1" and returned as error code 2.
            ReportUtils.getInstance().report("1", token, "", RESPONSE_PARSE_ERROR_PREFIX + responseResult + e.getMessage(), "");
            Logger.e(TAG, RESPONSE_PARSE_ERROR_PREFIX + responseResult + e.getMessage());
            callback.onError(2, RESPONSE_PARSE_ERROR_PREFIX + responseResult + e.getMessage());
        }

    }

    /**
     * 构建请求参数
     *
     * @param bId
     * @return
     * @throws JSONException
     */
    private Map<String, Object> buildConfigParams(String bId)
            throws JSONException {
        // If encryption fails, d and rk stay empty and the request is still built and sent with
        // those values.
        String d = "";
        String rk = "";
        JSONObject jsonData = new JSONObject();
        jsonData.put("businessKey", bId);
        // A 32-character random nonce plus the current timestamp go into each request.
        jsonData.put("nonce", EncryptUtil.getRandomString(32));
        jsonData.put("timestamp", System.currentTimeMillis());
        jsonData.put(VERSION_KEY, "3.3.7");
        jsonData.put("sdkType", 1);
        // reduceType is 1 once reduceTimes has reached the stored maximum, otherwise 0.
        jsonData.put("reduceType", DetectionState.getReduceTimes() == DetectionState.getMaxReduceTimes() ? 1 : 0);
        // 生成本次请求的AES秘钥
        aesKey = EncryptUtil.getRandomString(16);

        // The key is generated once per config request; buildCheckParams reuses it rather than
        // making its own.
        try {
            d = EncryptUtil.AESEncrypt(jsonData.toString(), aesKey, aesKey);
            // The AES key travels RSA-encrypted with the embedded public key, so the server can
            // recover it to read d and to encrypt its reply.
            rk = EncryptUtil.RSAEncrypt(aesKey, RSA_PUBLIC_KEY);
        } catch (Exception e) {
            // The report records only whether aesKey was null, not the exception text.
            ReportUtils.getInstance().report("1", token, "", PARAM_PARSE_ERROR_PREFIX + (aesKey == null), "");
            Logger.e(e.getMessage());
        }
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("d", d);
        postParams.put("rk", rk);
        // The version is also sent unencrypted in the outer post map.
        postParams.put(VERSION_KEY, "3.3.7");
        return postParams;
    }

    /**
     * 获取配置失败后，切换备用域名重试或执行降级策略
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     * @param callback  回调接口
     */
    public void onConfigRequestFailed(int errorCode, String msg, DetectCallback callback) {
        // With no backup hosts left, the failure is reported and a fallback token lets the flow
        // continue as if config had succeeded.
        if (remainingHosts <= 0) {
            ReportUtils.getInstance().report("3", token, String.valueOf(errorCode), msg, "");
            Logger.e(TAG, String.format(Locale.getDefault(), "获取配置文件失败，错误码:%d,原因:%s", errorCode, msg));
            try {
                String avatarError = "";
                // The fallback token is "reduce1", 24 random characters and a suffix. When
                // reduceTimes is 3 the suffix is "0" and avatarError stays empty. Otherwise the
                // suffix is 1 to 4, because Math.random() is in [0,1), times 4 plus 1, truncated.
                if (DetectionState.getReduceTimes() == 3) {
                    token = "reduce1" + EncryptUtil.getRandomString(24) + "0";
                } else {
                    int avatarErrorFlag = (int) (1 + (Math.random() * 4));
                    avatarError = String.valueOf(avatarErrorFlag);
                    token = "reduce1" + EncryptUtil.getRandomString(24) + avatarError;
                }
                Logger.d(TAG, "降级token生成:" + token);
                // picType "2" makes buildCheckParams add the avatar and checkImages to the later
                // check payload.
                DetectionState.setPicType("2");
                // Clearing the storage config makes uploadErrorImage return without uploading.
                nosConfig = null;
                // avatarError is passed in place of the actions string. Async upload and cloud
                // check are on, there is no HD list and no storage config, and both trailing flags
                // are true.
                callback.onGetConfigSuccess(token, avatarError, true, true, null, null, true, true);
                // This path stops incrementing reduceTimes once it reaches 3.
                if (DetectionState.getReduceTimes() < 3) {
                    DetectionState.setReduceTimes(DetectionState.getReduceTimes() + 1);
                }
            } catch (Exception e) {
                // Exceptions here are only logged, and the callback is not notified.
                Logger.e(e.getMessage());
            }
        } else {
            // Advances to the next host, rebuilds the URL, uses up one retry and sends again;
            // three hosts allow at most three attempts.
            hostIndex = hostIndex + 1;
            apiUrl = HTTPS_PREFIX.concat(DetectionState.getHosts()[hostIndex]).concat("/v1/liveperson/getConf");
            remainingHosts = remainingHosts - 1;
            requestConfig(callback);
        }
    }

    /**
     * 在线检测
     *
     * @param callback
     */
    public void requestCheck(final DetectCallback callback) {
        // Uses hostIndex, so the check goes to the host the config request last targeted.
        String apiCheckUrl = DetectionState.getHosts() != null && DetectionState.getHosts().length > 0 ? HTTPS_PREFIX.concat(DetectionState.getHosts()[hostIndex]).concat("/v1/liveperson/check") : "https://api.example/v1/liveperson/check";

        Map<String, Object> params;
        try {
            // This reuses the aesKey from the config request; if no config request ran, aesKey is
            // null and encryption leaves d and rk empty.
            params = buildCheckParams(businessKey);
        } catch (Exception e) {
            ReportUtils.getInstance().report("1", token, "", PARAM_PARSE_ERROR_PREFIX + e.getMessage(), "");
            Logger.e(TAG, PARAM_PARSE_ERROR_PREFIX + e.getMessage());
            callback.onError(1, e.getMessage());
            return;
        }
        Map<String, String> paramsForm = new HashMap<>();
        paramsForm.put("terminal", "1");
        if (RiskUtils.isAvailable()) {
            paramsForm.put("riskVersion", "5.6.7.1");
        }
        paramsForm.put(VERSION_KEY, "3.3.7");
        paramsForm.put("model", Build.MODEL);
        paramsForm.put("osVersion", Build.VERSION.RELEASE);
        if (!TextUtils.isEmpty(sessionId))
            paramsForm.put("sessionId", sessionId);
        HttpUtil.doPostRequestByForm(apiCheckUrl, params, paramsForm, new HttpUtil.ResponseCallBack() {
            @Override
            public void onSuccess(String responseText) {
                CheckResponse response = null;
                try {
                    // As in requestConfig, a null or malformed reply is reported, passed to
                    // onError 2, and response stays null.
                    response = Objects.requireNonNull(gson.fromJson(responseText, CheckResponse.class));
                } catch (Exception e) {
                    ReportUtils.getInstance().report("1", token, "", RESPONSE_PARSE_ERROR_PREFIX + responseText + e.getMessage(), "");
                    Logger.e(TAG, RESPONSE_PARSE_ERROR_PREFIX + responseText + e.getMessage());
                    callback.onError(2, RESPONSE_PARSE_ERROR_PREFIX + responseText + e.getMessage());
                }
                if (response != null) {
                    String responseResult = response.getResult();
                    try {
                        // Decryption runs before the code check, so non-200 replies pass decrypted
                        // text to onError, and a decryption failure is reported as an AES error
                        // whatever the code.
                        responseResult = EncryptUtil.AESDecrypt(responseResult, aesKey, aesKey);
                        if (response.getCode() == 200) { // 返回成功
                            handleCheckResponse(responseResult, callback);
                        } else {
                            ReportUtils.getInstance().report("4", token, String.valueOf(response.getCode()), response.getMsg(), "");
                            callback.onError(2, responseResult);
                        }
                    } catch (Exception e) {
                        ReportUtils.getInstance().report("1", token, "", AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage(), "");
                        Logger.e(TAG, AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage());
                        callback.onError(2, "返回值AES解密异常：" + responseResult + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ReportUtils.getInstance().report("4", token, String.valueOf(errorCode), msg, "");
                Logger.e(TAG, "调用check接口检测出错:" + msg);
                // A transport failure on check is reported as type "4", then counted as a pass
                // under the current token.
                callback.onPassed(true, token);
            }

        });

    }

    /**
     * 处理在线检测返回值
     *
     * @param responseResult 返回json对象
     * @param callback       回调接口
     */
    public void handleCheckResponse(String responseResult,
                                    DetectCallback callback) {
        try {
            // reset
            DetectionState.setCheckStep(0);
            DetectionState.setFailCount(0);
            DetectionState.setRetryCount(0);

            // 解析检测结果
            CheckResponse.Result result = gson.fromJson(responseResult, CheckResponse.Result.class);

            // With risk enabled, the result is delivered later from the RiskUtils.getToken
            // callback and this method returns at once.
            if (riskConfig != null && riskConfig.getEnable() == 1) {
                String onlineToken = this.riskConfig.getToken();
                String offlineToken = this.riskConfig.getOfflineToken();
                String iriskBusinessId = this.riskConfig.getIriskBusinessId();
                RiskUtils.getToken(iriskBusinessId, riskToken -> notifyPassed(callback, result, onlineToken, offlineToken, riskToken));
                return;
            }
            // Status 1 means passed; any other status yields onPassed(false).
            callback.onPassed(result.getStatus() == 1, token);
        } catch (Exception e) {
            // Any failure in this method, parsing included, is reported with the AES error prefix.
            ReportUtils.getInstance().report("1", token, "", AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage(), "");
            Logger.e(TAG, AES_DECRYPT_ERROR_PREFIX + responseResult + e.getMessage());
            callback.onError(2, "返回值AES解密异常：" + responseResult + e.getMessage());
        }
    }

    /**
     * Appends a suffix to the session token after "_". An empty risk token uses the online token,
     * one longer than 41 characters uses the offline token, and any other uses the risk token
     * itself: token "abc" and risk "xyz" give "abc_xyz".
     */
    private void notifyPassed(DetectCallback callback, CheckResponse.Result result, String onlineToken, String offlineToken, String riskToken) {
        if (TextUtils.isEmpty(riskToken)) {
            // 风控token为空时使用在线token
            callback.onPassed(result.getStatus() == 1, this.token + "_" + onlineToken);
        } else if (riskToken.length() > 41) {
            // 风控token过长时使用离线token
            callback.onPassed(result.getStatus() == 1, this.token + "_" + offlineToken);
        } else {
            callback.onPassed(result.getStatus() == 1, this.token + "_" + riskToken);
        }
    }

    /**
     * 上传检测过程中抓拍失败照片到服务器
     *
     * @param errorImageStr   文件路径
     * @param errorActionType 错误动作类型
     * @param ext             扩展信息
     * @param context         Context
     */
    public void uploadErrorImage(final String errorImageStr, final int errorActionType,
                                 final String ext, Context context) {
        // Returns silently when the file is missing or no storage config is held, as after the
        // fallback path.
        final File file = new File(errorImageStr);
        if (!file.exists()) {
            return;
        }
        if (nosConfig == null) {
            return;
        }
        // 获取nosConfig图片上传的nos服务器配置
        WanNOSObject wanNOSObject = new WanNOSObject();
        wanNOSObject.setNosBucketName(nosConfig.getBucketName());

        String xNosToken;

        // Type 0 uses the avatar error slot, and type n ≥ 1 uses errorImageDatas[n - 1]: type 2
        // reads index 1.
        if (errorActionType == 0) {
            // 说明是avatar活体错误
            xNosToken = nosConfig.getAvatarErrorData().getxNosToken();
            wanNOSObject.setNosObjectName(nosConfig.getAvatarErrorData().getObjectName());
        } else {
            GetConfigResponse.ActionImageData[] errorImageDatas = nosConfig.getErrorImageDatas();
            xNosToken = errorImageDatas[errorActionType - 1].getxNosToken();
            wanNOSObject.setNosObjectName(errorImageDatas[errorActionType - 1].getObjectName());
        }
        try {
            // The upload runs with callbacks. The local file is deleted only after success, and
            // then a type "8" report carrying the object name is sent.
            NosUploader.upload(context, wanNOSObject, xNosToken,
                    errorImageStr, new HttpUtil.ResponseCallBack() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.e(TAG, "异常动作图片上传失败:" + errorMsg);
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            Logger.d(TAG, "异常动作图片上传成功" + errorImageStr);
                            boolean isDelete = file.delete();
                            Logger.d(TAG, "删除本地图片结果:" + isDelete);
                            ReportUtils.getInstance().reportWithObjectName("8", token, "", "", ext, wanNOSObject.getNosObjectName());
                        }
                    });
        } catch (InvalidParameterException e) {
            Logger.e(TAG, "上传异常动作图片到nos服务器失败:" + e.getMessage());
        } catch (InvalidChunkSizeException e) {
            Logger.e(TAG, "上传异常动作图片到nos服务器失败:" + e.getMessage());
        }

    }

    /**
     * Builds the same envelope as buildConfigParams but adds token, picType, device and session
     * fields, and encrypts with the existing aesKey instead of a new one.
     */
    private Map<String, Object> buildCheckParams(String businessId) throws JSONException {
        String d;
        String rk;
        JSONObject jsonData = new JSONObject();
        jsonData.put("businessKey", businessId);
        jsonData.put("timestamp", System.currentTimeMillis());
        jsonData.put("nonce", EncryptUtil.getRandomString(32));
        jsonData.put(VERSION_KEY, "3.3.7");
        jsonData.put("picType", DetectionState.getPicType());
        jsonData.put("sdkFlag", 3);
        // With picType "2", the first captured image becomes avatar and the rest go into
        // checkImages: [a, b, c] gives avatar a and checkImages [b, c]; an empty list sends an
        // empty array and no avatar.
        if (DetectionState.getPicType().equals("2")) {
            JSONArray checkImages = new JSONArray();
            for (int i = 0; i < DetectionState.getCheckImages().size(); i++) {
                if (i == 0) {
                    jsonData.put("avatar", DetectionState.getCheckImages().get(i));
                } else {
                    checkImages.put(DetectionState.getCheckImages().get(i));
                }
            }
            jsonData.put("checkImages", checkImages);
        }
        jsonData.put("token", token);
        jsonData.put("sdkType", 1);
        jsonData.put("terminal", "1");
        jsonData.put("model", DeviceInfoUtils.getModel());
        jsonData.put("systemVersion", DeviceInfoUtils.getSystemVersion());

        if (!TextUtils.isEmpty(sessionId))
            jsonData.put("sessionId", sessionId);
        // Root, hook, cloud-phone and extra flags are sent only when the config reply set
        // openUpDevice to 1, as a JSON string nested in the payload.
        if (openUpDevice == 1) {
            JSONObject suspiciousInfo = new JSONObject();
            suspiciousInfo.put("isRoot", DetectionState.isRoot());
            suspiciousInfo.put("isHook", DetectionState.isHook());
            suspiciousInfo.put("isCloudPhone", DetectionState.isCloudPhone());
            suspiciousInfo.put("ext", DetectionState.getExt());
            jsonData.put("suspiciousInfo", suspiciousInfo.toString());
        }
        // If encryption fails, d and rk stay empty and the request is still sent.
        d = "";
        rk = "";
        try {

            d = EncryptUtil.AESEncrypt(jsonData.toString(), aesKey, aesKey);
            rk = EncryptUtil.RSAEncrypt(aesKey,
                    RSA_PUBLIC_KEY);
        } catch (Exception e) {
            ReportUtils.getInstance().report("1", token, "", PARAM_PARSE_ERROR_PREFIX + (aesKey == null), "");
            Logger.e(e.getMessage());
        }
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("d", d);
        postParams.put("rk", rk);
        postParams.put(VERSION_KEY, "3.3.7");
        return postParams;

    }


}
