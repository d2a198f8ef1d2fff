/*
 * Base for the Robolectric tests. One in-process HTTPS MockWebServer answers every endpoint the
 * helper calls, and the test instance acts as both the server's Dispatcher and the DetectCallback.
 * Each incoming request is parsed into a field map and queued by path, so take waits for the next
 * request to that path. Each callback is queued as an event array, so next waits for the next
 * callback in order. Tests set the volatile reply fields before triggering a call, because
 * dispatch reads them on server threads.
 */
package com.netease.nis.alivedetected;

import static org.junit.Assert.assertEquals;

import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.alivedetected.utils.DetectionState;
import com.netease.nis.basesdk.EncryptUtil;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * 本地HTTPS服务器扮演各服务端（会话AES秘钥从helper的aesKey字段读取），并记录回调
 */
public abstract class ServerTestCase extends Dispatcher implements DetectCallback {
    /**
     * Self-signed certificate for localhost. CERTS both presents it and trusts it, so a server and
     * a client using CERTS accept each other.
     */
    private static final HeldCertificate CERT = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    private static final HandshakeCertificates CERTS = new HandshakeCertificates.Builder()
            .heldCertificate(CERT).addTrustedCertificate(CERT.certificate()).build();

    final MockWebServer server = new MockWebServer();
    /**
     * Keyed by encoded URL path. It is a concurrent map because server threads add while the test
     * thread takes.
     */
    private final Map<String, BlockingQueue<Map<String, String>>> requests = new ConcurrentHashMap<>();
    /**
     * The first element names the callback ("config", "passed" or "error"); the rest are its
     * arguments in order.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Replaced on every requestConfig. dispatch reads this helper's aesKey to encrypt replies, so
     * replies always use the newest helper's key.
     */
    volatile AliveDetectedHelper helper;
    volatile String configResult;
    volatile int configCode = 200;
    volatile int refusedConfigs; // 以HTTP 503拒绝
    /**
     * Default reply to check requests: status 1 is expected to give passed, and null gives an
     * empty 200 body.
     */
    volatile String checkResult = "{\"status\":1}";
    volatile String riskReply; // null：HTTP 500

    @Before
    public void startServer() throws Exception {
        // Makes HttpsURLConnection trust CERT, so clients accept the local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(CERTS.sslSocketFactory());
        serve(server);
        DetectionState.setHosts(host());
        // Resets the static state that tests change, since DetectionState keeps it across calls.
        DetectionState.setReduceTimes(0);
        DetectionState.setPicType("1");
        DetectionState.getCheckImages().clear();
        AliveDetector.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Also used by CheckJobTest for a second server, which then shares this dispatcher and these
     * reply fields.
     */
    void serve(MockWebServer mockServer) throws Exception {
        mockServer.useHttps(CERTS.sslSocketFactory(), false);
        mockServer.setDispatcher(this);
        mockServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    String host() {
        return "localhost:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            Map<String, String> fields = new HashMap<>();
            String body = request.getUtf8Body();
            // The query and the form body are split together on "&". Values are URL-decoded, and a
            // pair without "=" is stored with an empty value. For example, "d=a%2Bb" stores d as
            // "a+b".
            for (String pair : (request.getRequestUrl().encodedQuery() + "&" + body).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            fields.put("body", body);
            // An absent header is stored as the text "null" by String.valueOf.
            fields.put("x-nos-token", String.valueOf(request.getHeader("x-nos-token")));
            String path = request.getRequestUrl().encodedPath();
            queue(path).add(fields);
            if (path.endsWith("getConf")) {
                // Post-decrement: with refusedConfigs at 1, the first getConf gets 503 and later
                // ones get the normal reply, on every server using this dispatcher.
                return refusedConfigs-- > 0 ? new MockResponse().setResponseCode(503) : reply(configCode, configResult);
            } else if (path.endsWith("check")) {
                return reply(200, checkResult);
            } else if (path.equals("/risk")) {
                return riskReply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(riskReply);
            }
            // Reports, uploads and any other path get {"code":200}.
            return new MockResponse().setBody("{\"code\":200}");
        } catch (Exception e) {
            // Any parse or encryption failure becomes HTTP 599, with the exception text as the
            // body.
            return new MockResponse().setResponseCode(599).setBody(e.toString());
        }
    }

    private MockResponse reply(int code, String result) throws Exception {
        // A null result gives a 200 with an empty body. Otherwise the reply is JSON holding the
        // code and the encrypted result, with the same key string passed in both key positions.
        return result == null ? new MockResponse() : new MockResponse().setBody(new JSONObject().put("code", code)
                .put("result", EncryptUtil.AESEncrypt(result, aesKey(), aesKey())).toString());
    }

    private String aesKey() throws Exception {
        // Reads the private aesKey of the current helper by reflection. It needs helper to be set;
        // with a null helper, Field.get on an instance field throws NullPointerException.
        Field field = AliveDetectedHelper.class.getDeclaredField("aesKey");
        field.setAccessible(true);
        return (String) field.get(helper);
    }

    private BlockingQueue<Map<String, String>> queue(String path) {
        return requests.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    // 下一个发往path的请求：查询参数、表单字段、body 和 x-nos-token
    Map<String, String> take(String path) throws InterruptedException {
        // Waits up to 10 seconds, then throws NullPointerException with a message naming the path.
        return Objects.requireNonNull(queue(path).poll(10, TimeUnit.SECONDS), "no request to " + path);
    }

    JSONObject decrypt(Map<String, String> request) throws Exception {
        // The request's d field is the encrypted payload, decrypted with the current helper's key.
        return new JSONObject(EncryptUtil.AESDecrypt(request.get("d"), aesKey(), aesKey()));
    }

    Map<String, String> report(String type) throws InterruptedException {
        Map<String, String> report;
        // Consumes and drops reports of other types until a matching one arrives. Each wait is up
        // to 10 seconds.
        do {
            report = take("/v1/liveperson/report");
        } while (!type.equals(report.get("type")));
        return report;
    }

    Object[] requestConfig(String result, String event) throws Exception {
        configResult = result;
        // A fresh helper with business key bk1 and session session1; ConfigJobTest checks both
        // values in the getConf request.
        helper = new AliveDetectedHelper("bk1", "session1");
        helper.requestConfig(this);
        return next(event);
    }

    Object[] next(String name) throws InterruptedException {
        // With no callback within 15 seconds, event is null, and comparing the expected name with
        // null fails the test.
        Object[] event = events.poll(15, TimeUnit.SECONDS);
        assertEquals(name, event == null ? null : event[0]);
        return event;
    }

    @Override
    public void onGetConfigSuccess(String token, String actions, boolean asyncUploadImage, boolean needCloudCheck,
                                   String hdActions, GetConfigResponse.NosConfig nosConfig,
                                   boolean openEnhance, boolean openUpDevice) {
        events.add(new Object[]{"config", token, actions, hdActions, nosConfig, openEnhance, openUpDevice});
    }

    @Override
    public void onPassed(boolean isPassed, String token) {
        events.add(new Object[]{"passed", isPassed, token});
    }

    @Override
    public void onError(int code, String msg) {
        events.add(new Object[]{"error", code, msg});
    }
}
