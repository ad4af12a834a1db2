/*
 * Shows a paged list of MAC capture records and lets the user attach a name and phone to a record.
 * The arguments carry a title, an optional entrance id used as the infoId filter, and a lazy-load
 * flag. That flag decides whether the first refresh happens in onViewCreated or in onLazyLoad.
 * Refresh and load-more both call queryData, whose handler fills ItemAdapter page by page using
 * the inherited page counter. Tapping a row's btn_lr opens showEtDialog, which validates the input
 * and passes it to bind2Mac; a successful bind refreshes the list.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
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
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MacRecordFragment extends BaseFragment {

    String searchKey;
    EditText mKeyEdit;
    /**
     * True until the lazy-load path has fired once; it is set in onCreate, so each fragment
     * instance lazy-loads at most once.
     */
    boolean isFirstLoad;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;
    /**
     * Kept as a field so the cancel listener can dismiss the dialog it belongs to; it is replaced
     * each time showEtDialog runs.
     */
    AlertDialog mEtDialog;

    /**
     * Stores the three values under the keys that getTitle, onViewCreated, onLazyLoad and
     * queryData read back, so the key names must stay in step.
     */
    public static MacRecordFragment newInstance(String title, String entranceId, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("entranceId", entranceId);
        args.putBoolean("isLazyLoad", isLazyLoad);
        MacRecordFragment fragment = new MacRecordFragment();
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
        View view = inflater.inflate(R.layout.fragment_kaoqin_staff_list, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKeyEdit = (EditText) view.findViewById(R.id.et_keyword);
        // The keyboard's search key starts a refresh; returning false lets the editor keep its
        // default handling.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartrefreshlayout);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more starts enabled; the query handler turns it off once the last page reported by
        // the server is reached.
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Page is advanced before the request and rolled back by the handler on failure,
                // so a retry asks for the same page.
                page++;
                searchKey = mKeyEdit.getText().toString();
                queryData(searchKey);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh resets to page 1, which makes the handler replace the list instead of
                // appending.
                page = 1;
                searchKey = mKeyEdit.getText().toString();
                queryData(searchKey);
            }
        });
        mAdapter = new ItemAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.time_divider));
        mRecyclerview.addItemDecoration(dividerItemDecoration);
        mRecyclerview.setAdapter(mAdapter);

        // btn_lr is registered as a clickable child only for rows missing a name or phone (see
        // ItemAdapter.convert), so only those rows reach this listener.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MacDeviceRecord macInfo = (MacDeviceRecord) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.btn_lr:
                        showEtDialog(macInfo);
                        break;
                }
            }
        });
        // Non-lazy fragments load as soon as the view exists; lazy ones wait for onLazyLoad.
        if (!getArguments().getBoolean("isLazyLoad")) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loading needs the view to exist (the refresh layout is only set in onViewCreated), the
        // first-load flag and the lazy-load argument. isFirstLoad is cleared before refreshing, so
        // later calls do nothing.
        if (mSmartRefreshLayout != null && isFirstLoad && getArguments().getBoolean("isLazyLoad")) {
            isFirstLoad = false;
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Reuses the device-edit dialog layout: its scan button is hidden, and the etll_sn and
     * etll_name fields are relabelled to collect a name and a phone number.
     */
    public void showEtDialog(final MacDeviceRecord macInfo) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_kq_device_edit, null);
        ImageView scanBtn = (ImageView) view.findViewById(R.id.btn_scan);
        scanBtn.setVisibility(View.GONE);
        final EditTextLinearLayout etllName = (EditTextLinearLayout) view.findViewById(R.id.etll_sn);
        etllName.setTitle("姓名");
        etllName.setContentHint("请输入姓名");
        final EditTextLinearLayout etllPhone = (EditTextLinearLayout) view.findViewById(R.id.etll_name);
        etllPhone.setTitle("联系电话");
        etllPhone.setContentHint("请输入联系电话");

        mEtDialog = new AlertDialog.Builder(getActivity())
                .setTitle("请输入要关联的姓名电话")
                .setIcon(null)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Name is checked before phone; an empty field only shows a toast, and
                    // bind2Mac is called only when both are non-empty.
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etllName.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            toast("请输入姓名");
                        } else {
                            String phone = etllPhone.getText().toString();
                            if (TextUtils.isEmpty(phone)) {
                                toast("请输入联系电话");
                            } else {
                                bind2Mac(macInfo, name, phone);
                            }
                        }


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mEtDialog.dismiss();
                    }
                })
                .create();
        mEtDialog.show();
    }

    /**
     * Sends the record's MAC with the entered name and mobile as request 610008, with a loading
     * dialog shown while it runs.
     */
    private void bind2Mac(MacDeviceRecord macInfo, String name, String phone) {
        LoadDialog.show(getActivity());
        // Without a record or a MAC there is nothing to bind, so the loading dialog just shown is
        // closed again before returning.
        if (macInfo == null || TextUtils.isEmpty(macInfo.getMac())) {
            LoadDialog.dismiss();
            toast("数据错误");
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("mac", macInfo.getMac());
        map.put("name", name);
        map.put("mobile", phone);
        startNetworkRequest("610008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The loading dialog is closed before the switch, so it disappears on every
                // outcome, including unknown status codes.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // Reloads from page 1 so the bound row comes back with its name and
                        // mobile, which hides its bind button.
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The entranceId argument becomes infoId only when non-empty, and the keyword is read from the
     * edit text and sent as mac.
     */
    private void queryData(String searchKey) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(getArguments().getString("entranceId"))) {
            map.put("infoId", getArguments().getString("entranceId"));
        }

        map.put("mac", mKeyEdit.getText().toString());
        startNetworkRequest("610003", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The running animation is stopped, chosen by page, before the result is checked,
                // so it ends whatever the outcome.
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
                            List<MacDeviceRecord> list = (List<MacDeviceRecord>) stringToJsonObject(data,
                                    new TypeToken<List<MacDeviceRecord>>() {
                                    }.getType());
                            // Page 1 replaces the list and later pages append; after a refresh,
                            // one load-more adds page 2's records below page 1's.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load-more is only toggled when all three paging keys are present.
                            // With pageCount 4, reaching page 4 disables it, while page 2 keeps it
                            // enabled.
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
                            // Parsing failed, so the increment from onLoadmore is undone; page
                            // never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A 300 reply shows the server's message and also rolls back the page
                        // step.
                        if (page > 1) {
                            page--;
                        }
                        break;
                    default:
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Starts a refresh only when the view exists and neither a refresh nor a load-more is running.
     * Both share page and the adapter, so an overlapping request could reset page while another
     * page's reply is still due.
     */
    @Override
    public void autoRefresh() {
        if (mSmartRefreshLayout != null && !mSmartRefreshLayout.isRefreshing() && !mSmartRefreshLayout.isLoading()) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * Row adapter that, besides the capture fields, shows any bound name and phone and offers
     * btn_lr when either is missing.
     */
    public static class ItemAdapter extends BaseQuickAdapter<MacDeviceRecord, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_mac_device_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MacDeviceRecord item) {
            // The bind button appears, and its click is registered, when either the name or the
            // mobile is missing. For example, a record with a name but an empty mobile still shows
            // it.
            if (TextUtils.isEmpty(item.getName()) || TextUtils.isEmpty(item.getMobile())) {
                helper.setVisible(R.id.btn_lr, true);
                helper.addOnClickListener(R.id.btn_lr);
            } else {
                // recycled rows may still show the button from an earlier item
                helper.setVisible(R.id.btn_lr, false);
            }

            // The user block is hidden only when both values are empty; with one filled, it stays
            // visible and the checks below show just that line.
            if (TextUtils.isEmpty(item.getName()) && TextUtils.isEmpty(item.getMobile())) {
                helper.getView(R.id.layout_user).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.layout_user).setVisibility(View.VISIBLE);
            }

            // Each user line is explicitly hidden or shown on every bind, because views are reused
            // across rows.
            if (TextUtils.isEmpty(item.getName())) {
                helper.setVisible(R.id.bind_user_name, false);
            } else {
                helper.setVisible(R.id.bind_user_name, true);
                helper.setText(R.id.bind_user_name, "姓名：" + item.getName());
            }

            if (TextUtils.isEmpty(item.getMobile())) {
                helper.setVisible(R.id.bind_user_phone, false);
            } else {
                helper.setVisible(R.id.bind_user_phone, true);
                helper.setText(R.id.bind_user_phone, "联系电话：" + item.getMobile());
            }

            // Labels always appear and values follow only when non-empty; the distance gets the 米
            // (metre) suffix only when a value exists.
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
