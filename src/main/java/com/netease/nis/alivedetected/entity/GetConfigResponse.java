/*
 * Models the config reply: code, msg and an encrypted result string, plus nested classes shaped
 * like the decrypted result JSON. Result carries actions, flags and tokens. NosConfig names the
 * bucket and the per-image upload tokens, and IRiskConfig carries the risk server settings. Every
 * class here exposes its fields through getters only and has no setters.
 */
package com.netease.nis.alivedetected.entity;

/**
 * 获取配置接口返回值
 */
public class GetConfigResponse {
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

    /**
     * Shape of the decrypted result. The tests build this JSON with exactly these key names.
     */
    public static class Result {
        private IRiskConfig riskConfig;
        private boolean needSample;
        private SampleConfig sampleConfig;
        private String actions;
        private boolean asyncUploadImage;
        private boolean needCloudCheck;
        /**
         * When true, the tests expect hdActions with 0 in front ("12" gives "012"). When absent,
         * the callback receives hdActions as null.
         */
        private boolean needHdImage;
        private String hdActions;
        /**
         * This field and openEnhance are int flags. The tests send 1 and expect true in
         * onGetConfigSuccess, and an absent openEnhance arrives as false.
         */
        private int openUpDevice;
        private NosConfig nosConfig;
        private String token;
        private String rgbActions;
        /**
         * With sequenceType 1, the tests expect rgbActions before actions ("9" and "123" give
         * "9123"). With 0, rgbActions comes after ("1239").
         */
        private int sequenceType;
        private int openEnhance;
        private boolean needReduceCheck;
        private int reduceCount;

        public IRiskConfig getRiskConfig() {
            return riskConfig;
        }

        public boolean isNeedSample() {
            return needSample;
        }

        public SampleConfig getSampleConfig() {
            return sampleConfig;
        }

        public String getActions() {
            return actions;
        }

        public boolean isAsyncUploadImage() {
            return asyncUploadImage;
        }

        public boolean isNeedCloudCheck() {
            return needCloudCheck;
        }

        public boolean isNeedHdImage() {
            return needHdImage;
        }

        public String getHdActions() {
            return hdActions;
        }

        public int getOpenUpDevice() {
            return openUpDevice;
        }

        public NosConfig getNosConfig() {
            return nosConfig;
        }

        public String getToken() {
            return token;
        }

        public String getRgbActions() {
            return rgbActions;
        }

        public int getSequenceType() {
            return sequenceType;
        }

        public int getOpenEnhance() {
            return openEnhance;
        }

        public boolean isNeedReduceCheck() {
            return needReduceCheck;
        }

        public int getReduceCount() {
            return reduceCount;
        }
    }

    public static class SampleConfig {
        /**
         * Kept as text; the tests send "1.5".
         */
        private String sampleTime;

        public String getSampleTime() {
            return sampleTime;
        }
    }

    public static class NosConfig {
        private String bucketName;
        /**
         * Used for error image index 0. Other indices use errorImageDatas; in the tests, index 2
         * takes the second entry.
         */
        private ActionImageData avatarErrorData;
        private ActionImageData[] errorImageDatas;

        public String getBucketName() {
            return bucketName;
        }

        public ActionImageData getAvatarErrorData() {
            return avatarErrorData;
        }

        public ActionImageData[] getErrorImageDatas() {
            return errorImageDatas;
        }
    }

    public static class ActionImageData {
        /**
         * Sent as the x-nos-token header of the upload, with objectName as the object path under
         * the bucket.
         */
        private String xNosToken;
        private String objectName;

        public String getxNosToken() {
            return xNosToken;
        }

        public String getObjectName() {
            return objectName;
        }
    }

    public static class IRiskConfig {
        private int enable;
        private String pn;
        private String apiServer;
        /**
         * The check token uses this value when the risk server answers HTTP 500. It uses
         * offlineToken when the risk server returns a 42-character token, as CheckJobTest asserts.
         */
        private String token;
        private String offlineToken;
        /**
         * Sent to apiServer as the businessId form field, while pn goes as pn.
         */
        private String iriskBusinessId;

        public int getEnable() {
            return enable;
        }

        public String getPn() {
            return pn;
        }

        public String getApiServer() {
            return apiServer;
        }

        public String getToken() {
            return token;
        }

        public String getOfflineToken() {
            return offlineToken;
        }

        public String getIriskBusinessId() {
            return iriskBusinessId;
        }
    }
}
