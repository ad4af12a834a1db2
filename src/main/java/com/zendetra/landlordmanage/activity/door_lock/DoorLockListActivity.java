/*
 * Lists door locks for the house or room passed in the intent, or without house and room filters
 * when neither is given, and lets the user bind a new lock. Swipe refresh and load-more both go
 * through queryDoorLockData. It uses the inherited page counter, replaces or extends the adapter
 * list, and enables load-more only while pages remain. Binding runs in a fixed order: a lock type
 * row is tapped and stored in currentLockType, the scanner returns its code in onActivityResult
 * under request code 0, and request2Bind posts it with the house and room. Screens opened with
 * request code 1 trigger a list refresh when they return OK.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.door_lock.adapter.DoorLockListAdapter;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LockTypeBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh and load-more callbacks of the SmartRefreshLayout it owns, so paging
 * state lives in the page field inherited from BaseActivity.
 */
public class DoorLockListActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    DoorLockListActivity mContext;
    SmartRefreshLayout mRefreshlayout;
    RecyclerView mRecyclerview;
    EditText mKeyEdit;

    /**
     * True only when the intent carried a house; it decides whether the bind entry is shown and is
     * passed on to the adapter.
     */
    boolean isWithHouse;
    DoorLockListAdapter mAdapter;
    HouseDetailBean mHouseDetail;
    RoomDetailBean mRoomDetail;
    /**
     * Set by handler_list_item_select before the scanner opens; its code is read when the scan
     * result arrives, so it must be set before any request code 0 result.
     */
    LockTypeBean currentLockType;

    private AlertDialog dialog;
    /**
     * Built anew by lockTypeDialogShow and dismissed when a row in it is picked.
     */
    Dialog lockTypeDialog;
    private TextView operationView;
    private LinearLayout roomNoView;
    private LinearLayout ipView;
    private View bindView;
    private View ccidView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_door_lock_list);

        // The room is read independently of the house and either may be absent; only the house
        // decides isWithHouse.
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("HOUSE_DETAIL");
        mRoomDetail = (RoomDetailBean) getIntent().getSerializableExtra("room");
        isWithHouse = mHouseDetail != null;

        baiduInit();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the scanner started in handler_list_item_select; its result is joined
        // with the lock type code, so a scan of ABC with type code X is sent as ABC;X.
        if (RESULT_OK == resultCode && 0 == requestCode && null != data) {
            String result = data.getExtras().getString("result");
            request2Bind(result + ";" + currentLockType.getCode());
        }
        // Request code 1 covers both the add screen and the lock detail screen, and an OK return
        // from either reloads from page one.
        if (resultCode == RESULT_OK && 1 == requestCode) {
            mRefreshlayout.autoRefresh();
        }
    }

    private void initView() {
        initTitle("门锁列表");
        // The bind entry needs a house because both the add screen and request2Bind work from
        // mHouseDetail.
        if (isWithHouse) findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        // The search key on the keyboard reloads the list; returning false leaves the editor's
        // default handling in place.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRefreshlayout.autoRefresh();
                }
                return false;
            }
        });

        mRefreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mRefreshlayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshlayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshlayout.setOnRefreshLoadmoreListener(this);

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new DoorLockListAdapter(this, isWithHouse);
        mRecyclerview.setAdapter(mAdapter);

        // autoRefresh shows the header and fires onRefresh, which makes the first page request.
        mRefreshlayout.autoRefresh();
    }

    /**
     * Takes a View so a layout click can call it; clears the inherited maxPage flag and restarts
     * paging at page 1 before reloading.
     */
    public void onSearchEvent(View v) {
        maxPage = false;
        page = 1;
        mRefreshlayout.autoRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request, and queryDoorLockData steps it back on a 300,
        // another non-200 code or a parse error, so the same page is requested again next time.
        page++;queryDoorLockData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        queryDoorLockData();
    }

    public void onBindEvent(View view) {
        Intent intent = new Intent(this, DoorLockAddActivity.class);
        intent.putExtra("HOUSE_DETAIL", mHouseDetail);
        intent.putExtra("room", mRoomDetail);
        startActivityForResult(intent, 1);
    }

    /**
     * The view is a row built by lockTypeDialogShow, whose tag holds its LockTypeBean; the scanner
     * then starts under request code 0 with the SHOW_INPUT_NUM_VIEW flag set.
     */
    public void handler_list_item_select(View view) {
        currentLockType = (LockTypeBean) view.getTag();
        lockTypeDialog.dismiss();
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(intent, 0);
    }

    @SuppressLint("InflateParams")
    private void lockTypeDialogShow(Context context, String title, List<LockTypeBean> list) {
        // A null or empty list shows nothing, and null entries are skipped, so each row matches
        // exactly one non-null bean.
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) tenantListView.findViewById(R.id.ll_list_item);
            RelativeLayout rl_part_once;
            TextView tv_temp;
            LockTypeBean bean;
            TextView tv_list_title = (TextView) tenantListView.findViewById(R.id.tv_list_title);
            tv_list_title.setText(title);
            for (int index = 0; index < list.size(); index++) {
                bean = list.get(index);
                if (null != bean) {
                    rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
                    tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
                    tv_temp.setText(bean.getName());
                    // This tag is what handler_list_item_select reads back when the row is tapped.
                    rl_part_once.setTag(bean);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            // The field is replaced on every call, so the dismiss in handler_list_item_select
            // applies to the latest dialog.
            lockTypeDialog = new Dialog(context, R.style.AlertDialog);
            lockTypeDialog.setContentView(tenantListView);
            lockTypeDialog.show();
        }
    }

    /**
     * Needs mHouseDetail and currentLockType to be set, as both are read without checks; the
     * combined scan string is sent as both qrCode and sn, and the type code also goes alone as
     * factory.
     */
    private void request2Bind(final String result) {
        final Map<String, Object> map = new HashMap<>();
        // Coordinates are sent only when the inherited mLatLng is set; otherwise lng and lat are
        // left out of the request.
        if (null != mLatLng) {
            map.put("lng", mLatLng.longitude);
            map.put("lat", mLatLng.latitude);
        }
        map.put("qrCode", result);
        map.put("sn", result);
        map.put("factory", currentLockType.getCode());
        map.put("houseId", mHouseDetail.getId());
        if (null != mRoomDetail) map.put("exampleId", mRoomDetail.getId());
        startNetworkRequest("510001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // Code 200 brings the bound lock as JSON under result, while code 300 brings only
                // a message, which is shown as a toast.
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        DoorLockInfoDetail lockDetail =
                                (DoorLockInfoDetail) BaseActivity.stringToJsonObject(result, new TypeToken<DoorLockInfoDetail>() {
                                }.getType());
                        // When parsing yields a lock, its detail screen opens under request code
                        // 1, and the list is also refreshed at once so the new lock appears.
                        if (null != lockDetail) {
                            Intent intent = new Intent(DoorLockListActivity.this.mContext, DoorLockInfoChangeActivity.class);
                            intent.putExtra("data", lockDetail);
                            startActivityForResult(intent, 1);
                            toast(bundle.getString("msg"));
                            mRefreshlayout.autoRefresh();
                        }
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

    private void queryLockType() {
        final Map<String, Object> map = new HashMap<>();
        map.put("type", "smartlock");

        startNetworkRequest("000007", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<LockTypeBean> lockTypeListList = (List<LockTypeBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<LockTypeBean>>() {
                                }.getType());
                                if (null != lockTypeListList && lockTypeListList.size() > 0) {
                                    lockTypeDialogShow(mContext, "请选择门锁类型", lockTypeListList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the house and room ids only when present, and the keyword text as address, which may
     * be an empty string.
     */
    private void queryDoorLockData() {
        final Map<String, Object> map = new HashMap<>();
        if (null != mHouseDetail) map.put("houseId", mHouseDetail.getId());
        if (null != mRoomDetail) map.put("exampleId", mRoomDetail.getId());
        map.put("address", mKeyEdit.getText().toString());

        startNetworkRequest("510004", map, new Handler() {//510004
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The page value at response time decides which indicator stops: page 1 ends a
                // refresh, any later page ends a load-more.
                if (page == 1) {
                    mRefreshlayout.finishRefresh();
                } else {
                    mRefreshlayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<DoorLockInfoBean> clockList =
                                        (List<DoorLockInfoBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<DoorLockInfoBean>>() {
                                        }.getType());
                                // Page 1 replaces the adapter contents, and later pages append to
                                // them.
                                if (page == 1) mAdapter.setDatas(clockList);
                                else mAdapter.addDatas(clockList);
                                // recordCount and pageSize go only through getInt, so a
                                // non-numeric value throws into the catch; pageCount alone decides
                                // load-more, e.g. page 2 of 3 keeps it on and page 3 of 3 turns it
                                // off.
                                if (jsonObject.has("recordCount") && jsonObject.has("pageSize") && jsonObject.has("pageCount")) {
                                    jsonObject.getInt("recordCount");
                                    jsonObject.getInt("pageSize");
                                    int pc = jsonObject.getInt("pageCount");
                                    if (page >= pc) mRefreshlayout.setEnableLoadmore(false);
                                    else mRefreshlayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stepping back a failed load-more keeps page at the last page
                            // actually shown; page 1 is never lowered.
                            if (page > 1) page--;
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) page--;
                        break;
                    default:
                        if (page > 1) page--;
                        break;
                }
            }
        });
    }
}
