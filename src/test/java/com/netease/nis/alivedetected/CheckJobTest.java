/*
 * Robolectric tests for the check step. Each test first requests a config through ServerTestCase,
 * sets detection state, calls requestCheck, and then inspects both the callback event and the
 * encrypted check request. They cover the payload built from DetectionState, the choice between
 * risk tokens, and a check sent to a host that has been shut down.
 */
package com.netease.nis.alivedetected;

import static org.junit.Assert.assertEquals;

import com.netease.nis.alivedetected.utils.DetectionState;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckJobTest extends ServerTestCase {
    /**
     * Expects onPassed next. An onError first fails the assertion inside next.
     */
    private void check(boolean passed, String token) throws Exception {
        helper.requestCheck(this);
        Object[] event = next("passed");
        assertEquals(passed, event[1]);
        assertEquals(token, event[2]);
    }

    @Test
    public void check() throws Exception {
        requestConfig("{\"token\":\"tok\",\"openUpDevice\":1}", "config");
        // Set after the config reply, so the check request carries picType 2 whatever the config
        // step left behind.
        DetectionState.setPicType("2");
        DetectionState.getCheckImages().add("avatar");
        DetectionState.getCheckImages().add("img1");
        DetectionState.getCheckImages().add("img2");
        DetectionState.setRoot(true);
        DetectionState.setCloudPhone(true);
        DetectionState.setExt("ext1");
        check(true, "tok");
        // The decrypted d field must hold the first image as avatar, the rest in checkImages, and
        // suspiciousInfo as a JSON string.
        JSONObject d = decrypt(take("/v1/liveperson/check"));
        assertEquals("tok", d.getString("token"));
        assertEquals("2", d.getString("picType"));
        assertEquals("avatar", d.getString("avatar"));
        assertEquals("[\"img1\",\"img2\"]", d.getJSONArray("checkImages").toString());
        assertEquals("{\"isRoot\":true,\"isHook\":false,\"isCloudPhone\":true,\"ext\":\"ext1\"}",
                d.getString("suspiciousInfo"));
        // A null checkResult makes the server answer with an empty 200 body, which the test
        // expects to end in onError with code 2.
        checkResult = null;
        helper.requestCheck(this);
        assertEquals(2, next("error")[1]);
    }

    @Test
    public void riskToken() throws Exception {
        requestConfig("{\"token\":\"tok\",\"riskConfig\":{\"enable\":1,\"pn\":\"pn1\",\"apiServer\":\"https://"
                + host() + "/risk\",\"token\":\"online\",\"offlineToken\":\"offline\",\"iriskBusinessId\":\"rb1\"}}", "config");
        // Status 0 makes the result not passed. The expected token joins the config token and the
        // risk token with an underscore, giving "tok_risk1".
        checkResult = "{\"status\":0}";
        riskReply = "{\"token\":\"risk1\"}";
        check(false, "tok_risk1");
        Map<String, String> risk = take("/risk");
        assertEquals("pn1", risk.get("pn"));
        assertEquals("rb1", risk.get("businessId"));

        // HTTP 500 from the risk server: the test expects the online token from riskConfig
        // instead.
        riskReply = null;
        check(false, "tok_online");
        // A 42-character risk token is expected to switch the suffix to offlineToken.
        riskReply = "{\"token\":\"" + "r".repeat(42) + "\"}";
        check(false, "tok_offline");
    }

    @Test
    public void unansweredCheck() throws Exception {
        // 第一个域名拒绝获取配置但接收上报，检测发往已关闭的第二个域名
        MockWebServer second = new MockWebServer();
        // The second server shares this dispatcher and its reply fields, including the
        // refusedConfigs counter.
        serve(second);
        DetectionState.setHosts(host(), "localhost:" + second.getPort());
        // One 503 answer to getConf from the first host makes the config come from the second
        // host.
        refusedConfigs = 1;
        requestConfig("{\"token\":\"tok\"}", "config");
        second.shutdown();
        check(true, "tok");
        // After the unanswered check, a type 4 report must still carry the config token.
        assertEquals("tok", report("4").get("token"));
    }
}
