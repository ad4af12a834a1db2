/*
 * Lists the comparison records that share one countId; a row in ComparisonResultsFragment opens
 * it. onCreate reads the id, house_id and countId extras once into fields that queryList uses on
 * every request. Pull-to-refresh and load more set the inherited page counter and call queryList.
 * Its handler replaces or appends rows in a FaceAdapter, and tapping a photo opens the picture
 * browser. The first page loads as soon as the screen is created.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceList2Activity extends BaseActivity {

    SmartRefreshLayout mSmartRefreshLayout;
    FaceAdapter mAdapter;
    RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle("相似记录");
        // The layout's select button and its line are not used on this screen, so they are hidden.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);

        // Read once. A null or empty id leaves infoId out of the request, while countId is always
        // sent.
        curDeciceId=getIntent().getStringExtra("id");
        houseId=getIntent().getStringExtra("house_id");
        countId=getIntent().getStringExtra("countId");

        mSmartRefreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshlayout);

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load more moves page forward before the request; the handler's parse-failure
                // branch steps it back.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page=1;
                queryList();
            }
        });

        mRecyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        mAdapter=new FaceAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Only photo clicks are handled here. FaceAdapter registers the row click only for
        // ComparisonResultsActivity, so no itemview events reach this screen.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SXTFaceBean gzryBean= (SXTFaceBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        // The URL rules match the fragment: an empty value shows a toast, a value
                        // containing http is used as it is, and any other value gets the file
                        // server base in front.
                        if(TextUtils.isEmpty(gzryBean.getUrl()))
                        {
                            toast("图片地址错误，无法查看");
                            return;
                        }
                        if (gzryBean.getUrl().contains("http")) {
                            picList.add(gzryBean.getUrl());
                        } else {
                            picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getUrl());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) picList);
                        ChangeActivityFunc.enter_activity_slide(FaceList2Activity.this, ActivityPictureBrowse.class, bundle);
                        break;
                }
            }
        });

        // Starts the first load at once. The listener is already attached, so this runs onRefresh
        // with page 1.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Public with a single View parameter, which is the signature Android uses for layout onClick
     * handlers. It restarts from page 1 through onRefresh.
     */
    public void onSearchEvent(View view){
        mSmartRefreshLayout.autoRefresh();
    }

    String curDeciceId;
    String countId;
    String houseId;
    /**
     * Uses the same request code as the fragment, but filters by countId instead of search type
     * and name.
     */
    private void queryList(){
        Map<String, Object> map = new HashMap<>();
        if(!TextUtils.isEmpty(curDeciceId))
            map.put("infoId", curDeciceId);
        map.put("countId", countId);
        startNetworkRequest("600018",map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closes whichever indicator is active, taking page 1 as the sign of a refresh.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // The 300 response shows the server message.
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            // The TypeToken keeps the element type, so the data array parses into
                            // SXTFaceBean objects.
                            Type listType = new TypeToken<List<SXTFaceBean>>() {
                            }.getType();
                            List<SXTFaceBean> list = (List<SXTFaceBean>) stringToJsonObject(data, listType);
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // These apply only when all paging keys are present. With pageCount 2,
                            // load more stays on at page 1 and is turned off at page 2.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body rolls back a load-more page, so the next attempt
                            // asks for it again, and a parse error toast is shown.
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                            toast("数据解析失败");
                        }
                        break;

                }
            }
        });
    }

}
