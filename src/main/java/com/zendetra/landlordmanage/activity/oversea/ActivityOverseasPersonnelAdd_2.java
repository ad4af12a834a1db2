/*
 * Second step of an overseas-person application: a form is filled from OCR results and house data
 * in the intent extras, then saved as JSON lists in local preferences. The one `mPersonalApply`
 * object is shared by every handler; each field edit writes both the on-screen text and the
 * matching code or name into it. `onCreate` runs `findview`, `initMap`, then `init`, because the
 * OCR fill methods write to the views and read the four asset-loaded maps. Coded fields use
 * `ActivityCydmList` and come back through `onActivityResult` by request code, while date fields
 * share one dialog routed by `showdatemode`.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.crj.OverseasPersonnel;
import com.zendetra.landlordmanage.enums.CydmSortEnums;
import com.zendetra.landlordmanage.enums.PersonkindEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.CrjUser;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.AssetsUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.utils.UploadUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import kernal.idcard.android.ResultMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout wires clicks to the public `handler_*`/`handle_*` methods through View parameters,
 * and each method writes a display string to a view and the stored value to `mPersonalApply`.
 */
public class ActivityOverseasPersonnelAdd_2 extends BaseActivity {
    /**
     * Editable text rows, read back into `mPersonalApply` only when `handle_next` runs.
     */
    private EditTextLinearLayout my_address, my_jjqklxr, my_jjqklxfs, my_gnyqr, my_jddw;
    private EditTextLinearLayout my_ryzjhm, my_ryywx, my_ryywm, my_ryzwxm, my_ryqzhm;
    /**
     * Picker-driven rows; their text is set by OCR fills, dialogs or `onActivityResult`, and the
     * stored value is set at the same moment, not read back later.
     */
    private TextViewLinearLayoutLeft my_rylx, my_rydylb, my_ryzjlx, my_ryxb, my_rycsrq, my_rylz, my_rylzrq, my_ryrjka, my_ryrjrq, my_ryzjyxqz,
            my_ryqzzl, my_ryqzyxqz, my_rychcl, my_rydhcq, my_rytlsy, my_rytlyxqz, my_rylkri;

    private RelativeLayout rl_date;
    private DatePicker datePickerCsrq;
    private ImageView personPhotoIv;
    private Dialog date_dialog;
    private String[] perssioms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set to true by `UploadImageThread` after a successful upload, and reset to false by
     * `personalApplyHandler` on every message.
     */
    private boolean passPhotoFlag, signPhotoFlag, badgePhotoFlag, fdsfzPhotoFlag;
    private File passPhotoFile, signPhotoFile, badgePhotoFile, fdPhotoFile;

    private RoomDetailBean mRoomDetailBean;
    private HouseDetailBean mHouseDetail;
    /**
     * Replaced in `init` by the "data" extra when extras exist; otherwise it stays the fresh
     * instance made there.
     */
    private PersonalApply mPersonalApply;
    ActivityOverseasPersonnelAdd_2 mContext = this;
    /**
     * Only used here to call `shutdownNow` on failure, so it must be assigned before an upload or
     * submit can fail.
     */
    ExecutorService pool;
    boolean isSubSuccess;

    /**
     * Code-to-name tables loaded from assets by `initMap`, except `tlsyMap`, which goes the other
     * way.
     */
    Map<String, String> gjdqMap, wgrqzlxMap, zjlxMap, tlsyMap;

    ResultMessage ocrHZResultMessage;
    ResultMessage ocrQZResultMessage;
    String[] ocrPicPath;
    String[] ocrQZPicPath;
    int ocrType;
    AlertDialog ocrDialog;

    /**
     * A no-argument `Handler` binds to the looper of the thread that builds the activity, so
     * `handleMessage` runs on the UI thread and may touch views and call `finish`.
     */
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the dialog shown in `handle_next` before the activity finishes.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 0:
                    toast("提交成功");
                    // Result code 114 is also what `onActivityResult` case 114 passes upward, so a
                    // chain of these screens closes together.
                    setResult(114);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `findview`, or every `findViewById` returns null.
        setContentView(R.layout.layout_overseas_personnel_add_2);
        initTitle(R.string.titleview_jwryapply);
        findview();
        // Must precede `init`: `fillHZOcrData2UI` and `fillQZOcrData2UI` look up `gjdqMap`,
        // `zjlxMap`, `wgrqzlxMap` and `tlsyMap`.
        initMap();
        init();
    }

    /**
     * Each asset is a JSON array of objects with "Code" and "Name" keys. A repeated key keeps the
     * last entry read.
     */
    private void initMap() {
        gjdqMap = new HashMap<>();
        wgrqzlxMap = new HashMap<>();
        zjlxMap = new HashMap<>();
        tlsyMap = new HashMap<>();

        // A parse failure is only printed, and it stops the remaining tables from loading, so a
        // later map may stay empty and its lookups return null.
        try {
            String gjdqJ = new String(AssetsUtils.getAssertsFile(this, "gjdq"));
            JSONArray gjdqArray = new JSONArray(gjdqJ);
            for (int i = 0; i < gjdqArray.length(); i++) {
                JSONObject obj = gjdqArray.getJSONObject(i);
                gjdqMap.put(obj.getString("Code"), obj.getString("Name"));
            }

            String wgrqzlxJ = new String(AssetsUtils.getAssertsFile(this, "wgrqzlx"));
            JSONArray wgrqzlxArray = new JSONArray(wgrqzlxJ);
            for (int i = 0; i < wgrqzlxArray.length(); i++) {
                JSONObject obj = wgrqzlxArray.getJSONObject(i);
                wgrqzlxMap.put(obj.getString("Code"), obj.getString("Name"));
            }

            String zjlxJ = new String(AssetsUtils.getAssertsFile(this, "zjlx"));
            JSONArray zjlxArray = new JSONArray(zjlxJ);
            for (int i = 0; i < zjlxArray.length(); i++) {
                JSONObject obj = zjlxArray.getJSONObject(i);
                zjlxMap.put(obj.getString("Code"), obj.getString("Name"));
            }

            // reason lookup is keyed by name, unlike the other tables
            String tlsyJ = new String(AssetsUtils.getAssertsFile(this, "tlsy"));
            JSONArray tlsyArray = new JSONArray(tlsyJ);
            for (int i = 0; i < tlsyArray.length(); i++) {
                JSONObject obj = tlsyArray.getJSONObject(i);
                tlsyMap.put(obj.getString("Name"), obj.getString("Code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every form row to its field; all later methods assume these are non-null.
     */
    private void findview() {
        personPhotoIv = (ImageView) findViewById(R.id.photo);
        my_rylx = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylx);
        my_rylz = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylz);
        my_rydylb = (TextViewLinearLayoutLeft) findViewById(R.id.my_rydylb);
        my_ryzjlx = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryzjlx);
        my_ryxb = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryxb);
        my_rycsrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rycsrq);
        my_rylzrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylzrq);
        my_ryrjrq = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryrjrq);
        my_ryrjka = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryrjka);
        my_ryzjyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryzjyxqz);
        my_ryqzzl = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryqzzl);
        my_ryqzyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_ryqzyxqz);
        my_rychcl = (TextViewLinearLayoutLeft) findViewById(R.id.my_rychcl);
        my_rydhcq = (TextViewLinearLayoutLeft) findViewById(R.id.my_rydhcq);
        my_rytlsy = (TextViewLinearLayoutLeft) findViewById(R.id.my_rytlsy);
        my_rytlyxqz = (TextViewLinearLayoutLeft) findViewById(R.id.my_rytlyxqz);
        my_rylkri = (TextViewLinearLayoutLeft) findViewById(R.id.my_rylkri);
        my_ryzjhm = (EditTextLinearLayout) findViewById(R.id.my_ryzjhm);
        my_ryywx = (EditTextLinearLayout) findViewById(R.id.my_ryywx);
        my_ryywm = (EditTextLinearLayout) findViewById(R.id.my_ryywm);
        my_ryzwxm = (EditTextLinearLayout) findViewById(R.id.my_ryzwxm);
        my_ryqzhm = (EditTextLinearLayout) findViewById(R.id.my_ryqzhm);
        my_address = (EditTextLinearLayout) findViewById(R.id.my_address);
        my_jjqklxr = (EditTextLinearLayout) findViewById(R.id.my_jjqklxr);
        my_jjqklxfs = (EditTextLinearLayout) findViewById(R.id.my_jjqklxfs);
        my_gnyqr = (EditTextLinearLayout) findViewById(R.id.my_gnyqr);
        my_jddw = (EditTextLinearLayout) findViewById(R.id.my_jddw);
    }

    /**
     * The order matters: the visa fill runs after the passport fill and overwrites the fields they
     * share, such as country, document number, names, sex and birthday. The house defaults then
     * run last.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        mPersonalApply = new PersonalApply();
        if (bundle != null) {
            // Any other extras are read from the same bundle even if "data" is absent.
            mPersonalApply = (PersonalApply) bundle.getSerializable("data");
            ocrHZResultMessage = (ResultMessage) bundle.getSerializable("ocr_hz");
            // `GetRecogResult` is a positional array; the fill methods read fixed indices from it.
            if (ocrHZResultMessage != null) {
                String[] ss = ocrHZResultMessage.GetFieldName;
                String[] GetRecogResult = ocrHZResultMessage.GetRecogResult;
                fillHZOcrData2UI(GetRecogResult);
            }
            ocrQZResultMessage = (ResultMessage) bundle.getSerializable("ocr_qz");
            if (ocrQZResultMessage != null) {
                String[] ss = ocrQZResultMessage.GetFieldName;
                String[] GetRecogResult = ocrQZResultMessage.GetRecogResult;
                fillQZOcrData2UI(GetRecogResult);
            }
            // Defaults are applied only when house data was passed; room data is just kept in a
            // field.
            mHouseDetail = (HouseDetailBean) bundle.getSerializable("house_data");
            if (mHouseDetail != null) {
                fillDefaultData2UI();
            }
            mRoomDetailBean = (RoomDetailBean) bundle.getSerializable("room_data");
        }
    }

    /**
     * Sets today's date, formatted "yyyyMMdd" like the dates from the date dialog, as the default
     * for two date rows, and copies the house address and owner contacts into the form.
     * `simpleDateFormat` is declared further down, but field initializers run when the object is
     * constructed, so it is ready here.
     */
    private void fillDefaultData2UI() {
        my_rydylb.setText("外国人");
        mPersonalApply.setPersonType("F");

        Date curData = new Date();
        String curDataStr = simpleDateFormat.format(curData);

        my_rylzrq.setText(curDataStr);
        mPersonalApply.setResIdate(curDataStr);

        my_ryrjrq.setText(curDataStr);
        mPersonalApply.setEntrDate(curDataStr);

        // The display name and the code "CHN" are set together, just as when the value is chosen
        // in `onActivityResult` case 112.
        my_rydhcq.setText("中国");
        mPersonalApply.setTopLace("CHN");
        mPersonalApply.setCTopLace("中国");

        my_address.setText(mHouseDetail.getAddress());
        my_jjqklxr.setText(mHouseDetail.getHouseOwner());
        my_jjqklxfs.setText(mHouseDetail.getOwnerMobile());
        // Both the emergency-contact phone row and the `my_gnyqr` row get the owner's mobile
        // number.
        my_gnyqr.setText(mHouseDetail.getOwnerMobile());
    }

    /**
     * Reads every edit row into `mPersonalApply`, then appends to two JSON lists in the "outsea"
     * preferences: "apply_record" holds `OverseasPersonnel` summaries and "apply" holds the full
     * `PersonalApply` objects. No network call is made here. The activity closes when
     * `submitHandler` receives message 0.
     */
    public void handle_next(View v) {

        String PassNo = my_ryzjhm.getText();
        mPersonalApply.setPassNo(PassNo);

        String EnsurName = my_ryywx.getText();
        mPersonalApply.setEnsurName(EnsurName);

        String EnGiveName = my_ryywm.getText();
        mPersonalApply.setEnGiveName(EnGiveName);

        String ChnName = my_ryzwxm.getText();
        mPersonalApply.setChnName(ChnName);

        String VisaNo = my_ryqzhm.getText();
        mPersonalApply.setVisaNo(VisaNo);

        String Address = my_address.getText();
        mPersonalApply.setAddress(Address);

        String EmergencyLinkMan = my_jjqklxr.getText();
        mPersonalApply.setEmergencyLinkMan(EmergencyLinkMan);

        String EmergencyTel = my_jjqklxfs.getText();
        mPersonalApply.setEmergencyTel(EmergencyTel);

        String AppTel = my_gnyqr.getText();
        mPersonalApply.setAppTel(AppTel);

        String Receunit = my_jddw.getText();
        mPersonalApply.setReceunit(Receunit);

        // The preference write below runs synchronously on the UI thread, so it finishes before
        // the delayed message fires 2000 ms later.
        LoadDialog.show(this);

        submitHandler.sendEmptyMessageDelayed(0, 2000);

        // An empty default means no list was stored yet; each branch below then starts from an
        // empty list.
        String listJson = SharedPreferenceUtils.getString(this, "outsea", "apply_record", "");
        String listJson2 = SharedPreferenceUtils.getString(this, "outsea", "apply", "");
        List<OverseasPersonnel> list;
        if (TextUtils.isEmpty(listJson)) {
            list = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<OverseasPersonnel>>() {
            }.getType();
            list = (List<OverseasPersonnel>) stringToJsonObject(listJson, type);
        }
        List<PersonalApply> list2;
        if (TextUtils.isEmpty(listJson2)) {
            list2 = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<PersonalApply>>() {
            }.getType();
            list2 = (List<PersonalApply>) stringToJsonObject(listJson2, type);
        }
        // One timestamp feeds both the readable apply date ("yyyy-MM-dd HH:mm:ss") and the id, so
        // the two match.
        Date applyData = new Date();
        OverseasPersonnel personnel = new OverseasPersonnel();
        personnel.setAPPLDATE(simpleDateFormat2.format(applyData));
        personnel.setCCOUNTRY(mPersonalApply.getCcountry());
        personnel.setCSEX(mPersonalApply.getCsex());
        personnel.setPASSNO(mPersonalApply.getPassNo());
        personnel.setENGIVENAME(mPersonalApply.getEnGiveName());
        personnel.setENSURNAME(mPersonalApply.getEnsurName());

        // Document number plus epoch milliseconds; for example, number "E123" at time 1000 gives
        // "E123-1000". The same value is stored in both the summary and the full record, which
        // links them.
        String tblno = mPersonalApply.getPassNo() + "-" + applyData.getTime();
        personnel.setTBLNO(tblno);
        mPersonalApply.setTblno(tblno);

        // Each application is appended, so the ones stored before are kept.
        list.add(personnel);

        // Same rule as the record list, so "apply" and "apply_record" change in step.
        list2.add(mPersonalApply);

        // Each list is written back whole; the key's old value is replaced with the grown list.
        String applyJson = new Gson().toJson(list);
        String applyJson2 = new Gson().toJson(list2);
        SharedPreferenceUtils.saveString(this, "outsea", "apply_record", applyJson);
        SharedPreferenceUtils.saveString(this, "outsea", "apply", applyJson2);
    }

    /**
     * Each request code matches one picker launcher below. A picker result is used only when the
     * result code is 96, data is present and it has extras; any other result leaves the field
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_rylz.setText(name);
                        // The display name and the code go to separate setters. Choosing a country
                        // here changes only the country, not the from-place, which
                        // `fillHZOcrData2UI` sets to the same value.
                        mPersonalApply.setCcountry(name);
                        mPersonalApply.setCountry(code);
                    }
                }
                break;
            case 101:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_rydylb.setText(name);
                        mPersonalApply.setPersonType(code);
                    }
                }
                break;

            case 102:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_ryzjlx.setText(name);
                        // Setter pairs are not in a fixed order; this pair stores the name first,
                        // then the code.
                        mPersonalApply.setCPassType(name);
                        mPersonalApply.setPassType(code);
                    }
                }
                break;

            case 103:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_ryrjka.setText(name);
                        mPersonalApply.setEntrpOrt(code);
                        mPersonalApply.setCEntrPort(name);
                    }
                }
                break;

            case 104:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_ryqzzl.setText(name);
                        mPersonalApply.setVisatype(code);
                        mPersonalApply.setCvisatype(name);
                    }
                }
                break;

            case 105:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_rychcl.setText(name);
                        mPersonalApply.setFromPlace(code);
                        mPersonalApply.setCFromPlace(name);
                    }
                }
                break;

            case 112:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_rydhcq.setText(name);
                        mPersonalApply.setTopLace(code);
                        mPersonalApply.setCTopLace(name);
                    }
                }
                break;

            case 113:
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_rytlsy.setText(name);
                        mPersonalApply.setCdelaresn(name);
                        mPersonalApply.setDelaresn(code);
                    }
                }
                break;

            // Request 114 is forwarded as result 114 and the activity finishes, so a later screen
            // can close this one too.
            case 114:
                if (resultCode == 114) {
                    setResult(114);
                    finish();
                }
                break;
        }
    }

    /**
     * Fills passport fields from fixed OCR indices: 12 is a country code looked up in `gjdqMap`, 0
     * the document type, 1 the number, 8 and 9 the Latin names, 4 the sex, 2 the Chinese name, 5
     * the birthday and 6 the expiry date.
     */
    private void fillHZOcrData2UI(String[] getRecogResult) {
        // The photo path comes from a plain intent extra, not from the bundle's OCR object.
        String path = getIntent().getStringExtra("oversea_person_pic");
        mPersonalApply.setPhoto(path);
        Bitmap bitmap2 = ReadImgToBinary.getSmallBitmap(path);
        personPhotoIv.setImageBitmap(bitmap2);

        // An unknown code gives a null name, while the raw code is still stored as the country.
        String codeName = gjdqMap.get(getRecogResult[12]);
        my_rylz.setText(codeName);
        mPersonalApply.setCcountry(codeName);
        mPersonalApply.setCountry(getRecogResult[12]);

        // From-place reuses the same code and name as the nationality.
        my_rychcl.setText(codeName);
        mPersonalApply.setFromPlace(getRecogResult[12]);
        mPersonalApply.setCFromPlace(codeName);

        // map the passport type read by OCR to a document type code
        String zjlxcode = "";
        // A `switch` on a String throws `NullPointerException` if index 0 is null. Any type not
        // listed falls back to the same code as "P".
        switch (getRecogResult[0]) {
            case "P":
            case "PO":
                zjlxcode = "14";
                break;
            case "D":
            case "PD":
                zjlxcode = "11";
                break;
            case "G":
            case "PG":
                zjlxcode = "12";
                break;
            case "PE":
                zjlxcode = "13";
                break;
            case "T":
            case "CT":
                zjlxcode = "16";
                break;
            case "C":
            case "CR":
                zjlxcode = "24";
                break;
            default:
                zjlxcode = "14";
        }

        // The display name comes from `zjlxMap`; a code missing from that asset gives a null name,
        // while the code is still stored.
        String zjlxName = zjlxMap.get(zjlxcode);
        my_ryzjlx.setText(zjlxName);
        mPersonalApply.setCPassType(zjlxName);
        mPersonalApply.setPassType(zjlxcode);

        // These edit rows are only written to the screen; `handle_next` copies them into
        // `mPersonalApply` later.
        my_ryzjhm.setText(getRecogResult[1]);
        my_ryywx.setText(getRecogResult[8]);
        my_ryywm.setText(getRecogResult[9]);
        my_ryxb.setText(getRecogResult[4]);
        // Only "男" and "女" set the sex code ("0" and "1") and its display value. Any other OCR value
        // leaves the earlier ones unchanged.
        if (TextUtils.equals("男", getRecogResult[4])) {
            mPersonalApply.setSex("0");
            mPersonalApply.setCsex("男");
        } else if (TextUtils.equals("女", getRecogResult[4])) {
            mPersonalApply.setSex("1");
            mPersonalApply.setCsex("女");
        }

        my_ryzwxm.setText(getRecogResult[2]);

        // Dashes are removed so an OCR date shaped like YYYY-MM-DD becomes YYYYMMDD, the same
        // format the date dialog produces.
        String birthday =  getRecogResult[5].replace("-", "");
        my_rycsrq.setText(birthday);
        mPersonalApply.setBirthday(birthday);

        String zjyxq = getRecogResult[6].replace("-", "");
        my_ryzjyxqz.setText(zjyxq);
        mPersonalApply.setPassvali(zjyxq);

    }

    /**
     * Fills visa fields from fixed OCR indices. The country (12), names (8, 9), sex (4) and
     * birthday (5) use the same positions as the passport result. Here 13 is the visa number, 14
     * the document number, 6 a validity date and 19 a reason name.
     */
    private void fillQZOcrData2UI(String[] getRecogResult) {

        String codeName = gjdqMap.get(getRecogResult[12]);
        my_rylz.setText(codeName);
        mPersonalApply.setCcountry(codeName);
        mPersonalApply.setCountry(getRecogResult[12]);

        // Only the first character of index 0 is the lookup key, while the full string is stored
        // as the type code. An empty index 0 makes `substring(0, 1)` throw.
        String qzzlName = wgrqzlxMap.get(getRecogResult[0].substring(0, 1));
        my_ryqzzl.setText(qzzlName);
        mPersonalApply.setVisatype(getRecogResult[0]);
        mPersonalApply.setCvisatype(qzzlName);

        my_ryqzhm.setText(getRecogResult[13]);
        my_ryzjhm.setText(getRecogResult[14]);
        my_ryywx.setText(getRecogResult[8]);
        my_ryywm.setText(getRecogResult[9]);
        my_ryxb.setText(getRecogResult[4]);
        if (TextUtils.equals("男", getRecogResult[4])) {
            mPersonalApply.setSex("0");
            mPersonalApply.setCsex("男");
        } else if (TextUtils.equals("女", getRecogResult[4])) {
            mPersonalApply.setSex("1");
            mPersonalApply.setCsex("女");
        }

        String birthday = getRecogResult[5].replace("-", "");
        my_rycsrq.setText(birthday);
        mPersonalApply.setBirthday(birthday);

        // The stored value is read back from the view, so it is the dash-free text that was just
        // set.
        my_ryqzyxqz.setText(getRecogResult[6].replace("-", ""));
        mPersonalApply.setSignvali(my_ryqzyxqz.getText());

        // The same index 6 date also becomes the stay validity date.
        my_rytlyxqz.setText(getRecogResult[6].replace("-", ""));
        mPersonalApply.setDelavali(my_rytlyxqz.getText());

        my_rytlsy.setText(getRecogResult[19]);
        mPersonalApply.setCdelaresn(my_rytlsy.getText());
        // `tlsyMap` goes from name to code, so the OCR name is turned into its code here. A name
        // not in the asset gives a null code.
        mPersonalApply.setDelaresn(tlsyMap.get(my_rytlsy.getText()));
    }


    /**
     * `showPersonkind` and `dialog_show_Personkind` come from the base class; this screen only
     * reacts to a choice in `handle_personkind_enter`.
     */
    public void handler_rylx(View v) {
        showPersonkind();
    }

    /**
     * The clicked view's tag is the enum key. The dialog closes first, so an unknown tag closes it
     * and changes nothing.
     */
    public void handle_personkind_enter(View v) {
        String tag = (String) v.getTag();
        dialog_show_Personkind.dismiss();
        PersonkindEnums personkindEnum = PersonkindEnums.getByKey(tag);
        if (personkindEnum != null) {
            my_rylx.setText(personkindEnum.getValue());
            mPersonalApply.setPersonKind(personkindEnum.getKey());
        }
    }

    /**
     * Each picker launcher passes a sort key and title to `ActivityCydmList`, and its request code
     * decides which field `onActivityResult` fills.
     */
    public void handler_rylz(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.gjdq.getKey());
        bundle.putString("title", CydmSortEnums.gjdq.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    public void handler_rydylb(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.lydylb.getKey());
        bundle.putString("title", CydmSortEnums.lydylb.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
    }

    public void handler_ryzjlx(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.zjlx.getKey());
        bundle.putString("title", CydmSortEnums.zjlx.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 102);
    }

    public void handler_ryxb(View v) {
        showSex();
    }

    /**
     * Works like the person-kind chooser: the tag holds the key; the enum's value is the display
     * name and its key the stored code.
     */
    public void handle_sex_enter(View v) {
        String tag = (String) v.getTag();
        dialog_show_sex.dismiss();
        SexEnums sexEnums = SexEnums.getByKey(tag);
        if (sexEnums != null) {
            my_ryxb.setText(sexEnums.getValue());
            mPersonalApply.setCsex(sexEnums.getValue());
            mPersonalApply.setSex(sexEnums.getKey());
        }
    }

    @SuppressLint("InflateParams")
    private void showDateDialog() {
        // A new dialog and picker are built on every open, so handle_date_enter always reads the
        // picker of the latest dialog.
        rl_date = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_select_date, null);
        datePickerCsrq = (DatePicker) rl_date.findViewById(R.id.registr_date);
        date_dialog = new Dialog(mContext, R.style.AlertDialog);
        date_dialog.setContentView(rl_date);
        date_dialog.show();
    }

    /**
     * Each date launcher sets `showdatemode` to a value from 1 to 7 before opening the dialog, and
     * `handle_date_enter` uses it to pick the target field.
     */
    public void handler_rycsrq(View v) {
        showdatemode = 1;
        showDateDialog();
    }

    public void handler_rylzrq(View v) {
        showdatemode = 2;
        showDateDialog();
    }

    public void handler_ryrjrq(View v) {
        showdatemode = 3;
        showDateDialog();
    }

    public void handler_ryrjka(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.rjka.getKey());
        bundle.putString("title", CydmSortEnums.rjka.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 103);
    }

    public void handler_ryzjyxqz(View v) {
        showdatemode = 4;
        showDateDialog();
    }

    public void handler_ryqzzl(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.wgrqzlx.getKey());
        bundle.putString("title", CydmSortEnums.wgrqzlx.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 104);
    }

    public void handler_ryqzyxqz(View v) {
        showdatemode = 5;
        showDateDialog();
    }

    /**
     * Shares the sort key and fixed title with `handler_rydhcq`; only the request code differs
     * (105 versus 112), so the result goes to the from-place instead of the to-place.
     */
    public void handler_rychcl(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.other.getKey());
        bundle.putString("title", "国家地区");
        intent.putExtras(bundle);
        startActivityForResult(intent, 105);
    }

    public void handler_rydhcq(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.other.getKey());
        bundle.putString("title", "国家地区");
        intent.putExtras(bundle);
        startActivityForResult(intent, 112);
    }

    public void handler_rytlsy(View v) {
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.tlsy.getKey());
        bundle.putString("title", CydmSortEnums.tlsy.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 113);
    }

    public void handler_rytlyxqz(View v) {
        showdatemode = 6;
        showDateDialog();
    }

    public void handler_rylkri(View v) {
        showdatemode = 7;
        showDateDialog();
    }

    /**
     * Must only be called while a dialog from `showDateDialog` exists, because `date_dialog` and
     * `datePickerCsrq` are null until the first open.
     */
    public void handle_date_enter(View v) {
        date_dialog.dismiss();

        int year = datePickerCsrq.getYear();
        // `DatePicker` months start at 0, so 1 is added to get the calendar month.
        int month = datePickerCsrq.getMonth() + 1;
        int day = datePickerCsrq.getDayOfMonth();
        // Builds "yyyyMMdd" by hand: the year is written as is, and month and day are padded to
        // two digits, so month index 2 and day 7 give the suffix "0307".
        String text = year + "";
        if (month < 10) {
            text += "0" + month;
        } else {
            text += month;
        }
        if (day < 10) {
            text += "0" + day;
        } else {
            text += day;
        }

        // A mode of 0, or any value outside 1–7, fills no field after the dialog closes.
        switch (showdatemode) {
            case 1:
                my_rycsrq.setText(text);
                mPersonalApply.setBirthday(text);
                break;
            case 2:
                my_rylzrq.setText(text);
                mPersonalApply.setResIdate(text);
                break;
            case 3:
                my_ryrjrq.setText(text);
                mPersonalApply.setEntrDate(text);
                break;
            case 4:
                my_ryzjyxqz.setText(text);
                mPersonalApply.setPassvali(text);
                break;
            case 5:
                my_ryqzyxqz.setText(text);
                mPersonalApply.setSignvali(text);
                break;
            case 6:
                my_rytlyxqz.setText(text);
                mPersonalApply.setDelavali(text);
                break;
            case 7:
                my_rylkri.setText(text);
                mPersonalApply.setPreleavDate(text);
                break;

        }
    }

    /**
     * Gets the reply from `httpRespTextNew` with the server text under "MESSAGE_DATA". `what` 1 is
     * the success code passed by `PersonalApplyThread`: a non-empty result becomes the record id
     * before the screen finishes with 114. Any other value shows the failure toast and stops the
     * pool.
     */
    Handler personalApplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            // Set for every message, success or failure.
            isSubSuccess = true;
            String result = msg.getData().getString("MESSAGE_DATA");
            passPhotoFlag = false;
            signPhotoFlag = false;
            badgePhotoFlag = false;
            if (msg.what == 1) {
                if (!TextUtils.isEmpty(result))
                    mPersonalApply.setTblno(result);
                setResult(114);
                finish();
            } else {
                LoadDialog.dismiss();
                toast("登记失败");
                pool.shutdownNow();
            }
        }
    };

    /**
     * Two formats: "yyyyMMdd" for form dates and "yyyy-MM-dd HH:mm:ss" for the apply time in
     * `handle_next`.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by each date launcher before the dialog opens; it stays at its last value between
     * dialogs.
     */
    private int showdatemode = 0;

    /**
     * Worker body for sending the full application. The user id from the `CrjUser` preferences is
     * added first so it is part of the JSON.
     */
    class PersonalApplyThread implements Runnable {

        @Override
        public void run() {
            try {
                CrjUser.init_SharedPreferences(mContext);
                String userGuid = CrjUser.preferences.getString("userGuid", "");
                mPersonalApply.setUserGuid(userGuid);

                Gson gson = new Gson();
                String param = gson.toJson(mPersonalApply);
                // The whole `mPersonalApply` object is serialized, so every field set by the form
                // handlers is sent under "personal_apply_hz".
                String resultStr = post(param, "personal_apply_hz");
                Log.e("HTTPA", resultStr);
                // The response is handed to `personalApplyHandler` on the UI thread. An exception
                // from the post is only printed, so no message is sent in that case.
                httpRespTextNew(mContext, personalApplyHandler, 1, resultStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker body for one photo upload. The caller must set `mFile` and `photomode` before it
     * runs, and `photomode` decides which photo field gets the returned value.
     */
    class UploadImageThread implements Runnable {

        public String imgaeUrl;
        public String photomode;

        public File mFile;

        @Override
        public void run() {
            try {
                String receive_dish_detail = UploadUtil.uploadFile(mFile,
                        "https://uploads.example/api/upload_file.ashx");

                JSONObject jsonObject = new JSONObject(receive_dish_detail);
                String result = jsonObject.getString("result");
                // Only the status string "200" counts as success; any other status closes the
                // loading dialog and stops the pool.
                if (jsonObject.getString("status").equals("200")) {
                    // A `photomode` other than the three names here uploads the file but stores
                    // nothing.
                    if ("passPhoto".equals(photomode)) {
                        mPersonalApply.setPassPhoto(result);
                        passPhotoFlag = true;
                    }
                    if ("signPhoto".equals(photomode)) {
                        mPersonalApply.setSignPhoto(result);
                        signPhotoFlag = true;
                    }
                    if ("badgePhoto".equals(photomode)) {
                        mPersonalApply.setBadgePhoto(result);
                        badgePhotoFlag = true;
                    }
                } else {
                    LoadDialog.dismiss();
                    pool.shutdownNow();
                }
            } catch (Exception e) {
                LoadDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
