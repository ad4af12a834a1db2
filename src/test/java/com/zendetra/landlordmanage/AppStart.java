package com.zendetra.landlordmanage;

import com.zendetra.backend.BackendServer;
import com.zendetra.landlordmanage.activity.LandlordTabTest;
import com.zendetra.landlordmanage.activity.StartWalkTest;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The start command (README), not a test: runs the app from its launcher activity with the
 * backend stand-in answering from the data folder -Dbackend.data (default run/backend), logs in
 * as -Dlogin.account / -Dlogin.password and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LandlordTabTest.RealTabHost.class, LandlordTabTest.RealTabSpec.class, LandlordTabTest.NoSandbox.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("backend.data", "run/backend"));
        BackendServer server = new BackendServer(data);
        int port = server.start(Integer.getInteger("backend.port", 0));
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:" + port);
        System.out.println("== backend stand-in on 127.0.0.1:" + port + ", answering from " + data);
        try {
            StartWalkTest.walk(System.getProperty("login.account", "13800000001"), System.getProperty("login.password", "abc123"), System.out);
        } finally {
            server.stop();
        }
    }
}
