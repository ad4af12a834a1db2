/*
 * Registers one tenant's check-in to a room. It gathers the data from a form, from picker dialogs
 * and from an ID card read over NFC, then posts it to the server. Intent extras give the house,
 * the room and the check-in type. A background thread loads the house's rooms into roomList for
 * the room picker. Each input path writes into the shared mRoomRentMsg record. handler_submit
 * validates the form and copies the remaining fields into that record, and a second thread posts
 * it, with results coming back through Handlers on the main thread. A successful registration
 * clears the form for the next person and marks the screen so that going back returns result code
 * 81.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.otg.idcard.OTGReadCardAPI;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SelectItemEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lint check is suppressed because the form row is inflated without a parent view group; the class
 * mixes the registration form with reader setup kept in a local SQLite table.
 */
@SuppressLint("InflateParams")
public class ActivityPeopleCheckinNfc extends BaseActivity  {

    /**
     * Explicit reference to the activity for use inside the anonymous Handlers and the Runnable
     * inner classes, where this would point elsewhere.
     */
    ActivityPeopleCheckinNfc mContext = this;

    /**
     * Container that receives the separately inflated form row in findview.
     */
    private LinearLayout ll_domestic;

    public LinearLayout ll_volk;
    public LinearLayout ll_sex;

    /**
     * handler_sex and handler_volk rebind tv_sex and tv_volk to the label found under the clicked
     * view, so these fields do not always hold the instances set in findview.
     */
    public TextView tv_birth;
    public TextView tv_fh;
    public TextView tv_volk;
    public TextView tv_sex;
    public TextView tv_checkindate;
    public TextView tv_checkintype;

    public EditText et_name;
    public EditText et_idcard;
    public EditText et_address;
    public EditText et_mobile;
    public EditText et_peoplenum;

    public ImageView iv_idcard;
    public ImageView iv_delete;

    /**
     * Read from the extras in init, used to pick the label text, and sent unchanged as the
     * check-in type with every submission.
     */
    private String checkInType;
    private String houseId;

    private String roomNum;
    private String roomId;

    /**
     * Stays "0" until checkinHandler sees a successful reply and sets "1"; both back paths then
     * report result code 81 to the caller.
     */
    private String ischeckin ="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init writes into tv_fh, tv_checkintype and the other form views, so findview has to run
        // before it or those fields would still be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_nfc);

        BaseApplication.getInstance().addActivity(mContext);
        initTitle("入住登记");

        getIntentData();

        findview();

        init();

    }

    /**
     * Holds a SelectItemEnums key set just before a list dialog opens, so the shared
     * handler_list_item_select knows whether the tapped item is a nation or a room.
     */
    private String select_list_mode;

    /**
     * Record built up across picker callbacks, the card read and submit; clear() replaces it with
     * a fresh instance.
     */
    private RoomRentMsg mRoomRentMsg;


    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
    }

    /**
     * tv_reading sits in the activity layout, while every other widget is looked up on the
     * inflated row itself, which is only attached to ll_domestic at the end.
     */
    private void findview() {
        this.tv_reading = (TextView) findViewById(R.id.tv_reading);
        this.ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);

        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_domestic_list, null);
        this.ll_sex = (LinearLayout) rl.findViewById(R.id.ll_sex);
        this.ll_volk = (LinearLayout) rl.findViewById(R.id.ll_volk);

        this.tv_birth = (TextView) rl.findViewById(R.id.tv_birth);
        this.tv_checkindate = (TextView) rl.findViewById(R.id.tv_checkindate);
        this.tv_checkintype = (TextView) rl.findViewById(R.id.tv_checkintype);

        this.et_name = (EditText) rl.findViewById(R.id.et_name);

        this.tv_sex = (TextView) rl.findViewById(R.id.tv_sex);
        this.tv_volk = (TextView) rl.findViewById(R.id.tv_volk);

        this.et_address = (EditText) rl.findViewById(R.id.et_address);
        this.et_idcard = (EditText) rl.findViewById(R.id.et_idcard);

        this.iv_idcard = (ImageView) rl.findViewById(R.id.iv_idcard);
        this.iv_delete = (ImageView) rl.findViewById(R.id.iv_delete);

        this.tv_fh = (TextView) rl.findViewById(R.id.tv_fh);
        this.et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
        this.et_peoplenum = (EditText) rl.findViewById(R.id.et_peoplenum);

        ll_domestic.addView(rl);
    }

    /**
     * The room list is fetched only when a non-blank houseId arrives, and a room is preselected
     * only when both roomNum and roomId are present; without extras everything stays empty and the
     * user must pick a room.
     */
    private void init() {
        mRoomRentMsg = new RoomRentMsg();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkInType = bundle.getString("checkInType");

            houseId = bundle.getString("houseId");
            roomId = bundle.getString("roomId");
            roomNum = bundle.getString("roomNum");

            if (StringUtils.isNotBlank(houseId)) {
                mRoomRentMsg.setHouseId(houseId);

                new Thread(new RoomListThread()).start();

            }


            if (StringUtils.isNotBlank(roomNum)&&StringUtils.isNotBlank(roomId)) {
                tv_fh.setText(roomNum);
                mRoomRentMsg.setRoomId(roomId);
            }
        }
        // An unknown or missing type makes getByKey return null, so the label is left as laid out.
        CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(checkInType);
        if (checkInTypeEnums != null) {
            tv_checkintype.setText(checkInTypeEnums.getValue());
        }

        // The reader and NFC setup in init_create runs here, inside onCreate, so ReadCardAPI and
        // the NFC objects already exist when onResume uses them.
        baiduInit();
        init_create();
        init_list();

    }


    private String checkindate;

    /**
     * Defaults the check-in time to the current moment as "yyyy-MM-dd HH:mm:ss", in both the
     * record and the label, and defaults the head count to one.
     */
    private void init_list() {
        checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");// 注意月份是MM
        mRoomRentMsg.setCheckInTime(checkindate);
        tv_checkindate.setText(checkindate);
        et_peoplenum.setText("1");
    }

    public void handler_delete(View v) {
        clear();
    }

    /**
     * Starts a fresh record but carries over roomId and houseId so the next person goes to the
     * same room. The check-in date label is emptied and the new record has no check-in time, so
     * submit then asks for a date again. Head count and room label are left as they were.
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
        mRoomRentMsg.setHouseId(houseId);
    }

    public void handler_rphoto(View v) {


    }

    /**
     * Filled only on the main thread by roomListHandler; the room dialog's item tags are indexes
     * into this list.
     */
    private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();

    /**
     * Created during construction on the main thread, so messages sent from RoomListThread are
     * handled there. Code 200 carries a JSON array under "result"; code 300 carries a text under
     * "msg".
     */
    Handler roomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result, new TypeToken<List<RoomDetailBean>>() {
                    }.getType());

                    // The list is cleared before adding, so each reply replaces the rooms instead
                    // of appending; a null or empty parse leaves it empty and the picker then
                    // shows the no-rooms toast.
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
    };


    /**
     * Refuses to open the picker while roomList is empty, which also covers the case where the
     * fetch has not returned yet.
     */
    public void handler_room_select(View v) {
        if (ObjectUtil.isEmpty(roomList)) {
            toast("该出租房暂无房间...");
        } else {
            select_list_mode = SelectItemEnums.ROOM.getKey();
            showRoomList(mContext, "请选择房间", roomList);
        }
    }

    /**
     * Sets the mode before showing the dialog so the shared item handler treats the tap as a
     * nation choice.
     */
    public void handler_volk(View v) {
        tv_volk = (TextView) v.findViewById(R.id.tv_volk);
        select_list_mode = SelectItemEnums.NATION.getKey();
        show_volk_item("请选择民族");

    }

    /**
     * Shared click handler for items in both list dialogs. For nations the tag is the enum key:
     * the record stores the key and the label shows its value. For rooms the tag is an index,
     * bounds-checked against roomList.
     */
    public void handler_list_item_select(View v) {
        if (null != dialog_show_volk) {
            dialog_show_volk.dismiss();
        }
        SelectItemEnums selectItemEnums = SelectItemEnums.getByKey(select_list_mode);

        if (SelectItemEnums.NATION == selectItemEnums) {
            String key = (String) v.getTag();
            NationEnums cenum = NationEnums.getByKey(key);
            if (cenum != null) {
                tv_volk.setText(cenum.getValue());

                mRoomRentMsg.setNational(key);
            }
        }

        if (SelectItemEnums.ROOM == selectItemEnums) {

            // Selecting a room only updates the roomId and roomNum fields; handler_submit copies
            // roomId into the record later.
            dialog_show_roomlist.dismiss();
            int tag = (int) v.getTag();
            if (tag >= 0 && tag < roomList.size()) {
                RoomDetailBean model = roomList.get(tag);
                roomId = model.getId();
                roomNum = model.getRoomNum();
                tv_fh.setText(roomNum);
            }
        }

    }

    public void handler_sex(View v) {
        tv_sex = (TextView) v.findViewById(R.id.tv_sex);
        showSex();
    }

    /**
     * The tapped view's tag is a SexEnums key; an unknown key only closes the dialog and changes
     * nothing.
     */
    public void handle_sex_enter(View v) {
        String tag = (String) v.getTag();

        dialog_show_sex.dismiss();

        SexEnums sexEnums = SexEnums.getByKey(tag);
        if (sexEnums != null) {

            mRoomRentMsg.setSex(tag);

            tv_sex.setText(sexEnums.getValue());

        }
    }

    /**
     * The picker opens at today's date, with the strings from getToday parsed as year, month and
     * day. The listener is attached after show(), which is still before any pick can happen.
     */
    public void handler_birth(View v) {
        final String[] todayStr = getToday();

        createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
        datePickerDialog.show();

        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                String str = year + "-" + month + "-" + day;
                // A picked birthday is stored as "Y-M-D 00:00:00", while the label shows only
                // "Y-M-D".
                mRoomRentMsg.setBirthDay(str + " 00:00:00");
                tv_birth.setText(str);
            }
        });
    }

    public void handler_checkindate(View v) {
        final String[] todayStr = getToday();
        createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
        datePickerDialog.show();
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                String str = year + "-" + month + "-" + day;
                // Unlike init_list, a picked check-in date is stored without a time part.
                mRoomRentMsg.setCheckInTime(str);
                tv_checkindate.setText(str);
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns without
     * sending: room, check-in time, name, mobile, head count, then ID number. The address is
     * optional.
     */
    public void handler_submit(View v) {

        if (StringUtils.isBlank(roomId)) {
            toast("请选择入住房间！");
            return;
        }



        // Copied here because choosing a room in the list dialog updates only the roomId field.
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

        // A mobile of up to 13 characters passes; 14 or more is rejected. Its content is not
        // otherwise checked.
        if (mobile.length() > 13) {
            toast("入住人联系电话过长");
            return;
        }


        mRoomRentMsg.setMobile(mobile);

        String peoplenum = et_peoplenum.getText().toString();
        // The head count is only checked for blankness, not parsed as a number.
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
        IdCardValidator idcardValidator = new IdCardValidator();
        if (!idcardValidator.isValidatedAllIdcard(idcard)) {
            toast("身份证号码错误！");
            return;
        }

        mRoomRentMsg.setIdCard(idcard);

        String address = et_address.getText().toString();
        mRoomRentMsg.setAddress(address);


        // The loading dialog is closed by checkinHandler, which dismisses it on any message it
        // receives.
        LoadDialog.show(mContext);
        new Thread(new CheckInThread()).start();
    }

    /**
     * Code 200 counts as success: it marks the screen as having registered someone and clears the
     * form. Any other code shows the text stored under "msg".
     */
    Handler checkinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            String result = msg.getData().getString("msg");
            if (msg.what == 200) {

                toast("登记成功！");
                ischeckin ="1";
                clear();
            } else {
                toast(result);
            }
        }
    };

    /**
     * Runs off the main thread because HttpUtil.doPost does network I/O. The logged-in user comes
     * from shared preferences. A missing user, or any exception, is reported to checkinHandler as
     * code 300 with a text.
     */
    class CheckInThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    mRoomRentMsg.setAddOrgId(userdata.getOrgId());

                    // Coordinates are added only when mLatLng is set; otherwise the record is sent
                    // without them.
                    if (mLatLng != null) {
                        mRoomRentMsg.setLat("" + mLatLng.latitude);
                        mRoomRentMsg.setLng("" + mLatLng.longitude);
                    }

                    mRoomRentMsg.setAddUser(userdata.getUserid());
                    mRoomRentMsg.setCheckinType(checkInType);

                    // The record is sent together with the fixed request code "600002".
                    StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(checkinHandler, result);
                } else {
                    Message failMsg = checkinHandler.obtainMessage(300);
                    failMsg.getData().putString("msg", "请先登录！");
                    checkinHandler.sendMessage(failMsg);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Message failMsg = checkinHandler.obtainMessage(300);
                failMsg.getData().putString("msg", "登记失败，请检查网络！");
                checkinHandler.sendMessage(failMsg);
            }
        }
    }

    /**
     * Asks the server for the rooms of houseId. When no user is stored, or a call throws, no
     * message is sent, so roomList simply stays empty.
     */
    class RoomListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    RoomDetailBean model = new RoomDetailBean();

                    model.setHouseId(houseId);

                    StringBuilder parameter = createRequestParameter("400101", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(roomListHandler, result);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**********************************************读卡器*************************************************/
    private static SQLiteDatabase db;
    /**
     * Static helper and database handles are reopened and closed around each access in init_create
     * and onActivityResult.
     */
    private static DatabaseHelper mOpenHelper;

    /**
     * Must be assigned before any DatabaseHelper is built, because the helper's constructor passes
     * it as the file name; init_create sets it before creating the first helper.
     */
    private static String DB_NAME;
    private static final int DB_VERSION = 2;
    /**
     * Filled from table rows 1, 2 and 3 respectively; a missing row leaves the previous value,
     * which starts out empty.
     */
    public static String remoteIPA = "";
    public static String remoteIPB = "";
    public static String remoteIPC = "";
    public static String loginTicket = "987654321123456789";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Filled from row 4 of the same table; onActivityResult also writes it after a device is
     * chosen.
     */
    public static String addressmac = "";
    /**
     * Rebuilt to hold remoteIPA, remoteIPB and remoteIPC in that order, each time the rows are
     * loaded.
     */
    private ArrayList<String> IPArray = null;
    public static final int MESSAGE_VALID_PROCESS = 1001;
    public static final int MESSAGE_VALID_OTGBUTTON = 15;
    /**
     * Message code that mHandler handles by reading the card.
     */
    public static final int MESSAGE_VALID_NFCBUTTON = 16;
    public static final int MESSAGE_VALID_BTBUTTON = 17;
    /**
     * Request codes checked in onActivityResult.
     */
    private static final int SETTING_SERVER_IP = 11;
    private static final int SETTING_BT = 22;
    /**
     * Per the dialogs in onNewIntent, 1 is OTG mode, 3 is Bluetooth mode and any other value means
     * NFC. Nothing in this class assigns it again, so the NFC path is the one taken.
     */
    private int mode = 2;
    private TextView tv_reading;
    private NfcAdapter mAdapter = null;
    private PendingIntent pi = null;
    private IntentFilter tagDetected = null;
    private String[][] mTechLists;
    private Intent inintent = null;
    /**
     * Set to 1 when a tag intent is queued for reading and reset to 0 after the read, so further
     * tags arriving meanwhile do not overwrite inintent.
     */
    private int readflag = 0;
    private String picString;
    private OTGReadCardAPI ReadCardAPI;
    /**
     * Rows are keyed by DOOR_ID: 1 to 3 hold server addresses and 4 holds the device MAC, all in
     * the IP column.
     */
    public static String DB_CREATE_TABLE_IPCONFIG = "CREATE TABLE IF NOT EXISTS [setipconfig] ([DOOR_ID] INTEGER PRIMARY KEY,[IP] VARCHAR)";

    /**
     * Creates the config table on first open.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e("ERROR", "test here DBOperation this channel onCreate");
            db.execSQL(DB_CREATE_TABLE_IPCONFIG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Loads the four config rows into the static fields, then sets up the card reader API and, if
     * the device has an NFC adapter, the dispatch objects.
     */
    @SuppressLint("SdCardPath")
    private void init_create() {
        IPArray = new ArrayList<String>();//初始化服务器IP列表
        DB_NAME = "/sdcard/yishu/usingservice.db";
        mOpenHelper = new DatabaseHelper(this);
        db = mOpenHelper.getWritableDatabase();
        String sql = "select IP from setipconfig" + " where DOOR_ID=1;";
        Cursor cur = db.rawQuery(sql, null);
        // moveToFirst returns false on an empty result, so a missing row leaves the field
        // unchanged.
        if (cur.moveToFirst() && !cur.isAfterLast()) {
            remoteIPA = cur.getString(0).trim();
        }
        cur.close();
        sql = "select IP from setipconfig" + " where DOOR_ID=2;";
        cur = db.rawQuery(sql, null);
        if (cur.moveToFirst() && !cur.isAfterLast()) {
            remoteIPB = cur.getString(0).trim();
        }
        cur.close();
        sql = "select IP from setipconfig" + " where DOOR_ID=3;";
        cur = db.rawQuery(sql, null);
        if (cur.moveToFirst() && !cur.isAfterLast()) {
            remoteIPC = cur.getString(0).trim();
        }
        cur.close();
        sql = "select IP from setipconfig" + " where DOOR_ID=4;";
        cur = db.rawQuery(sql, null);
        if (cur.moveToFirst() && !cur.isAfterLast()) {
            addressmac = cur.getString(0).trim();
        }
        cur.close();
        db.close();
        mOpenHelper.close();
        IPArray.add(remoteIPA);
        IPArray.add(remoteIPB);
        IPArray.add(remoteIPC);

        ReadCardAPI = new OTGReadCardAPI(getApplicationContext());
        ReadCardAPI.setlogflag(1);

        // Returns null on devices without NFC; pi, tagDetected and mTechLists then stay null, and
        // onResume and onPause skip enabling and disabling dispatch.
        mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        // 判断手机硬件是否支持NFC功能
        if (mAdapter != null) {
            init_NFC();
        }
    }

    /**
     * Foreground dispatch with SINGLE_TOP delivers tags to this running instance here. In NFC mode
     * only the first tag is kept while no read is pending. The read is posted to mHandler rather
     * than run inline, so it happens on a later turn of the main loop.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mode == 1) {
//            OTG 模式
            new AlertDialog.Builder(mContext)
                    .setTitle("提示").setMessage("目前处于OTG模式！")
                    .setPositiveButton("确定", null).show();
        } else if (mode == 3) {
//            蓝牙模式
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("目前处于蓝牙模式！")
                    .setPositiveButton("确定", null).show();
        } else {
            if (readflag != 1) {
                inintent = intent;
                readflag = 1;
                ReadCardAPI.writeFile("come into onNewIntent 2");
                mHandler.sendEmptyMessageDelayed(MESSAGE_VALID_NFCBUTTON, 0);
            }
        }
    }


    /**
     * Foreground dispatch has to be disabled when the activity leaves the foreground; it is
     * re-enabled in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mode != 1 && mode != 3) {
            if (null != mAdapter)
                stopNFC_Listener();
        }
    }

    /**
     * enableForegroundDispatch may only be called while the activity is in the foreground, so it
     * is done here rather than in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mode != 1 && mode != 3) {
            ReadCardAPI.writeFile("come into onResume 1");
            if (null != mAdapter) {
                startNFC_Listener();
            }
            ReadCardAPI.writeFile("come into onResume 2");
            ReadCardAPI.writeFile("pass onNewIntent 1.111111 action="
                    + getIntent().getAction());
        }
    }


    private void startNFC_Listener() {
        // Only tags matching the tech-discovered filter and the NfcB tech list are routed to this
        // activity.
        mAdapter.enableForegroundDispatch(this, pi, new IntentFilter[]{tagDetected}, mTechLists);
    }

    private void stopNFC_Listener() {
        mAdapter.disableForegroundDispatch(this);
    }

    private void init_NFC() {
        // Re-targets this activity class with SINGLE_TOP so the existing instance gets onNewIntent
        // instead of a new instance being started.
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
    }

    /**
     * Handles two request codes. A Bluetooth device choice is saved as row 4. A return from server
     * settings reloads rows 1 to 3 whatever the result code. A non-OK Bluetooth result returns
     * early, skipping the reload branch and the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTING_BT) {
            if (resultCode != RESULT_OK) {
                return;
            }

            String address = data.getStringExtra(EXTRA_DEVICE_ADDRESS);
            //设置MAC地址的保存
            int p = 0;//计数
            String sql;
            mOpenHelper = new DatabaseHelper(this);
            db = mOpenHelper.getWritableDatabase();
            sql = "select IP from setipconfig" + " where DOOR_ID=4;";
            Cursor cur = db.rawQuery(sql, null);
            if (cur.moveToFirst() && !cur.isAfterLast()) {
                p++;
            }
            cur.close();

            if (p == 0) {
                sql = "insert into setipconfig (DOOR_ID,IP)" + " values(4,?);";
                db.execSQL(sql, new Object[]{address});
            } else {
                sql = "update setipconfig set IP=?"
                        + " where DOOR_ID=4;";
                db.execSQL(sql, new Object[]{address});
            }

            db.close();
            mOpenHelper.close();
            addressmac = address;
            // The new MAC is kept both in the static field and in the reader API.
            ReadCardAPI.setmac(address);
        }
        if (requestCode == SETTING_SERVER_IP) {
            // Cleared first so that, after reloading, the list holds exactly three addresses
            // again.
            IPArray.clear();
            mOpenHelper = new DatabaseHelper(this);
            db = mOpenHelper.getWritableDatabase();
            String sql = "select IP from setipconfig" + " where DOOR_ID=1;";
            Cursor cur = db.rawQuery(sql, null);
            if (cur.moveToFirst() && !cur.isAfterLast()) {
                remoteIPA = cur.getString(0).trim();
            }
            cur.close();
            sql = "select IP from setipconfig" + " where DOOR_ID=2;";
            cur = db.rawQuery(sql, null);
            if (cur.moveToFirst() && !cur.isAfterLast()) {
                remoteIPB = cur.getString(0).trim();
            }
            cur.close();
            sql = "select IP from setipconfig" + " where DOOR_ID=3;";
            cur = db.rawQuery(sql, null);
            if (cur.moveToFirst() && !cur.isAfterLast()) {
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
     * Reads the card from the stored intent on the main thread and turns the result code into a
     * status text. On code 90 it fills the form labels with readable text, while the record gets
     * the numeric sex and nation codes plus the photo. readflag is reset at the end for every
     * outcome, letting the next tag be read.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    ReadCardAPI.writeFile("come into MESSAGE_CLEAR_ITEMS 1");
                    int tt = 0;//2 接收超时，41 读卡失败，42 未找到服务器，43 服务器忙，90 读取成功
                    tt = ReadCardAPI.NfcReadCard(inintent, loginTicket);
                    ReadCardAPI.writeFile("come into MESSAGE_CLEAR_ITEMS 2");
                    Log.e("For Test", " ReadCard TT=" + tt);
                    if (tt == 2) {//数据接收超时
                        tv_reading.setText("接收数据超时");
                    }
                    if (tt == 41) {//读卡失败
                        tv_reading.setText("读卡失败！");
                    }
                    if (tt == 42) {//read card no server
                        tv_reading.setText("没有找到服务器！");
                    }
                    if (tt == 43) {//read card server busy...
                        tv_reading.setText("服务器忙！");
                    }
                    if (tt == 90) {//read card success
                        et_name.setText(ReadCardAPI.Name());
                        tv_sex.setText(ReadCardAPI.SexL());

                        tv_volk.setText(ReadCardAPI.NationL());

                        et_address.setText(ReadCardAPI.Address());

                        et_idcard.setText(ReadCardAPI.CardNo());

                        // Only an 8-character birth value is used: characters 0-3, 4-6 and 6-8
                        // become year, month and day, so "YYYYMMDD" becomes "YYYY-MM-DD". Any
                        // other length leaves the birthday unchanged.
                        if (StringUtils.isNotBlank(ReadCardAPI.Born()) && ReadCardAPI.Born().length() == 8) {
                            String y = ReadCardAPI.Born().substring(0, 4);
                            String m = ReadCardAPI.Born().substring(4, 6);
                            String r = ReadCardAPI.Born().substring(6, 8);
                            mRoomRentMsg.setBirthDay(y + "-" + m + "-" + r);
                            tv_birth.setText(y + "-" + m + "-" + r);
                        }

                        mRoomRentMsg.setSex("" + ReadCardAPI.Sex());

                        // Single-digit nation codes get a leading zero, so 7 becomes "07" and 12
                        // stays "12".
                        if (ReadCardAPI.Nation() < 10) {
                            mRoomRentMsg.setNational("0" + ReadCardAPI.Nation());
                        } else {
                            mRoomRentMsg.setNational("" + ReadCardAPI.Nation());
                        }

                        // The same photo bytes are hex-encoded into the record for sending and
                        // decoded into a bitmap for the preview.
                        picString = byte2hex(ReadCardAPI.GetImage());

                        mRoomRentMsg.setPicString(picString);

                        iv_idcard.setImageBitmap(Bytes2Bimap(ReadCardAPI.GetImage()));
                        ReadCardAPI.release();
                    }

                    ReadCardAPI.Name();
                    readflag = 0;
                    break;
            }
        }
    };

    /**
     * An empty array gives a null bitmap, which clears the image; BitmapFactory also returns null
     * for bytes it cannot decode.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each byte is masked with 0xFF so negative bytes are not sign-extended. toHexString gives one
     * or two digits and single digits get a leading zero, so -1 becomes "ff", 10 becomes "0a", and
     * n bytes give 2n characters.
     */
    public String byte2hex(byte[] b) { // 二进制转字符串
        StringBuffer sb = new StringBuffer();
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0xFF));
            if (stmp.length() == 1) {
                sb.append("0" + stmp);
            } else {
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    @Override
    public void handler_back(View v) {
        // Result code 81 is set only after at least one successful registration; otherwise the
        // caller gets the default result.
        if("1".equals(ischeckin)){
            setResult(81);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling, so it is already in place when the
        // activity finishes; the back event is then reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if("1".equals(ischeckin)){
                setResult(81);
            }
            super.onKeyDown(keyCode, event);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
