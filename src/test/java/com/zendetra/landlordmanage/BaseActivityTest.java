/*
 * Drives the base screen's shared network request against the local server that the Backend rule
 * starts, and checks the Message its handler receives. request builds a fresh screen and starts
 * the call with a main-looper handler that copies the reply into a field. It then runs the looper
 * until that field is set. The tests cover a 200 answer carrying the result text, a 300 answer
 * carrying the server's msg, and a failed connection reported as 300 with a fixed message.
 */
package com.zendetra.landlordmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The handler sets this and waitUntil polls it; JUnit makes a new test object for each test,
     * so it starts null each time.
     */
    private Message reply;

    private Message request(String code, Map<String, Object> data) throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.startNetworkRequest(code, data, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once handleMessage returns, which would
                // clear its what and data.
                reply = Message.obtain(msg);
            }
        });
        Backend.waitUntil(() -> reply != null);
        return reply;
    }

    @Test
    public void applicationStarts() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());
    }

    @Test
    public void okAnswerReachesHandlerAs200() throws Exception {
        backend.answer("510003", "{\"data\":[]}");
        Map<String, Object> data = new HashMap<>();
        data.put("lockId", "L1");
        Message msg = request("510003", data);

        assertEquals(200, msg.what);
        assertEquals("{\"data\":[]}", msg.getData().getString("result"));
        assertEquals("{\"lockId\":\"L1\"}", backend.server.lastRequest("510003").data);
    }

    @Test
    public void errorAnswerReachesHandlerAs300WithMessage() throws Exception {
        backend.error("510003", "锁不存在");
        Message msg = request("510003", null);

        assertEquals(300, msg.what);
        assertEquals("锁不存在", msg.getData().getString("msg"));
    }

    @Test
    public void unreachableServerReachesHandlerAs300() throws Exception {
        // Replaces the address the rule saved, so the request goes to port 1 on loopback, where
        // the test expects no listener.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        Message msg = request("510003", null);

        assertEquals(300, msg.what);
        assertEquals("网络异常，请稍后重试", msg.getData().getString("msg"));
    }
}
