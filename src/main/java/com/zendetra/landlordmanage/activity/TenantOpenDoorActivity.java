/*
 * Shows one door for the tenant and opens it with a single tap. On creation it asks the server for
 * the door list and fills the name and address labels from the first entry. A tap on the open
 * button first checks the stored user's isReal value. It then opens the first door, fetches the
 * list again with auto-open if none has been parsed yet, or reports that the list is empty. The
 * list field links the two requests: it stays null until a successful reply that has a data key is
 * parsed.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租客开门
 */

public class TenantOpenDoorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_onekey);
        initView();
        // Passing false only fills the labels; a door opens only when a later tap starts a fetch
        // with true.
        queryDoorList(false);
    }

    private void initView() {
        initTitle("开门");
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user record skips this check and goes on to open, so only a stored value
                // other than "1" blocks the tap.
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && !TextUtils.equals("1", userdata.getIsReal())) {
                    toast("请先实名认证");
                } else {
                    // A null list means no reply has been parsed yet (still pending, failed, or no
                    // data key). Fetching with true opens the first door as soon as the list
                    // arrives.
                    if (list == null) {
                        queryDoorList(true);
                    } else {
                        if (list.size() == 0) {
                            toast("暂无可开门的门禁");
                        } else {
                            // Only the first entry is opened; any further doors in the list are
                            // ignored.
                            openDoor(list.get(0).getId());
                        }
                    }
                }
            }
        });
    }

    private void openDoor(String id) {
        LoadDialog.show(this, "开门中,请稍后...", false);
        Map<String, Object> map = new HashMap<>();
        map.put("entranceId", id);
        // Both 200 and 300 replies show the server's msg text; any other code only dismisses the
        // loading dialog.
        startNetworkRequest("130001", map, new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Door list from the last parsed reply. It is null until then and may be an empty list.
     */
    List<DeviceInfo> list;

    /**
     * 获取可开门的门禁列表
     *
     * @param isAutoOpen true 自动开门
     */
    private void queryDoorList(final boolean isAutoOpen) {
        Map<String, Object> map = new HashMap<>();
        startNetworkRequest("500013", map, new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        // Only the data field of the JSON body is read, so a body without data
                        // leaves list as it was.
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                // The parsed result is cast to a raw List, typed through Gson's
                                // TypeToken as DeviceInfo entries.
                                list = (List) BaseActivity.stringToJsonObject(jsonObject.getString("data"), new TypeToken<List<DeviceInfo>>() {
                                }.getType());
                                // A null result keeps list null, so the next tap queries again; an
                                // empty result makes the next tap report that there are no doors.
                                if (list == null || list.size() <= 0) {
                                    toast("暂无可开门的门禁");
                                } else {
                                    ((TextView) findViewById(R.id.tv_name)).setText(list.get(0).getRemark());
                                    ((TextView) findViewById(R.id.tv_address)).setText(list.get(0).getAddress());
                                    if (isAutoOpen) {
                                        openDoor(list.get(0).getId());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; list keeps its previous value and
                            // the user sees no message.
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }
}
