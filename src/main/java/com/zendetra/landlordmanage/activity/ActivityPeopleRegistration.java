/*
 * Manages the residence registrations of one rental house: it lists the house's tenant records
 * page by page, filters them by name, and lets the user register a check-in, record a departure,
 * move a tenant to another room or hand off to separate check-in screens. Most server calls run on
 * plain background threads that build a request with createRequestParameter, post it with
 * HttpUtil.doPost and pass the reply to one of the Handler fields, which treat what 200 as success
 * and 300 as failure with a "msg" text. The record lookup for the modify form goes through
 * startNetworkRequest with its own handler instead. Threads, handlers, dialogs and click methods
 * share activity fields: mList and page for the paged list, roomList for the house's rooms, and
 * location, mode, roomId and roomNum for the row and room being acted on. houseId must arrive in
 * the launch extras before anything is requested, and roomList fills asynchronously, so lookups
 * against it find nothing until the room request replies.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.RoomRentListAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityPeopleRegistration extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Kept so anonymous listeners and the worker Runnables can use the activity as a Context
     * without writing ActivityPeopleRegistration.this.
     */
    ActivityPeopleRegistration mContext = this;

    // 居住登记
    private PullToRefreshSwipeMenuListView mListView;
    private EditText et_keyword;
    private RoomRentListAdapter mRoomRentListAdapter;
    /**
     * Rows shown by the adapter; pages are appended to it, it is cleared before each reload, and
     * indexes from list clicks and view tags point into it.
     */
    private List<RoomRentMsg> mList  = new ArrayList<RoomRentMsg>();
    private RoomRentMsg       mRoomRentMsg;
    /**
     * Index into mList of the row a change-room or check-out acts on; set from the clicked view's
     * tag and read again when the reply arrives, so it must not change in between.
     */
    private int location = 0;
    private Handler mHandler;
    /**
     * Room picked in the room list, null until a pick is made; cleared whenever the change-room
     * dialog opens.
     */
    private String roomId;
    private String roomNum;
    private String houseId;
    /**
     * Either "register" or "changeroom"; handler_list_item_select uses it to decide which dialog
     * shows the picked room number.
     */
    private String mode;
    /**
     * Key of the chosen CheckInTypeEnums entry, forwarded to the check-in screens started from the
     * prompt dialog.
     */
    private String checkInType;
    private HouseDetailBean mHouseDetailBean;

    // 房间列表
    private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();

    // 入住登记
    private TextViewLinearLayoutLeft my_room;
    private EditTextLinearLayout my_name, my_mobile, my_peoplenum, my_idcard,
            my_workunit;
    private TextViewLinearLayoutLeft my_checkindate, my_newroom;
    private LinearLayout rl_show_checkin;
    private Dialog dialog_show_checkin;

    // 更换房间
    private LinearLayout rl_show_roomchange;
    private Dialog dialog_show_roomchange;

    // 居住登记方式
    private NfcAdapter m_NfcAdpater;
    private Dialog prompet_dialog;
    private RelativeLayout rl_prompet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_registration);
        BaseApplication.getInstance().addActivity(this);
        mHandler = new Handler();
        // Views are looked up before init, which attaches the adapter and listeners to them and
        // would fail on null references otherwise.
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.checkin_list);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        initTitle("居住登记");
        baiduInit();
        init();

    }

    /**
     * 初始方法
     */
    private void init() {
        mRoomRentListAdapter = new RoomRentListAdapter(mContext, mList);
        mListView.setAdapter(mRoomRentListAdapter);
        mRoomRentListAdapter.notifyDataSetChanged();
        mListView.setPullRefreshEnable(true);// 刷新
        mListView.setPullLoadEnable(true);// 加载更多...
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Subtracting one turns the list position into an mList index; a click at position
                // 0 gives -1 and is ignored.
                int position = arg2 - 1;
                if (position >= 0) {
                    RoomRentMsg roomRentMsg = mList.get(position);
                    String isHouseOwner = roomRentMsg.getIsHouseOwner();
                    String peopleRelation = roomRentMsg.getPeopleRelation();
                    // Only records with isHouseOwner "0" and peopleRelation "1" go to
                    // LGTCheckInActivity; every other record opens ActivityPeopleDetail with its
                    // id, roomId, roomNum and houseId.
                    if (StringUtils.isNotBlank(isHouseOwner) && "0".equals(roomRentMsg.getIsHouseOwner())
                            && StringUtils.isNotBlank(peopleRelation) && "1".equals(peopleRelation)) {
                        String lpwId = mList.get(position).getLpwId();
                        // A blank lpwId opens the form in add mode prefilled with name, id card
                        // and phone; a present one is first fetched by id and the form opens in
                        // modify mode with the fetched data.
                        if (StringUtils.isBlank(lpwId)) { // 新增流管通登记信息
                            Intent intent = new Intent();
                            intent.setClass(mContext, LGTCheckInActivity.class);
                            intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
                            intent.putExtra("OPERATION_ADD", true);
                            // getRoomDetail returns null while roomList has not loaded or lacks
                            // the room, and that null is what goes out as ROOM_DETAIL.
                            RoomDetailBean roomDetailBean = getRoomDetail(roomRentMsg.getRoomId());
                            intent.putExtra("ROOM_DETAIL", roomDetailBean);
                            intent.putExtra("NAME", roomRentMsg.getName());
                            intent.putExtra("ID_CARD", roomRentMsg.getIdCard());
                            intent.putExtra("PHONE_NUM", roomRentMsg.getMobile());
                            // Request code 1: onActivityResult reloads the list from page 1 when
                            // the form returns result code 1.
                            startActivityForResult(intent, 1);
                        } else { // 流管通登记信息修改
                            LoadDialog.show(mContext);
                            GSONBean gsonBean = new GSONBean();
                            gsonBean.setId(lpwId);
                            startNetworkRequest("007006", gsonBean, new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    Bundle bundle = msg.getData();
                                    LoadDialog.dismiss();
                                    switch (msg.what) {
                                        case 200:
                                            String result = bundle.getString("result");
                                            LGTCheckInBean lgtCheckInBean = (LGTCheckInBean) stringToJsonObject(result,
                                                    new TypeToken<LGTCheckInBean>() {
                                                    }
                                                            .getType());
                                            // When parsing gives null the form is not opened and
                                            // nothing is shown to the user.
                                            if (lgtCheckInBean != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, LGTCheckInActivity.class);
                                                intent.putExtra("CHECK_IN_DATA", lgtCheckInBean);
                                                intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
                                                intent.putExtra("OPERATION_MODIFY", true);
                                                RoomDetailBean roomDetailBean = getRoomDetail(lgtCheckInBean.getRoomId());
                                                intent.putExtra("ROOM_DETAIL", roomDetailBean);
                                                startActivityForResult(intent, 1);
                                            }
                                            break;
                                        case 300:
                                            String msgs = bundle.getString("msg");
                                            toast(msgs);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", roomRentMsg.getId());
                        bundle.putString("roomId", roomRentMsg.getRoomId());
                        bundle.putString("roomNum", roomRentMsg.getRoomNum());
                        bundle.putString("houseId", roomRentMsg.getHouseId());
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPeopleDetail.class, bundle);
                    }
                }
            }
        });
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; it does the same reset and reload
                // as handler_search.
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ret = true;
                    maxPage = false;
                    mListView.setPullLoadEnable(true);
                    page = 1;
                    mList.clear();
                    mRoomRentListAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    new Thread(new RoomRentListThread()).start();
                }
                return ret;
            }
        });

        // Without extras houseId stays null and neither the tenant list nor the room list is
        // requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHouseDetailBean = (HouseDetailBean) bundle.getSerializable("houseDetail");
            houseId = bundle.getString("houseId");
            LoadDialog.show(mContext);
            // Both requests run in parallel; only roomRentListHandler dismisses the loading
            // dialog, so it closes when the tenant list replies, whether or not the room list has
            // arrived.
            new Thread(new RoomRentListThread()).start();
            new Thread(new RoomListThread()).start();
        }
    }

    /*
  * Handler
  */

    Handler roomRentListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ResRoomRentMsg resRoomRentMsg = (ResRoomRentMsg) stringToJsonObject(result, new TypeToken<ResRoomRentMsg>() {
                    }.getType());
                    // A null parse or empty page appends nothing and turns load-more off, since no
                    // further page is expected.
                    if (resRoomRentMsg == null || ObjectUtil.isEmpty(resRoomRentMsg.getData())) {
                        mRoomRentListAdapter.notifyDataSetChanged();
                        mListView.setPullLoadEnable(false);
                    } else {
                        mList.addAll(resRoomRentMsg.getData());
                        mRoomRentListAdapter.notifyDataSetChanged();
                        // A short page ends paging: with pagesize 10 and 7 rows returned load-more
                        // is disabled, while exactly 10 rows leaves it on and the next page may
                        // come back empty.
                        if (resRoomRentMsg.getData().size() < pagesize) {
                            // 数据加载完毕
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    // Undoes the increment made by onLoad so the failed page is asked for again on
                    // the next load-more; page 1 is not lowered.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }

        ;
    };

    Handler roomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result,
                            new TypeToken<List<RoomDetailBean>>() {
                            }.getType());
                    // The room list is replaced, not merged; an empty or unparsable reply leaves
                    // it empty, which makes handler_checkin and handler_room offer to add a room.
                    roomList.clear();
                    if (ObjectUtil.isNotEmpty(list)) {
                        roomList.addAll(list);
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

        ;
    };

    Handler checkinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    // On success the dialog closes and the list reloads from page 1; mList is
                    // cleared before the request so the fresh page is not appended to old rows.
                    my_mobile.setText("");
                    my_name.setText("");
                    dialog_show_checkin.dismiss();
                    toast("处理成功");
                    mList.clear();
                    page = 1;
                    new Thread(new RoomRentListThread()).start();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

        ;
    };

    Handler checkoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("处理成功");
                    // Removes the row locally instead of reloading, at the location saved by
                    // handler_register.
                    mList.remove(location);
                    mRoomRentListAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

        ;
    };

    Handler roomChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    dialog_show_roomchange.dismiss();
                    toast("处理成功");
                    // The tenant's room changed, so the whole list is reloaded from page 1.
                    mList.clear();
                    mRoomRentListAdapter.notifyDataSetChanged();
                    page = 1;
                    new Thread(new RoomRentListThread()).start();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

        ;
    };

    Handler houseDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // This local hides the field of the same name, so only houseId and roomList
                    // are refreshed; the mHouseDetailBean field passed to other screens keeps the
                    // value from the launch extras.
                    HouseDetailBean mHouseDetailBean = (HouseDetailBean) stringToJsonObject(result,
                            new TypeToken<HouseDetailBean>() {
                            }.getType());
                    if (mHouseDetailBean != null) {
                        houseId = mHouseDetailBean.getId();
                        roomList.clear();
                        roomList.addAll(mHouseDetailBean.getRooms());
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }

        ;
    };

    /*
     * handler
     */
    public void handler_changeroom(View v) {
        // Clearing roomId makes a submit without a new pick close the dialog without sending
        // anything.
        location = (Integer) v.getTag();
        mode = "changeroom";
        roomId = null;
        showRoomChange();
    }

    public void handler_roomchange_submit(View v) {
        // roomId is the room picked in this dialog since it opened. A blank value or the tenant's
        // current room closes the dialog without a request.
        RoomRentMsg roomRentMsg = mList.get(location);
        if (StringUtils.isNotBlank(roomId)) {
            if (roomId.equals(roomRentMsg.getRoomId())) {
                dialog_show_roomchange.dismiss();
            } else {
                // The request carries only the new roomId and the record id; RoomChangeThread adds
                // coordinates and the updating user.
                RoomChangeThread roomChangeThread = new RoomChangeThread();
                RoomRentMsg model = new RoomRentMsg();
                model.setRoomId(roomId);
                model.setId(roomRentMsg.getId());
                roomChangeThread.model = model;
                new Thread(roomChangeThread).start();
            }
        } else {
            dialog_show_roomchange.dismiss();
        }

    }

    @SuppressLint("InflateParams")
    private void showRoomChange() {
        // Fills a read-only view of the chosen record; my_newroom is the field so
        // handler_list_item_select can replace the shown room after a pick, while the other views
        // are locals and leave the check-in dialog's fields of the same names untouched.
        RoomRentMsg roomRentMsg = mList.get(location);
        rl_show_roomchange = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_roomchange, null);
        my_newroom = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_room);
        TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_name);
        TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_mobile);
        TextViewLinearLayoutLeft my_peoplenum = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_peoplenum);
        TextViewLinearLayoutLeft my_idcard = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_idcard);
        TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_checkindate);
        TextViewLinearLayoutLeft my_workunit = (TextViewLinearLayoutLeft) rl_show_roomchange
                .findViewById(R.id.my_workunit);

        my_newroom.setText(roomRentMsg.getRoomNum());
        my_name.setText(roomRentMsg.getName());
        my_mobile.setText(roomRentMsg.getMobile());
        my_peoplenum.setText(roomRentMsg.getPeopleNum());
        my_idcard.setText(roomRentMsg.getIdCardValue());
        // Check-in date arrives as yyyy-MM-dd HH:mm:ss and is shown as yyyy-MM-dd.
        String time = DateUtil.stringToStr(roomRentMsg.getCheckinDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        my_checkindate.setText(time);
        if (StringUtils.isNotBlank(roomRentMsg.getWorkunit())) {
            my_workunit.setText(roomRentMsg.getWorkunit());
        } else {
            my_workunit.setText("");
        }
        dialog_show_roomchange = new Dialog(mContext, R.style.AlertDialog);
        dialog_show_roomchange.setContentView(rl_show_roomchange);
        dialog_show_roomchange.show();
    }

    public void handler_mobile(View v) {
        Integer tag = (Integer) v.getTag();
        RoomRentMsg model = mList.get(tag);
        if (StringUtils.isNotBlank(model.getMobile())) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // a blank number does nothing.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    public void handler_search(View v) {
        // A new search starts from page 1 with an empty list and load-more re-enabled.
        maxPage = false;
        mListView.setPullLoadEnable(true);
        page = 1;
        mList.clear();
        mRoomRentListAdapter.notifyDataSetChanged();
        LoadDialog.show(mContext);
        new Thread(new RoomRentListThread()).start();
    }

    public void handler_checkin(View v) {
        // Check-in needs at least one room; with none, the alert offers RoomInfoActivity with
        // request code 3, and a result of 66 refreshes roomList through HouseDetailThread.
        if (ObjectUtil.isEmpty(roomList)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("该出租房暂无房间，请先新增房间")
                    .setPositiveButton("新增房间", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(mContext, RoomInfoActivity.class);
                            intent.putExtra("title", "房间添加");
                            intent.putExtra("houseId", houseId);
                            startActivityForResult(intent, 3);
                        }
                    }).setCancelable(true).setNegativeButton("取消", null).show();
        } else {
            showCheckinType();
        }
    }

    public void handler_checkintype_select(View v) {
        dialog_show_checkintype.dismiss();
        // Tag "0" opens LGTCheckInListActivity directly; any other tag must be a key known to
        // CheckInTypeEnums to be stored and lead to the prompt dialog, and unknown tags do
        // nothing.
        String key = (String) v.getTag();
        if ("0".equals(key)) { //流管通居住登记
            Intent intent = new Intent(mContext, LGTCheckInListActivity.class);
            intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
            startActivityForResult(intent, 1);
        } else {
            CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(key);
            if(checkInTypeEnums != null) {
                checkInType = key;
                showPrompetDialog();
            }
        }
    }

    /**
     * Same empty-room guard as handler_checkin before the room picker opens.
     */
    public void handler_room(View v) {
        if (ObjectUtil.isEmpty(roomList)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("该出租房暂无房间，请先新增房间")
                    .setPositiveButton("新增房间", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(mContext, RoomInfoActivity.class);
                            intent.putExtra("title", "房间添加");
                            intent.putExtra("houseId", houseId);
                            startActivityForResult(intent, 3);
                        }
                    }).setCancelable(true).setNegativeButton("取消", null).show();
        } else {
            showRoomList(mContext, "请选择房间", roomList);
        }
    }

    public void handler_list_item_select(View v) {
        dialog_show_roomlist.dismiss();
        // This local hides the field location, so picking a room does not change which mList row a
        // change-room or check-out acts on.
        int location = (Integer) v.getTag();
        if (location >= 0 && location < roomList.size()) {
            RoomDetailBean model = roomList.get(location);
            // Both modes store the pick in roomId and roomNum and differ only in which dialog
            // shows it; any other mode stores nothing.
            if ("register".equals(mode)) {
                roomId = model.getId();
                roomNum = model.getRoomNum();
                my_room.setText(roomNum);
            }
            if ("changeroom".equals(mode)) {
                roomId = model.getId();
                roomNum = model.getRoomNum();
                my_newroom.setText(roomNum);
            }
        }
    }

    @SuppressLint("InflateParams")
    protected void showCheckin() {
        // Setting mode here sends the next room pick to my_room.
        mode = "register";
        rl_show_checkin = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_checkin, null);
        my_room = (TextViewLinearLayoutLeft) rl_show_checkin
                .findViewById(R.id.my_room);
        my_name = (EditTextLinearLayout) rl_show_checkin
                .findViewById(R.id.my_name);
        my_mobile = (EditTextLinearLayout) rl_show_checkin
                .findViewById(R.id.my_mobile);
        my_peoplenum = (EditTextLinearLayout) rl_show_checkin
                .findViewById(R.id.my_peoplenum);
        my_idcard = (EditTextLinearLayout) rl_show_checkin
                .findViewById(R.id.my_idcard);
        my_checkindate = (TextViewLinearLayoutLeft) rl_show_checkin
                .findViewById(R.id.my_checkindate);
        my_workunit = (EditTextLinearLayout) rl_show_checkin
                .findViewById(R.id.my_workunit);

        String time = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
        my_checkindate.setText(time);
        my_checkindate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date already shown in the field.
                Calendar cd = Calendar.getInstance();
                DatePickerDialog dp = new DatePickerDialog(mContext,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String time = "";
                                // DatePicker months run 0 to 11, so one is added; month and day
                                // are then padded to two digits, so monthOfYear 2 and dayOfMonth 5
                                // end the text with -03-05.
                                monthOfYear++;
                                time = year + "-";
                                if (monthOfYear < 10) {
                                    time += "0" + monthOfYear;
                                } else {
                                    time += monthOfYear;
                                }
                                time += "-";
                                if (dayOfMonth < 10) {
                                    time += "0" + dayOfMonth;
                                } else {
                                    time += dayOfMonth;
                                }
                                my_checkindate.setText(time);
                            }
                        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
                        cd.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });
        // The head count defaults to one.
        my_peoplenum.setText("1");

        my_room.setVisibility(View.VISIBLE);

        dialog_show_checkin = new Dialog(mContext, R.style.AlertDialog);
        dialog_show_checkin.setContentView(rl_show_checkin);
        dialog_show_checkin.show();
    }

    /*
   * 登记离开
   */
    public void handler_register(View v) {
        location = (Integer) v.getTag();
        // Out-of-range tags are ignored, so handler_enter only runs for a row that existed when
        // the confirm dialog opened.
        if (location >= 0 && location < mList.size()) {
            enter_cancel_dialog(mContext, "是否登记该用户离开");
        }
    }

    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        CheckoutThread checkoutThread = new CheckoutThread();
        // The list's own record is passed, so fields CheckoutThread sets on it also change that
        // row, which is removed on success.
        checkoutThread.model = mList.get(location);
        LoadDialog.show(mContext, "正在提交...");
        new Thread(checkoutThread).start();
    }

    public void handler_checkin_submit(View v) {
        // A fresh record is built on every submit; checks run in field order and the first failure
        // shows a toast and returns without a request. CheckinThread reads this field later, so a
        // second submit before it runs replaces what gets sent.
        mRoomRentMsg = new RoomRentMsg();
        if (StringUtils.isBlank(roomId)) {
            toast("请选择入住房间");
            return;
        }
        if (StringUtils.isBlank(roomNum)) {
            toast("请选择入住房间");
            return;
        }
        mRoomRentMsg.setRoomId(roomId);
        mRoomRentMsg.setRoomNum(roomNum);
        String checkindate = my_checkindate.getText();
        // A blank date falls back to today in yyyy-MM-dd, the same form the picker writes.
        if (StringUtils.isBlank(checkindate)) {
            checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
        }
        mRoomRentMsg.setCheckInTime(checkindate);
        String peoplenum = my_peoplenum.getText();
        if (StringUtils.isBlank(peoplenum)) {
            toast("请填写入住人数");
            return;
        }
        mRoomRentMsg.setPeopleNum(peoplenum);

        String name = my_name.getText();
        if (StringUtils.isBlank(name)) {
            toast("请填写入住人姓名");
            return;
        }
        mRoomRentMsg.setName(name);

        String idcard = my_idcard.getText();
        if (StringUtils.isBlank(idcard)) {
            toast("请输入身份证号码");
            return;
        }

        // The id card format check is delegated to IdCardValidator; only its boolean result is
        // used.
        IdCardValidator idcardValidator = new IdCardValidator();
        if (!idcardValidator.isValidatedAllIdcard(idcard)) {
            toast("身份证格式不正确");
            return;
        }

        mRoomRentMsg.setIdCard(idcard);
        String mobile = my_mobile.getText();
        if (StringUtils.isBlank(mobile)) {
            toast("请填写入住人联系电话");
            return;
        }
        // Length is the only phone check: 13 characters pass and 14 are rejected, with no check on
        // the characters themselves.
        if (mobile.length() > 13) {
            toast("入住人联系电话过长");
            return;
        }

        mRoomRentMsg.setMobile(mobile);

        // Work unit is optional and sent as entered, possibly empty.
        String workunit = my_workunit.getText();
        mRoomRentMsg.setWorkunit(workunit);

        LoadDialog.show(mContext);
        new Thread(new CheckinThread()).start();
    }

    /**
     * 线程
     */
    // 获取入住列表
    class RoomRentListThread implements Runnable {
        @Override
        public void run() {
            // With no logged-in user id nothing is sent and the handler is not called. Any
            // exception is printed and reaches the handler as a 300 reply.
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null
                        || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                RoomRentMsg model = new RoomRentMsg();
                model.setHouseId(houseId);
                // A blank keyword sends no name filter; otherwise the name field carries the
                // keyword text.
                String keyword = et_keyword.getText().toString();
                if (StringUtils.isNotBlank(keyword)) {
                    model.setName(keyword);
                }
                StringBuilder parameter = createRequestParameter("600301", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                        parameter);
                handlerCallback(roomRentListHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = roomRentListHandler.obtainMessage(300);
                msg.getData().putString("msg", getString(R.string.http_exception));
                roomRentListHandler.sendMessage(msg);
            }
        }
    }

    // 获取房间列表
    class RoomListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null
                        || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                RoomDetailBean model = new RoomDetailBean();
                model.setHouseId(houseId);
                StringBuilder parameter = createRequestParameter("400101", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                        parameter);
                handlerCallback(roomListHandler, result);
            } catch (Exception e) {
                // Failures are only printed; roomListHandler is not reached and roomList keeps its
                // previous contents.
                e.printStackTrace();
            }
        }
    }

    // 新增入住
    class CheckinThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null
                        || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                // Adds the org and user of the logged-in account and, when mLatLng is set, its
                // coordinates as strings before posting.
                mRoomRentMsg.setAddOrgId(userdata.getOrgId());
                if (mLatLng != null) {
                    mRoomRentMsg.setLat(mLatLng.latitude + "");
                    mRoomRentMsg.setLng(mLatLng.longitude + "");
                }
                mRoomRentMsg.setAddUser(userdata.getUserid());
                StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                        parameter);
                handlerCallback(checkinHandler, result);
            } catch (Exception e) {
                // Failures are only printed and checkinHandler is not reached, so no toast
                // appears.
                e.printStackTrace();
            }
        }
    }

    // 登记退出
    class CheckoutThread implements Runnable {
        /**
         * Set by handler_enter before the thread starts; it is the row object taken from mList.
         */
        public RoomRentMsg model;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null
                        || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                if (mLatLng != null) {
                    model.setLat(mLatLng.latitude + "");
                    model.setLng(mLatLng.longitude + "");
                }
                model.setUpdateUser(userdata.getUserid());
                StringBuilder parameter = createRequestParameter("600003", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                        parameter);
                handlerCallback(checkoutHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions become a 300 reply so the user sees the network error text.
                Message msg = checkoutHandler.obtainMessage(300);
                msg.getData().putString("msg", getString(R.string.http_exception));
                checkoutHandler.sendMessage(msg);
            }
        }
    }

    // 房间调换
    class RoomChangeThread implements Runnable {
        /**
         * Set by handler_roomchange_submit to a new record holding only the record id and the
         * target room.
         */
        public RoomRentMsg model;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null
                        || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }

                if (mLatLng != null) {
                    model.setLat(mLatLng.latitude + "");
                    model.setLng(mLatLng.longitude + "");
                }

                model.setUpdateUser(userdata.getUserid());
                StringBuilder parameter = createRequestParameter("600004", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                        parameter);
                handlerCallback(roomChangeHandler, result);
            } catch (Exception e) {
                // Failures are only printed; roomChangeHandler is not reached and the change-room
                // dialog stays open.
                e.printStackTrace();
            }
        }
    }

    // 房屋详情
    class HouseDetailThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                // Asks for the house by houseId; houseDetailHandler then refreshes houseId and
                // roomList from the reply.
                HouseDetailBean model = new HouseDetailBean();
                model.setId(houseId);
                StringBuilder parameter = createRequestParameter("400002", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(houseDetailHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RoomDetailBean getRoomDetail(String roomId) {
        // Linear search over roomList by id; returns null for a blank id, an empty list or no
        // match, and skips null entries.
        if (StringUtils.isBlank(roomId) || roomList == null || roomList.size() == 0) {
            return null;
        }
        for (RoomDetailBean roomDetailBean : roomList) {
            if (roomDetailBean != null) {
                if (roomId.equals(roomDetailBean.getId())) {
                    return roomDetailBean;
                }
            }
        }
        return null;
    }

    /**
     * 下拉刷新监听事件回调
     */
    @Override
    public void onRefresh() {
        // Runs after one second; page is set to 0 because onLoad increments it, so the reload asks
        // for page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                // Stores the refresh time, formatted MM-dd HH:mm in the default locale, for onLoad
                // to hand to the list.
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));
                page = 0;
                mList.clear();
                mRoomRentListAdapter.notifyDataSetChanged();
                maxPage = false;// 默认下一页
                mListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more only bumps page inside onLoad: page 2 becomes 3 and
                // roomRentListHandler appends that page.
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        // 设置更新时间
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        // Both the refresh and load-more indicators stop before the request is sent; load-more
        // availability is set afterwards by roomRentListHandler.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // While maxPage is false the next page is requested; otherwise only the indicators stop.
        if (!maxPage) {
            page++;
            LoadDialog.dismiss();
            new Thread(new RoomRentListThread()).start();

        }
    }

    /*
    * 显示居住登记方式
    */
    @SuppressLint("InflateParams")
    private void showPrompetDialog() {
        // getDefaultAdapter returns null on devices without NFC, and then the NFC option and its
        // divider are hidden.
        m_NfcAdpater = NfcAdapter.getDefaultAdapter(mContext);
        rl_prompet = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.dialog_prompt, null);
        LinearLayout ll_nfc = (LinearLayout) rl_prompet.findViewById(R.id.ll_nfc);
        LinearLayout ll_read = (LinearLayout) rl_prompet.findViewById(R.id.ll_read);
        LinearLayout ll_other = (LinearLayout) rl_prompet.findViewById(R.id.ll_other);
        LinearLayout ll_lgt = (LinearLayout) rl_prompet.findViewById(R.id.ll_lgt);
        ImageView iv_close = (ImageView) rl_prompet.findViewById(R.id.iv_close);
        View line_nfc = rl_prompet.findViewById(R.id.line_nfc);

        if (m_NfcAdpater == null) {
            ll_nfc.setVisibility(View.GONE);
            line_nfc.setVisibility(View.GONE);
        }
        prompet_dialog = new Dialog(mContext, R.style.AlertDialog);
        prompet_dialog.setContentView(rl_prompet);

        // The NFC, camera and manual options differ only in the activity started; each passes
        // houseId and checkInType with request code 81, and a result of 81 reloads the list.
        ll_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompet_dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("houseId", houseId);
                bundle.putString("checkInType", checkInType);
                Intent intent = new Intent(mContext, ActivityPeopleCheckinNfc.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 81);
            }
        });

        ll_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompet_dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("houseId", houseId);
                bundle.putString("checkInType", checkInType);
                Intent intent = new Intent(mContext,
                        ActivityPeopleCheckinCamera.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 81);
            }
        });

        ll_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompet_dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("houseId", houseId);
                bundle.putString("checkInType", checkInType);
                Intent intent = new Intent(mContext,
                        ActivityPeopleCheckinEdit.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 81);
            }
        });

        ll_lgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompet_dialog.dismiss();
                doStartApplicationWithPackageName();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompet_dialog.dismiss();
            }
        });
        prompet_dialog.show();
    }

    /**
     * 通过包名启动外部APP
     */
    private void doStartApplicationWithPackageName() {
        String packagename = "com.zjjcnt.zk.sx";
        // getPackageInfo throws NameNotFoundException when the package is absent, leaving
        // packageinfo null and ending with a toast.
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            toast("请安装流管通APP");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Launches an explicit activity named by appending .LoginAccountActivity to the package
        // name; it is started without a request code, so no result comes back here.
        ComponentName cn = new ComponentName(packagename, packagename + ".LoginAccountActivity");
        intent.setComponent(cn);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own success result: 1 with 1 (both LGT screens) and 81 with 81
        // reload the list from page 1, and 3 with 66 reloads the house's rooms; any other pair is
        // ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    mList.clear();
                    mRoomRentListAdapter.notifyDataSetChanged();
                    page = 1;
                    // No loading dialog is shown for these reloads, and mList was cleared first so
                    // the reply is not appended to old rows.
                    new Thread(new RoomRentListThread()).start();
                }
                break;
            case 3:
                if (resultCode == 66) {
                    new Thread(new HouseDetailThread()).start();
                }
                break;
            case 81:
                if (resultCode == 81) {
                    mList.clear();
                    mRoomRentListAdapter.notifyDataSetChanged();
                    page = 1;
                    new Thread(new RoomRentListThread()).start();
                }
                break;
        }
    }
}
