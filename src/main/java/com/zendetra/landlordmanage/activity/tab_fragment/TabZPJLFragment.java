/*
 * Shows a pull-to-refresh, load-more list of SXTFaceBean face records for the person id passed to
 * newInstance, drawn by FaceAdapter. The refresh layout's listener sets the inherited page counter
 * and calls queryData. Its Handler stops the matching spinner, replaces the list on page 1 or
 * appends on later pages, and sets load-more from the reply's pageCount. The first load runs from
 * onViewCreated when isLazyLoad is false, or once from onLazyLoad otherwise. Tapping a row's icon
 * opens the picture browser on that record's image.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.activity.devices.sxt.FaceAdapter;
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

public class TabZPJLFragment extends BaseFragment {
    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; getTitle, queryData
     * and the load-trigger checks read them back later. isLazyLoad picks an eager first load in
     * onViewCreated or a deferred one in onLazyLoad.
     */
    public static TabZPJLFragment newInstance(String title, String personId, String searchType, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("personId", personId);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad", isLazyLoad);
        TabZPJLFragment fragment = new TabZPJLFragment();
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
        // Arms the one-time lazy load; the fields used here and by the view code are declared just
        // below.
        isFirstLoad = true;
    }

    String searchKey;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    FaceAdapter mAdapter;
    boolean isFirstLoad;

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
        // Load-more starts enabled; the reply handler switches it off once page reaches pageCount.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so the handler appends rather than replaces; a
                // failed reply steps it back.
                page++;
                queryData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes the handler replace the list and finish the header.
                page = 1;
                queryData(searchKey);
            }
        });

        mAdapter = new FaceAdapter();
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
                    // Only the icon child is handled; an empty URL shows an error toast instead of
                    // opening the browser.
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        if (TextUtils.isEmpty(gzryBean.getUrl())) {
                            toast("图片地址错误，无法查看");
                        } else {
                            // A URL containing "http" is used as is; anything else is treated as a
                            // path and prefixed with Constant.getHTTP_FILE_URL().
                            if (gzryBean.getUrl().contains("http")) {
                                picList.add(gzryBean.getUrl());
                            } else {
                                picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getUrl());
                            }

                            Bundle bundle1 = new Bundle();
                            // The browser receives the list as a Serializable under "data"; here
                            // it always holds exactly one URL.
                            bundle1.putSerializable("data", (Serializable) picList);
                            ChangeActivityFunc.enter_activity_slide(getActivity(), ActivityPictureBrowse.class, bundle1);
                        }
                        break;
                }
            }
        });
        // Eager mode loads as soon as the view exists; lazy mode waits for onLazyLoad.
        if (!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Runs only once the layout exists, only the first time, and only in lazy mode; an early
        // call leaves isFirstLoad set so a later call can still load.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            isFirstLoad = false;
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("personId", getArguments().getString("personId"));
        Log.e("HHHHH","personId = "+getArguments().getString("personId"));

        startNetworkRequest("300018", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is chosen from page before any rollback, so a failed page 2 still
                // closes the footer.
                if (page == 1)
                    mSmartRefreshLayout.finishRefresh();
                else
                    mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // 200 carries the JSON reply under "result"; its "data" array becomes
                    // SXTFaceBean items.
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<SXTFaceBean> list = (List<SXTFaceBean>) stringToJsonObject(data, new TypeToken<List<SXTFaceBean>>() {
                            }.getType());
                            // Page 1 replaces the rows after a refresh; higher pages append.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load-more changes only when recordCount, pageSize and pageCount are
                            // all present. For example, page 4 with pageCount 4 turns it off, and
                            // page 1 with pageCount 4 keeps it on.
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
                            // Undoing the advance lets the next load-more retry the same page;
                            // page 1 is never decremented.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    // 300 is the failure reply; its "msg" is shown and the page advance is undone.
                    case 300:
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
        // Skips the reload while a refresh or load-more is running, so page is not reset under a
        // reply that is still due.
        if (mSmartRefreshLayout != null && !mSmartRefreshLayout.isRefreshing() && !mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

}
