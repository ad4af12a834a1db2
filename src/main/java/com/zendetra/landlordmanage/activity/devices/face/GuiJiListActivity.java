/*
 * Shows a pull-to-refresh, load-more list of face records for the device id passed in the intent
 * extra "id", rendered with GuiJiAdapter. Refresh and load-more both set the shared page counter
 * and then call queryList. Its handler ends the gesture that started the request, then replaces or
 * appends rows and turns load-more off once the last page is reached. Tapping a row's photo opens
 * ActivityPictureBrowse with that single image URL.
 */
package com.zendetra.landlordmanage.activity.devices.face;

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

public class GuiJiListActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    GuiJiAdapter mAdapter;
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Read from the "id" extra in onCreate and sent as entranceId with each query.
     */
    String curDeciceId;
    String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle("人脸记录");
        // The activity_person layout is reused here, so its select, divider and search controls
        // are hidden.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        curDeciceId = getIntent().getStringExtra("id");
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page moves forward before the request; if the request fails, the handler in
                // queryList moves it back.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 tells the handler to replace the list and to finish the refresh rather
                // than the load-more.
                page = 1;
                queryList();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new GuiJiAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SXTFaceBean gzryBean = (SXTFaceBean) adapter.getItem(position);
                // Only the icon registers a child click in GuiJiAdapter, so that is the only case
                // handled.
                switch (view.getId()) {
                    case R.id.icon: {
                        List<String> picList = new ArrayList<>();
                        // An empty URI shows a toast and the switch exits without opening the
                        // browser.
                        if(TextUtils.isEmpty(gzryBean.getPicUri())){
                            toast("图片地址错误，无法查看");
                            break;
                        }
                        // Builds the URL with the same "http" rule the adapter uses for display.
                        if (gzryBean.getPicUri().contains("http")) {
                            picList.add(gzryBean.getPicUri());

                        } else {
                            picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getPicUri());
                        }

                        Bundle bundle = new Bundle();
                        // ArrayList is Serializable, so the cast holds; the browser receives a
                        // one-element list under "data".
                        bundle.putSerializable("data", (Serializable) picList);
                        ChangeActivityFunc.enter_activity_slide(GuiJiListActivity.this, ActivityPictureBrowse.class, bundle);
                        break;
                    }
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // autoRefresh fires onRefresh, so the first load also goes through the page = 1 path.
        mSmartRefreshLayout.autoRefresh();
    }

    private void queryList(){
        Map<String, Object> map = new HashMap<>();
        map.put("entranceId", curDeciceId);

        // Request 410013 answers through this handler: msg.what 200 brings the JSON text under
        // "result", and 300 brings an error text under "msg".
        startNetworkRequest("410013", map,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // This runs before the status is checked, so the spinner stops on success and on
                // failure; page 1 means the request came from a refresh.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }

                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<SXTFaceBean> list = (List<SXTFaceBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<SXTFaceBean>>() {
                            }.getType());
                            // Page 1 replaces the rows; later pages are appended to the rows
                            // already shown.
                            if(page==1){
                                mAdapter.setNewData(list);
                            }else{
                                mAdapter.addData(list);
                            }
                            // Runs only when all three keys are present, otherwise load-more keeps
                            // its previous state. For example, pageCount 3 with page 3 turns
                            // load-more off, and page 2 turns it on.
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
                            // Undoes the increment from onLoadmore so the next pull asks for the
                            // same page again; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    }
                    case 300: {
                        toast(bundle.getString("msg"));
                        // A server-reported failure rolls the page back in the same way as a parse
                        // failure.
                        if (page > 1) {
                            page--;
                        }
                        break;
                    }
                }
            }
        });


    }



}
