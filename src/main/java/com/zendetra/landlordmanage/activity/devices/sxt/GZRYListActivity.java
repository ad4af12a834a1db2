/*
 * Lists the other people registered to a house, filtered by a name keyword, with pull-to-refresh
 * and load-more paging. A refresh gesture, the search key, onSearchEvent, a successful delete and
 * a RESULT_OK return from the edit screen all go through autoRefresh. Each of these reloads
 * therefore restarts at page 1 with the current keyword. Tapping a row opens GzryEditOrAddActivity
 * in edit mode, and the add button opens it in create mode. The delete control asks for
 * confirmation before delGzry sends the request. Both network replies arrive on Handlers that
 * branch on msg.what 200 or 300.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GzryBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GZRYListActivity extends BaseActivity {

    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerView;
    GzryAdapter mAdapter;
    /**
     * The keyword field is read again on every query, so its current text filters each page.
     */
    EditText mKeyEdit;

    String curDeciceId;
    String houseId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        mKeyEdit = findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a reload; returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });

        initTitle("其他人员");

        // The shared layout's select button and divider are hidden, and its tv_bind text is reused
        // as the add button that onBindEvent handles.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        TextView textView = findViewById(R.id.tv_bind);
        textView.setText("添加");
        textView.setVisibility(View.VISIBLE);

        curDeciceId = getIntent().getStringExtra("id");
        houseId = getIntent().getStringExtra("house_id");

        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Both callbacks set page before querying, because the reply handler reads page to choose
        // between finishing a refresh or a load-more, and between replacing or appending rows.
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });


        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new GzryAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The bean is final because the delete dialog's listener captures it.
                final GzryBean gzryBean = (GzryBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.itemview:
                        Intent intent = new Intent(GZRYListActivity.this, GzryEditOrAddActivity.class);
                        // Edit mode passes the person's id as gzry_id, while create mode in
                        // onBindEvent passes none.
                        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_EDIT);
                        intent.putExtra("gzry_id", gzryBean.getId());
                        intent.putExtra("device_id", curDeciceId);
                        intent.putExtra("house_id", houseId);
                        // Request code 1 is also used by the add path, so onActivityResult reloads
                        // after either screen returns.
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.tv_unbind2:

                        // The delete runs only after the user confirms; the cancel button has no
                        // listener and just closes the dialog.
                        new AlertDialog.Builder(GZRYListActivity.this)
                                .setMessage("是否删除该其他人员")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delGzry(gzryBean);
                                    }
                                }).setNegativeButton("取消", null).create().show();

                        break;
                }
            }
        });

        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Shows a loading dialog and sends the whole bean as the body of request "600015". The dialog
     * is dismissed before the code is checked, so it closes on any reply. On 200 the list reloads
     * from page 1.
     */
    private void delGzry(GzryBean gzryBean) {
        LoadDialog.show(this);
        startNetworkRequest("600015", gzryBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK reloads; a cancelled edit or add leaves the list as it
     * is.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }


    /**
     * Opens the edit screen in create mode with the device and house ids; its RESULT_OK reloads
     * the list through onActivityResult.
     */
    public void onBindEvent(View view) {
        Intent intent = new Intent(this, GzryEditOrAddActivity.class);
        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_CREATE);
        intent.putExtra("device_id", curDeciceId);
        intent.putExtra("house_id", houseId);
        startActivityForResult(intent, 1);
    }

    /**
     * Queries request "600016" with the house id as exId, not the device id, and the keyword as
     * name. An empty field is sent as an empty string.
     */
    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("exId", houseId);
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("600016", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner that matches page is stopped before the code is checked, so it stops
                // on every reply.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<GzryBean> list = (List<GzryBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<GzryBean>>() {
                            }.getType());
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is changed only when all three paging fields are present.
                            // With pageCount 2, page 1 leaves it on, and page 2 turns it off.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If a load-more page fails to parse, page steps back, so the next
                            // load-more asks for the same page again; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A failed load-more also steps back, so a failure on page 3 leaves page
                        // at 2 and the rows already shown stay.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }
}
