/*
 * Drives the health code query screen, which looks a person up by ID card (code 710003) or by a
 * scanned code (code 710001) and shows name, colour, ID and phone. Only after a lookup succeeds
 * does onApplyEvent open PeopleApplyActivity with both the house and the person found. A failed
 * lookup must clear what an earlier one found, so apply never uses a stale person. The event
 * handlers are called directly with null views.
 */
package com.zendetra.landlordmanage.activity.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.PeopleApplyActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.JKMInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** 健康码查询, opened from the house detail with "house_data". */
@RunWith(RobolectricTestRunner.class)
public class JKMQueryTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The house goes in as a HouseDetailBean built from JSON with only its id, and the apply
     * intent is expected to pass that same object on.
     */
    private JKMQueryActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JKMQueryActivity.class)
                .putExtra("house_data", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        return Robolectric.buildActivity(JKMQueryActivity.class, intent).setup().get();
    }

    /** These codes answer their health code in the answer's "extra". */
    private void answerExtra(String code, String extra) throws Exception {
        // These codes carry their result in "extra", so the test writes the whole answer envelope
        // itself, status "200" and msg "成功" around the payload, into the Backend's directory as
        // the code's .json file.
        String answer = "{\"status\":\"200\",\"result\":\"\",\"msg\":\"成功\",\"extra\":" + extra + "}";
        Files.write(new File(backend.dir, code + ".json").toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void queriesByIdCardShowsTheCodeAndAppliesWithIt() throws Exception {
        answerExtra("710003", "{\"name\":\"张三\",\"idcardNo\":\"33100219900101001X\",\"level\":\"green\",\"phone\":\"13800000001\"}");
        JKMQueryActivity screen = launch();
        ((EditText) screen.findViewById(R.id.edit_idcard)).setText("33100219900101001X");
        screen.onQueryEvent(null);

        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        // level "green" shows as 绿色.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("绿色", "33100219900101001X", "13800000001")));
        // A query by ID card sends only idCard.
        assertSent("710003", "{\"idCard\":\"33100219900101001X\"}");

        screen.onApplyEvent(null);
        Intent apply = shadowOf(screen).getNextStartedActivity();
        assertEquals(PeopleApplyActivity.class.getName(), apply.getComponent().getClassName());
        // Apply carries the house and the queried person as serializable extras under
        // PeopleApplyActivity's keys.
        assertEquals("H1", ((HouseDetailBean) apply.getSerializableExtra(PeopleApplyActivity.HOUSE_DETAIL)).getId());
        assertEquals("张三", ((JKMInfo) apply.getSerializableExtra(PeopleApplyActivity.JKM_DETAIL)).getName());
    }

    @Test
    public void aRefusedSecondQueryDoesNotApplyWithTheFirstPerson() throws Exception {
        answerExtra("710003", "{\"name\":\"张三\",\"idcardNo\":\"33100219900101001X\",\"level\":\"green\"}");
        JKMQueryActivity screen = launch();
        ((EditText) screen.findViewById(R.id.edit_idcard)).setText("33100219900101001X");
        screen.onQueryEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));

        // The second lookup fails with this message, which must wipe the first person so that the
        // apply below has nothing to send.
        backend.error("710003", "未查到健康码");
        ((EditText) screen.findViewById(R.id.edit_idcard)).setText("331002199202020022");
        screen.onQueryEvent(null);
        Backend.waitUntil(() -> "未查到健康码".equals(ShadowToast.getTextOfLatestToast()));
        screen.onApplyEvent(null);
        // No started activity means apply was refused.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void scannedCodeIsQueriedByItsQrCode() throws Exception {
        answerExtra("710001", "{\"name\":\"李四\",\"level\":\"red\"}");
        JKMQueryActivity screen = launch();
        screen.onJKMScanEvent(null);
        // Scanning starts the scanner for a result, and the scanned link comes back under the
        // "result" extra.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        String url = "https://jkm.example/h5?qrCode=ABC123#/result";
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", url));

        Backend.waitUntil(() -> Backend.texts(screen).contains("李四"));
        assertTrue(Backend.texts(screen).contains("红色"));
        // qrCode is taken from the link's qrCode query parameter, ABC123, and the full link goes
        // along as ewmUrl; level "red" shows as 红色.
        assertSent("710001", "{\"qrCode\":\"ABC123\",\"ewmUrl\":\"" + url + "\"}");
    }

    @Test
    public void asksForAnIdCardAndAQueryFirst() throws Exception {
        JKMQueryActivity screen = launch();
        screen.onQueryEvent(null);
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());
        screen.onApplyEvent(null);
        assertEquals("请先查询，再进行申报", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Waits so that a request wrongly sent by either call would have time to reach the server
        // before the check that none arrived.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("710003"));
    }
}
