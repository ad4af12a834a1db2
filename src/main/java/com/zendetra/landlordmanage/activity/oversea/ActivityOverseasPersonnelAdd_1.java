/*
 * Collects the landlord's details as the first step of registering an overseas person, filling a
 * PersonalApply object received from the previous screen and handing it on to
 * ActivityOverseasPersonnelAdd_2. On start it pre-fills identity fields from an ID-card OCR result
 * and district and police-station fields from the house record, then loads the district list on a
 * worker thread whose reply goes to codeHandler. Picking a district in the shared dialog clears
 * the station and reloads stations through StationThread and stationHandler. Country, document
 * type and relationship come back from ActivityCydmList through onActivityResult, and a 114 result
 * from step two closes this screen with the same result.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kernal.passportreader.sdk.utils.ManageIDCardRecogResult;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.crj.AreaDetail;
import com.zendetra.landlordmanage.bean.crj.RequestPapply;
import com.zendetra.landlordmanage.bean.crj.StationDetail;
import com.zendetra.landlordmanage.enums.CydmSortEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kernal.idcard.android.ResultMessage;

/**
 * 功能描述：境外来人 添加第1步 房东信息
 */
public class ActivityOverseasPersonnelAdd_1 extends BaseActivity {

    private ImageView fdPhotoIv;//房东头像
    private TextViewLinearLayoutLeft my_ssxsq;//所属行政区
    private TextViewLinearLayoutLeft my_jzdpcs;//居住地派出所
    private TextViewLinearLayoutLeft my_fzlz;//国家（地区）
    private TextViewLinearLayoutLeft my_zjlx;//证件类型
    private EditTextLinearLayout my_fzzjhm;//证件号码
    private EditTextLinearLayout my_fzsfzhm;//身份证号码
    private TextViewLinearLayoutLeft my_xb;//性别
    private EditTextLinearLayout my_ywx;//英文姓
    private EditTextLinearLayout my_ywm;//英文名
    private EditTextLinearLayout my_zwxm;//中文名
    private TextViewLinearLayoutLeft my_yjwrygx; //与居住人员关系
    /**
     * Accumulates the application across the wizard; the fill methods, dialog handlers and
     * onActivityResult all write into it, and handle_next serialises it for the next step.
     */
    private PersonalApply mPersonalApply;
    private HouseDetailBean mHouseDetail;
    private RoomDetailBean mRoomDetailBean;

    /**
     * The activity itself, used as the Context for intents and dialogs, including from the
     * handlers and inner runnables.
     */
    ActivityOverseasPersonnelAdd_1 mContext = this;


    /**
     * Filled by codeHandler; the integer tag of a tapped dialog item is used as an index into this
     * list in handle_part_select.
     */
    private List<AreaDetail> areaList = new ArrayList<AreaDetail>();
    private List<StationDetail> stationList = new ArrayList<StationDetail>();
    /**
     * Tells handle_part_select whether the tapped tag indexes areaList or stationList; it stays 0
     * until a dialog is opened, and while it is 0 a selection changes nothing.
     */
    private int select_mode = 0;// 1 行政区，2 派出所

    /**
     * Starts as an empty string; it is compared with the picked district code to decide whether
     * stations must be reloaded, and StationThread sends it as the area.
     */
    private String areacode = "";
    private String stationId = "";

    // 获取行政辖区列表
    Handler codeHandler = new Handler() {
        // Created with the no-argument Handler constructor on the main thread, so it runs on the
        // UI thread; only what 1 is acted on, and its JSON payload is parsed into district entries
        // appended to areaList.
        public void handleMessage(android.os.Message msg) {
            String messagestr = msg.getData().getString("MESSAGE_DATA");


            switch (msg.what) {
                case 1:
                    // 成功
                    List<AreaDetail> list = (List) stringToJsonObject(messagestr, new TypeToken<List<AreaDetail>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        // Appends without clearing; AreacodeThread is started once from init, so
                        // the list is loaded once per screen.
                        areaList.addAll(list);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // 获取属地派出所列表
    Handler stationHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String messagestr = msg.getData().getString("MESSAGE_DATA");


            switch (msg.what) {
                case 1:
                    // 成功
                    List<StationDetail> list = (List) stringToJsonObject(messagestr, new TypeToken<List<StationDetail>>() {
                    }.getType());
                    // Clearing first drops stations of a previously chosen district, so the dialog
                    // offers only stations of the current areacode; an empty reply leaves the list
                    // empty.
                    stationList.clear();
                    if (list != null && list.size() > 0) {
                        stationList.addAll(list);
                    }
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findview must run before init, because init and the fill methods write straight into the
        // views it looks up.
        setContentView(R.layout.layout_overseas_personnel_add_1);
        initTitle("房东信息");

        findview();

        init();
    }


    /**
     * 初始化页面元素
     */
    private void findview() {
        fdPhotoIv = (ImageView) findViewById(R.id.photo);
        my_ssxsq = (TextViewLinearLayoutLeft) findViewById(R.id.my_ssxsq);
        my_jzdpcs = (TextViewLinearLayoutLeft) findViewById(R.id.my_jzdpcs);
        my_fzlz = (TextViewLinearLayoutLeft) findViewById(R.id.my_fzlz);
        my_zjlx = (TextViewLinearLayoutLeft) findViewById(R.id.my_zjlx);
        my_xb = (TextViewLinearLayoutLeft) findViewById(R.id.my_xb);
        my_yjwrygx = (TextViewLinearLayoutLeft) findViewById(R.id.my_yjwrygx);
        my_fzzjhm = (EditTextLinearLayout) findViewById(R.id.my_fzzjhm);
        my_fzsfzhm = (EditTextLinearLayout) findViewById(R.id.my_fzsfzhm);
        my_ywx = (EditTextLinearLayout) findViewById(R.id.my_ywx);
        my_ywm = (EditTextLinearLayout) findViewById(R.id.my_ywm);
        my_zwxm = (EditTextLinearLayout) findViewById(R.id.my_zwxm);
    }

    private void init() {
        mPersonalApply = new PersonalApply();

        // The freshly constructed object is replaced by the one passed as "data" from the previous
        // screen, which then receives the houseId and roomId extras.
        mPersonalApply = (PersonalApply) getIntent().getSerializableExtra("data");
        mPersonalApply.setHouseId(getIntent().getStringExtra("houseId"));
        mPersonalApply.setRoomId(getIntent().getStringExtra("roomId"));
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house_data");
        mRoomDetailBean = (RoomDetailBean) getIntent().getSerializableExtra("room_data");
        /**
         * 初始化身份证上信息
         */
        ResultMessage ocrFd = (ResultMessage) getIntent().getSerializableExtra("ocr_fd");
        // The OCR pre-fill and the house pre-fill touch different fields, so either can be skipped
        // when its extra is absent without affecting the other.
        if (ocrFd != null) {
            fillFdData2UI(ocrFd);
        }
        if (mHouseDetail != null && mRoomDetailBean != null) {
            fillHouseData2UI();
        }

        // Districts are fetched in the background; until they arrive, tapping the district row
        // does nothing because handler_ssxsq requires a non-empty list.
        new Thread(new AreacodeThread()).start();
    }

    /**
     * 填充房屋信息到界面
     */
    private void fillHouseData2UI() {
        // The first six characters of the organisation code are the district key, e.g. an org code
        // of "330102001" gives "330102"; a shorter code throws here. The district name and code
        // are only set when TzareaEnums knows the key.
        areacode = mHouseDetail.getOrgCode().substring(0, 6);
        TzareaEnums area = TzareaEnums.getByKey(areacode);
        if (area != null) {
            my_ssxsq.setText(area.getValue());

            mPersonalApply.setOrgCode(area.getKey());
            mPersonalApply.setOrgName(area.getValue());
        }

        my_jzdpcs.setText(mHouseDetail.getPcsName());
        // The station id is also kept in the field so a later pick from the station dialog can
        // tell whether it really changed.
        stationId = mHouseDetail.getPcs();
        mPersonalApply.setStationName(mHouseDetail.getPcsName());
        mPersonalApply.setStationId(stationId);
        // Nationality defaults to 中国 with code CHN, written both to the label and to the
        // application; request 97 can replace it.
        my_fzlz.setText("中国");

        mPersonalApply.setHccountry("中国");
        mPersonalApply.setHcountry("CHN");

    }

    /**
     * 填充房东信息到界面
     */
    private void fillFdData2UI(ResultMessage ocrFd) {
        String ss[] = ocrFd.GetFieldName;
        String GetRecogResult[] = ocrFd.GetRecogResult;
        String path = getIntent().getStringExtra("fd_pic");
        // The photo path from the "fd_pic" extra is stored on the application and shown as a
        // downscaled bitmap.
        mPersonalApply.setFdHeadPhoto(path);
        Bitmap bitmap2 = ReadImgToBinary.getSmallBitmap(path);
        fdPhotoIv.setImageBitmap(bitmap2);
        my_zjlx.setText("身份证");

        // Document type is set to the ID card with code 10; request 98 can change it later.
        mPersonalApply.setHcPassType("身份证");
        mPersonalApply.setHPassType("10");

        // Recognised field 6 fills both the document-number and the ID-number inputs, and field 1
        // the Chinese name, so the result array needs at least seven entries.
        my_fzzjhm.setText(GetRecogResult[6]);
        my_fzsfzhm.setText(GetRecogResult[6]);
        my_zwxm.setText(GetRecogResult[1]);

        // Field 2 is matched against the SexEnums display values; if nothing matches, sex stays
        // unset and can be chosen by hand through handler_xb.
        SexEnums sexEnums = SexEnums.getByValue(GetRecogResult[2]);
        if (sexEnums != null) {
            my_xb.setText(sexEnums.getValue());
            mPersonalApply.setHcsex(sexEnums.getValue());
            mPersonalApply.setHsex(sexEnums.getKey());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is an OCR result, 97 to 99 are the list pickers started below, which answer
        // with result code 96 and "code" and "name" extras, and 114 is the next step.
        switch (requestCode) {

            case 1:
                // A request 1 result is only logged, or its error shown as a toast when the result
                // bundle is missing; nothing is copied into the form.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getBundleExtra("resultbundle");
                    if (bundle != null) {
                        ResultMessage resultMessage = (ResultMessage) bundle.getSerializable("resultMessage");
                        String[] picpath = bundle.getStringArray("picpath");
                        String printResult = ManageIDCardRecogResult
                                .managerSucessRecogResult(resultMessage);
                        Log.e("KZT_OCR", "结果 = " + printResult);

                    } else {
                        String error = data.getStringExtra("error");
                        toast(error);

                    }
                }

                break;
            // Each picker result sets the visible text and both the display name and the code on
            // the application, so label and stored values stay in step.
            case 97:// 国家（地区）
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_fzlz.setText(name);

                        mPersonalApply.setHccountry(name);
                        mPersonalApply.setHcountry(code);
                    }
                }
                break;
            case 98://证件类型
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_zjlx.setText(name);

                        mPersonalApply.setHcPassType(name);
                        mPersonalApply.setHPassType(code);
                    }
                }
                break;
            case 99://与居住人员关系
                if (resultCode == 96 && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        String name = bundle.getString("name");
                        my_yjwrygx.setText(name);

                        mPersonalApply.setHcfamitype(name);
                        mPersonalApply.setHfamitype(code);
                    }
                }
                break;
            case 114://保存之后返回
                // When step two reports 114, this screen passes 114 back and finishes, so each
                // screen of the wizard closes in turn.
                if (resultCode == 114) {
                    setResult(114);
                    this.finish();
                }
                break;
        }
    }


    /**
     * Click handler shared by the district and station dialog items; both dialogs are dismissed
     * first, then select_mode decides which list the item's integer tag indexes.
     */
    public void handle_part_select(View v) {
        if (dialog_show_area != null) {
            dialog_show_area.dismiss();
        }
        if (dialog_show_depart != null) {
            dialog_show_depart.dismiss();
        }

        switch (select_mode) {
            case 1: {
                int tag = (Integer) v.getTag();
                AreaDetail areaDetail = areaList.get(tag);
                if (areaDetail != null) {

                    my_ssxsq.setText(areaDetail.getName());
                    mPersonalApply.setOrgCode(areaDetail.getCode());
                    mPersonalApply.setOrgName(areaDetail.getName());
                    // Only a real change of district resets the station id, name and label and
                    // reloads stations for the new code; picking the same district again keeps the
                    // current station.
                    if (!areacode.equals(areaDetail.getCode())) {
                        areacode = areaDetail.getCode();
                        stationId = "";
                        mPersonalApply.setStationId(stationId);
                        mPersonalApply.setStationName("");
                        my_jzdpcs.setText("");
                        // 重新获取派出所
                        new Thread(new StationThread()).start();
                    }

                }
                break;
            }
            case 2: {
                int tag = (Integer) v.getTag();
                StationDetail areaDetail = stationList.get(tag);
                if (areaDetail != null) {
                    my_jzdpcs.setText(areaDetail.getCSZDPCS());
                    // The label is always updated, but the stored id and name change only when the
                    // station number differs from the current one.
                    if (!stationId.equals(areaDetail.getDWBH())) {
                        stationId = areaDetail.getDWBH();
                        mPersonalApply.setStationId(stationId);
                        mPersonalApply.setStationName(areaDetail.getCSZDPCS());
                    }
                }
                break;
            }
        }
    }

    public void handler_ssxsq(View v) {
        // select_mode is set only when the dialog actually opens, so the next dialog tap is routed
        // to the district branch.
        if (areaList != null && areaList.size() > 0) {
            showArea(mContext, areaList);
            select_mode = 1;
        }
    }

    public void handler_jzdpcs(View v) {
        // Stations exist only after StationThread has succeeded for a chosen district, so before
        // that the tap does nothing.
        if (stationList != null && stationList.size() > 0) {
            showStation(mContext, "请选择居住地派出所", stationList);
            select_mode = 2;
        }
    }

    public void handler_fzlz(View v) {
        // The chosen country comes back as request 97 in onActivityResult.
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.other.getKey());
        bundle.putString("title", "国家地区");
        intent.putExtras(bundle);
        startActivityForResult(intent, 97);
    }

    public void handler_zjlx(View v) {

        // The chosen document type comes back as request 98 in onActivityResult.
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.zjlx.getKey());
        bundle.putString("title", CydmSortEnums.zjlx.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 98);
    }

    public void handler_xb(View v) {
        showSex();
    }

    public void handle_sex_enter(View v) {
        // The tag of the tapped option is a SexEnums key; the label and both sex fields are set
        // only when it resolves.
        String tag = (String) v.getTag();
        dialog_show_sex.dismiss();

        SexEnums sexEnums = SexEnums.getByKey(tag);

        if (sexEnums != null) {

            my_xb.setText(sexEnums.getValue());

            mPersonalApply.setHcsex(sexEnums.getValue());
            mPersonalApply.setHsex(sexEnums.getKey());
        }
    }

    public void handler_yjwrygx(View v) {
        // The chosen relationship comes back as request 99 in onActivityResult.
        Intent intent = new Intent(mContext, ActivityCydmList.class);
        Bundle bundle = new Bundle();
        bundle.putString("sort", CydmSortEnums.jtgx.getKey());
        bundle.putString("title", CydmSortEnums.jtgx.getValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 99);
    }

    /**
     * 下一步
     *
     * @param v
     */
    public void handle_next(View v) {
        // The free-text inputs are read only here, so they are copied into the application just
        // before moving on; no check is made on their content.
        String hPassNo = my_fzzjhm.getText();//证件号码
        mPersonalApply.setHPassNo(hPassNo);
        String hIdNo = my_fzsfzhm.getText();//身份证号码
        mPersonalApply.setHIdNo(hIdNo);

        String henGiveName = my_ywm.getText();//英文名
        mPersonalApply.setHenGiveName(henGiveName);
        String HenSurName = my_ywx.getText();//英文姓
        mPersonalApply.setHenSurName(HenSurName);

        String HchnName = my_zwxm.getText();//中文名
        mPersonalApply.setHchnName(HchnName);

        Bundle bundle = new Bundle();

        bundle.putSerializable("data",mPersonalApply);
        // The other OCR results, the house and room data and the person photo path are forwarded
        // unchanged from this screen's intent for the later steps.
        bundle.putSerializable("ocr_hz",getIntent().getSerializableExtra("ocr_hz"));
        bundle.putSerializable("ocr_qz",getIntent().getSerializableExtra("ocr_qz") );
        bundle.putSerializable("house_data",getIntent().getSerializableExtra("house_data"));
        bundle.putSerializable("room_data",getIntent().getSerializableExtra("room_data"));
        bundle.putString("oversea_person_pic",getIntent().getStringExtra("oversea_person_pic"));
        Intent intent = new Intent(mContext,ActivityOverseasPersonnelAdd_2.class);
        intent.putExtras(bundle);
        // Started with 114 so that a save in step two is relayed back through onActivityResult.
        startActivityForResult(intent,114);
    }

    // 获取国家地区列表
    private void queryArea() {
        // Sends type "gjdq" to service 300014; a 200 reply appends the parsed entries to areaList,
        // and a 300 reply shows its message as a toast.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "gjdq");
        startNetworkRequest("300014", map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<AreaDetail> list = (List) stringToJsonObject(result, new TypeToken<List<AreaDetail>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            areaList.addAll(list);
                        }
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });

    }

    /**
     * 根据区域编码,查询派出所
     */
    private void queryPCS(String areacode) {
        Map<String, Object> map = new HashMap<String, Object>();

        // Sends the district code with type "gjdq"; a 200 reply appends entries to stationList
        // without clearing it, and a 300 reply is shown as a toast.
        map.put("area", areacode);
        map.put("type", "gjdq");
        startNetworkRequest("300014", map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<StationDetail> list = (List) stringToJsonObject(result, new TypeToken<List<StationDetail>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            stationList.addAll(list);
                        }
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });

    }

    /**
     * 根据区域编码,查询派出所
     */
    class StationThread implements Runnable {
        @Override
        public void run() {
            try {
                // areacode is read when the thread runs, and handle_part_select sets it before
                // starting the thread; the model is serialised with Gson and posted to
                // get_stations.
                RequestPapply model = new RequestPapply();
                model.setArea(areacode);

                Gson gson = new Gson();
                String param = gson.toJson(model);// 把对象转变为 josn字符串
                String resultStr = post(param, "get_stations");
                // The reply goes to httpRespTextNew with stationHandler and what 1; any exception
                // is only printed, and stationList keeps its earlier entries.
                httpRespTextNew(mContext, stationHandler, 1, resultStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有行政辖区
     */
    class AreacodeThread implements Runnable {
        @Override
        public void run() {
            try {
                // An empty request model is posted to get_areacode_hz, and the reply is passed on
                // with codeHandler the same way.
                RequestPapply model = new RequestPapply();

                Gson gson = new Gson();
                String param = gson.toJson(model);// 把对象转变为 josn字符串
                String resultStr = post(param, "get_areacode_hz");
                httpRespTextNew(mContext, codeHandler, 1, resultStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
