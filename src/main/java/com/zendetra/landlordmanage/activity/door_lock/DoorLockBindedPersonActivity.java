/*
 * Lists the people bound to the door lock passed in the "data" extra, with paging and a name
 * search. Pull-to-refresh sets page to 1 and load-more increments it. Both call queryDoorLockData,
 * whose handler fills the inner ItemAdapter and decides from the server's pageCount whether more
 * pages exist. Each failure path rolls the page counter back. ItemAdapter renders each
 * LockBindedPerson with validity dates, contact details and labels that stay visible when a value
 * is missing.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;
import com.zendetra.landlordmanage.bean.LockBindedPerson;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockBindedPersonActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    DoorLockBindedPersonActivity mContext;
    DoorLockInfoDetail mDoorLockInfo;

    EditText mKeyEdit;
    SmartRefreshLayout mRefreshlayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;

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
        initTitle("已绑定人员");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs autoRefresh, which goes through onRefresh and reloads page 1
                // with the current keyword.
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
        mAdapter = new ItemAdapter(R.layout.list_item_lock_binded_person); mRecyclerview.setAdapter( mAdapter );
        mRefreshlayout.autoRefresh();
    }

    public void onSearchEvent(View v) {
        maxPage = false;page = 1; mRefreshlayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page++; queryDoorLockData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1; queryDoorLockData();
    }

    private void queryDoorLockData() {
        Map<String, Object> map = new HashMap<>();
        map.put("lockId", mDoorLockInfo.getId());
        // The name is sent even when the keyword is empty.
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("510006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 means a refresh, so that animation is ended; otherwise the load-more
                // animation is ended.
                if (page == 1) { mRefreshlayout.finishRefresh(); } else { mRefreshlayout.finishLoadmore(); }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");// key 固定，并不是status
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // With no "data" field, both the rows and the load-more state stay as
                            // they were.
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<LockBindedPerson> personList = (List) stringToJsonObject(data, new TypeToken<List<LockBindedPerson>>() {
                                }.getType());
                                // Page 1 replaces the rows through setNewData, and later pages
                                // append through addData.
                                if (page == 1) {
                                    mAdapter.setNewData( personList );
                                } else {
                                    mAdapter.addData( personList );
                                }
                                // Load-more is updated only when all three paging fields are
                                // present, and only pageCount decides it. With pageCount 3, page 3
                                // turns it off and page 2 keeps it on.
                                if (jsonObject.has("recordCount") && jsonObject.has("pageSize") && jsonObject.has("pageCount")) {
                                    int rc = jsonObject.getInt("recordCount");
                                    int ps = jsonObject.getInt("pageSize");
                                    int pc = jsonObject.getInt("pageCount");
                                    if (page >= pc) {
                                        mRefreshlayout.setEnableLoadmore( false );
                                    } else {
                                        mRefreshlayout.setEnableLoadmore( true );
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure steps the page back, so the next load-more asks for
                            // the same page again.
                            if (page > 1) page--;
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) page--;
                        break;
                    // Unknown codes also roll back the page, but show no message.
                    default:
                        if (page > 1) page--;
                        break;
                }
            }
        });
    }

    /**
     * Binds each LockBindedPerson to the list_item_lock_binded_person layout.
     */
    public class ItemAdapter extends BaseQuickAdapter<LockBindedPerson, BaseViewHolder> {
        public ItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, LockBindedPerson item) {
            // Clicks on these two child views are reported through the adapter's child-click
            // listener.
            helper.addOnClickListener( R.id.itemview ).addOnClickListener( R.id.bt_auth );

            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
            // Swiping is disabled, so the row's swipe menu cannot be opened.
            swipeMenuLayout.setSwipeEnable( false );

            // These views are made visible on every bind, so recycled rows show them too.
            helper.getView(R.id.line).setVisibility( View.VISIBLE );
            helper.getView(R.id.bt_changeroom).setVisibility( View.VISIBLE );

            // The validity text is a label followed by the start date and, only when an end date
            // exists, a tab, 至, a tab and the end date. With only an end date it reads "有效期：\t至\t"
            // plus the end date.
            StringBuilder vaildDataStr = new StringBuilder();
            vaildDataStr.append( "有效期：");
            if ( !TextUtils.isEmpty(item.getStartDateStr() ) ) vaildDataStr.append( item.getStartDateStr() );
            if ( !TextUtils.isEmpty(item.getEndDateStr() ) ) vaildDataStr.append( "\t至\t").append( item.getEndDateStr() );

            // Each empty field still shows its label with nothing after it; the phone shows an
            // empty string. The ID card number is shown through StringUtil.formartIdCard rather
            // than as the raw value.
            helper.setText(R.id.vaild_data, vaildDataStr )
                    .setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "姓名：" : "姓名：" + item.getName() )
                    .setText(R.id.tv_phone_num, TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile() )
                    .setText(R.id.tv_id_card, TextUtils.isEmpty(item.getIdCard()) ? "身份证：" : "身份证："+StringUtil.formartIdCard( item.getIdCard() ) )
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getAddDate()) ? "绑定时间：" : "绑定时间：" + item.getAddDate() )
            ;
        }
    }

}
