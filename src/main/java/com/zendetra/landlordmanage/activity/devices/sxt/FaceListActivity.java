/*
 * Shows a device's capture records in a pull-to-refresh list that can load more pages. The device
 * id and house id come from the launching intent. Each refresh or load-more gesture sets the
 * inherited page counter and then calls queryList. The reply handler replaces the adapter's rows
 * on page 1 and appends them on later pages, then turns load-more on or off from the reply's
 * pageCount. Tapping a row opens FaceList2Activity for its countId, and tapping its icon opens the
 * picture browser with one absolute image URL.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.bean.SXTFaceBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceListActivity extends BaseActivity {

    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerView;
    FaceAdapter mAdapter;

    /**
     * Device id from the "id" extra; it is sent to the server as infoId and forwarded to
     * FaceList2Activity.
     */
    String curDeciceId;
    /**
     * House id from the "house_id" extra; here it is only forwarded to FaceList2Activity.
     */
    String houseId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        initTitle("抓拍记录");

        // The shared activity_person layout has a select button and a divider that this screen
        // hides.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);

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
                // Load-more moves page from 1 to 2, for example, so the reply is appended after
                // the rows already shown.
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
        mAdapter = new FaceAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's bean is read once, and both click cases below use it.
                final SXTFaceBean gzryBean = (SXTFaceBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.itemview:
                        // A row without a countId does nothing when tapped.
                        if (!TextUtils.isEmpty(gzryBean.getCountId())) {
                            Intent intent = new Intent(FaceListActivity.this, FaceList2Activity.class);
                            intent.putExtra("id", curDeciceId);
                            intent.putExtra("house_id", houseId);
                            intent.putExtra("countId", gzryBean.getCountId());
                            startActivityForResult(intent, 12);
                        }
                        break;
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        if(TextUtils.isEmpty(gzryBean.getUrl())){
                            toast("图片地址错误，无法查看");
                        } else{
                            // A value containing "http" is used as it is; any other value is
                            // treated as a server-relative path and prefixed with
                            // Constant.getHTTP_FILE_URL().
                            if (gzryBean.getUrl().contains("http")) {
                                picList.add(gzryBean.getUrl());
                            } else {
                                picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getUrl());
                            }
                            Bundle bundle = new Bundle();
                            // An ArrayList is Serializable, so this cast holds; the browser
                            // receives the one-element list under "data".
                            bundle.putSerializable("data", (Serializable) picList);
                            ChangeActivityFunc.enter_activity_slide(FaceListActivity.this, ActivityPictureBrowse.class, bundle);
                        }
                        break;
                }
            }
        });

        // The first load goes through onRefresh, so it starts at page 1 like a manual pull.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Takes a View so a layout click attribute can call it; it reloads from page 1.
     */
    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Sends request "600018" with the device id as infoId and handles the reply on a Handler.
     */
    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("infoId", curDeciceId);
        startNetworkRequest("600018", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is stopped before the result code is checked, so it stops on
                // success, on failure and on any other code.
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
                            // The "data" string is parsed as a JSON array into SXTFaceBean objects
                            // through the Gson TypeToken.
                            List<SXTFaceBean> list = (List<SXTFaceBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<SXTFaceBean>>() {
                            }.getType());
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is changed only when all three paging fields are present;
                            // otherwise the previous setting stays. With pageCount 3, pages 1 and
                            // 2 leave it on, and page 3 turns it off.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged and reported, the list keeps its
                            // current rows, and a failed load-more page is requested again next time.
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                            toast("数据解析失败");
                        }
                        break;
                    case 300:
                        // A 300 reply carries its text under "msg", and that text is shown as it
                        // is.
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }
}
