/*
 * Shows a house's five-star assessment as a read-only tree of answers. init reads the "id" extra
 * and starts StarsDetailThread, which posts request "001004" and hands the reply to
 * starsDetailHandler. On code 200 the handler fills the owner name, mobile and address, then turns
 * the flat siList into a tree. recursionStarsItem merges rows that share an id, and recursion
 * links children to parents by pid, starting from root pid "0". Each root then goes to setItem,
 * which recursively builds nested LinearLayouts under ll_item. Code 300 shows the server's message
 * as a toast. Every radio button and checkbox is made unclickable, so answers are only displayed.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.GridPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.StarsCheckResult;
import com.zendetra.landlordmanage.bean.StarsItem;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.StarsItemTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityStarsDetail extends BaseActivity {
    ActivityStarsDetail mContext = this;
    /**
     * Null until init runs. StarsDetailThread reads this outer field when it runs instead of
     * taking a copy.
     */
    private String id;
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_address;
    private LinearLayout ll_item;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_stars_detail);
        BaseApplication.getInstance().addActivity(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        initTitle("五星评定");
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            if (StringUtils.isNotBlank(id)) {
                // The thread reads id through the enclosing instance, so id must be set before
                // this start call, as it is here.
                new Thread(new StarsDetailThread()).start();
            }
        }
    }

    @SuppressWarnings("unchecked")
    Handler starsDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // A null or unparsable reply yields null, and then nothing on screen changes.
                    StarsCheckResult starsCheckResult = (StarsCheckResult) stringToJsonObject(
                            result, new TypeToken<StarsCheckResult>() {
                            }.getType());
                    if (starsCheckResult != null) {
                        String address =starsCheckResult.getAddress();
                        String houseOwner = starsCheckResult.getHouseOwnerName();
                        String mobile =starsCheckResult.getMobile();
                        // Blank header fields are skipped, so the layout's default text stays.
                        if(StringUtils.isNotBlank(address)){
                            tv_address.setText(address);
                        }
                        if(StringUtils.isNotBlank(houseOwner)){
                            tv_name.setText(houseOwner);
                        }
                        if(StringUtils.isNotBlank(mobile)){
                            tv_mobile.setText(mobile);
                        }
                        if (ObjectUtil.isNotEmpty(starsCheckResult.getSiList())) {
                            // rList holds only the roots, those with pid "0", each with its
                            // descendants already attached through childList.
                            List<StarsItem> rList = recursionStarsItem(starsCheckResult.getSiList());
                            if (ObjectUtil.isNotEmpty(rList)) {
                                // Each root is appended to ll_item in the order the server first
                                // listed its id.
                                for (StarsItem model : rList) {
                                    setItem(ll_item, model);
                                }
                            }
                        }
                    }
                    break;
                // Code 300 carries a "msg" string that is shown to the user as a toast.
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };

    class StarsDetailThread implements Runnable {
        @Override
        public void run() {
            try {
                final Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                HouseDetailBean model = new HouseDetailBean();
                model.setId(id);
                // HouseDetailBean is used only to carry the id for request "001004".
                StringBuilder parameter = createRequestParameter("001004", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                // An exception while loading the user or posting is printed and nothing is posted
                // to the handler.
                handlerCallback(starsDetailHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 递归
    private List<StarsItem> recursion(List<StarsItem> list, String pid) {
        // Collects every item whose pid equals the given pid. For each one it recurses with that
        // item's own id and appends the result to the item's childList. Example: A(id 1, pid 0),
        // B(id 2, pid 1), C(id 3, pid 1) called with "0" returns [A], with A's children [B, C]. B
        // and C get empty child lists. Every call rescans the whole list, and ids with pids must
        // not form a cycle, because the recursion has no depth limit.
        List<StarsItem> dataList = new ArrayList<StarsItem>();
        for (StarsItem model : list) {
            String _pid = model.getPid();
            String id = model.getId();
            // pid is the caller's value and is compared first, so an item whose own pid is null
            // never matches and never appears in the tree.
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<StarsItem> childList = recursion(list, id);
                model.getChildList().addAll(childList);
            }
        }
        return dataList;
    }

    /**
     * Only items with children draw anything; leaves are drawn by their parent. A root (pid "0")
     * gets an inflated heading with 25px side margins, and a nested item gets a plain 16sp text
     * title. The first child's input type then chooses how the children appear: a radio group, a
     * mix of checkbox rows and labelled radio groups, or, for any other type, a recursive call per
     * child that nests deeper headings.
     */
    @SuppressLint("InflateParams")
    private void setItem(LinearLayout ll_layout, final StarsItem starsItem) {
        // Items without children add nothing here, so a childless root produces no view at all.
        if (ObjectUtil.isNotEmpty(starsItem.getChildList())) {
            LinearLayout ll_LinearLayout = new LinearLayout(mContext);
            if ("0".equals(starsItem.getPid())) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(25, 15, 25, 15);
                ll_LinearLayout.setLayoutParams(layoutParams);
                ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout ll_text = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_top, null);
                TextView tv_content = (TextView) ll_text.findViewById(R.id.tv_content);
                tv_content.setText(starsItem.getContent());
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(25, 15, 25, 15);
                ll_LinearLayout.setLayoutParams(layoutParams1);
                ll_LinearLayout.addView(ll_text);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 15, 0, 15);
                ll_LinearLayout.setLayoutParams(layoutParams);
                ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView tv_content = new TextView(mContext);
                tv_content.setText(starsItem.getContent());
                tv_content.setTextSize(16);
                tv_content.setTextColor(getResources().getColor(R.color.quality_content));
                ll_LinearLayout.addView(tv_content);
            }
            List<StarsItem> sList = starsItem.getChildList();
            // Safe to index 0 because the check above guarantees a non-empty list. The whole
            // group's layout follows this first child's cinputType, even if later siblings differ.
            StarsItemTypeEnums starsItemTypeEnums = StarsItemTypeEnums.getByKey(sList.get(0).getCinputType());
            LinearLayout ll_LinearLayout2 = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 15, 0, 15);
            ll_LinearLayout2.setLayoutParams(layoutParams1);
            ll_LinearLayout2.setOrientation(LinearLayout.VERTICAL);
            ll_LinearLayout2.setPadding(20, 20, 20, 20);
            // This padded grey rounded box holds the answer controls for the group.
            ll_LinearLayout2.setBackground(getResources().getDrawable(R.drawable.bg_5dp_f2f2f2));
            if (starsItemTypeEnums == StarsItemTypeEnums.RADIO) {
                RadioGroup radioGroup = new RadioGroup(mContext);
                // Each child becomes one RadioButton, checked when its isCheck maps to YES. With
                // setClickable(false) the user cannot change it.
                for (int i = 0; i < starsItem.getChildList().size(); i++) {
                    StarsItem model = starsItem.getChildList().get(i);
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(model.getContent());
                    radioButton.setTextColor(mContext.getResources().getColor(R.color.black));
                    radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.bg_radiobutton));
                    YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                    if (yesNoEnums == YesNoEnums.YES) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                    radioButton.setClickable(false);
                    radioGroup.addView(radioButton);
                }
                ll_LinearLayout2.addView(radioGroup);
                ll_LinearLayout.addView(ll_LinearLayout2);
            } else if (starsItemTypeEnums == StarsItemTypeEnums.CHECKBOX || starsItemTypeEnums == StarsItemTypeEnums.SELECT) {
                for (StarsItem model : starsItem.getChildList()) {
                    StarsItemTypeEnums sitEnums = StarsItemTypeEnums.getByKey(model.getCinputType());
                    if (sitEnums == StarsItemTypeEnums.CHECKBOX) {
                        LinearLayout ll_stars_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_stars_inspection_cbox, null);
                        CheckBox checkBox = (CheckBox) ll_stars_item.findViewById(R.id.cbox);
                        TextView tv_name = (TextView) ll_stars_item.findViewById(R.id.tv_name);
                        tv_name.setText(model.getContent());
                        final FlowGridView mFlowGridView = (FlowGridView) ll_stars_item.findViewById(R.id.mFlowGridView);
                        YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                        if (yesNoEnums == YesNoEnums.YES) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                        checkBox.setClickable(false);
                        // This is the fileList that recursionStarsItem filled from the rows'
                        // picture URLs. An empty list leaves the grid in its layout visibility.
                        final List<FileDetail> list = model.getFileList();
                        if (ObjectUtil.isNotEmpty(list)) {
                            mFlowGridView.setVisibility(View.VISIBLE);
                            GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
                            mFlowGridView.setAdapter(gridPicturesAdapter);
                            gridPicturesAdapter.notifyDataSetChanged();
                            mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int arg2, long arg3) {
                                    // A tap whose position equals the list size is ignored, and
                                    // positions outside 0 to size-1 add no URL. A valid tap opens
                                    // the picture browser with just that one picture, its path
                                    // prefixed by the file host URL.
                                    if (arg2 != list.size()) {
                                        List<String> strList = new ArrayList<String>();
                                        if (arg2 >= 0 && arg2 < list.size()) {
                                            FileDetail filedetail = list.get(arg2);
                                            if (StringUtils.isNotBlank(filedetail.getUrl())) {
                                                strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
                                            }
                                        }
                                        if (ObjectUtil.isNotEmpty(strList)) {
                                            Bundle bundle = new Bundle();
                                            // The ArrayList built above is Serializable, so the
                                            // cast holds.
                                            bundle.putSerializable("data",(Serializable) strList);
                                            ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                                        }
                                    }
                                }
                            });
                        }
                        ll_LinearLayout2.addView(ll_stars_item);
                    } else {
                        // A non-checkbox child without options adds nothing. Otherwise it shows
                        // its text as a label above an indented, unclickable radio group of its
                        // own children.
                        if (ObjectUtil.isNotEmpty(model.getChildList())) {
                            TextView textView = new TextView(mContext);
                            textView.setText(model.getContent());
                            textView.setTextColor(mContext.getResources().getColor(R.color.black));
                            RadioGroup radioGroup = new RadioGroup(mContext);
                            // The 40px left padding indents the options under their label.
                            radioGroup.setPadding(40, 0, 0, 0);
                            for (int i = 0; i < model.getChildList().size(); i++) {
                                StarsItem si = model.getChildList().get(i);
                                RadioButton radioButton = new RadioButton(mContext);
                                radioButton.setText(si.getContent());
                                radioButton.setTextColor(mContext.getResources().getColor(R.color.black));
                                radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.bg_radiobutton));
                                YesNoEnums yesNoEnums = YesNoEnums.getByKey(si.getIsCheck());
                                if (yesNoEnums == YesNoEnums.YES) {
                                    radioButton.setChecked(true);
                                } else {
                                    radioButton.setChecked(false);
                                }
                                radioButton.setClickable(false);
                                radioGroup.addView(radioButton);
                            }
                            ll_LinearLayout2.addView(textView);
                            ll_LinearLayout2.addView(radioGroup);
                        }
                    }
                }
                ll_LinearLayout.addView(ll_LinearLayout2);
            } else {
                // Any other type, including a key StarsItemTypeEnums does not know, recurses into
                // each child and nests its views inside this item's container.
                for (StarsItem model : starsItem.getChildList()) {
                    setItem(ll_LinearLayout, model);
                }
            }
            // The container is attached to its parent only after all of its contents are built.
            ll_layout.addView(ll_LinearLayout);
        }
    }

    /**
     * The server's flat list can repeat one id over several rows, each row carrying one picture. A
     * LinkedHashMap groups the rows by id in first-seen order, and each group is merged into one
     * new StarsItem. Every non-blank url becomes a FileDetail, and the scalar fields are copied
     * from every row, so the last row's values win. Example: rows (id 7, url a) and (id 7, url b)
     * become one item with id 7 and two files. recursion then builds the tree from root "0".
     */
    private List<StarsItem> recursionStarsItem(List<StarsItem> siList) {
        Map<String, List<StarsItem>> map = new LinkedHashMap<String, List<StarsItem>>();
        for (StarsItem si : siList) {
            String key = si.getId();
            List<StarsItem> list = map.get(key);
            // A missing key returns null, which ObjectUtil.isEmpty treats as empty, so a fresh
            // list is started for the first row of each id.
            if (ObjectUtil.isEmpty(list)) {
                list = new ArrayList<StarsItem>();
            }
            list.add(si);
            map.put(key, list);
        }
        List<StarsItem> list = new ArrayList<StarsItem>();
        for (Iterator<Map.Entry<String, List<StarsItem>>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, List<StarsItem>> entry = it.next();
            StarsItem model = new StarsItem();
            if (ObjectUtil.isNotEmpty(entry.getValue())) {
                for (StarsItem starsItem : entry.getValue()) {
                    if (StringUtils.isNotBlank(starsItem.getUrl())) {
                        FileDetail file = new FileDetail();
                        // The id comes from the clock in milliseconds, so files created within the
                        // same millisecond share an id.
                        file.setId(System.currentTimeMillis() + "");
                        file.setUrl(starsItem.getUrl());
                        file.setThumbnailPath(starsItem.getThumbNailPath());
                        model.getFileList().add(file);
                    }
                    model.setCinputType(starsItem.getCinputType());
                    model.setContent(starsItem.getContent());
                    model.setPid(starsItem.getPid());
                    model.setClassify(starsItem.getClassify());
                    model.setType(starsItem.getType());
                    model.setIsCheck(starsItem.getIsCheck());
                    model.setId(starsItem.getId());
                }
            }
            list.add(model);
        }
        // Items not reachable from pid "0" through the id/pid chain are dropped here and never
        // displayed.
        return recursion(list, "0");
    }
}
