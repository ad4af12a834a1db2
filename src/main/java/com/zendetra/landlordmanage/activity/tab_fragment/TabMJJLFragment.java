/*
 * Shows a paged, pull-to-refresh list of SXTFaceBean records for the personId in the arguments,
 * fetched with request code 300019. Pulling down resets the inherited page counter to 1 and
 * pulling up increments it; both then call queryData. Its handler replaces the list on page 1,
 * appends on later pages, and turns load-more off once the page reaches the server's pageCount. A
 * failed later page rolls the counter back. The first load runs when the view is created or, with
 * isLazyLoad set, once on the first onLazyLoad. Tapping a row's icon opens its picture in
 * ActivityPictureBrowse.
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
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.activity.devices.face.GuiJiAdapter;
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

public class TabMJJLFragment extends BaseFragment {
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    GuiJiAdapter mAdapter;
    String searchKey;
    /**
     * Set in onCreate and cleared when onLazyLoad fires the first refresh, so the lazy load runs
     * only once.
     */
    boolean isFirstLoad;

    /**
     * Puts every setting into the arguments bundle; getTitle, queryData and the load logic read
     * them back from there.
     */
    public static TabMJJLFragment newInstance(String title, String personId, String searchType, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("personId", personId);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad", isLazyLoad);
        TabMJJLFragment fragment = new TabMJJLFragment();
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
        // Inflated without a parent; the refresh layout and RecyclerView are looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.layout_recyclerview_refreshlayout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more starts enabled, and each response that reports paging fields switches it.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The counter moves before the request is made; on failure the handler steps it
                // back.
                page++;
                queryData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, so the response replaces the list instead of adding
                // to it.
                page = 1;
                queryData(searchKey);
            }
        });

        mAdapter = new GuiJiAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);
        // Only clicks on the icon child are handled; any other child id falls through the switch.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SXTFaceBean gzryBean = (SXTFaceBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.icon:
                        List<String> picList = new ArrayList<>();
                        if (TextUtils.isEmpty(gzryBean.getPicUri())) {
                            toast("图片地址错误，无法查看");
                        } else {
                            // Addresses containing http are used as given; anything else is taken
                            // as a path on the file server, so "/pic/a.jpg" becomes the
                            // getHTTP_FILE_URL base followed by /pic/a.jpg.
                            if (gzryBean.getPicUri().contains("http")) {
                                picList.add(gzryBean.getPicUri());
                            } else {
                                picList.add(Constant.getHTTP_FILE_URL() + gzryBean.getPicUri());
                            }
                            Bundle bundle = new Bundle();
                            // The picture list goes in the bundle under "data"; the ArrayList is
                            // serializable, so the cast holds.
                            bundle.putSerializable("data", (Serializable) picList);
                            ChangeActivityFunc.enter_activity_slide(getActivity(), ActivityPictureBrowse.class, bundle);
                        }
                        break;
                }
            }
        });
        // Without lazy loading the first page is fetched straight away; with it, onLazyLoad does
        // this.
        if (!getArguments().getBoolean("isLazyLoad"))
            mSmartRefreshLayout.autoRefresh();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The null check covers onLazyLoad arriving before onViewCreated, and isFirstLoad limits
        // this path to one automatic refresh.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            isFirstLoad = false;
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("personId", getArguments().getString("personId"));
        startNetworkRequest("300019", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Which indicator to stop depends on page as it stands when the response arrives.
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
                            // The data field is itself JSON text, turned into a list of
                            // SXTFaceBean through the TypeToken.
                            List<SXTFaceBean> list = (List<SXTFaceBean>) stringToJsonObject(data, new TypeToken<List<SXTFaceBean>>() {
                            }.getType());
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is switched only when all three paging fields are present;
                            // otherwise it keeps its previous state. Example: on page 3 with
                            // pageCount 3 it is turned off, and on page 2 it stays on.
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
                            // Stepping back lets the next pull-up ask for the same page again. For
                            // example, a failed page 3 leaves page at 2, and the next pull-up
                            // requests 3 once more. Page 1 is left alone because refresh sets it
                            // anyway.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        // Status 300 carries a message that is shown as a toast and handled as a
                        // failure for paging.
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
        // Does nothing while a refresh or load-more is running, so a second request is not started
        // on top of one in progress.
        if (mSmartRefreshLayout != null && !mSmartRefreshLayout.isRefreshing() && !mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }
}
