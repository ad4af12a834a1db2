/*
 * Runs a landlord's tenant check-in form whose personal fields are filled by hand or by reading an
 * identity card over NFC, then submits the form to the server. onCreate inflates the form, and
 * init presets the room and check-in time, starts a background room-list request and sets up the
 * card reader from addresses kept in a local SQLite table. A tapped card arrives through
 * onNewIntent and is read on the main thread through mHandler. The decoded fields go both into the
 * views and into mRoomRentMsg, the one request object that the pickers and handler_submit also
 * write. Submission validates on the UI thread, posts from a worker thread and reports back
 * through checkinHandler.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.otg.idcard.OTGReadCardAPI;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SelectItemEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 房东登记
 */
public class ActivityHouseOwnerCheckinNfc extends BaseActivity {

    /**
     * Reference to this activity, used as the Context for dialogs, inflation and the worker
     * threads' preference lookup.
     */
    ActivityHouseOwnerCheckinNfc mContext = this;
    /**
     * Buffer for the check-in date-time being built. It is a field rather than a local so the
     * nested date and time listeners in showCheckintime can both append to it.
     */
    private String str = "";
    /**
     * Becomes "1" after a successful registration, so handler_back and onKeyDown then set result
     * code 81 before closing.
     */
    private String ischeckin = "0";

    /**
     * Receives the check-in result on the main thread. Every outcome first dismisses the loading
     * dialog shown by handler_submit. what 200 counts as success and resets the form for another
     * guest; any other code shows the text carried under "msg".
     */
    Handler checkinHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();

            String result = msg.getData().getString("msg");
            if (msg.what == 200) {
                toast("登记成功！");
                ischeckin = "1";
                clear();
            } else {
                toast(result);
            }
        }

        ;
    };

    /**
     * Receives the room list for houseId. On 200 the JSON under "result" is parsed into
     * RoomDetailBean objects that replace roomList; 300 shows the error text, and other codes are
     * ignored.
     */
    Handler roomListHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result, new TypeToken<List<RoomDetailBean>>() {
                    }.getType());

                    // Cleared before filling, so a repeated response never duplicates rooms and an
                    // empty or unparsable list leaves roomList empty.
                    roomList.clear();
                    if (ObjectUtil.isNotEmpty(list)) {
                        roomList.addAll(list);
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

        ;
    };

    // 掉用onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_nfc);
        BaseApplication.getInstance().addActivity(this);
        initTitle("房东登记");
        // findview must run before init, because init writes into the views found there.
        findview();
        init();
    }

    public EditText et_idcard;
    public EditText et_mobile;

    public TextView tv_birth;
    public TextView tv_checkindate;
    public EditText et_name;
    public TextView tv_sex;
    public TextView tv_volk;
    public EditText et_address;
    public ImageView iv_idcard;
    public EditText et_peoplenum;
    public ImageView iv_delete;
    public TextView tv_fh;

    public LinearLayout ll_sex;
    public LinearLayout ll_volk;
    public LinearLayout ll_checkintype;

    /**
     * Container that the inflated form row is added to.
     */
    private LinearLayout ll_domestic;

    /**
     * Status line where mHandler shows NFC read errors.
     */
    private TextView tv_reading;

    // 查找 相应的控件
    @SuppressLint("InflateParams")
    private void findview() {
        tv_reading = (TextView) findViewById(R.id.tv_reading);
        ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);

        // The form fields live in a separately inflated row, so every lookup below goes through rl
        // rather than the activity. With a null parent the row's own root layout params are not
        // applied, and it takes the container's defaults when it is added.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_domestic_list, null);

        ll_sex = (LinearLayout) rl.findViewById(R.id.ll_sex);
        ll_volk = (LinearLayout) rl.findViewById(R.id.ll_volk);

        tv_birth = (TextView) rl.findViewById(R.id.tv_birth);
        tv_checkindate = (TextView) rl.findViewById(R.id.tv_checkindate);

        et_name = (EditText) rl.findViewById(R.id.et_name);

        tv_sex = (TextView) rl.findViewById(R.id.tv_sex);

        tv_volk = (TextView) rl.findViewById(R.id.tv_volk);
        et_address = (EditText) rl.findViewById(R.id.et_address);

        et_idcard = (EditText) rl.findViewById(R.id.et_idcard);
        iv_idcard = (ImageView) rl.findViewById(R.id.iv_idcard);
        iv_delete = (ImageView) rl.findViewById(R.id.iv_delete);

        ll_checkintype = (LinearLayout) rl.findViewById(R.id.ll_checkintype);
        // The check-in type row is hidden on this screen.
        ll_checkintype.setVisibility(View.GONE);
        tv_fh = (TextView) rl.findViewById(R.id.tv_fh);

        et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
        et_peoplenum = (EditText) rl.findViewById(R.id.et_peoplenum);

        ll_domestic.addView(rl);
    }

    private void init() {
        // Created first because every later step, including the room-list thread, the NFC read and
        // init_list, writes into it.
        mRoomRentMsg = new RoomRentMsg();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            houseId = bundle.getString("houseId");
            roomId = bundle.getString("roomId");
            roomNum = bundle.getString("roomNum");

            // A non-blank house id starts the room-list fetch in the background. Without one,
            // roomList stays empty and handler_room_select refuses to open.
            if (StringUtils.isNotBlank(houseId)) {
                mRoomRentMsg.setHouseId(houseId);

                new Thread(new RoomListThread()).start();
            }

            // The room is preset only when both its number and its id arrived in the extras.
            if (StringUtils.isNotBlank(roomNum) && StringUtils.isNotBlank(roomId)) {
                tv_fh.setText(roomNum);
                mRoomRentMsg.setRoomId(roomId);
            }
        }

        // init_create sets up the card reader and NFC dispatch data; init_list runs last to stamp
        // the default check-in time.
        baiduInit();
        init_create();
        init_list();
    }

    private void init_list() {
        // Defaults the check-in time to now, in the same yyyy-MM-dd HH:mm:ss shape that
        // showCheckintime builds.
        checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        mRoomRentMsg.setCheckInTime(checkindate);
        tv_checkindate.setText(checkindate);
        // Defaults to one occupant.
        et_peoplenum.setText("1");
    }

    public void handler_delete(View v) {
        clear();
    }

    /**
     * Empties the visible form and starts a fresh request object that keeps only roomId. A
     * following submit therefore stops at the check-in time check until a time is picked again.
     * The people count and the room number label are left as they are.
     */
    private void clear() {
        tv_birth.setText("");
        tv_checkindate.setText("");
        et_mobile.setText("");
        et_name.setText("");
        tv_sex.setText("");
        tv_volk.setText("");
        et_address.setText("");
        et_idcard.setText("");
        iv_idcard.setImageBitmap(null);

        mRoomRentMsg = new RoomRentMsg();

        mRoomRentMsg.setRoomId(roomId);
    }

    /**
     * The request being assembled. The pickers, the NFC read and handler_submit all write into it,
     * and CheckInThread sends it.
     */
    private RoomRentMsg mRoomRentMsg;
    private String houseId;// 房屋 id
    private String roomId;// 房间 id
    private String roomNum;// 房间号
    private String checkindate;
    /**
     * Records which dialog is open, so the shared handler_list_item_select knows how to read the
     * tapped item.
     */
    private String select_list_mode;

    public void handler_rphoto(final View v) {

    }

    /**
     * Rooms of the current house. The room dialog's item tags are indexes into this list.
     */
    private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();

    public void handler_room_select(final View v) {
        if (ObjectUtil.isEmpty(roomList)) {
            toast("该出租房暂无房间...");
            return;
        }

        // 设置选择的是 房间
        select_list_mode = SelectItemEnums.ROOM.getKey();
        showRoomList(mContext, "请选择房间", roomList);
    }

    public void handler_volk(final View v) {
        // Points tv_volk at the text view inside the tapped view, so the later nation choice is
        // written there. The lookup expects the tapped view to contain tv_volk.
        tv_volk = (TextView) v.findViewById(R.id.tv_volk);

        // 设置选择的是 民族
        select_list_mode = SelectItemEnums.NATION.getKey();
        show_volk_item("请选择民族");
    }

    /**
     * Shared click handler for items of both the nation and the room dialogs. select_list_mode,
     * set just before the dialog opened, decides how the tapped view's tag is read.
     */
    public void handler_list_item_select(final View v) {
        if (dialog_show_volk != null) {
            dialog_show_volk.dismiss();
        }

        SelectItemEnums selectItemEnums = SelectItemEnums.getByKey(select_list_mode);

        if (SelectItemEnums.NATION == selectItemEnums) {
            // Nation items carry their key as a String tag. An unknown key is ignored; a known one
            // shows its label and stores the key in the request.
            String key = (String) v.getTag();
            NationEnums cenum = NationEnums.getByKey(key);
            if (cenum != null) {
                tv_volk.setText((cenum.getValue()));
                mRoomRentMsg.setNational(key);
            }
        }

        if (SelectItemEnums.ROOM == selectItemEnums) {
            dialog_show_roomlist.dismiss();

            // Room items carry their roomList index as an Integer tag. The bounds check ignores an
            // index outside the list, e.g. tag 3 when roomList holds 3 rooms. Only roomId and
            // roomNum change here; handler_submit copies roomId into the request.
            int tag = (Integer) v.getTag();
            if (tag >= 0 && tag < roomList.size()) {
                RoomDetailBean model = roomList.get(tag);
                roomId = model.getId();
                roomNum = model.getRoomNum();

                tv_fh.setText(roomNum);
            }
        }

    }

    public void handler_sex(final View v) {
        // Rebinds tv_sex to the text view inside the tapped view, the same way handler_volk does
        // for tv_volk.
        tv_sex = (TextView) v.findViewById(R.id.tv_sex);
        showSex();
    }

    public void handle_sex_enter(final View v) {
        // The dialog closes even for an unknown key. A known key is stored in the request while
        // its label is shown.
        String tag = (String) v.getTag();
        dialog_show_sex.dismiss();
        SexEnums sexEnums = SexEnums.getByKey(tag);

        if (sexEnums != null) {
            mRoomRentMsg.setSex(tag);
            tv_sex.setText(sexEnums.getValue());
        }
    }

    public void handler_birth(final View v) {
        showBirthDialog();
    }

    public void handler_checkindate(final View v) {
        showCheckintime();
    }

    private void showBirthDialog() {
        Calendar cd = Calendar.getInstance();
        // Opens on today's date.
        DatePickerDialog dp = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 2 gives i = 3 and
                        // appends "03". Days under 10 are padded the same way, giving yyyy-MM-dd.
                        int i = monthOfYear + 1;
                        String str = year + "-";
                        if (i < 10) {
                            str += "0" + i;
                        } else {
                            str += i;
                        }
                        str += "-";
                        if (dayOfMonth < 10) {
                            str += "0" + dayOfMonth;
                        } else {
                            str += dayOfMonth;
                        }
                        mRoomRentMsg.setBirthDay(str);
                        tv_birth.setText(str);
                    }
                }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    @SuppressLint("InflateParams")
    private void showCheckintime() {
        // Reset, so leftovers from an earlier, abandoned pick do not carry over.
        str = "";
        Calendar cd = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        int i = monthOfYear + 1;
                        str = year + "-";

                        if (i < 10) {
                            str += "0" + i;
                        } else {
                            str += i;
                        }

                        str += "-";
                        if (dayOfMonth < 10) {
                            str += "0" + dayOfMonth;
                        } else {
                            str += dayOfMonth;
                        }

                        // The time picker opens only after a date is set. It starts at 00:00 in
                        // 24-hour mode.
                        TimePickerDialog tpd = new TimePickerDialog(mContext, TimePickerDialog.THEME_HOLO_LIGHT,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // Example: hour 7 and minute 5 append " 07:05:00". Seconds
                                        // are always 00, which matches the format of init_list.
                                        str += " ";
                                        if (hourOfDay < 10) {
                                            str += "0" + hourOfDay + ":";
                                        } else {
                                            str += hourOfDay + ":";
                                        }

                                        if (minute < 10) {
                                            str += "0" + minute + ":00";
                                        } else {
                                            str += minute + ":00";
                                        }

                                        // Written only after both picks. Cancelling the time
                                        // picker keeps the previous check-in time.
                                        mRoomRentMsg.setCheckInTime(str);
                                        tv_checkindate.setText(str);
                                    }

                                }, 0, 0, true);
                        tpd.show();
                    }
                }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. Each value that
     * passes is written into mRoomRentMsg at once, so a later failure leaves earlier fields
     * already set.
     */
    public void handler_submit(final View v) {

        if (StringUtils.isBlank(roomId)) {
            toast("请选择入住房间！");
            return;
        }

        mRoomRentMsg.setRoomId(roomId);

        if (StringUtils.isBlank(mRoomRentMsg.getCheckInTime())) {
            toast("请选择入住时间！");
            return;
        }

        String name = et_name.getText().toString();
        if (StringUtils.isBlank(name)) {
            toast("请输入名字！");
            return;
        }

        mRoomRentMsg.setName(name);

        String mobile = et_mobile.getText().toString();
        if (StringUtils.isBlank(mobile)) {
            toast("请填写入住人联系电话");
            return;
        }

        // Anything longer than 13 characters is rejected, e.g. 14 digits.
        if (mobile.length() > 13) {
            toast("入住人联系电话过长");
            return;
        }

        mRoomRentMsg.setMobile(mobile);

        String peoplenum = et_peoplenum.getText().toString();
        if (StringUtils.isBlank(peoplenum)) {
            toast("请填写入住人数！");
            return;
        }

        mRoomRentMsg.setPeopleNum(peoplenum);

        String idcard = et_idcard.getText().toString();
        if (StringUtils.isBlank(idcard)) {
            toast("请输入身份证号码！");
            return;
        }

        // The number must pass IdCardValidator's full check before it is stored.
        IdCardValidator idcardValidator = new IdCardValidator();
        if (!idcardValidator.isValidatedAllIdcard(idcard)) {
            toast("身份证号码错误！");
            return;
        }

        mRoomRentMsg.setIdCard(idcard);

        // The address is optional and may be sent empty.
        String address = et_address.getText().toString();
        mRoomRentMsg.setAddress(address);

        // Only checkinHandler dismisses this dialog, so every path through CheckInThread posts to
        // that handler.
        LoadDialog.show(mContext);
        new Thread(new CheckInThread()).start();
    }

    /**
     * Sends the registration off the main thread. It needs a stored user with a non-blank user id.
     * It stamps the organisation and the submitting user, plus latitude and longitude when a
     * location fix exists, then posts the request under code "600002". Missing user data or any
     * exception sends a failure text instead.
     */
    class CheckInThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);

                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    mRoomRentMsg.setAddOrgId(userdata.getOrgId());
                    // mLatLng comes from the base class. When it is null, the request goes out
                    // without coordinates.
                    if (mLatLng != null) {
                        mRoomRentMsg.setLat(mLatLng.latitude + "");
                        mRoomRentMsg.setLng(mLatLng.longitude + "");
                    }
                    mRoomRentMsg.setAddUser(userdata.getUserid());

                    StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);

                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);

                    handlerCallback(checkinHandler, result);
                } else {
                    sendFailure(checkinHandler, "登记失败！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(checkinHandler, "登记失败！");
            }
        }
    }

    /**
     * Fetches the rooms of houseId off the main thread. Without a stored user id, nothing is
     * posted and roomList stays empty.
     */
    class RoomListThread implements Runnable {
        @Override
        public void run() {
            try {

                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    RoomDetailBean model = new RoomDetailBean();
                    model.setHouseId(houseId);

                    // The query object carries only houseId.
                    StringBuilder parameter = createRequestParameter("400101", model);

                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(roomListHandler, result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(roomListHandler, "获取房间列表失败！");
            }
        }
    }

    // ----------------------------------------------NFC code
    // ---------------NFC code
    // ------------------------------
    private OTGReadCardAPI ReadCardAPI;
    /**
     * Message codes. mHandler acts only on MESSAGE_VALID_NFCBUTTON.
     */
    public final static int MESSAGE_VALID_OTGBUTTON = 15;
    public final static int MESSAGE_VALID_NFCBUTTON = 16;
    public final static int MESSAGE_VALID_BTBUTTON = 17;

    /**
     * Request codes that onActivityResult tells apart.
     */
    private static final int SETTING_SERVER_IP = 11;
    private static final int SETTING_BT = 22;

    /**
     * Addresses loaded from DOOR_ID 1 to 3. They are static, so all instances share them, and each
     * stays at its previous value when its row is missing.
     */
    public static String remoteIPA = "";
    public static String remoteIPB = "";
    public static String remoteIPC = "";

    /**
     * Passed as the ticket argument of NfcReadCard.
     */
    public static String loginTicket = "987654321123456789";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Device address loaded from DOOR_ID 4 and replaced by the SETTING_BT result.
     */
    public static String addressmac = "";
    private String picString;

    /**
     * Holds remoteIPA, remoteIPB and remoteIPC in that order. init_create and the
     * SETTING_SERVER_IP result rebuild it.
     */
    private ArrayList<String> IPArray = null;

    /**
     * Reader mode. With 1 or 3, onNewIntent shows the OTG or Bluetooth notice and the lifecycle
     * methods leave NFC dispatch alone. Any other value, including the initial 2, reads NFC cards.
     */
    private int mode = 2;

    private NfcAdapter mAdapter = null;

    private PendingIntent pi = null;
    private IntentFilter tagDetected = null;
    private String[][] mTechLists;

    /**
     * Tag intent waiting to be read, kept here for mHandler.
     */
    private Intent inintent = null;

    public static final int MESSAGE_VALID_PROCESS = 1001;
    /**
     * 1 while a read is queued, so another tag intent that arrives before mHandler runs is
     * dropped.
     */
    private int readflag = 0;

    /**
     * Performs the card read on the main thread once onNewIntent has queued it. NfcReadCard
     * returns a status: 2, 41, 42 and 43 put an error text into tv_reading, 90 fills the form, and
     * other values change nothing visible.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    ReadCardAPI.writeFile("come into MESSAGE_CLEAR_ITEMS 1");

                    int tt = ReadCardAPI.NfcReadCard(inintent, loginTicket);

                    ReadCardAPI.writeFile("come into MESSAGE_CLEAR_ITEMS 2");

                    Log.e("For Test", " ReadCard TT=" + tt);
                    if (tt == 2) {
                        tv_reading.setText("接收数据超时");
                    }
                    if (tt == 41) {
                        tv_reading.setText("读卡失败！");
                    }
                    if (tt == 42) {
                        tv_reading.setText("没有找到服务器！");
                    }
                    if (tt == 43) {
                        tv_reading.setText("服务器忙！");
                    }

                    if (tt == 90) {
                        // The views get display labels (SexL, NationL), while mRoomRentMsg below
                        // gets the numeric codes from Sex and Nation.
                        et_name.setText(ReadCardAPI.Name());
                        tv_sex.setText(ReadCardAPI.SexL());
                        tv_volk.setText(ReadCardAPI.NationL());
                        et_address.setText(ReadCardAPI.Address());
                        et_idcard.setText(ReadCardAPI.CardNo());

                        // Born is split at positions 4 and 6 into yyyy-MM-dd. Any other length
                        // leaves the birth date untouched.
                        if (StringUtils.isNotBlank(ReadCardAPI.Born()) && ReadCardAPI.Born().length() == 8) {
                            // 19701005
                            String y = ReadCardAPI.Born().substring(0, 4);
                            String m = ReadCardAPI.Born().substring(4, 6);
                            String r = ReadCardAPI.Born().substring(6, 8);

                            mRoomRentMsg.setBirthDay(y + "-" + m + "-" + r);
                            tv_birth.setText(y + "-" + m + "-" + r);
                        }

                        mRoomRentMsg.setSex(ReadCardAPI.Sex() + "");

                        // The nation code is stored as two digits: 3 becomes "03", and 12 stays
                        // "12".
                        if (ReadCardAPI.Nation() < 10) {
                            mRoomRentMsg.setNational("0" + ReadCardAPI.Nation());
                        } else {
                            mRoomRentMsg.setNational(ReadCardAPI.Nation() + "");
                        }

                        // The photo bytes go into the request as lowercase hex, and the same bytes
                        // are decoded for display below.
                        picString = byte2hex(ReadCardAPI.GetImage());
                        mRoomRentMsg.setPicString(picString);

                        iv_idcard.setImageBitmap(Bytes2Bimap(ReadCardAPI.GetImage()));
                        // The reader is released only after a successful read.
                        ReadCardAPI.release();
                    }

                    ReadCardAPI.Name();

                    // Reset after every outcome, so the next tap is accepted.
                    readflag = 0;

                    break;
            }
        }
    };

    @SuppressLint("SdCardPath")
    private void init_create() {
        IPArray = new ArrayList<String>();

        // Must be set before DatabaseHelper is built, since its constructor passes DB_NAME as the
        // file to open.
        DB_NAME = "/sdcard/yishu/usingservice.db";
        String sql;
        mOpenHelper = new DatabaseHelper(this);
        db = mOpenHelper.getWritableDatabase();

        sql = "select IP from setipconfig where DOOR_ID=1;";
        Cursor cur = db.rawQuery(sql, null);

        // DOOR_ID is the primary key, so there is at most one row per id and the first row is
        // enough.
        if (cur.moveToFirst() && (!cur.isAfterLast())) {
            remoteIPA = cur.getString(0).trim();
        }
        cur.close();

        sql = "select IP from setipconfig where DOOR_ID=2;";
        cur = db.rawQuery(sql, null);

        if (cur.moveToFirst() && (!cur.isAfterLast())) {
            remoteIPB = cur.getString(0).trim();
        }
        cur.close();

        sql = "select IP from setipconfig where DOOR_ID=3;";
        cur = db.rawQuery(sql, null);

        if (cur.moveToFirst() && (!cur.isAfterLast())) {
            remoteIPC = cur.getString(0).trim();
        }
        cur.close();

        sql = "select IP from setipconfig where DOOR_ID=4;";
        cur = db.rawQuery(sql, null);

        if (cur.moveToFirst() && (!cur.isAfterLast())) {
            addressmac = cur.getString(0).trim();
        }
        cur.close();

        // Closed right away. Each later database use opens a new helper.
        db.close();
        mOpenHelper.close();

        IPArray.add(remoteIPA);
        IPArray.add(remoteIPB);
        IPArray.add(remoteIPC);

        ReadCardAPI = new OTGReadCardAPI(getApplicationContext());
        ReadCardAPI.setlogflag(1);

        // Without an adapter, init_NFC is skipped, and onResume and onPause leave dispatch
        // untouched.
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (mAdapter != null)
            init_NFC();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mode == 1) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("目前处于OTG模式！")
                    .setPositiveButton("确定", null).show();
        } else if (mode == 3) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("目前处于蓝牙模式！")
                    .setPositiveButton("确定", null).show();
        } else {
            if (readflag != 1) {

                inintent = intent;
                readflag = 1;

                ReadCardAPI.writeFile("come into onNewIntent 2");
                // A zero delay still queues the read, so it runs after onNewIntent returns.
                mHandler.sendEmptyMessageDelayed(MESSAGE_VALID_NFCBUTTON, 0);

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if ((mode != 1) && (mode != 3)) {
            if (mAdapter != null)
                stopNFC_Listener();
        }
    }

    @Override
    protected void onResume() {
        // Dispatch is enabled only while the activity is resumed, the counterpart of onPause.
        super.onResume();

        if ((mode != 1) && (mode != 3)) {
            ReadCardAPI.writeFile("come into onResume 1");
            if (mAdapter != null)
                startNFC_Listener();

            ReadCardAPI.writeFile("come into onResume 2");

            ReadCardAPI.writeFile("pass onNewIntent 1.111111 action=" + getIntent().getAction());
        }

    }

    private void startNFC_Listener() {

        mAdapter.enableForegroundDispatch(this, pi, new IntentFilter[]{tagDetected}, mTechLists);

    }

    private void stopNFC_Listener() {

        mAdapter.disableForegroundDispatch(this);

    }

    private void init_NFC() {

        // Relaunches this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a tag reaches
        // onNewIntent of the running instance.
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);

        // Matches tech-discovered intents with the default category, restricted by mTechLists to
        // NfcB tags.
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);

        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Bluetooth device picker result is ignored unless it returned RESULT_OK.
        if (requestCode == SETTING_BT) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);

            mOpenHelper = new DatabaseHelper(this);
            db = mOpenHelper.getWritableDatabase();

            String sql;

            sql = "select IP from setipconfig where DOOR_ID=4;";
            int p = 0;
            Cursor cur = db.rawQuery(sql, null);

            if (cur.moveToFirst() && (!cur.isAfterLast())) {
                p++;
            }
            cur.close();
            // p is 0 when no DOOR_ID 4 row exists, which leads to an insert; otherwise the row is
            // updated. The address is bound as a parameter in both cases.
            if (p == 0) {
                sql = "insert into setipconfig (DOOR_ID,IP) values(4,?);";
                db.execSQL(sql, new Object[]{address});
            } else {
                String sql1 = "update setipconfig set IP=? where DOOR_ID=4;";
                db.execSQL(sql1, new Object[]{address});
            }

            db.close();
            mOpenHelper.close();

            addressmac = address;

            // The reader uses the new address at once, alongside the saved copy.
            ReadCardAPI.setmac(address);
        }

        if (requestCode == SETTING_SERVER_IP) {
            // Cleared first so the list again holds exactly three addresses.
            IPArray.clear();

            mOpenHelper = new DatabaseHelper(this);
            db = mOpenHelper.getWritableDatabase();

            String sql;

            sql = "select IP from setipconfig where DOOR_ID=1;";
            Cursor cur = db.rawQuery(sql, null);

            if (cur.moveToFirst() && (!cur.isAfterLast())) {
                remoteIPA = cur.getString(0).trim();
            }
            cur.close();

            sql = "select IP from setipconfig where DOOR_ID=2;";
            cur = db.rawQuery(sql, null);

            if (cur.moveToFirst() && (!cur.isAfterLast())) {
                remoteIPB = cur.getString(0).trim();
            }
            cur.close();

            sql = "select IP from setipconfig where DOOR_ID=3;";
            cur = db.rawQuery(sql, null);

            if (cur.moveToFirst() && (!cur.isAfterLast())) {
                remoteIPC = cur.getString(0).trim();
            }
            cur.close();

            db.close();
            mOpenHelper.close();

            IPArray.add(remoteIPA);
            IPArray.add(remoteIPB);
            IPArray.add(remoteIPC);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty array gives null. Otherwise BitmapFactory decodes the bytes and returns null when
     * they are not a readable image.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    // -------------------------
    private static SQLiteDatabase db;
    /**
     * Static handles shared by init_create and onActivityResult, reopened and closed around each
     * use.
     */
    private static DatabaseHelper mOpenHelper;

    private static String DB_NAME;
    /**
     * onUpgrade does nothing, so a version change keeps the existing table as it is.
     */
    private static final int DB_VERSION = 2;

    /**
     * DOOR_ID as the primary key keeps one address per slot.
     */
    public static String DB_CREATE_TABLE_IPCONFIG = "CREATE TABLE IF NOT EXISTS [setipconfig] ([DOOR_ID] INTEGER PRIMARY KEY,[IP] VARCHAR)";

    /**
     * Opens the database at DB_NAME, so DB_NAME must already be set.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e("ERROR", "test here DBOperation this channel onCreate");
            // Creates the table the first time the file is opened.
            db.execSQL(DB_CREATE_TABLE_IPCONFIG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ------------------------

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Each byte is masked to 0 to 255 and written as two hex digits. Byte -1 gives "ff", and byte
     * 5 gives "5", padded to "05".
     */
    public String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        String stmp = "";
        int n = 0;
        for (n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append(stmp.length() == 1 ? "0" + stmp : stmp);
        }
        return sb.toString();
    }

    // ----------------------------------------------NFC code

    @Override
    public void handler_back(View v) {
        // Result 81 is set only after a successful registration in this session.
        if ("1".equals(ischeckin)) {
            setResult(81);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Sets the same result as handler_back, then passes the key on to the default handling and
        // reports it as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ("1".equals(ischeckin)) {
                setResult(81);
            }
            super.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
