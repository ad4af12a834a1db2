/*
 * Shows a pull-to-refresh, paged list of devices with checkboxes, loaded through BaseFragment's
 * request pipeline and reporting its selection state to the hosting AddOrDelAuthActivity.
 * Arguments from newInstance decide which request is sent, which id is filtered on and whether the
 * first load waits until the tab becomes visible. Refresh resets page to 1 and load-more
 * increments it. The response handler then replaces or appends adapter data, rolls the page back
 * on failure and tells the activity whether all, some or none of the items are checked. The
 * activity casts mean the fragment works only inside AddOrDelAuthActivity.
 */
package com.zendetra.landlordmanage.activity.devices.face;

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
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.AddOrDelAuthActivity;
import com.zendetra.landlordmanage.activity.devices.SelectDeviceListAdapter;
import com.zendetra.landlordmanage.bean.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSelectDeviceFragment extends BaseFragment {

    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    SelectDeviceListAdapter mAdapter;

    /**
     * Set in onCreate and cleared after the first response of any kind, so a lazy tab triggers its
     * automatic refresh only until one reply has arrived.
     */
    boolean isFirstLoad;

    String searchKey;

    String searchType;

    /**
     * ren_id is an optional filter id. With isLazyLoad true, the first fetch waits for onLazyLoad
     * instead of running in onViewCreated.
     */
    public static BaseSelectDeviceFragment newInstance(String title, String ren_id, String searchType,boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("ren_id", ren_id);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad", isLazyLoad);
        BaseSelectDeviceFragment fragment = new BaseSelectDeviceFragment();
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
        // Inflated without a parent, so layout params from a container are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_kaoqin_staff_list, null);

        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchType = getArguments().getString("searchType");

        // Overrides the base default of 10; because createRequestContent reads it for each
        // request, every query from this fragment asks for 20 rows.
        pagesize = 20;

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mSmartRefreshLayout.setEnableLoadmore(true);

        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request is sent and is rolled back if the
                // request fails.
                page++;
                queryStaffData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                queryStaffData(searchKey);
            }
        });
        // The adapter gets the same searchType, so its display matches the kind of list requested.
        mAdapter = new SelectDeviceListAdapter(getArguments().getString("searchType"));
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A click on either the checkbox or the whole row toggles the same item's selected
                // state in the adapter.
                DeviceInfo staffQueryBean = (DeviceInfo) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.checkbox:
                        mAdapter.changeStatus(staffQueryBean);
                        break;
                    case R.id.itemview:
                        CheckBox mCheckBox = view.findViewById(R.id.checkbox);
                        // The new checked value is computed before the adapter toggles, and is
                        // then set on the row's checkbox so the visible box matches the adapter
                        // state.
                        boolean isChecked = !mCheckBox.isChecked();
                        mAdapter.changeStatus(staffQueryBean);
                        mCheckBox.setChecked(isChecked);
                        break;
                }
                // Runs after every click so the activity's select-all indicator stays in step.
                changeStatus();
            }
        });
        //懒加载不自动刷新数据
        if(!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // A visibility change can arrive before onViewCreated, when the layout is still null; that
        // early call is ignored.
        if(mSmartRefreshLayout != null) {
            if(isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
                mSmartRefreshLayout.autoRefresh();
            }
        }
    }

    private void queryStaffData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        String appid = "";
        // Types "1" and "3" send the same request with ren_id as eId, and any other type uses the
        // other app id with ren_id as houseId. An empty ren_id adds no filter key.
        if (TextUtils.equals("1", searchType)) {
            appid = "500016";
            if(!TextUtils.isEmpty(getArguments().getString("ren_id"))) {
                map.put("eId", getArguments().getString("ren_id"));
            }
        } else if (TextUtils.equals("3", searchType)) {
            appid = "500016";
            if (!TextUtils.isEmpty(getArguments().getString("ren_id"))) {
                map.put("eId", getArguments().getString("ren_id"));
            }
        } else {
            appid = "600023";
            if (!TextUtils.isEmpty(getArguments().getString("ren_id"))) {
                map.put("houseId", getArguments().getString("ren_id"));
            }
        }
        // Always added even when searchKey is null; Gson's default serialisation then leaves xm
        // out of the JSON.
        map.put("xm", searchKey);
        map.put("type", getArguments().getString("searchType"));
        // The handler is created on the thread calling queryStaffData, which is the refresh
        // layout's callback thread, so handleMessage can touch views.
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 marks a refresh and any later page marks a load-more, so the matching
                // spinner is stopped whatever the outcome, including what=0.
                if (page == 1) mSmartRefreshLayout.finishRefresh();
                else mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                String resultMsg = bundle.getString("msg");

                switch (msg.what) {
                    case 200:
                        String resultStr = bundle.getString("result");
                        List<DeviceInfo> staffs = (List<DeviceInfo>) stringToJsonObject(resultStr, new
                                TypeToken<List<DeviceInfo>>() {
                                }.getType());
                        // The host activity sets each item's initial selection before the list is
                        // shown; the check avoids a crash when the fragment has already been
                        // detached.
                        if (staffs != null && getActivity() != null) {
                            for (DeviceInfo mDeviceInfo : staffs) {
                                ((AddOrDelAuthActivity) getActivity()).initStatus(mDeviceInfo);
                            }
                        }
                        // A first page replaces the list even when parsing gave null, which clears
                        // it; later pages are appended only when non-null.
                        if (page == 1) mAdapter.setNewData(staffs);
                        else if (staffs != null) mAdapter.addData(staffs);
                        changeStatus();
                        break;
                    case 300:
                        // Undoes the increment from onLoadmore so that the next load-more asks for
                        // the same page again; page 1 is never lowered.
                        if (page > 1) page--;
                        toast(resultMsg);
                        break;
                }
                isFirstLoad = false;
            }
        });
    }


    public void changeStatus() {
        // Reports 1 when every item is checked, -1 when at least one is not, and 0 for an empty
        // list; a detached fragment reports nothing.
        if (getActivity() != null) {
            if (mAdapter.getData().size() > 0) {
                ((AddOrDelAuthActivity)getActivity()).statusChange(getIsAllSelected()?1:-1);
            } else {
                ((AddOrDelAuthActivity)getActivity()).statusChange(0);
            }
        }
    }

    public boolean getIsAllSelected(){
        return mAdapter.isAllSelected();
    }

    public void setAllSelected(boolean isSelected){
        mAdapter.changeAllStatus(isSelected);
    }

    public List<DeviceInfo> getSelectedStaffs(){
        return mAdapter.getSelectedStaffs();
    }

    public void refreshData() {
        // Has no effect before the view exists, so calls made too early do not queue a refresh.
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.autoRefresh();
        }
    }
}
