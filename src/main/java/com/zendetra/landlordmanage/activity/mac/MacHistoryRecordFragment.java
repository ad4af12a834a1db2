/*
 * Fragment form of the MAC record list, configured by the arguments that newInstance builds: a
 * title, an entrance id used as the infoId filter, and whether loading waits for onLazyLoad. The
 * refresh and load-more flow matches the activity. A refresh sets the inherited page to 1 and a
 * load-more increments it. queryData then sends code 610007 with the typed MAC text, and its
 * handler closes the spinner, replaces or appends rows and switches load-more on or off from
 * pageCount. Without lazy loading, the first refresh starts in onViewCreated; with it, the first
 * onLazyLoad after the view exists starts it once.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.bean.MacDeviceRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MacHistoryRecordFragment extends BaseFragment {

    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;
    SmartRefreshLayout mSmartRefreshLayout;
    String searchKey;
    EditText mKeyEdit;
    /**
     * True from onCreate until the first lazy refresh starts, which stops later onLazyLoad calls
     * from refreshing again; onViewCreated does not reset it.
     */
    boolean isFirstLoad;

    /**
     * Other members read these arguments through getArguments(), so an instance created without
     * them fails in getTitle, onViewCreated or queryData.
     */
    public static MacHistoryRecordFragment newInstance(String title, String entranceId, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("entranceId", entranceId);
        args.putBoolean("isLazyLoad", isLazyLoad);
        MacHistoryRecordFragment fragment = new MacHistoryRecordFragment();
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
        // Set here rather than in onViewCreated, so at most one lazy refresh happens per fragment
        // instance.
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
        mKeyEdit = view.findViewById(R.id.et_keyword);
        // The listener uses mSmartRefreshLayout, which is assigned below; a search action can only
        // arrive after this method returns.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = view.findViewById(R.id.recyclerview);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Load-more starts enabled and is later switched by the pageCount check in queryData's
        // handler.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset to 1 so the handler closes the spinner with finishRefresh and replaces the
                // rows rather than appending them.
                page = 1;
                searchKey = mKeyEdit.getText().toString();
                queryData(searchKey);
            }

            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The handler rolls this back on failure, so a failed page 2 returns page to 1 and
                // the next load-more retries page 2.
                page++;
                searchKey = mKeyEdit.getText().toString();
                queryData(searchKey);
            }
        });

        mAdapter = new ItemAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);
        // A non-lazy fragment loads as soon as its view exists; a lazy one waits for onLazyLoad.
        if (!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The null check covers onLazyLoad arriving before onViewCreated. In that case isFirstLoad
        // stays true, so a later call can still start the load. The isLazyLoad check prevents a
        // second refresh in a fragment that already loaded in onViewCreated.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            isFirstLoad = false;
            mSmartRefreshLayout.autoRefresh();
        }
    }

    private void queryData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        // With an empty or missing entranceId the request carries only the mac keyword.
        if (!TextUtils.isEmpty(getArguments().getString("entranceId")))
            map.put("infoId", getArguments().getString("entranceId"));
        map.put("mac", mKeyEdit.getText().toString());
        startNetworkRequest("610007", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The page value picks which spinner to close, and this runs before parsing, so it
                // also runs on error responses and parse failures.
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
                            List<MacDeviceRecord> list = (List<MacDeviceRecord>) stringToJsonObject(data, new TypeToken<List<MacDeviceRecord>>() {
                            }.getType());
                            // Page 1 replaces all rows; any later page appends its records to the
                            // end.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Example: page 2 with pageCount 2 turns load-more off, and page 1 of
                            // 2 keeps it on. If any of the three keys is missing, the setting is
                            // left as it was.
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
                            // On a page 1 parse failure the old rows remain and page stays at 1.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        // Error response: shows the "msg" text and rolls back a load-more page
                        // advance.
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
        // Skipped before the view is built, and while a refresh or load-more is running. This
        // stops a new refresh from resetting page to 1 while an earlier response is still pending.
        if (mSmartRefreshLayout != null && !mSmartRefreshLayout.isRefreshing() && !mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    public static class ItemAdapter extends BaseQuickAdapter<MacDeviceRecord, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_mac_device_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, MacDeviceRecord item) {
            // Same row layout as the activity's adapter, but with shorter labels on the first two
            // rows. An empty value shows only its label, and the distance value gets a unit
            // suffix.
            helper.setText(R.id.name, TextUtils.isEmpty(item.getMac()) ? "MAC地址：" : "MAC地址：" + item.getMac())
                    .setText(R.id.phone, TextUtils.isEmpty(item.getMacFactory()) ? "厂家：" : "厂家：" + item.getMacFactory())
                    .setText(R.id.ssid, TextUtils.isEmpty(item.getSsid()) ? "WIFI名称：" : "WIFI名称：" + item.getSsid())
                    .setText(R.id.status, TextUtils.isEmpty(item.getDistance()) ? "参考距离：" : "参考距离：" + item.getDistance() + "米")
                    .setText(R.id.intime, TextUtils.isEmpty(item.getInTimes()) ? "持续时间：" : "持续时间：" + item.getInTimes())
                    .setText(R.id.type, TextUtils.isEmpty(item.getFirstDate()) ? "第一次采集时间：" : "第一次采集时间：" + item.getFirstDate())
                    .setText(R.id.lasttime, TextUtils.isEmpty(item.getLastDate()) ? "最后采集时间：" : "最后采集时间：" + item.getLastDate());
        }
    }

}
