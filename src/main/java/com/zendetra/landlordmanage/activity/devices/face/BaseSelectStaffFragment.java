/*
 * Shows a pageable, pull-to-refresh list of staff records that the user can tick, hosted by
 * KaoQinStaffListActivity2. The factory stores title, entrance id, search type and the lazy-load
 * flag in the arguments, and later steps read them back by key. A refresh resets page to 1 and a
 * load-more increments it, and both call queryStaffData. Its handler replaces or appends adapter
 * rows, switches load-more from pageCount and rolls page back on failure. Each selection change is
 * reported to the host through changeStatus, which reads the adapter's selection state.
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
import com.zendetra.landlordmanage.bean.StaffQueryBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSelectStaffFragment extends BaseFragment {
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    SelectStaffListAdapter mAdapter;

    /**
     * True from onCreate until the first query response of any kind arrives; onLazyLoad only
     * starts the initial refresh while it is set, so a lazy page loads itself once.
     */
    boolean isFirstLoad;

    /**
     * The keys written here must match the reads elsewhere: searchType goes to both the adapter
     * and the query, and an empty entranceId is left out of the query.
     */
    public static BaseSelectStaffFragment newInstance(String title, String entranceId, String searchType, boolean isLazyload) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("entranceId", entranceId);
        args.putString("searchType", searchType);
        args.putBoolean("isLazyLoad", isLazyload);
        BaseSelectStaffFragment fragment = new BaseSelectStaffFragment();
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
        return inflater.inflate(R.layout.fragment_kaoqin_staff_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagesize = 20;
        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more starts enabled and is later switched by the pageCount in each successful
        // response.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Load-more advances page before querying; the response handler steps it back if
                // the request fails, so the same page is requested on the next load-more.
                page++;
                queryStaffData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                queryStaffData(searchKey);
            }
        });
        mAdapter = new SelectStaffListAdapter(getArguments().getString("searchType"));
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                StaffQueryBean bean = (StaffQueryBean) adapter.getItem(position);
                switch (view.getId()) {
                    // Tapping the row does not toggle the CheckBox, so its state is read first,
                    // the adapter record is flipped, and the box is then set to the opposite of
                    // the state read.
                    case R.id.itemview:
                        CheckBox checkBox = view.findViewById(R.id.checkbox);
                        boolean nextState = !checkBox.isChecked();
                        mAdapter.changeStatus(bean);
                        checkBox.setChecked(nextState);
                        break;
                    // A tap on the CheckBox toggles its own checked state, so only the adapter
                    // record is flipped here.
                    case R.id.checkbox:
                        mAdapter.changeStatus(bean);
                        break;
                }
                changeStatus();
            }
        });
        // Without lazy loading the first refresh starts as soon as the view exists; with it,
        // onLazyLoad starts it instead.
        if (!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The null check covers onLazyLoad arriving before onViewCreated has bound the refresh
        // layout; isFirstLoad keeps later visits from refreshing again.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryStaffData(String searchKey) {
        String appid = "410007";
        Map<String, Object> map = new HashMap<>();
        map.put("xm", searchKey);
        map.put("type", getArguments().getString("searchType"));
        if (!TextUtils.isEmpty(getArguments().getString("entranceId"))) {
            map.put("entranceId", getArguments().getString("entranceId"));
        }
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // page == 1 means the request came from a refresh and any higher value means a
                // load-more; the matching indicator is stopped before the result is parsed.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                String resultMsg = bundle.getString("msg");
                switch (msg.what) {
                    case 200:
                        String resultStr = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // A body without data leaves the list untouched but still reports the
                            // selection status below.
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<StaffQueryBean> staffs = (List<StaffQueryBean>) BaseFragment.stringToJsonObject(data,
                                        new TypeToken<List<StaffQueryBean>>() {
                                        }.getType());
                                if (page == 1) {
                                    mAdapter.setNewData(staffs);
                                } else {
                                    mAdapter.addData(staffs);
                                }
                                // Load-more is switched only when all three paging keys are
                                // present: page 2 with pageCount 2 disables it, page 1 with
                                // pageCount 3 enables it. Otherwise the previous setting stays.
                                if (jsonObject.has("recordCount") && jsonObject.has("pageSize") && jsonObject.has("pageCount")) {
                                    int pCount = jsonObject.getInt("pageCount");
                                    if (page >= pCount) {
                                        mSmartRefreshLayout.setEnableLoadmore(false);
                                    } else {
                                        mSmartRefreshLayout.setEnableLoadmore(true);
                                    }
                                }
                            }
                            changeStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure undoes a load-more increment, e.g. page 3 falls back
                            // to 2; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(resultMsg);
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
                // Cleared after any response code, success or not, so a failed first load is not
                // retried by onLazyLoad.
                isFirstLoad = false;
            }
        });
    }

    /**
     * Sends 1 when every loaded row is selected, -1 when some are not, and 0 when the list is
     * empty. The host must be KaoQinStaffListActivity2 or the cast throws ClassCastException; a
     * detached fragment sends nothing.
     */
    public void changeStatus() {
        if (getActivity() != null) {
            if (mAdapter.getData().size() > 0) {
                ((KaoQinStaffListActivity2) getActivity()).statusChange(getIsAllSelected() ? 1 : -1);
            } else {
                ((KaoQinStaffListActivity2) getActivity()).statusChange(0);
            }
        }
    }

    public boolean getIsAllSelected() {
        return mAdapter.isAllSelected();
    }

    /**
     * Only changes the adapter; the host indicator is updated only when changeStatus is called
     * afterwards.
     */
    public void setAllSelected(boolean allSelected) {
        mAdapter.changeAllStatus(allSelected);
    }

    /**
     * Sent as the xm query parameter on every refresh and load-more.
     */
    String searchKey;

    public List<StaffQueryBean> getSelectedStaffs() {
        return mAdapter.getSelectedStaffs();
    }

    /**
     * Does nothing until onViewCreated has bound the refresh layout; otherwise it starts a refresh
     * that resets page to 1.
     */
    public void refreshData() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.autoRefresh();
        }
    }
}
