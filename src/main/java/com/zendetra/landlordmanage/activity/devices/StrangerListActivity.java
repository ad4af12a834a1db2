/*
 * Shows a paged list of strangers seen by face devices, each with its device address, sighting
 * count, and first and last sighting times. Refresh and load-more drive the inherited page
 * counter, and queryList sends request 600020, replacing the list on page 1 and appending on later
 * pages. Each row offers three actions: open FaceList2Activity, or open GzryEditOrAddActivity in
 * one of two create modes with the row's file id and image. A RESULT_OK from the edit screen
 * (request code 1) reloads from page 1.
 */
package com.zendetra.landlordmanage.activity.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.FaceList2Activity;
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.GzryDetail;
import com.zendetra.landlordmanage.bean.SXTFaceBean;
import com.zendetra.landlordmanage.common.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StrangerListActivity extends BaseActivity {

    FaceAdapter mAdapter;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle("陌生人列表");
        // The shared layout's select button, divider and search button are not used on this screen.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Next page; the handler steps back if the request fails.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restart at page 1; the handler then replaces the list instead of appending.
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
                // Every child click works on the clicked row's SXTFaceBean.
                SXTFaceBean gzryBean = (SXTFaceBean)adapter.getItem(position);
                switch (view.getId()){
                    case R.id.itemview:
                        // Opens the sightings screen keyed by this row's id; request code 12 is
                        // not acted on in onActivityResult.
                        Intent intent2 = new Intent(StrangerListActivity.this, FaceList2Activity.class);
                        intent2.putExtra("countId", gzryBean.getId());
                        startActivityForResult(intent2, 12);
                        break;
                    case R.id.tv_menu:
                        // Seeds a new record with only the face's file id and image URL, while
                        // device_id and list_id tie it to the device and to this row.
                        GzryDetail gzry = new GzryDetail();
                        gzry.setFileId(gzryBean.getFileId());
                        gzry.setUrl(gzryBean.getUrl());
                        Intent intent = new Intent(StrangerListActivity.this, GzryEditOrAddActivity.class);
                        // The tv_menu and tv_add2gzry intents are identical except for this launch
                        // mode.
                        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_CREATE_2);
                        intent.putExtra("device_id", gzryBean.getInfoId());
                        intent.putExtra("list_id", gzryBean.getId());
                        intent.putExtra("gzry", gzry);
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.tv_add2gzry:
                        GzryDetail gzry1 = new GzryDetail();
                        gzry1.setFileId(gzryBean.getFileId());
                        gzry1.setUrl(gzryBean.getUrl());
                        Intent intent3 = new Intent(StrangerListActivity.this, GzryEditOrAddActivity.class);
                        intent3.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_CREATE);
                        intent3.putExtra("device_id", gzryBean.getInfoId());
                        intent3.putExtra("list_id", gzryBean.getId());
                        intent3.putExtra("gzry", gzry1);
                        startActivityForResult(intent3, 1);
                        break;
                }
            }
        });
        // The first load goes through onRefresh with page 1.
        mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK reloads, so a record saved in the edit screen shows up in
        // a fresh first page.
        if(resultCode==RESULT_OK && requestCode==1){
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        // No parameters are put into the map for this request.
        startNetworkRequest("600020", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // page decides which spinner to close, since refresh has set it to 1.
                if(page==1)
                    mSmartRefreshLayout.finishRefresh();
                else
                    mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                                // getString throws JSONException when "data" is absent. The catch
                                // below then leaves the list unchanged and takes the page back.
                                String data = resultObj.getString("data");
                                List<SXTFaceBean> list = (List<SXTFaceBean>)BaseActivity.stringToJsonObject(data, new TypeToken<List<SXTFaceBean>>() {}.getType());
                                if(page==1)
                                    mAdapter.setNewData(list);
                                else
                                    mAdapter.addData(list);

                                // Load-more stays on while pages remain: with a pageCount of 4,
                                // pages 1 to 3 keep it enabled and page 4 disables it. If any of
                                // the three fields is missing, the load-more state is left as it
                                // was.
                                if(resultObj.has("recordCount") && resultObj.has("pageSize")
                                        && resultObj.has("pageCount")){
                                    int pc = resultObj.getInt("pageCount");
                                    if(page>=pc){
                                        mSmartRefreshLayout.setEnableLoadmore(false);
                                    }else {
                                        mSmartRefreshLayout.setEnableLoadmore(true);
                                    }
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rewinds a failed load-more so it can be retried; page 1 stays as it
                            // is.
                            if(page>1)
                                page--;
                        }
                        break;
                    // Code 300 is an error reply whose "msg" text is shown as a toast.
                    case 300:
                        if(page>1)
                            page--;
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public static class FaceAdapter extends BaseQuickAdapter<SXTFaceBean, BaseViewHolder> {
        /**
         * Created on the first bind and then reused for every row.
         */
        ImageLoader imageLoader;
        public FaceAdapter() {
            super(R.layout.item_face_strenger_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SXTFaceBean item) {
            ImageView image = helper.getView(R.id.icon);
            if (imageLoader == null)
                imageLoader = new ImageLoader(mContext);
            // The divider and the add button are set visible on every bind, so a recycled row
            // always shows them.
            helper.getView(R.id.line1).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_add2gzry).setVisibility(View.VISIBLE);
            // Same URL rule as the photo picker: a value containing http is used as it is and any
            // other value is appended to Constant.getHTTP_FILE_URL(); an empty URL shows the
            // default person image.
            if (!TextUtils.isEmpty(item.getUrl())) {
                if(item.getUrl().contains("http")){
                    imageLoader.DisplayImage(item.getUrl(), image, (Activity) mContext, true, false);
                }else {
                    imageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+item.getUrl(), image, (Activity) mContext, true, false);
                }
            } else {
                helper.setImageResource(R.id.icon, R.drawable.default_person_photo);
            }
            // Each text shows its label alone when the value is empty and the label followed by
            // the value otherwise; the count is always appended after its label.
            helper.addOnClickListener(R.id.tv_menu).addOnClickListener(R.id.itemview)
            .addOnClickListener(R.id.tv_add2gzry)
                    .setText(R.id.tv_name, TextUtils.isEmpty(item.getRemark())?"设备地址：":"设备地址："+item.getRemark())
                    .setText(R.id.tv_mobile, "次数："+item.getNum())
                    .setText(R.id.tv_remark, TextUtils.isEmpty(item.getAddDate())?"第一次时间：":"第一次时间："+item.getAddDate())
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getUpdateDate())?"最后一次时间：":"最后一次时间："+item.getUpdateDate());
        }
    }
}
