/*
 * Tests the config step through ServerTestCase. It checks how reply fields turn into callback
 * arguments, what the getConf request carries, the error path for a refused reply, and falling
 * back across hosts.
 */
package com.netease.nis.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.alivedetected.utils.DetectionState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigJobTest extends ServerTestCase {
    @Test
    public void configSuccess() throws Exception {
        Object[] config = requestConfig("{\"token\":\"tok1\",\"actions\":\"123\",\"rgbActions\":\"9\",\"sequenceType\":1,"
                + "\"needHdImage\":true,\"hdActions\":\"12\",\"nosConfig\":{\"bucketName\":\"bkt\"},\"openEnhance\":1,"
                + "\"openUpDevice\":1,\"needSample\":true,\"sampleConfig\":{\"sampleTime\":\"1.5\"}}", "config");
        // Event slots are 1 token, 2 actions, 3 hdActions, 4 nosConfig, 5 openEnhance, 6
        // openUpDevice.
        assertEquals("tok1", config[1]);
        assertEquals("9123", config[2]);
        assertEquals("012", config[3]);
        assertEquals("bkt", ((GetConfigResponse.NosConfig) config[4]).getBucketName());
        assertEquals(true, config[5]);
        assertEquals(true, config[6]);
        Map<String, String> request = take("/v1/liveperson/getConf");
        // businessKey and version travel inside the encrypted d field. terminal, model, osVersion
        // and sessionId are plain fields.
        JSONObject d = decrypt(request);
        assertEquals("bk1", d.getString("businessKey"));
        assertEquals("3.3.7", d.getString("version"));
        assertEquals("1", request.get("terminal"));
        assertEquals(android.os.Build.MODEL, request.get("model"));
        assertEquals(android.os.Build.VERSION.RELEASE, request.get("osVersion"));
        assertEquals("session1", request.get("sessionId"));

        // sequenceType不为1时rgbActions在后；不需要高清图时hdActions为null
        config = requestConfig("{\"actions\":\"123\",\"rgbActions\":\"9\",\"sequenceType\":0}", "config");
        assertEquals("1239", config[2]);
        assertEquals(null, config[3]);
        // openEnhance is absent here, and the callback receives false.
        assertEquals(false, config[5]);
    }

    @Test
    public void refusedConfig() throws Exception {
        configCode = 403;
        // Code 403 in the body with result {} is expected to give onError code 2, whose message
        // holds the raw reply JSON, plus a type 3 report with code 403.
        Object[] error = requestConfig("{}", "error");
        assertEquals(2, error[1]);
        assertEquals(403, new JSONObject((String) error[2]).getInt("code"));
        assertEquals("403", report("3").get("code"));
        // 空body
        assertEquals(2, requestConfig(null, "error")[1]);
    }

    @Test
    public void hostFallback() throws Exception {
        // Nothing is expected to answer on port 1, so tok3 must come from the second host.
        DetectionState.setHosts("localhost:1", host());
        assertEquals("tok3", requestConfig("{\"token\":\"tok3\"}", "config")[1]);

        DetectionState.setHosts("localhost:1", "localhost:2", "localhost:3");
        String token = "";
        for (int i = 0; i < 50; i++) { // 连接很快失败时，不越过最后一个域名
            // Every host fails, yet each of the 50 calls is expected to end in onGetConfigSuccess,
            // not onError.
            token = (String) requestConfig(null, "config")[1];
        }
        // The expected token starts with reduce1 and is 32 characters long, and picType has become
        // 2.
        assertTrue(token, token.startsWith("reduce1"));
        assertEquals(32, token.length());
        assertEquals("2", DetectionState.getPicType());
    }
}
