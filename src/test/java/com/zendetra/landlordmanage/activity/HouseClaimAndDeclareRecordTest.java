/*
 * Drives the claim-and-declaration record screen through its two tabs against the stubbed
 * `Backend` rule: request code 200008 answers the declaration list and 200204 answers the claim
 * list. The screen opens on declarations. Switching tabs with the click handlers must replace the
 * rows, not add to them. Switching back to declarations must fetch the list again rather than
 * reuse the first answer.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseClaimAndDeclareRecordTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsDeclarationsThenClaimsAndReloadsOnTabSwitch() throws Exception {
        // The declaration row uses the key `statutVal`, and the claim row uses `statusVal`. Each
        // is answered under its own code, so each tab reads its own shape.
        backend.answer("200008", "[{\"address\":\"幸福路1号\",\"addDate\":\"2024-05-01 08:00:00\",\"statutVal\":\"审核中\"}]");
        backend.answer("200204", "[{\"address\":\"幸福路2号\",\"addDate\":\"2024-05-02 09:00:00\",\"originalName\":\"王五\",\"originalMobile\":\"13900000000\",\"statusVal\":\"已认领\"}]");
        HouseClaimAndDeclareRecordActivity screen = Robolectric.buildActivity(HouseClaimAndDeclareRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseClaimAndDeclareRecordActivity.class)).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("申请时间：2024-05-01 08:00:00", "审核中")));

        screen.onClaimRecordEvent(screen.findViewById(R.id.tv_house_claim));
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路2号"));
        // The claim time shows only as the date `2024-05-02`. The reply has no remark, so the row
        // shows the `备注:暂无` fallback.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("2024-05-02", "原房东姓名：王五", "原房东电话：13900000000", "备注:暂无", "已认领")));
        assertFalse(Backend.texts(screen).contains("地址：幸福路1号"));

        // The declaration answer is replaced before switching back. Seeing `幸福路3号` proves the tab
        // sent a new 200008 request.
        backend.answer("200008", "[{\"address\":\"幸福路3号\",\"statutVal\":\"已通过\"}]");
        screen.onDeclareRecordEvent(screen.findViewById(R.id.tv_declare));
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路3号"));
        assertFalse(Backend.texts(screen).contains("地址：幸福路1号"));
        assertFalse(Backend.texts(screen).contains("地址：幸福路2号"));
    }
}
