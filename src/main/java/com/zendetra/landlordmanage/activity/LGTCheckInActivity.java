/*
 * Collects one person's registration over nine ViewPager pages, together with a portrait and card
 * pictures, and posts it to the server. Intent extras pick the add, modify, check or look mode.
 * onWindowFocusChanged fills the pages once, either from the stored record or from passed-in ID
 * details. Each picker screen is started with startActivityForResult and returns its choice to
 * onActivityResult, which writes it to currentView and to typeDataMap. onSaveEvent checks fields
 * in page order and builds an LGTJsonBean, then runs the portrait upload and the submission in
 * turn on one single-thread executor; checkInHandler reports the outcome on the main thread.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.LGTCheckInFragmentPagerAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.LGTJsonBean;
import com.zendetra.landlordmanage.bean.LGTOtherPeopleBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.PoliceOrgEnum;
import com.zendetra.landlordmanage.fragment.LGTCheckIn1Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn2Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn3Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn4Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn5Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn6Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn7Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn8Fragment;
import com.zendetra.landlordmanage.fragment.LGTCheckIn9Fragment;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.SoftKeyBoardListener;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.custom_camera.camera.CameraActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 流管通登记
 */
public class LGTCheckInActivity extends BaseActivity {

    /**
     * Mode flags read from the extras under the OPERATION_* keys; a key that is absent leaves its
     * flag false.
     */
    private boolean isAddOperation;
    private boolean isModifyOperation;
    private boolean isCheckOperation;
    private boolean isLookOperation;
    /**
     * The record being shown or edited. In add mode getIntentData replaces it with an empty bean.
     * fillCheckInData, onCheckKidEvent and onSaveEvent read it.
     */
    private LGTCheckInBean checkInData;
    /**
     * The selected room. handler_list_item_select can replace it, and onSaveEvent takes the room
     * number and room id from it.
     */
    private RoomDetailBean roomDetailBean;
    /**
     * Source of the owner fields, the address, the pcs/jwh prefill, the room list and orgCode.
     * onSaveEvent, changeData and the modify path dereference it without a null check.
     */
    private HouseDetailBean houseDetailBean;
    /**
     * ID scan result. It comes either from the SCAN_DATA extra or from request 112, and is applied
     * to page 1 through fillScanData.
     */
    private SidContent sidContent;
    /**
     * These prefill values are only applied on the add path of onWindowFocusChanged.
     */
    private String idCard;
    private String name;
    private String phoneNum;
    /**
     * Path of an image that onWindowFocusChanged shows in the portrait view on the add path.
     */
    private String idCardPath;
    private Activity mContext;
    /**
     * The nine page-indicator dots; the dot at index i belongs to page i.
     */
    private List<ImageView> pointList = new ArrayList<ImageView>();
    private ViewPager myViewPager;
    /**
     * The TextView that opened the dialog or picker now running. It must be set before the dialog
     * or activity returns, because the result is written to whatever it points at then.
     */
    private TextView currentView;
    private LGTCheckInFragmentPagerAdapter adapter;
    /**
     * Page order is fixed: index i holds LGTCheckIn(i+1)Fragment. The code casts entries by index,
     * so reordering this list breaks those casts.
     */
    private List<Fragment> fragmentList;
    /**
     * Picker results keyed by type tag, such as "mz", "hyzk", "pcs" and "jwh". Values are
     * LGTTypeDataBean, except "hksx", which holds a PeopleAccountBean. The map is also passed to
     * page fragments, and onSaveEvent reads the required entries from it.
     */
    private Map<String, Object> typeDataMap = new HashMap<String, Object>();
    /**
     * The house's org code. getOrgId either tests its length or uses its first six characters.
     */
    private String orgCode;
    /**
     * The image view that the next camera or album result goes to. A tag of "card" means the card
     * picture; anything else means the portrait.
     */
    private ImageView currentPicView;
    /**
     * An empty string means no picture has been chosen. onSaveEvent and the submit threads test
     * peoplePicPath this way.
     */
    private String cardPicPath = "";
    private String peoplePicPath = "";
    /**
     * The list returned by request 3. It is sent as-is on save and stays null unless that screen
     * returns one.
     */
    private List<LgtPeopelTogether> lptList;
    public static final String ROOM_DETAIL = "ROOM_DETAIL";
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    public static final String CHECK_IN_DATA = "CHECK_IN_DATA";
    public static final String ID_CARD = "ID_CARD";
    public static final String ID_CARD_PATH = "ID_CARD_PATH";
    public static final String NAME = "NAME";
    public static final String PHONE_NUM = "PHONE_NUM";
    public static final String SCAN_DATA = "SCAN_DATA";
    public static final String OPERATION_ADD = "OPERATION_ADD";
    public static final String OPERATION_MODIFY = "OPERATION_MODIFY";
    public static final String OPERATION_CHECK = "OPERATION_CHECK";
    public static final String OPERATION_LOOK = "OPERATION_LOOK";
    /**
     * onWindowFocusChanged runs on every focus gain, including each return from a picker. This
     * flag makes the initial fill happen only once, so user edits are not overwritten.
     */
    private boolean hadFillData = false;
    /**
     * Set by changeData. onCheckKidEvent then opens the list in OPERATION_LOOK mode.
     */
    private boolean hadChangeData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgt_check_in);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before initView, which reads isCheckOperation.
        getIntentData();
        this.initView();
    }

    /**
     * Receives the result of every screen this activity starts; requestCode says which one. Cases
     * 1 to 4 check resultCode 1, the code those picker screens return, not RESULT_OK.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Generic type picker. The bean is stored under its own type, so a "mz" pick lands in
            // typeDataMap under "mz", where onSaveEvent looks for it.
            case 1:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        LGTTypeDataBean bean = (LGTTypeDataBean) bundle.get("data");
                        currentView.setText(bean.getName());
                        typeDataMap.put(bean.getType(), bean);
                    }
                }
                break;
            // The account picker always stores under the fixed key "hksx".
            case 2:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        PeopleAccountBean bean = (PeopleAccountBean) bundle.get("data");
                        currentView.setText(bean.getName());
                        typeDataMap.put("hksx", bean);
                    }
                }
                break;
            // Replaces lptList wholesale with the list the screen returns.
            case 3:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        lptList = (List<LgtPeopelTogether>) bundle.get("data");
                    }
                }
                break;
            // Org picker. A "jwh" pick stores only "jwh". Any other type is a station pick: the
            // bean is stored under both "pcs" and "jwh", and the committee text is blanked, so
            // "jwh" holds the station bean until a committee is chosen.
            case 4:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        LGTTypeDataBean bean = (LGTTypeDataBean) bundle.get("data");
                        String type = (String) bundle.get("type");
                        if ("jwh".equals(type)) {
                            typeDataMap.put("jwh", bean);
                        } else {
                            typeDataMap.put("pcs", bean);
                            typeDataMap.put("jwh", bean);
                            ((TextView) findViewById(R.id.tv_registrar_neighborhood_committee)).setText("");
                        }
                        currentView.setText(bean.getName());
                    }
                }
                break;
            case 5:
                // The camera writes to path, chosen in onTakingPictureEvent, so data is not read
                // here. A new portrait clears uploadImaID, so an id uploaded for the earlier
                // portrait is not sent with this one.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        currentPicView.setImageBitmap(ReadImgToBinary.revitionImageSize(path));
                        if ("card".equals(currentPicView.getTag())) {
                            cardPicPath = path;
                        } else {
                            peoplePicPath = path;
                            uploadImaID = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Album pick. The file path is resolved through the MediaStore DATA column. Any
            // exception, such as a null cursor, is printed and stops the handling.
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        currentPicView.setImageBitmap(ReadImgToBinary.revitionImageSize(imagePath));
                        if ("card".equals(currentPicView.getTag())) {
                            cardPicPath = imagePath;
                        } else {
                            // The portrait is a copy in the app's folder: saving rewrites the
                            // portrait file for upload and deletes it afterwards, which must not
                            // touch the user's own album picture.
                            peoplePicPath = bitmapToFile(ReadImgToBinary.revitionImageSize(imagePath), Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg").getPath();
                            uploadImaID = null;
                        }
                        c.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Result carrying a file path in the "result" extra. It always targets iv_people,
            // whatever currentPicView is. amendRotatePhoto is used to build the bitmap shown.
            case 19:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    peoplePicPath = data.getStringExtra("result");
                    uploadImaID = null;
                    try {
                        ImageView imageView = (ImageView) findViewById(R.id.iv_people);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(BitmapUtils.amendRotatePhoto(peoplePicPath, mContext));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // ID scan result from onCardScanEvent. Only data is checked, not resultCode. The
            // scanner's ResultData fields are copied into a new SidContent.
            case 112:
                if (data != null) {
                    String imagePath = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
                    String avatarPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
                    ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
                    System.out.print("");
                    if (result != null) {
                        String birthday = result.getBirthday();
                        String zz = result.getAddress();
                        String mz = result.getNational();
                        String xb = result.getSex();
                        String zjhm = result.getId();
                        String xm = result.getName();
                        String headPath=avatarPath;
                        String picString=imagePath;
                        sidContent = new SidContent();
                        if (StringUtils.isNotBlank(birthday)) {
                            // Converts, for example, "1990年05月03日" into "19900503". A blank
                            // birthday leaves csrq unset.
                            String csrq = DateUtil.stringToStr(birthday, "yyyy年MM月dd日", "yyyyMMdd");
                            sidContent.setCsrq(csrq);
                        }
                        sidContent.setHeadPath(headPath);
                        sidContent.setPicString(picString);
                        sidContent.setMz(mz);
                        sidContent.setXb(xb);
                        sidContent.setXm(xm);
                        sidContent.setZjhm(zjhm);
                        sidContent.setZz(zz);
                        if (sidContent!=null){
                            ((LGTCheckIn1Fragment) fragmentList.get(0)).fillScanData(sidContent,typeDataMap);
                        }
                        // The scanned avatar is shown full-size in the portrait view and recorded
                        // in cardPicPath. peoplePicPath is left as it was.
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.iv_people);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(ReadImgToBinary.revitionImageSize(headPath));
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            imageView.setLayoutParams(lp);
                            cardPicPath=headPath;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no extras at all, every flag stays false and checkInData stays null. In add mode any
     * passed CHECK_IN_DATA is discarded for a new bean.
     */
    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isAddOperation = bundle.getBoolean(OPERATION_ADD);
            isModifyOperation = bundle.getBoolean(OPERATION_MODIFY);
            isCheckOperation = bundle.getBoolean(OPERATION_CHECK);
            isLookOperation = bundle.getBoolean(OPERATION_LOOK);
            checkInData = (LGTCheckInBean) bundle.getSerializable(CHECK_IN_DATA);
            roomDetailBean = (RoomDetailBean) bundle.getSerializable(ROOM_DETAIL);
            houseDetailBean = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
            idCard = bundle.getString(ID_CARD);
            idCardPath = bundle.getString(ID_CARD_PATH);
            sidContent = (SidContent) bundle.getSerializable(SCAN_DATA);
            name = bundle.getString(NAME);
            phoneNum = bundle.getString(PHONE_NUM);
            if (isAddOperation) {
                checkInData = new LGTCheckInBean();
            }
            // orgCode stays null without a house, and getOrgId would then throw.
            if (houseDetailBean != null) {
                orgCode = houseDetailBean.getOrgCode();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // In check mode the button reads "变更". onSaveEvent tests for that text to switch into
        // editing instead of saving.
        if (isCheckOperation) {
            ((TextView) findViewById(R.id.tv_operation)).setText("变更");
        }
        final LinearLayout picView = (LinearLayout) findViewById(R.id.ll_pic);
        initTitle("流管通登记");
        createYesOrNoDialog();
        createSelectSexDialog();
        createHasOrNoDialog();
        // Creates the nine pages and shows the first.
        myViewPager = (ViewPager) findViewById(R.id.vp_fragment);
        myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new LGTCheckIn1Fragment());
        fragmentList.add(new LGTCheckIn2Fragment());
        fragmentList.add(new LGTCheckIn3Fragment());
        fragmentList.add(new LGTCheckIn4Fragment());
        fragmentList.add(new LGTCheckIn5Fragment());
        fragmentList.add(new LGTCheckIn6Fragment());
        fragmentList.add(new LGTCheckIn7Fragment());
        fragmentList.add(new LGTCheckIn8Fragment());
        fragmentList.add(new LGTCheckIn9Fragment());
        adapter = new LGTCheckInFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
        // A limit of 10 exceeds the eight other pages, so all nine fragments stay created.
        // onSaveEvent relies on this when it reads views from every page by id.
        myViewPager.setOffscreenPageLimit(10);
        // Collects the dots, clears them all, then marks page 0 as current.
        this.initPointView();
        this.resetPointView();
        pointList.get(0).setBackgroundResource(R.drawable.icon_point_select);

        // Hides the picture strip while the soft keyboard is up and restores it when the keyboard
        // goes away.
        SoftKeyBoardListener.setListener(LGTCheckInActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                picView.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                picView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes the first nine children of ll_point as ImageViews. The layout must supply at least
     * nine, in page order.
     */
    private void initPointView() {
        LinearLayout pointView = (LinearLayout) findViewById(R.id.ll_point);
        for (int i = 0; i < 9; i++) {
            ImageView imageView = (ImageView) pointView.getChildAt(i);
            pointList.add(imageView);
        }
    }

    private void resetPointView() {
        for (int i = 0; i < 9; i++) {
            pointList.get(i).setBackgroundResource(R.drawable.icon_point_un_select);
        }
    }

    /**
     * Writes the stored record into every page. The stored photo is a base64 string decoded into
     * the portrait view.
     */
    private void fillCheckInData() {
        if (StringUtils.isNotBlank(checkInData.getPhoto())) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_people);
            imageView.setImageBitmap(BitmapUtils.base64ToBitmap(checkInData.getPhoto()));
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(lp);
        }
        ((LGTCheckIn1Fragment) fragmentList.get(0)).setCheckInDataAndShow(checkInData, typeDataMap);
        ((LGTCheckIn2Fragment) fragmentList.get(1)).setCheckInDataAndShow(checkInData, typeDataMap);
        ((LGTCheckIn3Fragment) fragmentList.get(2)).setCheckInDataAndShow(checkInData, typeDataMap);
        ((LGTCheckIn4Fragment) fragmentList.get(3)).setCheckInDataAndShow(checkInData, typeDataMap, orgCode);
        ((LGTCheckIn5Fragment) fragmentList.get(4)).setCheckInDataAndShow(checkInData, typeDataMap);
        ((LGTCheckIn6Fragment) fragmentList.get(5)).setCheckInDataAndShow(checkInData, typeDataMap);
        ((LGTCheckIn7Fragment) fragmentList.get(6)).setCheckInDataAndShow(checkInData, typeDataMap);
        // Entry 0 of lfppList goes to page 8, and entry 1 goes to page 9 only when the list has
        // exactly two entries. With more than two, only page 8 is filled.
        if (checkInData.getLfppList().size() != 0) {
            ((LGTCheckIn8Fragment) fragmentList.get(7)).setCheckInDataAndShow(checkInData.getLfppList().get(0));
            if (checkInData.getLfppList().size() == 2) {
                ((LGTCheckIn9Fragment) fragmentList.get(8)).setCheckInDataAndShow(checkInData.getLfppList().get(1));
            }
        }
    }

    /**
     * Starts the ID card scanner with request 112. The extras configure the scanner's image
     * folder, frame colours, app key and prompt.
     */
    public void onCardScanEvent(View view) {
        Intent intent = new Intent(LGTCheckInActivity.this, ISCardScanActivity.class);
        // 原图和头像的保存路径
        intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
        // 识别框匹配时的颜色
        intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFFF0000);
        // 识别框未匹配时的颜色
        intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00FF00);
        // 应用程序的app key
        intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
        //扫描界面上显示的文字
        intent.putExtra("EXTRA_KEY_TIPS","请将身份证放在框内识别");
        startActivityForResult(intent, 112);
    }


    /**
     * A dialog button tagged "0" means no and sets tag "0"; any other tag sets "1". onSaveEvent
     * sends the tag; the text is only for display.
     */
    public void onSelectYesOrNoEvent(View view) {
        String tag = (String) view.getTag();
        showYesOrNoDialog.dismiss();
        if ("0".equals(tag)) {
            currentView.setText("否");
            currentView.setTag("0");
        } else {
            currentView.setText("是");
            currentView.setTag("1");
        }
    }

    /**
     * Same scheme as onSelectYesOrNoEvent: "0" for none, "1" otherwise, kept in the view's tag.
     */
    public void onSelectHasOrNoEvent(View view) {
        String tag = (String) view.getTag();
        showHasOrNoDialog.dismiss();
        if ("0".equals(tag)) {
            currentView.setText("无");
            currentView.setTag("0");
        } else {
            currentView.setText("有");
            currentView.setTag("1");
        }
    }

    /**
     * The dialog's buttons fire later, so setting currentView after show() is still in time.
     */
    public void onShowYesNoDialogEvent(View view) {
        showYesOrNoDialog.show();
        currentView = (TextView) view;
    }

    public void onShowHasNoDialogEvent(View view) {
        showHasOrNoDialog.show();
        currentView = (TextView) view;
    }

    /**
     * Opens the sex dialog; onSelectSexEvent writes the choice to currentView.
     */
    public void onShowSelectSexDialogEvent(View view) {
        showSelectSexDialog.show();
        currentView = (TextView) view;
    }

    /**
     * Tag "1" becomes "1"; any other tag becomes "2". onSaveEvent reads tv_registrar_sex's tag.
     */
    public void onSelectSexEvent(View view) {
        String tag = (String) view.getTag();
        showSelectSexDialog.dismiss();
        if ("1".equals(tag)) {
            currentView.setText("男");
            currentView.setTag("1");
        } else {
            currentView.setText("女");
            currentView.setTag("2");
        }
    }

    /**
     * If the text already holds a date, it seeds the picker: "2019-03-07" opens at 2019, 3, 7.
     * Text with a "-" but non-numeric parts throws NumberFormatException. Other text opens the
     * default picker.
     */
    public void onShowDateDialogEvent(final View view) {
        String dateStr = ((TextView) view).getText().toString();
        if (dateStr.contains("-")) {
            String[] date = dateStr.split("-");
            createDateDialog(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        } else {
            createDateDialog();
        }
        datePickerDialog.show();
        // The text shows "yyyy-MM-dd". The tag gets " 00:00:00" appended, and onSaveEvent sends
        // the tag as the date.
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                ((TextView) view).setText(year + "-" + month + "-" + day);
                view.setTag(year + "-" + month + "-" + day + " 00:00:00");
            }
        });
    }

    /**
     * Always opens createDueToDateDialog without seeding from the current text. The picked value
     * is stored in the same text and tag form.
     */
    public void onShowDueToDateDialogEvent(final View view) {
        createDueToDateDialog();
        datePickerDialog.show();
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                ((TextView) view).setText(year + "-" + month + "-" + day);
                view.setTag(year + "-" + month + "-" + day + " 00:00:00");
            }
        });
    }

    /**
     * 通用选择类型
     */
    public void onSelectTypeDataEvent(View view) {
        currentView = (TextView) view;
        String type = (String) view.getTag();
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
        intent.putExtra("TYPE", type);
        startActivityForResult(intent, 1);
    }

    /**
     * The chosen account returns through request 2 and is stored under "hksx".
     */
    public void onSelectPeopleAccountEvent(View view) {
        currentView = (TextView) view;
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectAccountActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Passes checkInData's list, not lptList. OPERATION_LOOK is set to true in look mode or after
     * changeData; otherwise it is left out. The edited list returns through request 3.
     */
    public void onCheckKidEvent(View view) {
        Intent intent = new Intent();
        intent.putExtra("KID_LIST", (Serializable) checkInData.getLptList());
        intent.setClass(mContext, LGTKidListActivity.class);
        if (isLookOperation) {
            intent.putExtra(OPERATION_LOOK, isLookOperation);
        }
        if (hadChangeData) {
            intent.putExtra(OPERATION_LOOK, hadChangeData);
        }
        startActivityForResult(intent, 3);
    }

    /**
     * A committee can only be chosen after a station, because its list is looked up by the
     * station's id. The pick returns through request 4.
     */
    public void onSelectOrgEvent(View view) {
        String type = (String) view.getTag();
        if ("jwh".equals(type) && typeDataMap.get("pcs") == null) {
            toast("请先选择派出所");
        } else {
            currentView = (TextView) view;
            Intent intent = new Intent();
            intent.setClass(mContext, LGTSelectOrgDataActivity.class);
            intent.putExtra("DOOR_ID", getOrgId(type));
            intent.putExtra("TYPE", type);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * For "pcs": an orgCode of length 4 yields an empty id; otherwise its first six characters,
     * e.g. "123456" from "1234567890", are looked up in PoliceOrgEnum. For any other type, it is
     * the id of the "pcs" entry. A null orgCode, or one shorter than six characters other than
     * four, throws.
     */
    private String getOrgId(String type) {
        return "pcs".equals(type) ? orgCode.length() == 4 ? "" : PoliceOrgEnum.getByKey(orgCode.substring(0, 6)).getValue() : ((LGTTypeDataBean) typeDataMap.get("pcs")).getId();
    }

    public void onShowPopupWindowEvent(View view) {
        // Opens CameraActivity through navToCamera with argument 1.
        CameraActivity.navToCamera(this, 1);
    }

    /**
     * The tag chooses which image view gets the photo. The photo goes to a new timestamped file in
     * Constant.SDCARD_BASE_PATH, shared through the FileProvider authority. Request 5 later reads
     * it back through path.
     */
    public void onTakingPictureEvent(View view) {
        String tag = (String) view.getTag();
        if ("card".equals(tag)) {
            currentPicView = (ImageView) findViewById(R.id.iv_card);
        } else {
            currentPicView = (ImageView) findViewById(R.id.iv_people);
        }
        // Without mounted external storage, only a toast is shown and nothing starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Constant.SDCARD_BASE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 指定照片保存路径
            path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
            Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, 5);

        } else {
            toast("没有存储卡！");
        }
    }

    /**
     * Opens the system image picker; request 6 resolves the chosen image's path.
     */
    public void onOpenPhotoAlbumEvent(View view) {
        String tag = (String) view.getTag();
        if ("card".equals(tag)) {
            currentPicView = (ImageView) findViewById(R.id.iv_card);
        } else {
            currentPicView = (ImageView) findViewById(R.id.iv_people);
        }
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 6);
    }

    /*
    保存实体方法
     */
    public void onSaveEvent(View view) {
        if (((TextView) view).getText().toString().equals("变更")) {
            ((TextView) view).setText("保存");
            changeData();
        } else {
            LGTJsonBean lgtJsonBean = new LGTJsonBean();
            // In modify and check mode the stored base64 photo can stand in when no new portrait
            // was taken. In add mode a new portrait is required. A new portrait is shrunk,
            // compressed and base64-encoded.
            if (isModifyOperation || isCheckOperation) {
                if (StringUtils.isNotBlank(peoplePicPath)) {
                    lgtJsonBean.setPhoto(BitmapUtils.bitmapToBase64(BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(peoplePicPath))));
                } else if (StringUtils.isNotBlank(checkInData.getPhoto())) {
                    lgtJsonBean.setPhoto(checkInData.getPhoto());
                } else {
                    toast("请上传人像照");
                    return;
                }
            } else {
                if (StringUtils.isNotBlank(peoplePicPath)) {
                    lgtJsonBean.setPhoto(BitmapUtils.bitmapToBase64(BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(peoplePicPath))));
                } else {
                    toast("请上传人像照");
                    return;
                }
            }
            // The only ID check is length: exactly 18 characters.
            String idCard = ((EditText) findViewById(R.id.et_registrar_id_card)).getText().toString();
            if (StringUtils.isBlank(idCard)) {
                toast("请输入身份证号码");
                myViewPager.setCurrentItem(0);
                return;
            } else if (idCard.length() != 18) {
                toast("请输入正确的身份证号码");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setSfzh(idCard);
            String name = ((EditText) findViewById(R.id.et_registrar_name)).getText().toString();
            if (StringUtils.isBlank(name)) {
                toast("请输入姓名");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setXm(name);
            String nameAlias = ((EditText) findViewById(R.id.et_registrar_alias)).getText().toString();
            lgtJsonBean.setBm(nameAlias);
            // Dates are read from view tags, not text, so the form is "yyyy-MM-dd 00:00:00" as set
            // by the date pickers. A date never picked leaves the tag null.
            String birthDay = (String) findViewById(R.id.tv_registrar_birthday).getTag();
            if (StringUtils.isBlank(birthDay)) {
                myViewPager.setCurrentItem(0);
                toast("请选择出生日期");
                return;
            }
            lgtJsonBean.setCsrq(birthDay);
            String sex = (String) findViewById(R.id.tv_registrar_sex).getTag();
            if (StringUtils.isBlank(sex)) {
                toast("请选择性别");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setXb(sex);
            LGTTypeDataBean nation = (LGTTypeDataBean) typeDataMap.get("mz");
            if (nation == null) {
                toast("请选择民族");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setMz(nation.getCode());
            PeopleAccountBean account = (PeopleAccountBean) typeDataMap.get("hksx");
            if (account == null) {
                toast("请选择户口省县");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setHksx(account.getCode());
            String accountAddress = ((EditText) findViewById(R.id.et_registrar_account_address)).getText().toString();
            if (StringUtils.isBlank(accountAddress)) {
                toast("请输入户口详址");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setHkxz(accountAddress);
            String phoneNum = ((EditText) findViewById(R.id.et_registrar_phone)).getText().toString();
            if (StringUtils.isBlank(phoneNum)) {
                toast("请输入联系电话");
                myViewPager.setCurrentItem(0);
                return;
            }
            lgtJsonBean.setLxdh(phoneNum);
            String currentAddress = ((TextView) findViewById(R.id.tv_registrar_current_address)).getText().toString();
            lgtJsonBean.setZzdz(currentAddress);
            String unit = ((EditText) findViewById(R.id.et_registrar_unit)).getText().toString();
            lgtJsonBean.setGzcs(unit);

            // Page 1 fields: marriage, education and political status are all required.
            LGTTypeDataBean marriage = (LGTTypeDataBean) typeDataMap.get("hyzk");
            if (marriage == null) {
                myViewPager.setCurrentItem(1);
                toast("请选择婚姻状况");
                return;
            }
            lgtJsonBean.setHyzk(marriage.getCode());
            LGTTypeDataBean culture = (LGTTypeDataBean) typeDataMap.get("whcd");
            if (culture == null) {
                toast("请选择文化程度");
                myViewPager.setCurrentItem(1);
                return;
            }
            lgtJsonBean.setWhcd(culture.getCode());
            LGTTypeDataBean politicsStatus = (LGTTypeDataBean) typeDataMap.get("zzmm");
            if (politicsStatus == null) {
                toast("请选择政治面貌");
                myViewPager.setCurrentItem(1);
                return;
            }
            lgtJsonBean.setZzmm(politicsStatus.getCode());

            // Check-in date is optional and may be sent as null. Due date, living reason and
            // housing type are required (page 2).
            String checkInDate = (String) findViewById(R.id.tv_registrar_check_in_date).getTag();
            lgtJsonBean.setDjrq(checkInDate);
            String dueToDate = (String) findViewById(R.id.tv_registrar_due_to_date).getTag();
            if (StringUtils.isBlank(dueToDate)) {
                toast("请选择到期日期");
                myViewPager.setCurrentItem(2);
                return;
            }
            lgtJsonBean.setDqrq(dueToDate);
            LGTTypeDataBean liveReason = (LGTTypeDataBean) typeDataMap.get("zzsy");
            if (liveReason == null) {
                toast("请选择居住事由");
                myViewPager.setCurrentItem(2);
                return;
            }
            lgtJsonBean.setZzsy(liveReason.getCode());
            LGTTypeDataBean houseType = (LGTTypeDataBean) typeDataMap.get("zzcs");
            if (houseType == null) {
                toast("请选择住所类别");
                myViewPager.setCurrentItem(2);
                return;
            }
            lgtJsonBean.setZzcs(houseType.getCode());

            // Page 3 requires both a "pcs" and a "jwh" entry. Owner data and the room number come
            // from the house and room beans, not from page inputs.
            LGTTypeDataBean policeDataBean = (LGTTypeDataBean) typeDataMap.get("pcs");
            if (policeDataBean == null) {
                toast("请选择派出所");
                myViewPager.setCurrentItem(3);
                return;
            }
            lgtJsonBean.setPcs(policeDataBean.getCode());
            LGTTypeDataBean neighborhoodCommitteeBean = (LGTTypeDataBean) typeDataMap.get("jwh");
            if (neighborhoodCommitteeBean == null) {
                toast("请选择居委会");
                myViewPager.setCurrentItem(3);
                return;
            }
            lgtJsonBean.setJwh(neighborhoodCommitteeBean.getCode());
            lgtJsonBean.setFzsfzh(houseDetailBean.getIdCard());
            lgtJsonBean.setFzxm(houseDetailBean.getHouseOwner());
            lgtJsonBean.setFzlxdh(houseDetailBean.getOwnerMobile());
            lgtJsonBean.setRzfh(roomDetailBean.getRoomNum());

            LGTTypeDataBean professional = (LGTTypeDataBean) typeDataMap.get("cszy");
            if (professional == null) {
                toast("请选择从事职业");
                myViewPager.setCurrentItem(4);
                return;
            }
            lgtJsonBean.setCszy(professional.getCode());
            String unitHead = ((EditText) findViewById(R.id.et_registrar_unit_head)).getText().toString();
            lgtJsonBean.setGzdwfzr(unitHead);
            String unitPhone = ((EditText) findViewById(R.id.et_registrar_unit_phone)).getText().toString();
            lgtJsonBean.setDwdh(unitPhone);
            String unitAddress = ((EditText) findViewById(R.id.et_registrar_unit_address)).getText().toString();
            lgtJsonBean.setGzdz(unitAddress);
            // Optional selections and yes/no tags are sent as an empty string when not chosen.
            LGTTypeDataBean technologyLevel = (LGTTypeDataBean) typeDataMap.get("jsdj");
            if (technologyLevel == null) {
                lgtJsonBean.setZcjsdj("");
            } else {
                lgtJsonBean.setZcjsdj(technologyLevel.getCode());
            }

            String old = (String) findViewById(R.id.tv_registrar_old).getTag();
            if (StringUtils.isBlank(old)) {
                lgtJsonBean.setYlbx("");
            } else {
                lgtJsonBean.setYlbx(old);
            }
            String medical = (String) findViewById(R.id.tv_registrar_medical).getTag();
            if (StringUtils.isBlank(medical)) {
                lgtJsonBean.setYilbx("");
            } else {
                lgtJsonBean.setYilbx(medical);
            }
            String unemployment = (String) findViewById(R.id.tv_registrar_unemployment).getTag();
            if (StringUtils.isBlank(unemployment)) {
                lgtJsonBean.setSybx("");
            } else {
                lgtJsonBean.setSybx(unemployment);
            }
            String occupationalInjury = (String) findViewById(R.id.tv_registrar_occupational_injury).getTag();
            if (StringUtils.isBlank(occupationalInjury)) {
                lgtJsonBean.setGsbx("");
            } else {
                lgtJsonBean.setGsbx(occupationalInjury);
            }
            String fertility = (String) findViewById(R.id.tv_registrar_fertility).getTag();
            if (StringUtils.isBlank(fertility)) {
                lgtJsonBean.setSyubx("");
            } else {
                lgtJsonBean.setSyubx(fertility);
            }
            String couplePeer = (String) findViewById(R.id.tv_registrar_couple_peer).getTag();
            if (StringUtils.isBlank(couplePeer)) {
                lgtJsonBean.setPotx("");
            } else {
                lgtJsonBean.setPotx(couplePeer);
            }
            // A length over 1 is rejected, so only one character or empty passes: "3" passes, "10"
            // is refused.
            String boysNum = ((EditText) findViewById(R.id.et_registrar_boys)).getText().toString();
            if (boysNum.length() > 1) {
                toast("生育男孩数不正确");
                myViewPager.setCurrentItem(6);
                return;
            }
            lgtJsonBean.setYsynhs(boysNum);
            String girlsNum = ((EditText) findViewById(R.id.et_registrar_girls)).getText().toString();
            if (girlsNum.length() > 1) {
                toast("生育女孩数不正确");
                myViewPager.setCurrentItem(6);
                return;
            }
            lgtJsonBean.setYsynvhs(girlsNum);
            LGTTypeDataBean fertilityStatus = (LGTTypeDataBean) typeDataMap.get("hyqk");
            if (fertilityStatus == null) {
                lgtJsonBean.setHybycs("");
            } else {
                lgtJsonBean.setHybycs(fertilityStatus.getCode());
            }
            String fertilityNum = ((EditText) findViewById(R.id.et_registrar_fertility_number)).getText().toString();
            lgtJsonBean.setHyzjbh(fertilityNum);

            // Page 8's extra person is checked only when an ID is entered. That ID must then be 18
            // characters, and name, birthday, sex and phone are required. The result is passed to
            // addLGTOtherPeople whether or not it was filled.
            LGTOtherPeopleBean data1 = ((LGTCheckIn8Fragment) fragmentList.get(7)).getOtherPeopleData();
            if (data1 != null && StringUtils.isNotBlank(data1.getIdCard())) {
                if (data1.getIdCard().length() != 18) {
                    toast("请输入正确的身份证号码");
                    myViewPager.setCurrentItem(7);
                    return;
                }
                if (StringUtils.isBlank(data1.getPname())) {
                    toast("请输入姓名");
                    myViewPager.setCurrentItem(7);
                    return;
                }
                if (StringUtils.isBlank(data1.getBirthDay())) {
                    toast("请选择出生日期");
                    myViewPager.setCurrentItem(7);
                    return;
                }
                if (StringUtils.isBlank(data1.getSex())) {
                    toast("请选择性别");
                    myViewPager.setCurrentItem(7);
                    return;
                }
                if (StringUtils.isBlank(data1.getMobile())) {
                    toast("请输入联系电话");
                    myViewPager.setCurrentItem(7);
                    return;
                }
            }
            lgtJsonBean.addLGTOtherPeople(data1);
            // Page 9 follows the same rules as page 8.
            LGTOtherPeopleBean data2 = ((LGTCheckIn9Fragment) fragmentList.get(8)).getOtherPeopleData();
            if (data2 != null && StringUtils.isNotBlank(data2.getIdCard())) {
                if (data2.getIdCard().length() != 18) {
                    toast("请输入正确的身份证号码");
                    myViewPager.setCurrentItem(8);
                    return;
                }
                if (StringUtils.isBlank(data2.getPname())) {
                    toast("请输入姓名");
                    myViewPager.setCurrentItem(8);
                    return;
                }
                if (StringUtils.isBlank(data2.getBirthDay())) {
                    toast("请选择出生日期");
                    myViewPager.setCurrentItem(8);
                    return;
                }
                if (StringUtils.isBlank(data2.getSex())) {
                    toast("请选择性别");
                    myViewPager.setCurrentItem(8);
                    return;
                }
                if (StringUtils.isBlank(data2.getMobile())) {
                    toast("请输入联系电话");
                    myViewPager.setCurrentItem(8);
                    return;
                }
            }
            lgtJsonBean.addLGTOtherPeople(data2);
            lgtJsonBean.setLptList(lptList);
            lgtJsonBean.setHouseId(houseDetailBean.getId());
            lgtJsonBean.setRoomId(roomDetailBean.getId());
            // Only modify and check send the record id, so the server can tell an update from a
            // new entry.
            if (isModifyOperation || isCheckOperation) {
                lgtJsonBean.setId(checkInData.getId());
            }
            if (isCheckOperation && (!StringUtils.isNotBlank(checkInData.getZxyy())) && StringUtils.isNotBlank(checkInData.getZxrq())) {
            }
            // The loading dialog is closed by CheckInThread on every path, or below if the image
            // fails.
            LoadDialog.show(mContext);
            // One thread runs the tasks in submission order, so the upload finishes before
            // CheckInThread reads uploadImaID. shutdown() still lets the queued tasks run.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            UploadImageThread uploadImageThread = new UploadImageThread();
            File mFile = null;
            try {
                // The portrait is rescaled and written to a file for upload. If a new portrait
                // can't be read, nothing is sent.
                Bitmap bitmap = ReadImgToBinary.revitionImageSize(peoplePicPath);
                mFile = bitmapToFile(bitmap, peoplePicPath);
                uploadImageThread.mFile = mFile;
            } catch (IOException e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(peoplePicPath)) {
                    LoadDialog.dismiss();
                    toast("图片处理失败");
                    return;
                }
            }
            // The upload is queued only for a new portrait. With a stored photo and no new one,
            // CheckInThread finds both uploadImaID and peoplePicPath empty and submits without a
            // file id.
            if (!TextUtils.isEmpty(peoplePicPath)) {
                pool.execute(uploadImageThread);
            }
            pool.execute(new CheckInThread(lgtJsonBean));
            pool.shutdown();
        }
    }

    /**
     * Created on the main thread, so messages from the worker threads are handled there.
     */
    Handler checkInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Success: the portrait file is deleted, and the caller gets result code 1 before
                // this screen closes.
                case 200: {
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        //删除上传照片
                        deleteImageFile(peoplePicPath);
                    }
                    toast("保存成功");
                    LGTCheckInActivity.this.setResult(1, null);
                    LGTCheckInActivity.this.finish();
                }
                break;
                // Failure: the "msg" text is shown. fail() in CheckInThread sends exactly this
                // form.
                case 300: {
                    String msgs = bundle.getString("msg");
                    LGTCheckInActivity.this.toast(msgs);
                }
                break;
                default:
                    break;
            }
        };
    };

    /**
     * Filling waits for the first window focus, by which time the pager has created the fragment
     * views that the setters below write to.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Modes with a stored record show it first; the branches below then adjust what can be
            // edited.
            if (isModifyOperation || isCheckOperation || isLookOperation) {
                if (!hadFillData) {
                    hadFillData = true;
                    fillCheckInData();
                    // Modify shows the current house, owner and room on pages 1 and 4, and leaves
                    // room selection enabled.
                    if (isModifyOperation) {
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setAddress(houseDetailBean.getAddress());
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerNameView(houseDetailBean.getHouseOwner());
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerPhoneView(houseDetailBean.getOwnerMobile());
                        if (roomDetailBean != null) {
                            ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomNumView(roomDetailBean.getRoomNum());
                        }
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerIdCardView(StringUtil.formartIdCard(houseDetailBean.getIdCard()));
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomIsSelect(true);
                    }
                    // Check and look lock every page and the portrait area. In check mode
                    // changeData can unlock them again.
                    if (isCheckOperation || isLookOperation) {
                        findViewById(R.id.rl_people).setClickable(false);
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setIsEnable(false);
                        ((LGTCheckIn2Fragment) fragmentList.get(1)).setIsEnable(false);
                        ((LGTCheckIn3Fragment) fragmentList.get(2)).setIsEnable(false);
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setIsEnable(false);
                        ((LGTCheckIn5Fragment) fragmentList.get(4)).setIsEnable(false);
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomIsSelect(false);
                        ((LGTCheckIn6Fragment) fragmentList.get(5)).setIsEnable(false);
                        ((LGTCheckIn7Fragment) fragmentList.get(6)).setIsEnable(false);
                        ((LGTCheckIn8Fragment) fragmentList.get(7)).setIsEnable(false);
                        ((LGTCheckIn9Fragment) fragmentList.get(8)).setIsEnable(false);
                        // Look mode also hides the save and scan buttons, so no path into editing
                        // remains.
                        if (isLookOperation) {
                            findViewById(R.id.tv_operation).setVisibility(View.GONE);
                            findViewById(R.id.tv_id_card_scan).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Add mode, or no extras: prefill page 1 from the passed ID values and page 4 from
                // the house.
                if (!hadFillData) {
                    hadFillData = true;
                    if (StringUtils.isNotBlank(idCardPath)) {
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.iv_people);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(ReadImgToBinary.revitionImageSize(idCardPath));
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            imageView.setLayoutParams(lp);
                            // The passed image is recorded as cardPicPath. onSaveEvent still
                            // requires a separate portrait.
                            cardPicPath=idCardPath;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (StringUtils.isNotBlank(idCard)) {
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setIdCard(idCard);
                    }
                    if (StringUtils.isNotBlank(phoneNum)) {
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setPhoneNum(phoneNum);
                    }
                    if (StringUtils.isNotBlank(name)) {
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setName(name);
                    }
                    if (sidContent!=null){
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).fillScanData(sidContent,typeDataMap);
                    }
                    if (houseDetailBean != null) {
                        ((LGTCheckIn1Fragment) fragmentList.get(0)).setAddress(houseDetailBean.getAddress());
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomIsSelect(false);
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerNameView(houseDetailBean.getHouseOwner());
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerPhoneView(houseDetailBean.getOwnerMobile());
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerIdCardView(StringUtil.formartIdCard(houseDetailBean.getIdCard()));
                        // Org prefill runs only when the house carries both a pcs and a jwh value.
                        if (StringUtils.isNotBlank(houseDetailBean.getPcs()) && StringUtils.isNotBlank(houseDetailBean.getJwh())) {
                            ((LGTCheckIn4Fragment) fragmentList.get(3)).setSetOrgData(typeDataMap, houseDetailBean.getPcs(), houseDetailBean.getJwh(), orgCode);
                        }
                    }
                    ((LGTCheckIn1Fragment) fragmentList.get(0)).setIdCard(idCard);
                    // The room number is shown on page 4 only when a room was passed in.
                    if (roomDetailBean != null) {
                        ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomNumView(roomDetailBean.getRoomNum());
                    }
                }
            }
        }
    }

    /**
     * Unlocks every page and the portrait for editing in check mode. It refreshes house, owner,
     * room and org data and re-initialises page 3's dates. It requires houseDetailBean to be set.
     */
    private void changeData() {
        hadChangeData = true;
        findViewById(R.id.rl_people).setClickable(true);
        ((LGTCheckIn1Fragment) fragmentList.get(0)).setIsEnable(true);
        ((LGTCheckIn2Fragment) fragmentList.get(1)).setIsEnable(true);
        ((LGTCheckIn3Fragment) fragmentList.get(2)).setIsEnable(true);
        ((LGTCheckIn4Fragment) fragmentList.get(3)).setIsEnable(true);
        if (StringUtils.isNotBlank(houseDetailBean.getPcs()) && StringUtils.isNotBlank(houseDetailBean.getJwh())) {
            ((LGTCheckIn4Fragment) fragmentList.get(3)).setSetOrgData(typeDataMap, houseDetailBean.getPcs(), houseDetailBean.getJwh(), orgCode);
        }
        ((LGTCheckIn5Fragment) fragmentList.get(4)).setIsEnable(true);
        ((LGTCheckIn6Fragment) fragmentList.get(5)).setIsEnable(true);
        ((LGTCheckIn7Fragment) fragmentList.get(6)).setIsEnable(true);
        ((LGTCheckIn8Fragment) fragmentList.get(7)).setIsEnable(true);
        ((LGTCheckIn9Fragment) fragmentList.get(8)).setIsEnable(true);
        ((LGTCheckIn1Fragment) fragmentList.get(0)).setAddress(houseDetailBean.getAddress());
        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerNameView(houseDetailBean.getHouseOwner());
        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerPhoneView(houseDetailBean.getOwnerMobile());
        ((LGTCheckIn4Fragment) fragmentList.get(3)).setOwnerIdCardView(StringUtil.formartIdCard(houseDetailBean.getIdCard()));
        if (roomDetailBean != null) {
            ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomNumView(roomDetailBean.getRoomNum());
        }
        ((LGTCheckIn3Fragment) fragmentList.get(2)).initDate();
    }

    /**
     * The clicked item's tag is an index into the house's rooms; an index outside the list is
     * ignored. The room picked becomes roomDetailBean, which onSaveEvent reads.
     */
    public void handler_list_item_select(View v) {
        dialog_show_roomlist.dismiss();
        int tag = (Integer) v.getTag();
        if (tag >= 0 && tag < houseDetailBean.getRooms().size()) {
            roomDetailBean = houseDetailBean.getRooms().get(tag);
            ((LGTCheckIn4Fragment) fragmentList.get(3)).setRoomNumView(roomDetailBean.getRoomNum());
        }
    }

    /**
     * Shows a chooser over the house's rooms.
     */
    public void onSelectRoomEvent(View view) {
        showRoomList(mContext, "请选择房屋", houseDetailBean.getRooms());
    }

    /**
     * Second task on the save executor, run after any portrait upload. It posts the bean and
     * passes the response to checkInHandler.
     */
    class CheckInThread implements Runnable {
        LGTJsonBean lgtJsonBean;

        public CheckInThread(LGTJsonBean lgtJsonBean) {
            this.lgtJsonBean = lgtJsonBean;
        }

        @Override
        public void run() {
            try {
                // A new portrait whose upload left no id stops the save with a message, so a
                // record is never sent with a stale or missing file id.
                if (TextUtils.isEmpty(uploadImaID)) {
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        fail("人像照上传失败，请重新提交");
                        return;
                    }
                } else {
                    lgtJsonBean.setFileId(uploadImaID);
                }
                // createRequestParameter builds the post body from the bean; the response text
                // goes to handlerCallback.
                StringBuilder parameter = LGTCheckInActivity.this.createRequestParameter("007033", lgtJsonBean);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                // The loading dialog is closed before the result is dispatched. An exception closes
                // it and reports a failure instead.
                LoadDialog.dismiss();
                handlerCallback(checkInHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                fail("提交失败");
            }
        }

        // Closes the loading dialog and hands checkInHandler the text to show.
        private void fail(String text) {
            LoadDialog.dismiss();
            // obtainMessage binds the message to checkInHandler; sendToTarget queues it on the
            // main thread.
            Message message = checkInHandler.obtainMessage(300);
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Set only by UploadImageThread, and only when the server status is "200" and the parsed
     * FileDetail is non-null; cleared when a new portrait is taken or picked, as it names the
     * earlier one. CheckInThread reads it afterwards on the same executor thread.
     */
    String uploadImaID;

    /**
     * First task on the save executor. It posts mFile, set by onSaveEvent before the task is
     * queued, and records the returned file id.
     */
    class UploadImageThread implements Runnable {
        public File mFile;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = LGTCheckInActivity.this.createRequestMap("0000011", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // The reply is JSON with "status" and "result" strings. Only status "200" is
                // accepted, and "result" is parsed into a FileDetail.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    // The anonymous TypeToken subclass carries the FileDetail type to
                    // stringToJsonObject.
                    FileDetail loadfileBean = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (loadfileBean != null) {
                        uploadImaID = loadfileBean.getId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only page selection matters here: it clears every dot and marks the one with the page's
     * index.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            resetPointView();
            pointList.get(position).setBackgroundResource(R.drawable.icon_point_select);
        }
    }

}
