/*
 * Shows a paged, searchable list of access permissions for the door lock passed in the "data"
 * extra. SmartRefreshLayout drives the paging through the shared page counter: onRefresh sets it
 * to 1, onLoadmore increments it, and both call queryDoorLockData. Its handler replaces or appends
 * the adapter rows and turns load-more on or off. A keyboard search or onSearchEvent calls
 * autoRefresh, which reloads page 1 with the current keyword.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.zendetra.landlordmanage.activity.door_lock.adapter.DoorLockAuthorityListAdapter;
import com.zendetra.landlordmanage.bean.DoorLockAuthorityInfo;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorLockAuthorityListActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    DoorLockAuthorityListActivity mContext;
    DoorLockInfoDetail mDoorLockInfo;

    EditText mKeyEdit;
    SmartRefreshLayout mRefreshlayout;
    RecyclerView mRecyclerview;
    DoorLockAuthorityListAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_door_lock_list);
        // This extra must be present, because queryDoorLockData calls getId on it for every
        // request.
        mDoorLockInfo = (DoorLockInfoDetail) getIntent().getSerializableExtra("data");

        initView();
    }


    private void initView() {
        initTitle("门锁权限列表");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key triggers autoRefresh, which goes through onRefresh and so
                // restarts at page 1. Returning false leaves the editor's default handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRefreshlayout.autoRefresh();
                }
                return false;
            }
        });
        mRefreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mRefreshlayout.setRefreshHeader( new ClassicsHeader(this));
        mRefreshlayout.setRefreshFooter( new ClassicsFooter(this));
        mRefreshlayout.setOnRefreshLoadmoreListener(this);

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager( this ));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new DoorLockAuthorityListAdapter( this ); mRecyclerview.setAdapter( mAdapter );

        // The first load runs through the same refresh path as a pull-down.
        mRefreshlayout.autoRefresh();
    }

    public void onSearchEvent(View v) {
        // The paging state is reset before refreshing, so a new keyword starts from the first
        // page.
        maxPage = false;page = 1; mRefreshlayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request; on a 300 reply the handler steps it back.
        page++; queryDoorLockData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1; queryDoorLockData();
    }

    private void queryDoorLockData() {
        Map<String, Object> map = new HashMap<>();
        map.put("lockId", mDoorLockInfo.getId());
        // A typed keyword filters by name, as on the bound-person list; an empty one sends none.
        if (!TextUtils.isEmpty(mKeyEdit.getText().toString())) map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("015006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 means the request came from a refresh, so that animation is ended;
                // otherwise the load-more animation is ended.
                if (page == 1) { mRefreshlayout.finishRefresh(); } else { mRefreshlayout.finishLoadmore(); }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");// key 固定，并不是status
                        // Here "result" is parsed directly as the list, not read from a "data"
                        // field. A null list keeps the rows already shown. Page 1 replaces the
                        // rows and later pages append to them; a page shorter than pagesize is
                        // the last one and turns load-more off.
                        List<DoorLockAuthorityInfo> auList = (List) stringToJsonObject(result, new TypeToken<List<DoorLockAuthorityInfo>>() {
                        }.getType());
                        if (auList != null) {
                            if (page == 1) mAdapter.setDatas(auList); else mAdapter.addDatas(auList);
                            // With pagesize 10, a full page of 10 keeps load-more on. The next
                            // load then returns fewer rows and turns it off.
                            if (auList.size() < pagesize) mRefreshlayout.setEnableLoadmore(false); else mRefreshlayout.setEnableLoadmore(true);
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A failed later page rolls the counter back, so the next load-more asks
                        // for the same page again.
                        if (page > 1) { page--; }
                        break;
                }
            }
        });
    }

}
