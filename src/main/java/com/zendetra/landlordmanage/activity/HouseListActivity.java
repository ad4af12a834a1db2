/*
 * Shows a refreshable list in one of two modes chosen by the "mode" intent extra: favorite houses,
 * or tenant declarations for the houseId extra. Pull-to-refresh sets page to 1 and load-more
 * increments it, and both call requestData, which sends the request that matches the mode. Each
 * handler parses the response into beans, hands them to the adapter as HouseListEntity items, and
 * ends the refresh or load-more indicator chosen by page. requestConfirm is public and sends a
 * confirm status for one declaration, removing that item from the adapter on success.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.zendetra.landlordmanage.adapter.HouseListActivityAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.TenatntDeclareBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按mode显示收藏房屋列表或租客申报记录
 */
public class HouseListActivity extends BaseActivity {
    SmartRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    EditText mEditStarch;

    /**
     * Values of the "mode" intent extra; any other value, including the default 0, sets no title
     * and makes requestData send nothing.
     */
    public static final int MODE_FAVORITE = 1;
    public static final int MODE_TENANT_DECLARATION = 2;

    HouseListActivityAdapter mAdapter;

    private int mode;
    /**
     * Used only by requestDeclarationData.
     */
    private String houseId;

    /**
     * page only decides whether finishRefresh or finishLoadmore ends the indicator.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);
        // Must run before initView, because the adapter is built with mode and the title and
        // search bar depend on it.
        getIntentData();
        initView();
    }

    private void initView() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEditStarch = (EditText) findViewById(R.id.edit_search);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;

                requestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;

                requestData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter receives mode, so it presumably renders rows differently for favorites and
        // declarations.
        mRecyclerView.setAdapter(mAdapter = new HouseListActivityAdapter(this, mode));

        mEditStarch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Search goes through autoRefresh, which calls onRefresh, resets page to 1 and
                    // reloads; the soft keyboard is then hidden.
                    mRefreshLayout.autoRefresh();
                    handled = true;

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }


                }
                return handled;
            }
        });

        if (mode == MODE_FAVORITE) {
            initTitle("我的收藏");
        } else if (mode == MODE_TENANT_DECLARATION) {
            initTitle("租客申报记录");
            // Declaration mode has no search, so the search bar is hidden.
            findViewById(R.id.fl_search).setVisibility(View.GONE);
        }

        // The first load also goes through the refresh listener, so page starts at 1.
        mRefreshLayout.autoRefresh();
    }

    /**
     * 根据mode从不同接口请求不同数据
     */
    private void requestData() {
        switch (mode) {
            case MODE_FAVORITE:
                requestFavoriteData();
                break;
            case MODE_TENANT_DECLARATION:
                requestDeclarationData();
                break;
        }
    }


    /**
     * 获取意图传的值
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getInt("mode", 0);
            houseId = bundle.getString("houseId");
        }
    }

    /**
     * 请求接口，通过或者拒绝租客验证
     *
     * @param resultStatus 验证状态
     */
    public void requestConfirm(final TenatntDeclareBean item, int resultStatus) {
        LoadDialog.show(this);

        HashMap<String, Object> map = new HashMap<>();
        map.put("confirmStatus", resultStatus);
        map.put("id", item.getId());

        // On 200, the item is removed from the adapter; on 300, the server message is shown and
        // the item stays in the list.
        startNetworkRequest("400011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:

                        //审核完成,移除当前条目
                        mAdapter.removeItem(item);
                        break;
                    case 300:

                        String msgs = bundle.getString("msg");
                        toast(msgs);

                        break;
                }
                LoadDialog.dismiss();

            }
        });
    }


    private void requestFavoriteData() {
        LoadDialog.show(this);

        HashMap<String, Object> map = new HashMap<>();
        // The favorites request sends an empty body.
        this.startNetworkRequest("120017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:

                        String result = bundle.getString("result");
                        List<HouseDetailBean> list = (List<HouseDetailBean>) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>() {
                        }.getType());

                        List<HouseListActivityAdapter.HouseListEntity> data = new ArrayList<>();
                        // Each bean is added directly, so the bean classes are usable as
                        // HouseListEntity items.
                        for (HouseDetailBean bean : list) {
                            data.add(bean);
                        }

                        mAdapter.setData(data);

                        if (page == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }

                        break;
                    case 300:

                        String msgs = bundle.getString("msg");
                        toast(msgs);

                        // The indicator is also ended on failure, so the header or footer does not
                        // keep spinning.
                        if (page == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }

                        break;
                }

                LoadDialog.dismiss();
            }
        });
    }


    private void requestDeclarationData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("houseId", houseId);

        // No loading dialog is shown in this mode; the pull-to-refresh indicator is the only
        // progress shown.
        startNetworkRequest("400010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The indicator is ended first, whatever the result code.
                if (page == 1) {
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:

                        String result = bundle.getString("result");
                        List<TenatntDeclareBean> list = (List<TenatntDeclareBean>) stringToJsonObject(result, new TypeToken<List<TenatntDeclareBean>>() {
                        }.getType());

                        List<HouseListActivityAdapter.HouseListEntity> data = new ArrayList<>();
                        for (TenatntDeclareBean bean : list) {
                            data.add(bean);
                        }

                        mAdapter.setData(data);

                        if (page == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }

                        break;
                    // Failure only shows the server message; the adapter keeps its current data.
                    case 300:

                        String msgs = bundle.getString("msg");
                        toast(msgs);

                        break;
                }
            }
        });
    }
}
