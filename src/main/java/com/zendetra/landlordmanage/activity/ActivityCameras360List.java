/*
 * Lists the cameras bound to one house, shows which are online, opens a live view for an online
 * camera and unbinds a camera after confirmation. onCreate reads the house id and org code from
 * the intent, then init wires the list and sends request 005001. That reply fills mList and asks
 * the device SDK for each camera's status by IMEI. Status replies arrive through
 * onDeviceStatusChanged, which sets the online flag that the item click checks. Pull-to-refresh
 * clears mList and reloads it after a one-second delay, and unbinding sends request 005003 on a
 * worker thread, removing the row when cameraUnbindHandler gets a 200 reply.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.lib.DeviceActivitys;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.CameraAdapter;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief   摄像头设备列表
 * @content 摄像头设备列表
 */
public class ActivityCameras360List extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener, OnFunDeviceListener {

    private   String  TAG              = "ActivityCameras360List";

    /**
     * Empty until getIntentData runs; requestData sends nothing while it stays blank.
     */
    private   String  houseId          = "";

    private   String  orgCode          = "";

    /**
     * Intent extra keys that getIntentData reads the house id and org code from.
     */
    public static final String HOUSE_ID = "HOUSE_ID";

    public static final String ORG_CODE = "ORG_CODE";

    ActivityCameras360List mContext  = this;
    private CameraAdapter      cameraAdapter;

    /**
     * Backing list shared with cameraAdapter; each change to it in this class is followed by
     * notifyDataSetChanged so the rows match it.
     */
    private List<CameraBean> mList = new ArrayList<CameraBean>();

    private PullToRefreshSwipeMenuListView cameraView;

    /**
     * Index into mList of the camera picked for unbinding. handler_unbind sets it and the confirm
     * dialog reads it. The 200 reply removes the row whose id is unbindId.
     */
    private int location = 0;

    /**
     * Id of the camera being unbound, saved on the UI thread before the worker starts so the 200
     * reply can find the row by id rather than by location.
     */
    private String unbindId;

    /**
     * Posts the one-second delayed refresh and load-more work on the thread that created the
     * activity.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameras360_list);
        BaseApplication.getInstance().addActivity(this);
        cameraView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_camera);

        // 设置摄像头信息头部图片大小
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
        // Keeps the header at a 1920:524 ratio of the screen width; for a 1080-pixel-wide screen,
        // 1080 * 524 / 1920 gives 294 after integer division.
        params.height = width * 524 / 1920;
        rl_top.setLayoutParams(params);

        initTitle("摄像头查看");

        // The intent data must be read before init, because init calls requestData, which needs
        // houseId.
        getIntentData();
        init();
        // Registers for device-status callbacks; onDestroy removes the same listener.
        FunSupport.getInstance().registerOnFunDeviceListener(this);
    }

    @Override
    protected void onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceListener(this);
        super.onDestroy();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            houseId = bundle.getString(HOUSE_ID);
            orgCode = bundle.getString(ORG_CODE);
        }

    }
    /* 解绑摄像头*/
    public void handler_unbind(View v) {
        // The view's tag holds the row index into mList, kept in location for handler_enter after
        // the user confirms.
        location = (int) v.getTag();
        enter_cancel_dialog(mContext, "是否确定解绑该摄像头");
    }

    /**
     * Closes the confirm dialog without unbinding anything.
     */
    public void handler_cancel(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    public void handler_enter(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
        LoadDialog.show(mContext);
        // Reads location as set by the last handler_unbind call.
        CameraBean cameraBean = mList.get(location);

        CameraUnbindThread unbindThread = new CameraUnbindThread();
        unbindThread.id = cameraBean.getId();
        // unbindId is set before the thread starts, so it is in place when the reply reaches
        // cameraUnbindHandler.
        unbindId = cameraBean.getId();
        new Thread(unbindThread).start();
    }
    private void init() {
        cameraAdapter = new CameraAdapter(mContext, mList);
        cameraView.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();
        cameraView.setPullRefreshEnable(true);
        cameraView.setPullLoadEnable(true);
        cameraView.setXListViewListener(this);

        cameraView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives -1 and is ignored; position 3 maps to mList index 2.
                int count = position - 1;  // 下拉刷新列表为检出的摄像头数量+1个(隐藏的Item)
                if (count >= 0) {
                    if (mList.get(count).isOnline() == true) {
                        // An online camera is opened through a local login: a temporary device is
                        // built from the IMEI and given fixed admin credentials, and the password
                        // is stored both in FunDevicePassword and in the SDK before the device
                        // screen starts.
                        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
                        FunDevice mFunDevice = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, mList.get(count).getImei());
                        mFunDevice.devName = mList.get(count).getAddName();
                        mFunDevice.loginName = "admin";
                        mFunDevice.loginPsw = "<DEVICE_PASSWORD>";
                        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
                        FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", mFunDevice.loginPsw);
                        DeviceActivitys.startDeviceActivity(mContext, mFunDevice);
                    } else {
                        // An offline tap only asks for a fresh status; if the camera comes back
                        // online, onDeviceStatusChanged updates the row and a later tap opens it.
                        FunSupport.getInstance().requestDeviceStatus(FunDevType.EE_DEV_NORMAL_MONITOR, mList.get(count).getImei());
                    }
                }
            }
        });

        // Loads data only after the adapter is set, so the reply has an adapter to notify.
        requestData();
    }



    // 通知获取摄像头状态
    private void getAllDeviceStatus() {
        // Each request is answered later through onDeviceStatusChanged, not by a return value.
        for (CameraBean bean : mList) {
            FunSupport.getInstance().requestDeviceStatus(FunDevType.EE_DEV_NORMAL_MONITOR, bean.getImei());
        }
    }
    private void requestData() {
        // Without a house id no request is sent and the list stays as it is.
        if (StringUtils.isNotBlank(houseId)) {
            HouseDetailBean homeDetail = new HouseDetailBean();
            homeDetail.setHouseId(houseId);
            homeDetail.setOrgCode(orgCode);
            startNetworkRequest("005001", homeDetail, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String result = data.getString("result");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                String resList = jsonObject.getString("data");
                                // The reply's data field is parsed as a JSON array of CameraBean.
                                List<CameraBean> cameraBeanList = stringToJsonObject(resList, new TypeToken<List<CameraBean>>() {}.getType());
                                if (ObjectUtil.isNotEmpty(cameraBeanList)) {
                                    // Rows are appended, not replaced; onRefresh clears mList
                                    // first so a refresh does not double the list.
                                    mList.addAll(cameraBeanList);
                                    cameraAdapter.notifyDataSetChanged();


                                    // Statuses are requested only after the rows exist, since
                                    // onDeviceStatusChanged matches its replies against mList.
                                    getAllDeviceStatus();
                                }

                                //无分页
                                cameraView.setPullLoadEnable(false);


                            } catch (JSONException e) {
                                // A reply whose JSON cannot be read is only logged; the list keeps
                                // its previous contents.
                                e.printStackTrace();
                            }
                            break;

                        case 300:
                            // A 300 message carries a readable error in msg, shown as a toast.
                            String msg_content = data.getString("msg");
                            toast(msg_content);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The reset and reload run 1000 ms after the pull, on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                // Resets the paging state and re-enables load-more, which the next successful 200
                // reply turns off again.
                page = 0;
                mList.clear();
                cameraAdapter.notifyDataSetChanged();
                maxPage = false;
                cameraView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Ends both pull animations, then requests data again unless maxPage is set; onRefresh clears
     * maxPage, so a refresh always reloads.
     */
    private void onLoad() {
        cameraView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        cameraView.stopRefresh();
        cameraView.stopLoadMore();
        if (!maxPage) {
            page++;
            requestData();
        }
    }

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        Log.d(TAG, "onDeviceStatusChanged: ");
        for (int i = 0; i < mList.size(); i++) {
            // Rows are matched by IMEI against the device MAC reported by the SDK.
            if (mList.get(i).getImei().equals(funDevice.devMac)) {
                // Only online and offline statuses change the row and end the loop; any other
                // status leaves the flag as it is and the search goes on.
                if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                    mList.get(i).setOnline(true);
                    break;
                } else if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
                    mList.get(i).setOnline(false);
                    break;
                }
            }
        }
        // The adapter is refreshed even when no row matched.
        cameraAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {
        Log.d(TAG, "onLanDeviceListChanged: ");
    }


    /**
     * Sends the unbind request off the UI thread and passes the reply to cameraUnbindHandler.
     * Without a stored user id nothing is sent. In that case, or on an exception, a failure reply
     * is passed to cameraUnbindHandler.
     */
    class CameraUnbindThread implements Runnable {
        /**
         * Set by handler_enter before the thread starts.
         */
        public String id  ;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    CameraBean model = new CameraBean();
                    model.setId(id);

                    // Request 005003 carries only the camera id.
                    StringBuilder parameter = createRequestParameter("005003", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(cameraUnbindHandler, result);
                } else {
                    sendUnbindFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUnbindFailed();
            }
        }
    }

    /**
     * Posts a 300 message with a failure text, so cameraUnbindHandler closes the loading dialog
     * and shows the toast.
     */
    private void sendUnbindFailed() {
        Message message = cameraUnbindHandler.obtainMessage(300);
        Bundle bundle = new Bundle();
        bundle.putString("msg", "解绑失败");
        message.setData(bundle);
        message.sendToTarget();
    }
    /**
     * Created with the activity on the UI thread, so replies sent from the worker are handled
     * there; the loading dialog is closed for every reply, whatever its code.
     */
    Handler cameraUnbindHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    // Removes the row of the unbound camera, found by its id.
                    for (int i = 0; i < mList.size(); i++) {
                        if (StringUtils.equals(mList.get(i).getId(), unbindId)) {
                            mList.remove(i);
                            break;
                        }
                    }
                    cameraAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    String msg_content = data.getString("msg");
                    toast(msg_content);
                    break;
                default:
                    break;
            }
        }
    };
}
