/*
 * Tests MasterAPI.init on its own, without SdkTest, so each test sets Constant.BASE_URL itself.
 * The shared callback stores the status it gets, and answered turns true once init responds. The
 * first test expects the StubServer config to be loaded; the second feeds two bad answers from a
 * MockWebServer in queue order.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sp.sdk.Wait;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.StatusCode;
import com.sp.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MasterAPITest {
    private final AtomicInteger code = new AtomicInteger();
    private final SPCallback<ConfigInfo> callback = new SPCallback<ConfigInfo>() {
        @Override
        public void onSuccess(int status, ConfigInfo result) {
            code.set(status);
        }
    };
    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return code.get() != 0;
        }
    };

    @Test
    public void initLoadsTheConfigFromTheServer() throws Exception {
        StubServer server = new StubServer();
        Constant.BASE_URL = server.start();
        MasterAPI.getInstance().init(Robolectric.setupActivity(Activity.class), callback);
        Wait.until(answered);
        assertEquals(StatusCode.INITURL_SUCCESS, code.get());
        assertTrue(MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl().endsWith("/agreement/user"));
        // init takes mIsIdcardVerify from the server config, which gives 1 here.
        assertEquals(1, MasterAPI.getInstance().mIsIdcardVerify);
        server.stop();
    }

    @Test
    public void anErrorStatusOrAnAnswerThatIsNotJsonFails() throws Exception {
        MockWebServer server = new MockWebServer();
        // Answers are served in order: the first init meets a 500 status with a JSON body, the
        // second a 200 with a body that is not JSON.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("[]"));
        server.enqueue(new MockResponse().setBody("not json"));
        Constant.BASE_URL = server.url("/").toString();
        for (int i = 0; i < 2; i++) {
            // code is reset each round so Wait.until waits for this round's answer, not the last
            // one.
            code.set(0);
            MasterAPI.getInstance().init(Robolectric.setupActivity(Activity.class), callback);
            Wait.until(answered);
            assertEquals(StatusCode.FAIL, code.get());
        }
        server.shutdown();
    }
}
