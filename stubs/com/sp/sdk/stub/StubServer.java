package com.sp.sdk.stub;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the SDK's server, which is not to be had here: a MockWebServer whose Dispatcher
 * decrypts each request's "data" with the SDK's own AESEncryptor and key, routes on the path inside
 * it, and answers JSON computed from the request and what it keeps in memory, encrypted as
 * [iv, cipher].
 */
public class StubServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    /** The game's settings that /init answers with; a test may change them. */
    public final JSONObject config = new JSONObject();

    public StubServer() {
        put(config, "idcardVerify", 1);
    }

    /** Starts on this machine and answers the base URL to give Constant.BASE_URL. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String body = request.getBody().readUtf8();
            JSONArray sent = new JSONArray(URLDecoder.decode(body.substring(body.indexOf("data=") + 5), "UTF-8"));
            JSONObject params = new JSONObject(AESEncryptor.decrypt(ParamsGenerate.ENCRYPT_KEY, sent.getString(1), sent.getString(0)));
            JSONObject answer = answer(params.getString("path"), params, request);
            String iv = ParamsGenerate.newIv();
            String cipher = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, iv, answer.toString());
            return new MockResponse().setBody(new JSONArray().put(iv).put(cipher).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private JSONObject answer(String path, JSONObject params, RecordedRequest request) throws Exception {
        switch (path) {
            case "/init":
                JSONObject answer = new JSONObject(config.toString());
                put(answer, "userProtocolUrl", request.getRequestUrl().resolve("/agreement/user").toString());
                put(answer, "privacyProtocolUrl", request.getRequestUrl().resolve("/agreement/privacy").toString());
                return ok(answer, "ok");
            default:
                return status(-404, "unknown path " + path);
        }
    }

    private static JSONObject ok(JSONObject answer, String msg) {
        put(answer, "status", 0);
        return put(answer, "msg", msg);
    }

    private static JSONObject status(int status, String msg) {
        return put(put(new JSONObject(), "status", status), "msg", msg);
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
