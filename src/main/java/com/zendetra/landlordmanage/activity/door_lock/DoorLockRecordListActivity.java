/*
 * Shows the opening records of one lock, passed as the data extra, in a paged list that reuses the
 * lock list layout. Refresh and load-more both call queryDoorLockData with the lock id and the
 * keyword as name. The response replaces or extends the adapter list according to the inherited
 * page counter. A local loaded flag makes any response that does not reach the adapter undo the
 * page increment.
 */
package com.zendetra.landlordmanage.activity.door_lock;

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

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.door_lock.adapter.DoorLockRecordListAdapter;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockOpenRecordBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockRecordListActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    DoorLockRecordListActivity mContext;
    SmartRefreshLayout mRefreshlayout;
    RecyclerView mRecyclerview;
    EditText mKeyEdit;

    boolean isWithHouse;
    DoorLockRecordListAdapter mAdapter;
    /**
     * Must be present in the intent, since every query reads its id without a null check.
     */
    DoorLockInfoBean mDoorLockInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_door_lock_list);

        mDoorLockInfo = (DoorLockInfoBean) getIntent().getSerializableExtra("data");

        initView();
    }

    private void initView() {
        initTitle("开门记录");

        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        // The search key on the keyboard reloads the list; returning false keeps the editor's
        // default handling.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRefreshlayout.autoRefresh();
                }
                return false;
            }
        });

        mRefreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mRefreshlayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshlayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshlayout.setOnRefreshLoadmoreListener(this);

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new DoorLockRecordListAdapter(this);
        mRecyclerview.setAdapter(mAdapter);

        mRefreshlayout.autoRefresh();
    }

    /**
     * Clears the inherited maxPage flag and restarts at page 1 before reloading.
     */
    public void onSearchEvent(View v) {
        maxPage = false;
        page = 1;
        mRefreshlayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced first; if the response is not loaded, the handler below steps it
        // back.
        page++;queryDoorLockData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        queryDoorLockData();
    }

    private void queryDoorLockData() {
        final Map<String, Object> map = new HashMap<>();
        map.put("lockId", mDoorLockInfo.getId());
        // The keyword text is sent as name even when empty.
        map.put("name", mKeyEdit.getText().toString());

        startNetworkRequest("510003", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The page value when the response arrives picks the indicator to stop: page 1 a
                // refresh, later pages a load-more.
                if (page == 1) {
                    mRefreshlayout.finishRefresh();
                } else {
                    mRefreshlayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                // Becomes true only after records reach the adapter; a 300, another code, a 200
                // without data, or a parse error all leave it false.
                boolean loaded = false;
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<DoorLockOpenRecordBean> clockList =
                                        (List<DoorLockOpenRecordBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<DoorLockOpenRecordBean>>() {
                                        }.getType());
                                // Page 1 replaces the list, and later pages append to it.
                                if (page == 1) mAdapter.setDatas(clockList);
                                else mAdapter.addDatas(clockList);
                                loaded = true;
                                // Only pageCount decides load-more; the other two fields pass
                                // through getInt, so a non-numeric value throws into the catch.
                                // With page 3 of 3 load-more turns off.
                                if (jsonObject.has("recordCount") && jsonObject.has("pageSize") && jsonObject.has("pageCount")) {
                                    jsonObject.getInt("recordCount");
                                    jsonObject.getInt("pageSize");
                                    int pc = jsonObject.getInt("pageCount");
                                    if (page >= pc) mRefreshlayout.setEnableLoadmore(false);
                                    else mRefreshlayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                    default:
                        break;
                }
                // For example, a load-more to page 3 that fails puts page back to 2, so the next
                // load-more asks for page 3 again; page 1 is never lowered.
                if (!loaded && page > 1) page--;
            }
        });
    }
}
