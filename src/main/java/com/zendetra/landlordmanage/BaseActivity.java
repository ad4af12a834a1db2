package com.zendetra.landlordmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.activity.ActivityAlbumSelect;
import com.zendetra.landlordmanage.activity.LandlordLoginActivity;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.crj.AreaDetail;
import com.zendetra.landlordmanage.bean.crj.StationDetail;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.QrcodeTypeEnums;
import com.zendetra.landlordmanage.enums.RequestStatusEnums;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.DeviceUuidFactory;
import com.zendetra.landlordmanage.tools.JSONCheckError;
import com.zendetra.landlordmanage.tools.JSON_Resp;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.DialogUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.RSAUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: the title bar, a reused toast, and requests that are encrypted,
 * signed and posted on a worker thread, whose answers reach the caller's Handler as what=200
 * (result, msg, extra) or what=300 (msg). Runtime permissions asked with EasyPermissions come back
 * to {@link #onPermissionsGranted(int, List)} / {@link #onPermissionsDenied(int, List)}.
 */
public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code of the system settings page opened by
     * {@link #gotoPermissionsSettingForResult(String)}.
     */
    public static final int REQUEST_PERMISSIONS_SETTING = 101;

    /**
     * Page number and size sent with every request; list screens move page on and set maxPage
     * when the last page has come.
     */
    protected int page = 1;
    protected int pagesize = 10;
    protected boolean maxPage = false;
    /**
     * Page number (from 1) and page size of the lists that page on their own rather than through
     * the request's page / pagesize (the overseas personnel list); a page shorter than pSize is
     * the last one.
     */
    protected int pageNum = 1;
    protected int pSize = 10;

    private Toast currentToast;

    /** This screen, for the subclasses that do not keep their own reference. */
    protected Activity mContext = this;

    /**
     * The last location fix of {@link #baiduInit()} (bd09ll), or null while there is none. Screens
     * send it with their records when it is set; setting it to null and calling baiduInit() again
     * asks for a fresh fix.
     */
    protected LatLng mLatLng;
    /**
     * The administrative division code of the district of the last fix of {@link #baiduInit()}
     * that had one (e.g. "331002"), or null until then. Screens limit their searches to it.
     */
    protected String loctionAdCode;
    private LocationClient mLocationClient;
    /**
     * The location client and the reverse geocoder of {@link #baiduInit_1()}, null until it runs;
     * screens may stop / destroy them in onDestroy (the base does it too).
     */
    protected LocationClient mLocClient;
    protected GeoCoder mSearch;
    /**
     * The address of the last fix of {@link #baiduInit_1()} (e.g. "浙江省台州市椒江区东海路12号"),
     * or null while there is none. Screens send it with their records when it is set.
     */
    protected String baiduAddress;

    /** The date picker made by {@link #createDateDialog(int, int, int)}; the caller shows it. */
    protected DatePicker datePickerDialog;

    /**
     * The list and choice dialogs below. Their rows call the screen's handler_list_item_select
     * (the sex dialog: handle_sex_enter), which dismisses the dialog it opened.
     */
    protected Dialog dialog_show_roomlist;
    protected Dialog dialog_show_volk;
    protected Dialog dialog_show_sex;
    protected Dialog dialog_show_commonSortList;
    protected Dialog dialog_show_areaList;
    /** The content of dialog_show_areaList (dialog_list); screens may reuse it for their own lists. */
    protected RelativeLayout rl_show_areaList;
    /**
     * The district list of {@link #showArea(Activity, List)} and the police station list of
     * {@link #showStation(Activity, String, List)}: their rows call the screen's
     * handle_part_select(View), which dismisses them.
     */
    protected Dialog dialog_show_area;
    protected Dialog dialog_show_depart;
    /** The confirm dialog of {@link #enter_cancel_dialog(Activity, String)}. */
    protected Dialog dialog_enter_cancel;
    /**
     * The notice of {@link #check_msg_dialog(Activity, String, String)} and its "不再提示" box:
     * the screen's handler_know(View) reads cb_msg (to remember the notice was read) and dismisses
     * the dialog. Both null until a notice is shown.
     */
    protected Dialog dialog_check_msg;
    protected CheckBox cb_msg;
    /**
     * The device type / factory list a screen shows (its rows call handler_list_item_select, which
     * dismisses it). Screens make it themselves; null until then.
     */
    protected Dialog deviceTypeDialog;
    /**
     * The person type choice (租客 / 其他人员) of the self-declaration screens, shown by their
     * onShowPersonType(View). A screen makes it before showing it; null until then.
     */
    protected Dialog showSelectPersonTypeDialog;
    /**
     * The choices the registration screens make (created, not shown, by
     * {@link #createYesOrNoDialog()}, {@link #createSelectSexDialog()} and
     * {@link #createHasOrNoDialog()}): the screen shows one and its option calls the screen's
     * onSelectYesOrNoEvent / onSelectSexEvent / onSelectHasOrNoEvent, which dismisses it. Null
     * until made.
     */
    protected Dialog showYesOrNoDialog;
    protected Dialog showSelectSexDialog;
    protected Dialog showHasOrNoDialog;
    /**
     * The person kind choice of {@link #showPersonkind()}; its options call the screen's
     * handle_personkind_enter(View), which dismisses it.
     */
    protected Dialog dialog_show_Personkind;
    /**
     * The check-in type choice (layout dialog_checkin_type_select) of {@link #showCheckinType()}
     * and its content: each option carries its CheckInTypeEnums key as tag ("0" 流动人口, which the
     * registration screens register through 流管通) and calls the screen's
     * handler_checkintype_select(View), which dismisses it. Screens may also make it themselves.
     * Null until made.
     */
    protected Dialog dialog_show_checkintype;
    protected LinearLayout rl_show_checkintype;

    /**
     * File the camera writes the picture of {@link #showPopwindow(Activity, View, int)} to; read
     * back in onActivityResult for request code 4.
     */
    protected String path;
    /** How many pictures the album may still add (passed on to ActivityAlbumSelect). */
    protected int maxTotal = 9;
    private PopupWindow mediaPopupWindow;

    /**
     * Shows the title in the bar's tv_title; the bar's ll_back calls {@link #handler_back(View)}.
     */
    protected void initTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.ll_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler_back(v);
                }
            });
        }
    }

    protected void initTitle(int titleRes) {
        initTitle(getString(titleRes));
    }

    /**
     * Back button of the title bar (also usable as android:onClick): closes the screen. Screens
     * that report a result on the way back override it.
     */
    public void handler_back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mediaPopupWindow != null && mediaPopupWindow.isShowing()) {
            mediaPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Starts locating and stores the first fix in {@link #mLatLng} (bd09ll) and its district's
     * code in {@link #loctionAdCode}, then stops. Each call asks for a new fix; mLatLng keeps its
     * value until the new fix comes. A fix without a position leaves both as they are, one without
     * a district code leaves loctionAdCode as it is.
     */
    protected void baiduInit() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                            && location.getLocType() != BDLocation.TypeNetWorkLocation
                            && location.getLocType() != BDLocation.TypeOffLineLocation)) {
                        return;
                    }
                    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (StringUtils.isNotBlank(location.getAdCode())) {
                        loctionAdCode = location.getAdCode();
                    }
                    // One fix is enough; the next baiduInit() starts the client again.
                    mLocationClient.stop();
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // The district code comes with the address.
            option.setIsNeedAddress(true);
            // A span below the minimum gives one fix per start.
            option.setScanSpan(0);
            mLocationClient.setLocOption(option);
        }
        mLocationClient.stop();
        mLocationClient.start();
    }

    /**
     * Like {@link #baiduInit()}, plus the address: starts locating with {@link #mLocClient} and
     * stores the first fix in {@link #mLatLng} (bd09ll), its district's code in
     * {@link #loctionAdCode} and its address in {@link #baiduAddress}, then stops. A fix that
     * comes without an address has it looked up with {@link #mSearch}; baiduAddress keeps its
     * value when none is found. Each call asks for a new fix.
     */
    protected void baiduInit_1() {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR
                            && StringUtils.isNotBlank(result.getAddress())) {
                        baiduAddress = result.getAddress();
                    }
                }
            });
        }
        if (mLocClient == null) {
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                            && location.getLocType() != BDLocation.TypeNetWorkLocation
                            && location.getLocType() != BDLocation.TypeOffLineLocation)) {
                        return;
                    }
                    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (StringUtils.isNotBlank(location.getAdCode())) {
                        loctionAdCode = location.getAdCode();
                    }
                    String address = location.getAddress() != null ? location.getAddress().address : null;
                    if (StringUtils.isNotBlank(address)) {
                        baiduAddress = address;
                    } else if (mSearch != null) {
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
                    }
                    // One fix is enough; the next baiduInit_1() starts the client again.
                    mLocClient.stop();
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setScanSpan(0);
            mLocClient.setLocOption(option);
        }
        mLocClient.stop();
        mLocClient.start();
    }

    /**
     * 初始化SharedPreferences on the first start: saves the default server address
     * (Constant.HTTP_POST_IP_DEFAULT under "Post_url"/"IpAddress") when none is saved yet, so the
     * server switch screen shows it as chosen. A saved address is kept.
     */
    protected void initSharedPreferences(Context context) {
        String ip = SharedPreferenceUtils.getString(context, "Post_url", "IpAddress", "");
        if (StringUtils.isBlank(ip)) {
            SharedPreferenceUtils.saveString(context, "Post_url", "IpAddress", Constant.HTTP_POST_IP_DEFAULT);
        }
    }

    /**
     * The kind of a scanned QR code, from its "type" parameter ("…?type=room&ewm=A01" is a room
     * code, type=house a house code). A code without a known type (e.g. "…?ewm=A01" or a plain
     * number) counts as a house code.
     */
    protected QrcodeTypeEnums getQrcodeType(String qrcode) {
        Map<String, String> params = ObjectUtil.getParamsMap(qrcode, "utf-8");
        QrcodeTypeEnums type = params != null ? QrcodeTypeEnums.getByKey(params.get("type")) : null;
        return type != null ? type : QrcodeTypeEnums.HOUSE;
    }

    /**
     * dp in pixels on this screen, rounded to the nearest pixel (e.g. 15 gives 45 at density 3).
     */
    protected int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The installed version code of this app as text (e.g. "23"), sent when asking for a newer
     * version; "" when it cannot be read.
     */
    protected String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Today as {"yyyy", "MM", "dd"}, e.g. {"2024", "03", "07"}.
     */
    protected String[] getToday() {
        return StringUtil.getToday();
    }

    /**
     * Makes {@link #datePickerDialog}: a year-month-day picker from 1850-01-01 to 2999-12-31 with
     * the given date (month and day 1-based) selected. It is not shown: the caller shows it and
     * sets its listener.
     */
    protected void createDateDialog(int year, int month, int day) {
        datePickerDialog = new DatePicker(this);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setUseWeight(true);
        datePickerDialog.setTopPadding(ConvertUtils.toPx(this, 10));
        datePickerDialog.setRangeStart(1850, 1, 1);
        datePickerDialog.setRangeEnd(2999, 12, 31);
        datePickerDialog.setSelectedItem(year, month, day);
        datePickerDialog.setResetWhileWheel(false);
    }

    /**
     * Makes {@link #datePickerDialog} like {@link #createDateDialog(int, int, int)} with today
     * selected. It is not shown.
     */
    protected void createDateDialog() {
        String[] today = getToday();
        createDateDialog(Integer.parseInt(today[0]), Integer.parseInt(today[1]), Integer.parseInt(today[2]));
    }

    /**
     * Makes {@link #datePickerDialog} for a due date (e.g. the end of a door permission): a
     * year-month-day picker from today to 2999-12-31 with today selected, so no past day can be
     * picked. It is not shown: the caller shows it and sets its listener.
     */
    protected void createDueToDateDialog() {
        String[] today = getToday();
        int year = Integer.parseInt(today[0]);
        int month = Integer.parseInt(today[1]);
        int day = Integer.parseInt(today[2]);
        createDateDialog(year, month, day);
        datePickerDialog.setRangeStart(year, month, day);
    }

    /**
     * Sex choice ({@link #dialog_show_sex}, layout dialog_select_sex): each option carries its
     * SexEnums key as tag and calls the screen's handle_sex_enter(View).
     */
    protected void showSex() {
        dialog_show_sex = DialogUtil.createSexDialog(this);
    }

    /**
     * Makes {@link #showYesOrNoDialog} (layout dialog_show_yes_or_no, not shown): "是" (tag "1") and
     * "否" (tag "0") call the screen's onSelectYesOrNoEvent(View).
     */
    protected void createYesOrNoDialog() {
        showYesOrNoDialog = createChoiceDialog(R.layout.dialog_show_yes_or_no);
    }

    /**
     * Makes {@link #showSelectSexDialog} (layout dialog_show_select_sex, not shown): "男" (tag "1")
     * and "女" (tag "2") call the screen's onSelectSexEvent(View).
     */
    protected void createSelectSexDialog() {
        showSelectSexDialog = createChoiceDialog(R.layout.dialog_show_select_sex);
    }

    /**
     * Makes {@link #showHasOrNoDialog} (layout dialog_show_has_or_no, not shown): "有" (tag "1")
     * and "无" (tag "0") call the screen's onSelectHasOrNoEvent(View).
     */
    protected void createHasOrNoDialog() {
        showHasOrNoDialog = createChoiceDialog(R.layout.dialog_show_has_or_no);
    }

    /**
     * Person kind choice ({@link #dialog_show_Personkind}, layout dialog_select_personkind), shown
     * at once: each option carries its PersonkindEnums key as tag and calls the screen's
     * handle_personkind_enter(View).
     */
    protected void showPersonkind() {
        dialog_show_Personkind = createChoiceDialog(R.layout.dialog_select_personkind);
        dialog_show_Personkind.show();
    }

    /**
     * Shows the check-in type choice ({@link #dialog_show_checkintype}, content
     * {@link #rl_show_checkintype}, layout dialog_checkin_type_select): one option per
     * CheckInTypeEnums key (as tag), each calling the screen's handler_checkintype_select(View).
     */
    protected void showCheckinType() {
        rl_show_checkintype = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_checkin_type_select, null);
        dialog_show_checkintype = new Dialog(this, R.style.AlertDialog);
        dialog_show_checkintype.setContentView(rl_show_checkintype);
        dialog_show_checkintype.setCancelable(true);
        dialog_show_checkintype.show();
    }

    /** A dialog showing the given layout, closable with Back; not shown. */
    private Dialog createChoiceDialog(int layoutRes) {
        View view = LayoutInflater.from(this).inflate(layoutRes, null);
        Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Makes {@link #showSelectPersonTypeDialog} (not shown): a dialog_list titled "请选择人员类型"
     * with the rows 租客 (tag "1") and 其他人员 (tag "2"). A tap closes it and shows the screen's
     * part for that kind of person: lay_zk (the room of a tenant) for 租客, lay_qt (the remark of
     * anyone else) for 其他人员, hiding the other; a screen without those parts is left as it is.
     */
    protected void createPersonTypeDialog() {
        List<String> labels = new ArrayList<String>();
        labels.add("租客");
        labels.add("其他人员");
        List<Object> tags = new ArrayList<Object>();
        tags.add("1");
        tags.add("2");
        RelativeLayout content = inflateListContent(this, "请选择人员类型", labels, tags);
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        View.OnClickListener onChoice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolean tenant = "1".equals(v.getTag());
                View tenantPart = findViewById(R.id.lay_zk);
                View otherPart = findViewById(R.id.lay_qt);
                if (tenantPart != null) {
                    tenantPart.setVisibility(tenant ? View.VISIBLE : View.GONE);
                }
                if (otherPart != null) {
                    otherPart.setVisibility(tenant ? View.GONE : View.VISIBLE);
                }
            }
        };
        LinearLayout rows = (LinearLayout) content.findViewById(R.id.ll_list_item);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).setOnClickListener(onChoice);
        }
        showSelectPersonTypeDialog = dialog;
    }

    /**
     * Asks for the device types / factories of the given kind (request 004303 with "type", e.g.
     * "camera", "smoke", "wisdomelec") and shows them as {@link #deviceTypeDialog} titled
     * "请选择类型": each row carries its DeviceTypeBean as tag and a tap calls the screen's
     * handler_list_item_select(View), which closes it with {@link #deviceTypeDialogDismiss()}. An
     * empty answer shows a toast instead; a failed one the server's message.
     */
    protected void getDeviceTypeData(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        LoadDialog.show(this);
        startNetworkRequest("004303", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        List<DeviceTypeBean> list = stringToJsonObject(bundle.getString("result"),
                                new TypeToken<List<DeviceTypeBean>>() {
                                }.getType());
                        if (ObjectUtil.isNotEmpty(list) && !isFinishing()) {
                            deviceTypeDialog = DialogUtil.showListDialog2(BaseActivity.this, "请选择类型", list);
                        } else {
                            toast("暂无可选的设备类型");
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

    /** Closes {@link #deviceTypeDialog} when it is showing. */
    protected void deviceTypeDialogDismiss() {
        if (deviceTypeDialog != null && deviceTypeDialog.isShowing()) {
            deviceTypeDialog.dismiss();
        }
    }

    /**
     * Nation list ({@link #dialog_show_volk}): one row per NationEnums in declaration order, the
     * row's tag is the nation's key (String), a tap calls handler_list_item_select(View).
     */
    protected void show_volk_item(String title) {
        List<String> labels = new ArrayList<String>();
        List<Object> tags = new ArrayList<Object>();
        for (NationEnums nation : NationEnums.values()) {
            labels.add(nation.getValue());
            tags.add(nation.getKey());
        }
        dialog_show_volk = showListDialog(this, title, labels, tags);
    }

    /**
     * Room list ({@link #dialog_show_roomlist}): one row per room showing its number, the row's
     * tag is its index (Integer) in list, a tap calls handler_list_item_select(View).
     */
    protected void showRoomList(Activity activity, String title, List<RoomDetailBean> list) {
        List<String> labels = new ArrayList<String>();
        if (list != null) {
            for (RoomDetailBean room : list) {
                labels.add(room != null ? room.getRoomNum() : "");
            }
        }
        dialog_show_roomlist = showListDialog(activity, title, labels, null);
    }

    /**
     * Code list ({@link #dialog_show_commonSortList}): one row per CommonSort showing its name,
     * the row's tag is its index (Integer) in list, a tap calls handler_list_item_select(View).
     */
    protected void showCommonSortList(Activity activity, String title, List<CommonSort> list) {
        List<String> labels = new ArrayList<String>();
        if (list != null) {
            for (CommonSort sort : list) {
                labels.add(sort != null ? sort.getName() : "");
            }
        }
        dialog_show_commonSortList = showListDialog(activity, title, labels, null);
    }

    /**
     * Area list ({@link #dialog_show_areaList}, content {@link #rl_show_areaList}): one row per
     * OrgDetail showing its name, the row's tag is its index (Integer) in list, a tap calls
     * handler_list_item_select(View).
     */
    protected void showAreaList(Activity activity, String title, List<OrgDetail> list) {
        List<String> labels = new ArrayList<String>();
        if (list != null) {
            for (OrgDetail org : list) {
                labels.add(org != null ? org.getName() : "");
            }
        }
        rl_show_areaList = inflateListContent(activity, title, labels, null);
        dialog_show_areaList = showContentDialog(activity, rl_show_areaList);
    }

    /**
     * District list of Taizhou ({@link #dialog_show_areaList}, content {@link #rl_show_areaList}):
     * one row per TzareaEnums in declaration order showing its name, the row's tag is its key
     * (String, e.g. "331002"), a tap calls handler_list_item_select(View).
     */
    protected void showAreaList(Activity activity, String title) {
        List<String> labels = new ArrayList<String>();
        List<Object> tags = new ArrayList<Object>();
        for (TzareaEnums area : TzareaEnums.values()) {
            labels.add(area.getValue());
            tags.add(area.getKey());
        }
        rl_show_areaList = inflateListContent(activity, title, labels, tags);
        dialog_show_areaList = showContentDialog(activity, rl_show_areaList);
    }

    /**
     * District list of the overseas-personnel forms ({@link #dialog_show_area}) titled
     * "请选择所属行政区": one row per AreaDetail showing its name, the row's tag is its index
     * (Integer) in list, a tap calls the screen's handle_part_select(View).
     */
    protected void showArea(Activity activity, List<AreaDetail> list) {
        List<String> labels = new ArrayList<String>();
        if (list != null) {
            for (AreaDetail area : list) {
                labels.add(area != null ? area.getName() : "");
            }
        }
        dialog_show_area = showContentDialog(activity,
                inflateListContent(activity, "请选择所属行政区", labels, null, R.layout.item_dialog_part));
    }

    /**
     * Police station list ({@link #dialog_show_depart}) titled title: one row per StationDetail
     * showing its name (CSZDPCS), the row's tag is its index (Integer) in list, a tap calls the
     * screen's handle_part_select(View).
     */
    protected void showStation(Activity activity, String title, List<StationDetail> list) {
        List<String> labels = new ArrayList<String>();
        if (list != null) {
            for (StationDetail station : list) {
                labels.add(station != null ? station.getCSZDPCS() : "");
            }
        }
        dialog_show_depart = showContentDialog(activity,
                inflateListContent(activity, title, labels, null, R.layout.item_dialog_part));
    }

    /**
     * Shows a dialog_list titled title with one item_dialog_list row per label; row i gets
     * tags.get(i) as tag, or its index i (Integer) when tags is null. Returns the shown dialog.
     */
    private Dialog showListDialog(Activity activity, String title, List<String> labels, List<Object> tags) {
        return showContentDialog(activity, inflateListContent(activity, title, labels, tags));
    }

    /** The content of {@link #showListDialog(Activity, String, List, List)}, not yet shown. */
    private RelativeLayout inflateListContent(Activity activity, String title, List<String> labels, List<Object> tags) {
        return inflateListContent(activity, title, labels, tags, R.layout.item_dialog_list);
    }

    /**
     * The same with rows of the given layout (a RelativeLayout with the TextView tv_content, whose
     * android:onClick names the screen's handler).
     */
    private RelativeLayout inflateListContent(Activity activity, String title, List<String> labels, List<Object> tags,
            int rowLayout) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.dialog_list, null);
        LinearLayout ll_show_part = (LinearLayout) content.findViewById(R.id.ll_list_item);
        TextView tv_list_title = (TextView) content.findViewById(R.id.tv_list_title);
        tv_list_title.setText(title);
        for (int index = 0; index < labels.size(); index++) {
            RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(rowLayout, null);
            TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
            tv_temp.setText(labels.get(index));
            rl_part_once.setTag(tags != null ? tags.get(index) : Integer.valueOf(index));
            tv_temp.setTextSize(18);
            tv_temp.setTextColor(activity.getResources().getColor(R.color.black_black_grey));
            tv_temp.setPadding(8, 8, 8, 8);
            ll_show_part.addView(rl_part_once);
        }
        return content;
    }

    private Dialog showContentDialog(Activity activity, View content) {
        Dialog dialog = new Dialog(activity, R.style.AlertDialog);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }

    /**
     * Confirm dialog ({@link #dialog_enter_cancel}, layout dialog_enter_cancel) with the message
     * title: "取消" calls the screen's handler_cancel(View), "确定" its handler_enter(View).
     */
    protected void enter_cancel_dialog(Activity activity, String title) {
        dialog_enter_cancel = DialogUtil.createEnterCancelDialog(activity, title);
    }

    /**
     * Notice dialog ({@link #dialog_check_msg}, layout dialog_check_msg) titled title showing
     * content, with the box {@link #cb_msg} "不再提示" (unticked) and "知道了", which calls the
     * screen's handler_know(View). Back also closes it. Shown at once.
     */
    protected void check_msg_dialog(Activity activity, String title, String content) {
        if (dialog_check_msg != null && dialog_check_msg.isShowing()) {
            dialog_check_msg.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_check_msg, null);
        ((TextView) view.findViewById(R.id.tv_check_msg_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_check_msg_content)).setText(content);
        cb_msg = (CheckBox) view.findViewById(R.id.cb_msg);
        cb_msg.setChecked(false);
        dialog_check_msg = new Dialog(activity, R.style.AlertDialog);
        dialog_check_msg.setContentView(view);
        dialog_check_msg.setCancelable(true);
        dialog_check_msg.show();
    }

    /**
     * The notes of the fire-safety check forms (消防检查注意事项), shown with
     * {@link #check_msg_dialog(Activity, String, String)} when a check form opens and on its help
     * button.
     */
    protected String getFireCheckStr() {
        return "1. 检查前请核对出租房的地址、房东姓名和联系电话，确认检查对象无误。\n"
                + "2. 否决项中有任何一项存在问题，本次检查即判定为不合格（红色）。\n"
                + "3. 基本项请逐项对照现场情况，只勾选实际存在问题的项目。\n"
                + "4. 勾选的问题项请填写问题描述，并拍照留存（每项最多9张）。\n"
                + "5. 整改期限默认为7天，可根据隐患情况调整。\n"
                + "6. 提交前请核对勾选的问题项、问题描述和整改期限。";
    }

    /**
     * Picture source sheet (layout window_media_select) shown at the bottom of the screen:
     * "拍照" starts the camera writing to a new file under Constant.SDCARD_BASE_PATH kept in
     * {@link #path} (request code 4); "相册" opens ActivityAlbumSelect for up to maxTotal pictures
     * (request code 71, answered with result code 71 and the picked FileDetail list as "list").
     */
    protected void showPopwindow(final Activity activity, View parent, int maxTotal) {
        this.maxTotal = maxTotal;
        if (mediaPopupWindow == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.window_media_select, null);
            mediaPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mediaPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            mediaPopupWindow.setOutsideTouchable(true);
            Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
            Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
            Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);
            photoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPopupWindow.dismiss();
                    startCamera(activity);
                }
            });
            albumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPopupWindow.dismiss();
                    Intent intent = new Intent(activity, ActivityAlbumSelect.class);
                    intent.putExtra("maxTotal", BaseActivity.this.maxTotal);
                    activity.startActivityForResult(intent, 71);
                }
            });
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPopupWindow.dismiss();
                }
            });
            // Every way of closing (a button, an outside touch, Back) brings the screen back to
            // full brightness.
            mediaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
        }
        if (!mediaPopupWindow.isShowing()) {
            setWindowAlpha(0.5f);
            mediaPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /** Starts the camera writing to a new file kept in {@link #path} (request code 4). */
    private void startCamera(Activity activity) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            toast("没有存储卡！");
            return;
        }
        File dir = new File(Constant.SDCARD_BASE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
        Uri imageUri = FileProvider.getUriForFile(activity, "com.zendetra.landlordmanage.fileprovider", new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * Writes bitmap as a JPEG (quality 80) to filePath, replacing the file there and making its
     * folder when missing, and returns the file.
     *
     * @throws IOException when bitmap is null or the file cannot be written
     */
    protected File bitmapToFile(Bitmap bitmap, String filePath) throws IOException {
        if (bitmap == null) {
            throw new IOException("no picture to write to " + filePath);
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                throw new IOException("could not encode the picture for " + filePath);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Deletes the file at filePath; a blank path or a missing file is ignored. Returns whether a
     * file was deleted.
     */
    protected boolean deleteImageFile(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * Hands the answer to a permission request to EasyPermissions, which calls
     * {@link #onPermissionsGranted(int, List)} with the granted permissions and
     * {@link #onPermissionsDenied(int, List)} with the denied ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 授权成功回调: the permissions of request requestCode that the user granted. Does nothing
     * here; screens that ask for permissions override it (calling super) to go on with what needed
     * them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * 授权拒绝回调: the permissions of request requestCode that the user denied. Does nothing
     * here; screens override it (calling super) to tell the user what cannot be done.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Tells the user that a permission was refused and offers this app's page of the system
     * settings, where it can be granted: "去设置" opens it, "取消" closes the dialog. message is the
     * question asked; null asks the default one.
     */
    protected void gotoPermissionsSetting(String message) {
        showPermissionsSettingDialog(message, -1);
    }

    /**
     * Like {@link #gotoPermissionsSetting(String)}, but the settings page is started for a result
     * with request code {@link #REQUEST_PERMISSIONS_SETTING}, so that the screen can check on its
     * return whether the permission is granted now. A screen hosted in a tab container starts it
     * from the container (getParent()), which hands the result on to the tab
     * (OnTabActivityResultListener.onTabActivityResult); any other screen gets it in its own
     * onActivityResult.
     */
    protected void gotoPermissionsSettingForResult(String message) {
        showPermissionsSettingDialog(message, REQUEST_PERMISSIONS_SETTING);
    }

    /**
     * The dialog of the two methods above; requestCode -1 starts the settings page without asking
     * for a result.
     */
    private void showPermissionsSettingDialog(String message, final int requestCode) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(message != null ? message : "应用缺少必要的权限，部分功能无法使用，是否前往设置开启?")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity host = requestCode >= 0 && getParent() != null ? getParent() : BaseActivity.this;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        try {
                            host.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            host.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Route guidance from start to end (both bd09ll): in the Baidu map app when it is installed,
     * otherwise on Baidu's route web page in a browser. A missing start (no location fix yet) or
     * end only shows a toast, as does a device that can open neither.
     */
    protected void startNavi(LatLng start, LatLng end, Activity activity) {
        if (start == null) {
            toast("手机或房管通未开启定位");
            return;
        }
        if (end == null) {
            toast("该出租房没有定位地理坐标");
            return;
        }
        String origin = "latlng:" + start.latitude + "," + start.longitude + "|name:" + Uri.encode("我的位置");
        String destination = "latlng:" + end.latitude + "," + end.longitude + "|name:" + Uri.encode("目的地");
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + origin
                + "&destination=" + destination + "&coord_type=bd09ll&mode=driving&src=" + activity.getPackageName()));
        if (appIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(appIntent);
            return;
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin=" + origin
                + "&destination=" + destination + "&coord_type=bd09ll&mode=driving&region=&output=html&src="
                + activity.getPackageName()));
        try {
            activity.startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            toast("未找到可用于导航的地图或浏览器");
        }
    }

    /**
     * Looks up a code-list entry without asking the server: the first entry of the list of the
     * given type (e.g. "mz" 民族) that the pickers cached in the "lgt_item_type_data" preferences
     * whose name contains name, e.g. ("mz", "汉") gives 汉族. Null when that list is not cached,
     * name is blank, or nothing matches.
     */
    public LGTTypeDataBean searchBaseTypeByCache(String type, String name) {
        if (StringUtils.isBlank(type) || StringUtils.isBlank(name)) {
            return null;
        }
        String result = SharedPreferenceUtils.getString(this, "lgt_item_type_data", type, "");
        if (StringUtils.isBlank(result)) {
            return null;
        }
        List<LGTTypeDataBean> dataList = stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
        }.getType());
        if (dataList != null) {
            for (LGTTypeDataBean item : dataList) {
                if (item != null && item.getName() != null && item.getName().contains(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns false and shows nothing when content is null. One Toast is reused, so a new message
     * replaces the current one.
     */
    protected boolean toast(String content) {
        if (content == null) {
            return false;
        }
        if (currentToast == null) {
            currentToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(content);
        }
        currentToast.show();
        return true;
    }

    /**
     * Parses JSON into the given type, which the result is taken as; dates use
     * "yyyy-MM-dd HH:mm:ss". Returns null on failure.
     */
    public static <T> T stringToJsonObject(String jsonStr, Type type) {
        T object = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            object = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取设备的android id
     */
    protected String getAndroidID() {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        return "android:" + deviceUuidFactory.getDeviceUuid().toString();
    }

    /**
     * 创建request的内容: a String payload is sent as it is, any other object as its JSON.
     */
    protected String createRequestContent(String appId, Object object) {
        RequestBase baseJson = new RequestBase();
        String data = null;
        if (object != null) {
            if (object instanceof String) {
                data = (String) object;
            } else {
                data = new Gson().toJson(object);
            }
        }
        if (StringUtils.isNotBlank(data)) {
            baseJson.setData(data);
        }
        if (StringUtils.isNotBlank(appId)) {
            baseJson.setAppid(appId);
        }
        baseJson.setOnlyid(getAndroidID());
        Userdata userdata = getUserDataForSharedPreferences(this);
        if (userdata != null) {
            baseJson.setPersonid(userdata.getUserid());
        }
        baseJson.setDeviceToken(DeviceUtils.getUniqueId(this));
        baseJson.setDeviceType("android");
        baseJson.setPage(page);
        baseJson.setPagesize(pagesize);
        return new Gson().toJson(baseJson);
    }

    /**
     * The body "cipher=…&sign=…": the request JSON encrypted with the private key, and the
     * signature of that cipher text. Null when encryption or signing throws.
     */
    protected StringBuilder createRequestParameter(String appid, Object object) {
        StringBuilder parameter = null;
        try {
            String cipher = RSAUtil.encryptByPrivateKey(createRequestContent(appid, object), Constant.getRSA_PRIVATE_KEY());
            String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
            parameter = new StringBuilder();
            parameter.append("cipher=").append(cipher);
            parameter.append("&sign=").append(sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameter;
    }

    /**
     * The form fields of a file upload (HttpUtil.uploadFile): "cipher" and "sign" made as for
     * {@link #createRequestParameter(String, Object)}. Empty when encryption or signing throws.
     */
    protected Map<String, String> createRequestMap(String appid, Object object) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String cipher = RSAUtil.encryptByPrivateKey(createRequestContent(appid, object), Constant.getRSA_PRIVATE_KEY());
            String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
            map.put("cipher", cipher);
            map.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 开启多线程，进行网络请求: the answer reaches handler through handlerCallback.
     */
    protected void startNetworkRequest(String apiId, Object object, Handler handler) {
        new Thread(new RequestThread(apiId, object, handler)).start();
    }

    /**
     * Maps the server's answer onto handler: OK gives what=200 with result, msg and extra; ERROR
     * and an unreadable answer give what=300 with msg; status 301 gives what=301 with msg; RELOGIN
     * sends nothing and asks the user to log in again.
     */
    protected void handlerCallback(Handler handler, String resultStr) {
        Message message = new Message();
        Bundle bu = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String result = jsonObject.optString("result");
            String msg = jsonObject.getString("msg");
            String status = jsonObject.getString("status");
            String extra = jsonObject.optString("extra");
            RequestStatusEnums rse = RequestStatusEnums.getByKey(status);
            if (rse == RequestStatusEnums.OK) {
                message.what = 200;
                bu.putString("result", result);
                bu.putString("msg", msg);
                bu.putString("extra", extra);
            } else if (rse == RequestStatusEnums.ERROR) {
                message.what = 300;
                bu.putString("msg", msg);
            } else if (rse == RequestStatusEnums.RELOGIN) {
                LoadDialog.dismiss();
                reLoginHandler.sendEmptyMessage(0);
                return;
            } else if ("301".equals(status)) {
                // 认证合一不通过 (TenantRegisterPersonActivity2 offers to submit anyway)
                message.what = 301;
                bu.putString("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 300;
            bu.putString("msg", getString(R.string.http_exception));
        }
        message.setData(bu);
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private Handler reLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BaseApplication.getInstance().isHadShowReLoginDialog() || isFinishing()) {
                return;
            }
            new AlertDialog.Builder(BaseActivity.this).setTitle("提示")
                    .setMessage("请重新登录!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored user is cleared, every screen closes and the login
                            // screen opens.
                            SharedPreferenceUtils.saveString(BaseActivity.this, "data", "user", "");
                            BaseApplication.getInstance().finishAllActivity();
                            ChangeActivityFunc.enter_activity_slide(BaseActivity.this, LandlordLoginActivity.class);
                        }
                    }).setCancelable(false).show();
        }
    };

    /**
     * 将用户信息存入SharedPreferences: the keys {@link #getUserDataForSharedPreferences(Activity)}
     * reads back (written by common.User), plus "isReal", "idCard" and "headPhotoUrl". A null value removes its key, so an
     * empty Userdata clears the stored user; a null user writes nothing.
     */
    protected void setUserDataToSharedPreferences(Activity activity, Userdata user) {
        if (user == null) {
            return;
        }
        User.setUserdateToSharedPreferences(activity, user);
        User.editor.putString("isReal", user.getIsReal());
        User.editor.putString("idCard", user.getIdCard());
        User.editor.putString("headPhotoUrl", user.getHeadPhotoUrl());
        User.editor.commit();
    }

    /**
     * 从SharedPreferences中取出存储的用户信息 (the "userinfo" file of common.User, plus "isReal",
     * "1" once the user is verified, "idCard" and "headPhotoUrl"); missing keys come back as "".
     */
    protected Userdata getUserDataForSharedPreferences(Activity activity) {
        User.init_SharedPreferences(activity);
        Userdata userdata = new Userdata();
        userdata.setId(User.preferences.getString("id", ""));
        userdata.setCode(User.preferences.getString("code", ""));
        userdata.setDuty(User.preferences.getString("duty", ""));
        userdata.setManageorgs(User.preferences.getString("manageOrgs", ""));
        userdata.setMobile(User.preferences.getString("mobile", ""));
        userdata.setName(User.preferences.getString("name", ""));
        userdata.setOrgName(User.preferences.getString("orgName", ""));
        userdata.setUserType(User.preferences.getString("userType", ""));
        userdata.setOrgId(User.preferences.getString("orgid", ""));
        userdata.setSex(User.preferences.getString("sex", ""));
        userdata.setUserid(User.preferences.getString("userid", ""));
        userdata.setUserinfoid(User.preferences.getString("userinfoid", ""));
        userdata.setOrgCode(User.preferences.getString("orgCode", ""));
        userdata.setDepartmentName(User.preferences.getString("departmentName", ""));
        userdata.setIsOnlyScan(User.preferences.getString("isOnlyScan", ""));
        userdata.setDeviceId(User.preferences.getString("deviceId", ""));
        userdata.setIsReal(User.preferences.getString("isReal", ""));
        userdata.setIdCard(User.preferences.getString("idCard", ""));
        userdata.setHeadPhotoUrl(User.preferences.getString("headPhotoUrl", ""));
        return userdata;
    }

    /**
     * Posts data (a JSON string) as the request with code method and returns the raw answer.
     * Blocking: call it from a worker thread.
     */
    protected String post(String data, String method) throws Exception {
        return HttpUtil.doPost(Constant.getHTTP_POST_URL(), createRequestParameter(method, data));
    }

    /**
     * Hands a post answer to handler: what is the given code when the status is "200" and -1
     * otherwise; the answer's result (or the fault text) travels as "MESSAGE_DATA".
     */
    protected void httpRespTextNew(Context context, Handler handler, int what, String resultStr) {
        JSON_Resp resp = JSONCheckError.check(context, resultStr);
        Message message = new Message();
        message.what = RequestStatusEnums.OK.getKey().equals(resp.getStatus()) ? what : -1;
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_DATA", resp.getResult());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * If building or sending the request throws, the exception is printed and the handler gets
     * what=300 with msg.
     */
    public class RequestThread implements Runnable {
        private String apiId;
        private Object object;
        private Handler handler;

        public RequestThread(String apiId, Object object, Handler handler) {
            this.apiId = apiId;
            this.object = object;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                StringBuilder parameter = createRequestParameter(apiId, object);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(handler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(handler, getString(R.string.http_exception));
            }
        }
    }

    /** Hands handler what=300 with text as msg, the form an ERROR answer takes in handlerCallback. */
    protected void sendFailure(Handler handler, String text) {
        Message message = handler.obtainMessage(300);
        Bundle bu = new Bundle();
        bu.putString("msg", text);
        message.setData(bu);
        handler.sendMessage(message);
    }
}
