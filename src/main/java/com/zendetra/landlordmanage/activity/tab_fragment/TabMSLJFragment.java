/*
 * Shows a pull-to-refresh, load-more list of door-lock open records for the person id passed to
 * newInstance. The refresh layout's listener sets the inherited page counter and calls queryData.
 * queryData's Handler stops the matching spinner, parses the reply into DoorLockOpenRecordBean
 * items, and either replaces or appends them in ItemAdapter. The first load runs from
 * onViewCreated when isLazyLoad is false, or once from onLazyLoad otherwise; autoRefresh lets
 * outside code start a reload. The request map holds only personId.
 */
package com.zendetra.landlordmanage.activity.tab_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.bean.DoorLockOpenRecordBean;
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

public class TabMSLJFragment extends BaseFragment {
    String searchKey;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;
    /**
     * Set true in onCreate and cleared by the first lazy load, so onLazyLoad starts at most one
     * automatic refresh after each onCreate.
     */
    boolean isFirstLoad;

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; getTitle, queryData
     * and the load-trigger checks read them back through getArguments(). isLazyLoad decides
     * whether the first load starts as soon as the view exists or waits for onLazyLoad.
     */
    public static TabMSLJFragment newInstance(String title, String personId, String searchType, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("personId", personId);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad", isLazyLoad);
        TabMSLJFragment fragment = new TabMSLJFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview_refreshlayout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more starts enabled; the reply handler turns it off once page reaches the server's
        // pageCount.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request so the reply handler can tell an append
                // (page > 1) from a replace; on failure the handler steps it back.
                page++;
                queryData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes the handler replace the whole list and finish the header
                // rather than the footer.
                page = 1;
                queryData(searchKey);
            }
        });

        mAdapter = new ItemAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SXTFaceBean gzryBean = (SXTFaceBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        if (TextUtils.isEmpty(gzryBean.getUrl())) {
                            toast("图片地址错误，无法查看");
                        } else {
                            if (gzryBean.getUrl().contains("http")) {
                                picList.add(gzryBean.getUrl());
                            } else {
                                picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getUrl());
                            }

                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("data", (Serializable) picList);
                            ChangeActivityFunc.enter_activity_slide(getActivity(), ActivityPictureBrowse.class, bundle1);
                        }
                        break;
                }
            }
        });

        // Eager mode starts loading as soon as the view exists; lazy mode leaves the first load to
        // onLazyLoad.
        if (!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The null check covers onLazyLoad arriving before onViewCreated has found the layout;
        // then nothing loads and isFirstLoad stays true, so a later call can still start the first
        // refresh.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            isFirstLoad = false;
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("personId", getArguments().getString("personId"));
        startNetworkRequest("300020", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner to stop is chosen from page as it stands when the reply arrives,
                // before any rollback below.
                if (page == 1)
                    mSmartRefreshLayout.finishRefresh();
                else
                    mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // 200 carries the raw JSON reply under "result"; its "data" field is parsed as
                    // a JSON array of DoorLockOpenRecordBean.
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<DoorLockOpenRecordBean> list = (List<DoorLockOpenRecordBean>) stringToJsonObject(data, new TypeToken<List<DoorLockOpenRecordBean>>() {
                            }.getType());
                            // Page 1 replaces the list, dropping old rows after a pull-to-refresh;
                            // later pages append to it.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load-more is only changed when the reply has all three paging keys;
                            // otherwise it keeps its last setting. Example: page 3 with pageCount
                            // 3 disables it, and page 2 with pageCount 3 enables it.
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
                            // Rolling back makes the next load-more ask for the same page again.
                            // For example, a failed page 2 drops page to 1 and the next swipe
                            // retries 2. Page 1 never goes below 1, and on page 1 the list is left
                            // as it was.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        // 300 is the failure reply; its "msg" text is shown and the page advance
                        // is undone, as for a parse error.
                        toast(bundle.getString("msg"));
                        if (page > 1) {
                            page--;
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void autoRefresh() {
        if (mSmartRefreshLayout != null && !mSmartRefreshLayout.isRefreshing() && !mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Binds each DoorLockOpenRecordBean to an item_door_lock_record row with labelled name, phone,
     * pass status and a combined type-and-time line.
     */
    public class ItemAdapter extends BaseQuickAdapter<DoorLockOpenRecordBean, BaseViewHolder> {

        ImageLoader imageLoader;


        public ItemAdapter() {
            super(R.layout.item_door_lock_record);
            imageLoader = new ImageLoader(mContext);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoorLockOpenRecordBean recordBean) {


             /*开门类型：*/
            StringBuilder stringBuilder = new StringBuilder();
            // The type label is always written. The type value, and the date after the
            // tab-space-tab gap, are appended only when present; for example, an empty type with a
            // date gives the bare label, the gap, then the date.
            if (TextUtils.isEmpty(recordBean.getTypeVal())) {
                stringBuilder.append("开门类型：");
            } else {
                stringBuilder.append("开门类型：").append(recordBean.getTypeVal());
            }

            if (TextUtils.isEmpty(recordBean.getAddDate())) {
                stringBuilder.append("\t  \t");
            } else {
                stringBuilder.append("\t  \t").append(recordBean.getAddDate());
            }

            // An empty name or phone leaves just the label. Status counts as passed only when it
            // equals the string "1", so null, empty or any other value shows the not-passed text.
            helper.setText(R.id.name, "姓名：" + (TextUtils.isEmpty(recordBean.getName()) ? "" : recordBean.getName()))
                    .setText(R.id.phone, "电话：" + (TextUtils.isEmpty(recordBean.getMobile()) ? "" : recordBean.getMobile()))
                    .setText(R.id.status, "状态：" + (TextUtils.equals("1", recordBean.getStatus()) ? "通过" : "未通过"))
                    .setText(R.id.type, stringBuilder.toString());

        }
    }
}
