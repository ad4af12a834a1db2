/*
 * Shows one door lock's details and runs the landlord's actions on it: open the door, issue a card
 * to a tenant, revoke a card, change a card's validity period, unbind the whole lock, edit its
 * info and open its settings. The lock bean and house detail come in as intent extras, and the
 * lock is then refetched from the server. Each action is a chain of asynchronous requests and
 * dialogs that share state through fields. dialogType decides what a tap on a list-dialog row
 * does, and the date picker leaves startDate and endDate for the request that follows. Issuing a
 * card runs tenant list, tenant pick, end-date pick, swipe confirmation, last-swipe lookup and
 * then the issue request. Result code 1 tells the calling screen that lock data changed.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockBindInfoBean;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockRecordDetailBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门禁信息
 */
public class DoorClockInfoActivity extends BaseActivity {
    /**
     * Extra keys under which the caller passes the serializable lock bean and house detail;
     * getIntentData reads both.
     */
    public static final String DOOR_CLOCK = "DOOR_CLOCK";
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

    private Activity mContext;
    private UserBean user;
    /**
     * Starts as the intent extra and is replaced by each successful info refresh. Its id keys
     * almost every request, so it must be present in the extras because initView reads it without
     * a null check.
     */
    private DoorClockInfoBean doorClockInfoBean;
    /**
     * Latest swipe record from getLastRecord; its idNo identifies the card sent in the issue-card
     * request.
     */
    private DoorLockRecordDetailBean recordDetail;
    /**
     * Only checked for null in onOpenCardEvent, which refuses to issue cards without it.
     */
    private HouseDetailBean houseDetail;
    /**
     * List from the latest 900008 reply, shared by the revoke and change-permission flows; the row
     * tags in bindListDialog are indexes into it.
     */
    private List<DoorClockBindInfoBean> doorClockBindInfoList;
    /**
     * Tenants from the 900014 reply; the row tags in tenantListDialog are indexes into it.
     */
    private List<RoomTenantInfoBean> roomTenantList;
    /**
     * Set by the date-picker callback as hyphen-joined strings and empty until a date is picked.
     * The issue-card and change-permission requests send them as the card's validity period.
     */
    private String endDate = "";
    private String startDate = "";

    /**
     * Tenant picked in the "bind" flow, read later by postOpenCardEvent as rrmId.
     */
    private RoomTenantInfoBean selectTenantInfoBean;
    /**
     * Bound card picked in the "changePermission" flow, read later by postChangePermissionEvent.
     */
    private DoorClockBindInfoBean selectDoorClockBindInfo;

    protected Dialog tenantListDialog;
    private Dialog bindListDialog;
    /**
     * hadPostTenantData becomes true once any reply to the tenant request arrives, even a failure.
     * hadTenantData records whether that reply held a non-empty list. Together they gate
     * onOpenCardEvent.
     */
    private boolean hadPostTenantData = false;
    private boolean hadTenantData;

    /**
     * Set after the edit screen reports a change, so leaving this screen returns result 1.
     */
    private boolean isHadChangeData = false;

    /**
     * Selects the branch taken on a list-row tap: "bind", "unBind" or "changePermission". Each
     * flow sets it before its dialog shows, and the swipe-confirmation button also reads it.
     */
    private String dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData has to run before initView because the requests started there read
        // doorClockInfoBean and user.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_clock_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches startActivityForResult in onChangeClockInfoEvent, and result code
        // 1 is taken to mean the lock was edited. The info is refetched, and the flag is set so
        // the caller is told later.
        if (requestCode == 1 && resultCode == 1) {
            isHadChangeData = true;
            requestClockInfoData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**************************************
     * 描述: 获取前面传过来的数据
     **************************************/
    private void getIntentData() {
        // With no extras, both beans stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doorClockInfoBean = (DoorClockInfoBean) bundle.getSerializable(DOOR_CLOCK);
            houseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
        }
        // The user's id is sent as landlordId in the action requests.
        user = BaseApplication.getInstance().getUser_2();
    }

    private void initView() {
        initTitle("门禁信息");
        // Both requests start together, and their replies may arrive in either order.
        requestClockInfoData();
        requestTenantData();
    }

    /**************************************
     * 描述: 获取门禁信息
     **************************************/
    @SuppressLint("HandlerLeak")
    private void requestClockInfoData() {
        // Shown here and dismissed after the switch, whatever the reply code.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", doorClockInfoBean.getId());
        // Each handler reads what 200 as success, with JSON under "result" or text under "msg",
        // and 300 as failure, with the reason under "msg".
        startNetworkRequest("900004", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // The reply replaces the bean from the intent, and later requests use the
                        // refreshed values. A null parse result keeps the previous bean.
                        DoorClockInfoBean info = (DoorClockInfoBean) stringToJsonObject(result, new TypeToken<DoorClockInfoBean>() {
                        }.getType());
                        if (info != null) {
                            doorClockInfoBean = info;
                            fillData();
                        } else {
                            toast("无数据");
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
                LoadDialog.dismiss();
            }
        });
    }

    /**************************************
     * 描述: 赋值
     **************************************/
    @SuppressLint("SetTextI18n")
    private void fillData() {
        ((TextView) findViewById(R.id.tv_sn)).setText("SN:" + doorClockInfoBean.getSn());
        // A remark that is null, empty or whitespace-only shows "无" instead.
        if (StringUtils.isNotBlank(doorClockInfoBean.getRemark())) {
            ((TextView) findViewById(R.id.tv_remark)).setText("备注:" + doorClockInfoBean.getRemark());
        } else {
            ((TextView) findViewById(R.id.tv_remark)).setText("备注:无");
        }
        ((TextView) findViewById(R.id.tv_room_no)).setText("房门:" + doorClockInfoBean.getDoorNo());
        ((TextView) findViewById(R.id.tv_name)).setText("姓名:" + doorClockInfoBean.getName());
        ((TextView) findViewById(R.id.tv_mobile)).setText("电话:" + doorClockInfoBean.getMobile());
    }

    /**
     * 打开门禁
     *
     * @param view
     */
    @SuppressLint("HandlerLeak")
    public void onOpenDoorEvent(View view) {
        // Opening the door changes no local state; the server's message is shown for either
        // outcome.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", doorClockInfoBean.getId());
        map.put("landlordId", user.getUserId());
        startNetworkRequest("900005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String message = bundle.getString("msg");
                        toast(message);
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
     * 开卡
     *
     * @param view
     */
    @SuppressLint("HandlerLeak")
    public void onOpenCardEvent(View view) {
        // Three gates must pass before the tenant dialog appears: house detail present, tenant
        // reply received, tenant list non-empty.
        if (houseDetail == null) {
            toast("");
            return;
        }
        // If the tenant reply has not arrived yet, another request is fired and the user has to
        // tap again once it lands.
        if (!hadPostTenantData) {
            toast("租客信息数据加载中!");
            requestTenantData();
            return;
        }
        if (!hadTenantData) {
            toast("该出租房下面暂无租客");
            return;
        }
        // showTenantDialog sets dialogType to "bind", so the row tap continues into the date
        // picker.
        showTenantDialog();
    }

    /**************************************
     * 描述: 获取最后刷卡记录
     **************************************/
    @SuppressLint("HandlerLeak")
    private void getLastRecord() {
        // Runs after the user confirms the ID card was swiped. It looks up the lock's latest swipe
        // so the swiped card's idNo can be sent with the issue request.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", doorClockInfoBean.getId());
        map.put("landlordId", user.getUserId());
        startNetworkRequest("900007", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Dismissed before the switch because postOpenCardEvent shows its own loading
                // dialog.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        recordDetail = (DoorLockRecordDetailBean) stringToJsonObject(result, new TypeToken<DoorLockRecordDetailBean>() {
                        }.getType());
                        // A null record means no swipe was found, so the flow stops at a prompt
                        // and must be restarted from the tenant dialog.
                        if (recordDetail != null) {
                            //开卡
                            postOpenCardEvent();
                        } else {
                            toast("请刷卡");
                        }
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 调接口开卡
     **************************************/
    @SuppressLint("HandlerLeak")
    private void postOpenCardEvent() {
        // Sends the lock id, landlord, swiped idNo, today as start, the picked end date and the
        // tenant's id as rrmId.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("lockId", doorClockInfoBean.getId());
        map.put("landlordId", user.getUserId());
        map.put("idNo", recordDetail.getIdNo());
        map.put("startTime", startDate);
        map.put("endTime", endDate);
        // selectTenantInfoBean is set in the "bind" branch of handler_list_item_select before the
        // date picker opens, so it is filled by the time this runs.
        map.put("rrmId", selectTenantInfoBean.getId());
        startNetworkRequest("900006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("开卡成功");
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 调接口修改权限
     **************************************/
    @SuppressLint("HandlerLeak")
    private void postChangePermissionEvent() {
        // Uses the same request code as issuing a card. Every value comes from the chosen
        // bound-card record, and the record's own id is added, so the existing card is addressed
        // rather than a swipe.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("lockId", selectDoorClockBindInfo.getLockId());
        map.put("landlordId", user.getUserId());
        map.put("idNo", selectDoorClockBindInfo.getIdNo());
        map.put("startTime", startDate);
        map.put("endTime", endDate);
        map.put("rrmId", selectDoorClockBindInfo.getRrmId());
        map.put("id", selectDoorClockBindInfo.getId());
        startNetworkRequest("900006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("权限修改成功");
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 获取租客信息
     **************************************/
    @SuppressLint("HandlerLeak")
    private void requestTenantData() {
        // No loading dialog is shown here, though both reply branches dismiss one.
        Map<String, String> map = new HashMap<>();
        map.put("lockId", doorClockInfoBean.getId());
        startNetworkRequest("900014", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Set before the switch, so a failed reply also counts as received.
                hadPostTenantData = true;
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        roomTenantList = (List<RoomTenantInfoBean>) stringToJsonObject(result, new TypeToken<List<RoomTenantInfoBean>>() {
                        }.getType());
                        if (roomTenantList != null && !roomTenantList.isEmpty()) {
                            // This is true only for a non-empty list, so an empty reply shows the
                            // no-tenant message instead of a dialog.
                            hadTenantData = true;
                            // The dialog is built but not shown; showTenantDialog shows it when
                            // the user asks to issue a card. A later successful reply, such as the
                            // one after a revoke, rebuilds it with fresh labels.
                            initTenantDialog(mContext, "请选择开卡人员", roomTenantList);
                        } else {
                            hadTenantData = false;
                        }
                        LoadDialog.dismiss();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        LoadDialog.dismiss();
                        // A failed tenant request closes this screen.
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * 初始化租客列表对话框
     */
    @SuppressLint("InflateParams")
    private void initTenantDialog(Context context, String title, List<RoomTenantInfoBean> list) {
        // For a null or empty list no dialog is built, and tenantListDialog keeps its earlier
        // value, which is null on first load.
        if (list == null || list.size() <= 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root comes from dialog_list, and one item_dialog_list row per tenant is appended to
        // ll_list_item.
        RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        LinearLayout ll_show_part = (LinearLayout) tenantListView.findViewById(R.id.ll_list_item);
        ((TextView) tenantListView.findViewById(R.id.tv_list_title)).setText(title);
        // Null entries are skipped, but the loop index still counts them, so each tag equals the
        // tenant's position in the full list. For example, [A, null, C] gives rows tagged 0 and 2,
        // and tapping C reads roomTenantList.get(2).
        for (int index = 0; index < list.size(); index++) {
            RoomTenantInfoBean bean = list.get(index);
            if (bean == null) {
                continue;
            }
            RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
            TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
            // Status "1" adds the already-carded suffix to the name; any other or blank status
            // shows the name alone.
            if (StringUtils.isNotBlank(bean.getStatus())) {
                if ("1".equals(bean.getStatus())) {
                    tv_temp.setText(bean.getName() + "(已开卡)");
                } else {
                    tv_temp.setText(bean.getName());
                }
            } else {
                tv_temp.setText(bean.getName());
            }
            // handler_list_item_select reads this tag back as the list index.
            rl_part_once.setTag(index);
            tv_temp.setTextSize(18);
            tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
            tv_temp.setPadding(8, 8, 8, 8);
            ll_show_part.addView(rl_part_once);
        }
        tenantListDialog = new Dialog(context, R.style.AlertDialog);
        tenantListDialog.setContentView(tenantListView);
    }

    /**************************************
     * 描述:显示租客列表
     **************************************/
    private void showTenantDialog() {
        // Does nothing while no tenant dialog has been built.
        if (tenantListDialog != null) {
            dialogType = "bind";
            tenantListDialog.show();
        }
    }

    /**************************************
     * 描述: 列表项选择
     **************************************/
    public void handler_list_item_select(View view) {
        // The Integer tag set when the rows were built is unboxed here.
        int index = (int) view.getTag();
        // The active dialog set dialogType before it showed, so the branch matches the list the
        // tapped row belongs to.
        switch (dialogType) {
            case "bind":
                // Issue-card flow: the tenant is remembered and the end date is asked for next.
                selectTenantInfoBean = roomTenantList.get(index);
                tenantListDialog.dismiss();
                onShowDueToDateDialogEvent();
                break;
            case "unBind":
                // Revoke flow: no date is needed, so the card is revoked at once.
                DoorClockBindInfoBean selectBindInfoBean = doorClockBindInfoList.get(index);
                bindListDialog.dismiss();
                postUnbindCardEvent(selectBindInfoBean);
                break;
            case "changePermission":
                // Change-permission flow: like "bind", it goes through the date picker, but it
                // keeps the bound-card record instead of a tenant.
                selectDoorClockBindInfo = doorClockBindInfoList.get(index);
                bindListDialog.dismiss();
                onShowDueToDateDialogEvent();
                break;
        }
    }

    /**
     * 设置选择日期事件
     */
    public void onShowDueToDateDialogEvent() {
        // Each call builds a fresh picker, and the listener is attached after showing it.
        createDueToDateDialog();
        datePickerDialog.show();
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // endDate joins the picker's year, month and day strings as given, without
                // reformatting.
                endDate = year + "-" + month + "-" + day;
                String[] todayStr = getToday();
                // The start of the validity period is always today from getToday, never a picked
                // date.
                startDate = todayStr[0] + "-" + todayStr[1] + "-" + todayStr[2];
                // The user is asked to swipe the person's ID card first. "已刷卡" then continues by
                // dialogType: "bind" looks up the swipe, and "changePermission" posts right away
                // with the stored record's idNo. "unBind" never reaches this dialog.
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请用该人身份证进行刷卡!").setPositiveButton("已刷卡", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogType.equals("bind")) {
                            getLastRecord();
                        }
                        if (dialogType.equals("changePermission")) {
                            postChangePermissionEvent();
                        }
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * 解卡事件
     *
     * @param view
     */
    @SuppressLint("HandlerLeak")
    public void onUnbindCardEvent(View view) {
        // First step of revoking: fetch the cards bound to this lock, identified by sn, lock id
        // and door number.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("sn", doorClockInfoBean.getSn());
        map.put("lockId", doorClockInfoBean.getId());
        map.put("doorNo", doorClockInfoBean.getDoorNo());
        startNetworkRequest("900008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        doorClockBindInfoList = (List<DoorClockBindInfoBean>) stringToJsonObject(result, new TypeToken<List<DoorClockBindInfoBean>>() {
                        }.getType());
                        // If ObjectUtil.isNotEmpty rejects the list, the user gets a message and
                        // no dialog.
                        if (ObjectUtil.isNotEmpty(doorClockBindInfoList)) {
                            // Set before the dialog is built so row taps go to the revoke branch.
                            dialogType = "unBind";
                            initClockBindListDialogAndShow(mContext, "请选择解绑人员", doorClockBindInfoList);
                        } else {
                            toast("该门禁无开卡人员");
                        }
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 初始化开卡人员列表并显示
     **************************************/
    @SuppressLint("InflateParams")
    private void initClockBindListDialogAndShow(Context context, String title, List<DoorClockBindInfoBean> list) {
        // A null or empty list returns without building or showing anything.
        if (list == null || list.size() <= 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike the tenant dialog, this one is rebuilt on every request and shown at once,
        // replacing the previous bindListDialog.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        LinearLayout ll_show_part = (LinearLayout) view.findViewById(R.id.ll_list_item);
        ((TextView) view.findViewById(R.id.tv_list_title)).setText(title);
        // Same tagging rule as the tenant dialog: null entries are skipped, and tags stay
        // positions in doorClockBindInfoList.
        for (int index = 0; index < list.size(); index++) {
            DoorClockBindInfoBean bean = list.get(index);
            if (bean == null) {
                continue;
            }
            RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
            TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
            tv_temp.setText(bean.getName());
            rl_part_once.setTag(index);
            tv_temp.setTextSize(18);
            tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
            tv_temp.setPadding(8, 8, 8, 8);
            ll_show_part.addView(rl_part_once);
        }
        bindListDialog = new Dialog(context, R.style.AlertDialog);
        bindListDialog.setContentView(view);
        bindListDialog.show();
    }

    /**************************************
     * 描述: 解绑
     **************************************/
    @SuppressLint("HandlerLeak")
    private void postUnbindCardEvent(DoorClockBindInfoBean selectBindInfoBean) {
        // Revokes the chosen card by the id of its bind record.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", selectBindInfoBean.getId());
        map.put("landlordId", user.getUserId());
        startNetworkRequest("900009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("解卡成功");
                        // The tenant list is refetched so the carded labels and the open-card
                        // gates reflect the revoke.
                        requestTenantData();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * 进入门禁信息修改
     *
     * @param view
     */
    public void onChangeClockInfoEvent(View view) {
        // The edit screen gets the current lock bean under "DOOR_CLOCK_INFO". Request code 1 links
        // its result back to onActivityResult.
        Intent intent = new Intent();
        intent.setClass(mContext, ChangeDoorClockInfoActivity.class);
        intent.putExtra("DOOR_CLOCK_INFO", doorClockInfoBean);
        startActivityForResult(intent, 1);
    }


    /**
     * 修改权限
     *
     * @param view
     */
    @SuppressLint("HandlerLeak")
    public void onChangePermissionEvent(View view) {
        // Same request as onUnbindCardEvent, but the tapped row leads to the date picker through
        // "changePermission".
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("sn", doorClockInfoBean.getSn());
        map.put("lockId", doorClockInfoBean.getId());
        map.put("doorNo", doorClockInfoBean.getDoorNo());
        startNetworkRequest("900008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        doorClockBindInfoList = (List<DoorClockBindInfoBean>) stringToJsonObject(result, new TypeToken<List<DoorClockBindInfoBean>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(doorClockBindInfoList)) {
                            dialogType = "changePermission";
                            initClockBindListDialogAndShow(mContext, "请选择修改人员", doorClockBindInfoList);
                        } else {
                            toast("该门禁无数据");
                        }
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 门禁解绑
     **************************************/
    @SuppressLint("HandlerLeak")
    private void postUnBindDoorClock() {
        // Unbinds the whole lock by its id rather than a single card.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("id", doorClockInfoBean.getId());
        startNetworkRequest("900013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("解绑成功");
                        // Result 1 tells the caller its lock data changed before this screen
                        // closes.
                        setResult(1);
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**************************************
     * 描述: 门禁解绑
     **************************************/
    public void onUnBindEvent(View view) {
        //弹出提示框,确认是否解绑
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定解绑该门禁？所有权限都会删除！")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "是" posts the unbind; "否" and a cancel close the dialog without a
                        // request.
                        postUnBindDoorClock();
                    }
                })
                .setNeutralButton("否", null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void onBackPressed() {
        // After an edit, result 1 is set so the caller reloads. Without an edit, the default back
        // handling runs with no result set here.
        if (isHadChangeData) {
            setResult(1);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void handler_back(View v) {
        // The title-bar back button applies the same result rule and always closes the screen.
        if (isHadChangeData) {
            setResult(1);
        }
        finish();
    }

    /**************************************
     * 描述: 门禁设置
     **************************************/
    public void onDoorSettingEvent(View view) {
        // The settings screen gets only the lock id and is started without a result, so its
        // changes never set isHadChangeData.
        Intent intent = new Intent(mContext, DoorSettingActivity.class);
        intent.putExtra("DOOR_ID", doorClockInfoBean.getId());
        startActivity(intent);
    }
}
