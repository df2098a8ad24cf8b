package com.sp.sdk.example;

import com.sp.sdk.Wait;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Runs the example game under Robolectric against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        Constant.BASE_URL = server.start();
        final ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.printed.size() >= 1;
            }
        });
        server.stop();
    }
}
