/*
 * Lists the camera devices bound to one house, which arrives as the HOUSE_DETAIL extra, and lets
 * the user bind new ones or open them. Each pull-to-refresh, search key or returning child screen
 * runs querySXTList, which sends request 600001 and fills SXTListAdapter. Binding runs in order: a
 * type is picked in handler_list_item_select, the QR scanner starts with request code 0, and
 * onActivityResult joins the picked type code to the scan and posts it through postBindCamera.
 * Tapping a row opens live view through one of two SDKs chosen by the device's factory value, and
 * the handlera handler finishes the ClientCore login path.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lib.DeviceActivitys;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.CameraDetailActivity;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.common.Constants;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HandlerLeak is suppressed because the class holds anonymous Handler subclasses, both as fields
 * and per request, and each keeps a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class SXTListActivity extends BaseActivity {
    /**
     * Set only on the ClientCore live-view path in getCameraDataToViewCamera; handler and handlera
     * call setUserPush on it, so neither may run before that path.
     */
    ClientCore clientCore;
    Dialog deviceTypeDialog;
    Dialog dialog;
    EditText mKeyEdit;
    RecyclerView mRecyclerview;
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Set to this at the start of initView; the anonymous handlers and listeners use it to start
     * activities.
     */
    SXTListActivity mContext;
    SXTListAdapter mAdapter;
    HouseDetailBean houseDetailBean;
    /**
     * Set when a type is picked in the type dialog.
     */
    private DeviceTypeBean currentDeviceType;
    /**
     * Code of the picked type. onActivityResult reads it when the scanner returns, so it is kept
     * in instance state.
     */
    private String currentDeviceTypeCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the QR scan started by handler_list_item_select, and the scanner returns
        // its text under the "result" extra.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                // The server gets the scan and the picked type code joined by a semicolon: a scan
                // of "ABC123" with type code "05" posts "ABC123;05".
                result += (";" + currentDeviceTypeCode);
                postBindCamera(result);
            }
        }
        else if (requestCode == 11 && resultCode == RESULT_OK) {
            mSmartRefreshLayout.autoRefresh();
        } else if (requestCode == 88 && resultCode == RESULT_OK) {
            mSmartRefreshLayout.autoRefresh();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because on recreation onActivityResult runs after onCreate and still needs
        // the type code.
        if (savedInstanceState != null) {
            currentDeviceTypeCode = savedInstanceState.getString("CURRENT_DEVICE_TYPE_CODE");
        }
        setContentView(R.layout.activity_door_lock_list);
        // May be null; onBindEvent checks it, but the list query, binding and row menus read its
        // id directly, so they need a house.
        houseDetailBean = (HouseDetailBean) getIntent().getSerializableExtra("HOUSE_DETAIL");
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_DEVICE_TYPE_CODE", currentDeviceTypeCode);
    }


    /**
     * Click handler for a row of the type dialog, whose tag must hold a DeviceTypeBean. The dialog
     * closes first, and with no tag the scanner is not opened.
     */
    public void handler_list_item_select(View view) {
        currentDeviceType = (DeviceTypeBean) view.getTag();
        deviceTypeDialogDismiss();
        if (currentDeviceType != null) {
            currentDeviceTypeCode = currentDeviceType.getCode();
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
            // Request code 0 routes the scan result to the bind branch of onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    public void onBindEvent(View view) {
        // Does nothing when no house was passed in.
        if (houseDetailBean != null) {
            getDeviceTypeData("camera");
        }
    }

    protected void initView() {
        mContext = this;
        initTitle("摄像头列表");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard's search key reloads with the
                // current keyword; returning false keeps the key's default handling.
                if (actionId == 3) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });

        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // With load-more off only onRefresh runs, so each query fetches page 1 and replaces the
        // rows; onLoadmore would increment page and append.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                page++;
                querySXTList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // page is inherited state; the reply handler in querySXTList reads it to choose
                // between finishing refresh or load-more and between replacing or appending rows.
                page = 1;
                querySXTList();
            }
        });

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new SXTListAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks are routed by the id of the tapped child view; the adapter registers all
                // four ids.
                DeviceBean deviceInfo = (DeviceBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_menu1: //人员
                        Intent intent1 = new Intent(SXTListActivity.this, PersonListActivity.class);
                        intent1.putExtra("device", deviceInfo);
                        intent1.putExtra("house", houseDetailBean);
                        startActivityForResult(intent1, 11);
                        break;
                    case R.id.tv_menu2: //详情
                        Intent intent3 = new Intent(SXTListActivity.this, SXTInfoActivity.class);
                        intent3.putExtra("device", deviceInfo);
                        intent3.putExtra("house", houseDetailBean);
                        startActivityForResult(intent3, 11);
                        break;
                    case R.id.tv_unbind2:
                        Intent intent2 = new Intent(SXTListActivity.this, ComparisonResultsActivity.class);
                        intent2.putExtra("id", deviceInfo.getId());
                        intent2.putExtra("house_id", houseDetailBean.getId());
                        // Request code 12 has no branch in onActivityResult, so returning from
                        // this screen does not reload the list.
                        startActivityForResult(intent2, 12);
                        break;
                    case R.id.item_view:
                        // Only this branch depends on the device's online status and factory.
                        getCameraDataToViewCamera(deviceInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Builds a CameraBean from the scan string and the house, posts it as request 600003, and on
     * success opens the camera detail screen with the bean the server returns.
     */
    private void postBindCamera(String scanResult) {
        CameraBean bean = new CameraBean();
        bean.setQrCode(scanResult);
        bean.setHouseId(houseDetailBean.getId());
        // Type is fixed at "00" and the org id is the house's parent org; coordinates are sent as
        // strings only when a location is known.
        bean.setType("00");
        bean.setOrgId(houseDetailBean.getOrgPid());
        if (mLatLng != null) {
            bean.setLat("" + mLatLng.latitude);
            bean.setLng("" + mLatLng.longitude);
        }

        LoadDialog.show(this);
        startNetworkRequest("600003", bean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The loading dialog closes before the code is examined, so it also closes for
                // codes other than 200 and 300, which are otherwise ignored.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        CameraBean bean = stringToJsonObject(result, new TypeToken<CameraBean>() {
                        }.getType());
                        // The success toast shows even when the reply does not parse into a bean,
                        // and in that case no detail screen opens.
                        if (bean != null) {
                            Bundle bu = new Bundle();
                            bu.putSerializable("CAMERA_BEAN", bean);
                            ChangeActivityFunc.enter_activity_slide(mContext, CameraDetailActivity.class, bu);
                        }
                        toast("绑定成功！");
                        break;

                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });

    }

    /**
     * Posts the whole DeviceBean as request 600004; on success it shows the server message and
     * reloads from page 1, and on failure it only shows the message.
     */
    private void sxtUnbind(DeviceBean deviceInfo) {
        LoadDialog.show(this);
        startNetworkRequest("600004", deviceInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * houseId is always sent, while the address filter is added only for a non-empty keyword, so a
     * blank search asks for every camera of the house.
     */
    private void querySXTList() {
        Map<String, Object> map = new HashMap<>();
        map.put("houseId", houseDetailBean.getId());
        if (!TextUtils.isEmpty(mKeyEdit.getText().toString())) {
            map.put("address", mKeyEdit.getText().toString());
        }
        startNetworkRequest("600001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The animation ends before the code is checked, so it also stops on failure; page
                // is read when the reply arrives, not when the request was sent.
                if (page == 1) mSmartRefreshLayout.finishRefresh();
                else mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<DeviceBean> list = stringToJsonObject(result, new TypeToken<List<DeviceBean>>() {
                        }.getType());
                        // Page 1 replaces the rows and later pages append to them.
                        if (page == 1) mAdapter.setNewData(list);
                        else mAdapter.addData(list);
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * A device counts as online when either its status or its smoke status is "在线" (online). The
     * factory value picks the SDK: a null factory makes the string switch throw
     * NullPointerException, and an unknown one shows an unsupported-device toast.
     */
    @SuppressLint("HandlerLeak")
    private void getCameraDataToViewCamera(DeviceBean deviceBean) {
        if (!"在线".equals(deviceBean.getStatusVal()) && !"在线".equals(deviceBean.getSmorkStatusVal())) {
            toast("设备离线");
        } else {
            switch (deviceBean.getFactory()) {
                case "zilliz":
                    // The singleton is kept in the field because handlera later calls setUserPush
                    // on it.
                    clientCore = ClientCore.getInstance();
                    clientCore.setLocalList(true);
                    ClientCore.isSuportLocalAlarmPush = true;
                    // The IMEI goes into the shared Constants.UMID before login starts, and the
                    // login itself passes empty user id strings.
                    Constants.UMID = deviceBean.getImei();
                    clientCore.loginServerAtUserId(mContext, "", "", new Handler() {
                                @Override
                            public void handleMessage(Message msg) {
                                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                                    // Login results map to codes: 2 for 200, -2 for 406, -3 for
                                    // anything else or a missing header. handlera opens the player
                                    // only for 2.
                                    if (responseCommon == null || responseCommon.h == null) {
                                        Log.e("JL", "登录失败! error=" + msg.what);
                                        handlera.sendEmptyMessage(-3);
                                    } else if (responseCommon.h.e == 200) {
                                        handlera.sendEmptyMessage(2);
                                    } else if (responseCommon.h.e == 406) {
                                        handlera.sendEmptyMessage(-2);
                                    } else {
                                        Log.e("JL", "登录失败!code=" + responseCommon.h.e);
                                        handlera.sendEmptyMessage(-3);
                                    }
                                    super.handleMessage(msg);
                                }
                            }
                    );

                    break;
                case "maolin":
                case "zjyc":
                    // Both remaining factory values use FunSDK with local login: a temporary
                    // monitor device is built from the IMEI and given fixed admin credentials.
                    FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
                    FunDevice mFunDevice = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR,deviceBean.getImei());
                    mFunDevice.devName = "监控";
                    mFunDevice.loginName = "admin";
                    mFunDevice.loginPsw = "<DEVICE_PASSWORD>";
                    // The password is stored in both FunDevicePassword and FunSDK's local password
                    // table before the device screen starts, so it is in place when that screen
                    // connects.
                    FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(),mFunDevice.loginPsw);
                    FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(),
                            "admin", mFunDevice.loginPsw);
                    DeviceActivitys.startDeviceActivity(mContext, mFunDevice);
                    break;
                default:
                    toast("错误，不支持该设备");
                    break;
            }
        }
    }

    /**
     * Sets user push and opens PlayActivity for any message; unlike handlera it does not check
     * msg.what, and it needs clientCore to be set.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            clientCore.setUserPush(0, 2, "", 1, 0, new Handler() {
                public void handleMessage(Message msg) {
                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    if (responseCommon == null || responseCommon.h == null
                            || responseCommon.h.e != 200) {
                        Log.i("setUserPush", "设置用户推送失败");
                    } else {
                        Log.i("setUserPush", "设置用户推送成功");
                    }
                }
            });
            startActivity(new Intent(mContext,
                            PlayActivity.class));
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the login outcome codes posted by getCameraDataToViewCamera; any code but 2 shows a
     * login failure toast.
     */
    Handler handlera = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 2) {
                toast("登录失败");
                return;
            }
            // The push setting is fire-and-forget: its result is only logged, and PlayActivity2
            // starts without waiting for it.
            clientCore.setUserPush(0, 2, "", 1, 0, new Handler() {
                public void handleMessage(Message msg) {
                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    if (responseCommon == null || responseCommon.h == null
                            || responseCommon.h.e != 200) {
                        Log.i("setUserPush", "设置用户推送失败");
                    } else {
                        Log.i("setUserPush", "设置用户推送成功");
                    }
                }
            });
            startActivity(new Intent(mContext,
                            PlayActivity2.class));
            super.handleMessage(msg);
        }
    };
}
