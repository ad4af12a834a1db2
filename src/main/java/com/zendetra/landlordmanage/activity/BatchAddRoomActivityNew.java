/*
 * Lets a landlord add several rooms to one house at once: the user picks room numbers from a
 * generated floor-by-room grid, fills in shared attributes, and submits everything in a single
 * request. onCreate reads the intent extras, builds the count editors and the room grid, fills
 * preset values from an optional room bean, and then loads three option lists (configuration,
 * decoration, lease type). Each option list comes from CommonInfo when it already holds items.
 * Otherwise a Runnable fetches it on a background thread and passes the result to a matching
 * Handler, which refills the list and updates the views. Room cells, configuration cells and the
 * picker dialog all write their choices into shared fields, and handler_submit reads those fields
 * to build the request map.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.fynn.fluidlayout.FluidLayout;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量新增房间
 */
public class BatchAddRoomActivityNew extends BaseActivity
{
    
    /**
     * Key of the intent extra that holds the house id. getIntentData reads it with getSerializable
     * and casts it to String, so the caller must store a String under this key.
     */
    public static final String HOUSE_ID = "HOUSE_ID";
    
    private Activity mContext;
    
    private String houseId;
    
    /**
     * Holds "leaseType" or "decoration". Each picker-opening handler sets it just before showing
     * the dialog, so handler_list_item_select knows which list the clicked index belongs to.
     */
    private String select_mode;
    
    EditTextLinearLayout my_price;
    
    /**
     * Labels of the selected room cells, in click order. Cell clicks add and remove labels, every
     * grid rebuild clears the list, and handler_submit joins the labels with commas.
     */
    private List<String> roomList = new ArrayList<String>();
    
    private EditTextLinearLayout my_roomGalleryFul;
    
    private EditTextLinearLayout my_roomSize;
    
    private EditTextLinearLayout floor_count;
    
    private EditTextLinearLayout room_count;
    
    private TextViewLinearLayoutLeft my_decoration;
    
    private TextViewLinearLayoutLeft my_leaseType;
    
    private LayoutInflater mInflater;
    
    private LinearLayout ll_structure;
    
    private FluidLayout roomView;
    
    /**
     * Holds preset values from the "data" extra. init replaces a null value with an empty bean, so
     * later code can read it directly. The picker writes the chosen decoration and lease-type
     * codes into it, and handler_submit checks them there.
     */
    private RoomDetailBean mRoomDetailBean;
    
    /**
     * Configuration options whose isCheck key marks them as ticked. The configuration handler
     * clears and refills this same list object rather than assigning a new one.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();
    
    private List<CommonSort> mDecorationList = new ArrayList<CommonSort>();
    
    private List<CommonSort> mLeaseTypeList = new ArrayList<CommonSort>();

    private String code;
    
    /**
     * Grid size: floors 1..floorMaxNum times rooms 1..roomMaxNum, so the defaults give 6 × 10 = 60
     * cells. The edit buttons cap each value at 99.
     */
    int floorMaxNum = 6;
    int roomMaxNum = 10;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_add_room);
        BaseApplication.getInstance().addActivity(this);
        this.mContext = this;
        // Order matters here. initView calls initRoomViews, which reads code, so getIntentData
        // must come first. initCom dereferences mRoomDetailBean, which init guarantees is
        // non-null, so init must run before initCom.
        getIntentData();
        initView();
        init();
        initCom();
    }
    
    private void getIntentData()
    {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // The house id is sent unchanged as the houseId field of the submit request.
            this.houseId = (String)bundle.getSerializable(HOUSE_ID);
            this.code = bundle.getString("code");

            // The title is optional; a blank or missing value keeps the layout's own title.
            String title = bundle.getString("title");
            if(StringUtils.isNotBlank(title))
                this.initTitle(title);
        }
    }
    
    private void initView()
    {
        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth();
        
        floor_count = (EditTextLinearLayout)findViewById(R.id.floor_count);
        floor_count.btnCode.setBackground(null);
        floor_count.btnCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // The floor count starts read-only and shows the default. The code button switches it
        // between editing and locked.
        floor_count.setShowTime(false);
        floor_count.setEnable(false);
        floor_count.setText(String.valueOf(floorMaxNum));
        floor_count.setCodeTitle("编辑");

        floor_count.setCodeClickListener(new EditTextLinearLayout.CodeClickListener()
        {
            @Override
            public boolean onCodeClick(View v)
            {
                // Each tap flips the button state. Entering edit mode unlocks the field; leaving
                // it locks the field and applies the typed value.
                floor_count.switchCodeBtnStatus();
                boolean isEdit = floor_count.getCodeBtnStatus();
                if(isEdit)
                {
                    floor_count.setCodeTitle("完成");
                    floor_count.setEnable(true);
                }
                else
                {
                    floor_count.setEnable(false);
                    floor_count.setCodeTitle("编辑");
                    try
                    {
                        // For example, typing "abc" throws, and the field reverts to the previous
                        // count. Typing "150" parses and is then capped to 99. Typing "0" gives an
                        // empty grid, because the loops in initRoomViews run zero times.
                        floorMaxNum = Integer.parseInt(floor_count.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        floor_count.setText(String.valueOf(floorMaxNum));
                    }
                    if(floorMaxNum > 99){
                        floor_count.setText("99");
                        floorMaxNum = 99;
                    }
                    // Rebuilding drops any rooms already picked, because initRoomViews clears
                    // roomList and recreates every cell as unselected.
                    initRoomViews();
                }
                return false;
            }
        });
        
        room_count = (EditTextLinearLayout)findViewById(R.id.room_count);
        room_count.btnCode.setBackground(null);
        room_count.btnCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        room_count.setShowTime(false);
        room_count.setText(String.valueOf(roomMaxNum));
        room_count.setCodeTitle("编辑");
        room_count.setEnable(false);
        // Same edit/done toggle as the floor count, but it controls how many rooms each floor
        // gets.
        room_count.setCodeClickListener(new EditTextLinearLayout.CodeClickListener()
        {
            @Override
            public boolean onCodeClick(View v)
            {
                room_count.switchCodeBtnStatus();
                boolean isEdit = room_count.getCodeBtnStatus();
                if(isEdit)
                {
                    room_count.setCodeTitle("完成");
                    room_count.setEnable(true);
                }
                else
                {
                    room_count.setEnable(false);
                    room_count.setCodeTitle("编辑");
                    try
                    {
                        // Uses the same fallback and cap of 99 as the floor count: bad text
                        // restores the old value, and larger numbers become 99.
                        roomMaxNum = Integer.parseInt(room_count.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        room_count.setText(String.valueOf(roomMaxNum));
                    }
                    if(roomMaxNum > 99){
                        room_count.setText("99");
                        roomMaxNum = 99;
                    }
                    initRoomViews();
                }
                return false;
            }
        });
        
        ll_structure = (LinearLayout)findViewById(R.id.ll_structure);
        my_decoration = (TextViewLinearLayoutLeft)findViewById(R.id.my_decoration);
        my_leaseType = (TextViewLinearLayoutLeft)findViewById(R.id.my_leaseType);
        my_roomGalleryFul = (EditTextLinearLayout)findViewById(R.id.my_roomGalleryFul);
        my_roomSize = (EditTextLinearLayout)findViewById(R.id.my_roomSize);
        my_price = (EditTextLinearLayout)findViewById(R.id.my_price);

        roomView = (FluidLayout)findViewById(R.id.fl_room);
        roomView.setGravity(Gravity.CENTER);

        // Builds the initial grid from the default counts. It must run after roomView is looked
        // up, because it adds cells to that layout.
        initRoomViews();
    }
    
    private void init()
    {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            // The optional "data" bean pre-fills the people, price and size fields and supplies
            // preset configuration, decoration and lease-type values.
            mRoomDetailBean = (RoomDetailBean)bundle.getSerializable("data");
            if(mRoomDetailBean != null)
            {
                my_roomGalleryFul.setText(mRoomDetailBean.getRoomGalleryFul());
                if(mRoomDetailBean.getPrice() != null)
                {
                    my_price.setText("" + mRoomDetailBean.getPrice());
                }
                if(mRoomDetailBean.getRoomSize() != null)
                {
                    my_roomSize.setText("" + mRoomDetailBean.getRoomSize());
                }
                if(StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption()))
                {
                    String[] array = mRoomDetailBean.getConfigurateOption().split(",");
                    // Ticking only happens when the configuration list already holds items.
                    // initCom and the configuration handler repeat this marking after they obtain
                    // the list.
                    if(ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0)
                    {
                        for (CommonSort commonsort : mConfigurationList)
                        {
                            for (int i = 0; i < array.length; i++) {
                                if (commonsort.getId().equals(array[i])) {
                                    commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                }
                            }
                        }
                        initConfiguration();
                    }
                }
            }
        }
        if(mRoomDetailBean == null)
            mRoomDetailBean = new RoomDetailBean();
    }
    
    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void initConfiguration()
    {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Clearing first lets this method be called repeatedly, from init, initCom and the
        // configuration handler, without stacking duplicate rows.
        ll_structure.removeAllViews();
        
        if(ObjectUtil.isNotEmpty(mConfigurationList)){
            // 每行显示4个配置项
            for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++)
            {
                final int i = index * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < 4; j++)
                {
                    // Weight 1.0 on each of the four cells makes them share the row width equally.
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    final View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);

                    final CheckedTextView ctv = (CheckedTextView)root.findViewById(R.id.icon);
                    final CheckedTextView tvName = (CheckedTextView)root.findViewById(R.id.name);

                    // k is the option's index in the flat list; for example, row 2, column 1 gives
                    // 2 * 4 + 1 = 9.
                    final int k = i + j;
                    if(k < mConfigurationList.size()){
                        final CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        // The icon is found by treating spell as a drawable resource name.
                        // getIdentifier returns 0 when no drawable has that name, so such an
                        // option is hidden and cannot be toggled, although its isCheck value is
                        // still read on submit.
                        if(StringUtils.isNotBlank(model.getSpell()))
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());

                        if (re <= 0){
                            // INVISIBLE rather than GONE keeps the slot's share of the row, so the
                            // remaining columns stay aligned.
                            root.setVisibility(View.INVISIBLE);
                        }else{
                            ctv.setChecked(false);

                            @SuppressWarnings("deprecation") Drawable drawable = getResources().getDrawable(re);
                            ctv.setBackgroundDrawable(drawable);

                            tvName.setText(model.getName());
                            // The initial check state comes from the model's key; any key other
                            // than YES shows the option unchecked.
                            YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                            if(yesNoEnums == YesNoEnums.YES)
                            {
                                ctv.setChecked(true);
                                tvName.setChecked(true);
                            }else{
                                ctv.setChecked(false);
                                tvName.setChecked(false);
                            }

                            // A click flips both the icon and the name. It writes the YES or NO
                            // key back into the shared model, and handler_submit reads that key to
                            // build the configurateOption string.
                            root.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    boolean isCheck;
                                    if (!ctv.isChecked())
                                    {
                                        isCheck = true;
                                    }
                                    else
                                    {
                                        isCheck = false;
                                    }
                                    ctv.setChecked(isCheck);
                                    tvName.setChecked(isCheck);

                                    if (isCheck)
                                    {
                                        model.setIsCheck(YesNoEnums.YES.getKey());
                                    }
                                    else
                                    {
                                        model.setIsCheck(YesNoEnums.NO.getKey());
                                    }

                                }
                            });
                        }
                    }else{
                        root.setVisibility(View.INVISIBLE);
                    }

                    linearLayout.addView(root);
                }
                ll_structure.addView(linearLayout);
            }
        }
    }
    
    private void initRoomViews()
    {
        // Old cells and the old selection are dropped together, so roomList never holds the labels
        // of cells that are no longer shown.
        roomView.removeAllViews();
        roomList.clear();

        final Display display = getWindowManager().getDefaultDisplay();
        // Each cell is one fifth of the display width, so five cells fit per row; for example,
        // 1080 px gives 216 px cells.
        final int width = display.getWidth();

        // The branch is chosen by whether the intent's code starts with "331009"; an empty or
        // missing code always takes the second loop.
        if(!TextUtils.isEmpty(code) && code.startsWith("331009")){
            for (int x = 1; x <= floorMaxNum; x++)
            {
                for (int y = 1; y <= roomMaxNum; y++)
                {
                    final int i = x;
                    final int j = y;

                    final View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_num, null);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                    final TextView roomNumView = (TextView)view.findViewById(R.id.tv_room);
                    // The label is the floor number followed by a two-digit room number. For
                    // example, floor 3, room 5 gives "305"; floor 3, room 12 gives "312"; floor
                    // 12, room 5 gives "1205".
                    if (j < 10)
                    {
                        roomNumView.setText(i + "0" + j);
                    }
                    else
                    {
                        roomNumView.setText("" + i + j);
                    }
                    roomNumView.setClickable(true);
                    // The tag stores the cell's selection flag as a Boolean. The click listener
                    // reads it, flips it, and keeps roomList in step with it.
                    roomNumView.setTag(false);

                    roomNumView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // A selected cell returns to black text on the plain frame and its
                            // label is removed; an unselected cell turns white on the blue frame
                            // and its label is appended.
                            boolean isSelect = (boolean)roomNumView.getTag();
                            if (isSelect)
                            {
                                roomNumView.setTextColor(Color.parseColor("#000000"));
                                roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp);
                                // List.remove(Object) removes the first string equal to this
                                // label, which undoes the matching add.
                                roomList.remove(roomNumView.getText().toString());
                                roomNumView.setTag(false);
                            }
                            else
                            {
                                roomNumView.setTextColor(Color.parseColor("#FFFFFF"));
                                roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp_bule);
                                roomNumView.setTag(true);
                                roomList.add(roomNumView.getText().toString());
                            }
                        }
                    });

                    FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(width / 5, FluidLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    roomView.addView(view, params);
                }
            }
        }else{
            // For all other codes, the grid is built with the same numbering, cell width and
            // toggle behaviour as above.
            for (int x = 1; x <= floorMaxNum; x++)
            {
                for (int y = 1; y <= roomMaxNum; y++)
                {
                    final int i = x;
                    final int j = y;

                    final View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_num, null);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutParams);
                    final TextView roomNumView = (TextView)view.findViewById(R.id.tv_room);
                    if (j < 10)
                    {
                        roomNumView.setText(i + "0" + j);
                    }
                    else
                    {
                        roomNumView.setText("" + i + j);
                    }
                    roomNumView.setClickable(true);
                    roomNumView.setTag(false);

                    roomNumView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            boolean isSelect = (boolean)roomNumView.getTag();
                            if (isSelect)
                            {
                                roomNumView.setTextColor(Color.parseColor("#000000"));
                                roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp);
                                roomList.remove(roomNumView.getText().toString());
                                roomNumView.setTag(false);
                            }
                            else
                            {
                                roomNumView.setTextColor(Color.parseColor("#FFFFFF"));
                                roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp_bule);
                                roomNumView.setTag(true);
                                roomList.add(roomNumView.getText().toString());
                            }
                        }
                    });

                    FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(width / 5, FluidLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    roomView.addView(view, params);
                }
            }
        }
    }
    
    /**
     * Sets the mode before opening the dialog, so a later item click is resolved against
     * mLeaseTypeList.
     */
    public void handler_leaseType(View v)
    {
        select_mode = "leaseType";
        showCommonSortList(mContext, "请选择出租类型", mLeaseTypeList);
    }
    
    /**
     * Sets the mode before opening the dialog, so a later item click is resolved against
     * mDecorationList.
     */
    public void handler_decoration(View v)
    {
        select_mode = "decoration";
        showCommonSortList(mContext, "请选择装修类型", mDecorationList);
    }
    
    public void handler_list_item_select(View v)
    {
        
        // Closes the picker that showCommonSortList opened before applying the choice.
        if (dialog_show_commonSortList != null)
        {
            dialog_show_commonSortList.dismiss();
        }
        
        // The clicked row's tag is its index in the list chosen by select_mode. The option's name
        // is shown on the screen, and its code is stored in the bean that handler_submit
        // validates.
        int index = (Integer)v.getTag();
        if ("leaseType".equals(select_mode))
        {
            CommonSort model = mLeaseTypeList.get(index);
            my_leaseType.setText(model.getName());
            mRoomDetailBean.setLeaseType(model.getCode());
        }
        if ("decoration".equals(select_mode))
        {
            CommonSort model = mDecorationList.get(index);
            my_decoration.setText(model.getName());
            mRoomDetailBean.setDecoration(model.getCode());
        }
        
    }
    
    @SuppressLint("SetTextI18n")
    private void initCom()
    {
        // 房间配置
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        if (ObjectUtil.isEmpty(mConfigurationList))
        {
            new Thread(new ConfigurationThread()).start();
        }
        else
        {
            // Ticks each option whose id appears in the comma-separated preset; for example, "2,5"
            // ticks the options with ids "2" and "5".
            if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
                String[] array = mRoomDetailBean.getConfigurateOption().split(",");
                for (CommonSort commonsort : mConfigurationList) {
                    for (int i = 0; i < array.length; i++) {
                        if (commonsort.getId().equals(array[i])) {
                            commonsort.setIsCheck(YesNoEnums.YES.getKey());
                        }
                    }
                }
            }
            initConfiguration();
        }
        
        // 装修类型
        mDecorationList = CommonInfo.getCommonSortList(mContext, "decoration");
        if (ObjectUtil.isEmpty(mDecorationList))
        {
            new Thread(new DecorationThread()).start();
        }
        else
        {
            // Shows the name of the preset decoration code. If several options share that code,
            // the last match's name is the one left displayed.
            if (mRoomDetailBean != null)
            {
                if (StringUtils.isNotBlank(mRoomDetailBean.getDecoration()))
                {
                    for (CommonSort commonSort : mDecorationList)
                    {
                        if (mRoomDetailBean.getDecoration().equals(commonSort.getCode()))
                        {
                            my_decoration.setText(commonSort.getName());
                        }
                    }
                }
            }
        }
        
        // 出租类型
        mLeaseTypeList = CommonInfo.getCommonSortList(mContext, "leaseType");
        // Same pattern for lease types: a cached list shows the preset name now, and an empty one
        // triggers LeaseTypeThread.
        if (ObjectUtil.isEmpty(mLeaseTypeList))
        {
            new Thread(new LeaseTypeThread()).start();
        }
        else
        {
            if (mRoomDetailBean != null)
            {
                if (StringUtils.isNotBlank(mRoomDetailBean.getLeaseType()))
                {
                    for (CommonSort commonSort : mLeaseTypeList)
                    {
                        if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode()))
                        {
                            my_leaseType.setText(commonSort.getName());
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * 提交
     */
    public void handler_submit(View view)
    {
        // Checks run in a fixed order: people count, size, price, decoration, lease type, and
        // finally room selection. The first failure shows a toast and returns before any request
        // is made.
        String fulStr = my_roomGalleryFul.getText();
        if(com.zendetra.landlordmanage.utils.TextUtils.isEmpty(fulStr))
        {
            toast("请输入可住人数");
            return;
        }
        
        String sizeStr = my_roomSize.getText();
        if(com.zendetra.landlordmanage.utils.TextUtils.isEmpty(sizeStr))
        {
            toast("请输入房间大小");
            return;
        }
        
        String price = my_price.getText();
        if(com.zendetra.landlordmanage.utils.TextUtils.isEmpty(price))
        {
            toast("请填写价格");
            return;
        }
        
        // Stays null until an option is picked in the dialog or a preset arrives in the data bean.
        if(mRoomDetailBean.getDecoration() == null)
        {
            toast("请选择装修类型");
            return;
        }
        
        if(mRoomDetailBean.getLeaseType() == null)
        {
            toast("请选择出租类型");
            return;
        }
        
        // Joins the labels with commas; for example, ["101", "102", "201"] gives "101,102,201".
        // The isBlank test adds the first label without a leading comma.
        String roomListStr = "";
        for (String roomStr : roomList)
        {
            if (StringUtils.isBlank(roomListStr))
            {
                roomListStr = roomListStr + roomStr;
            }
            else
            {
                roomListStr = roomListStr + "," + roomStr;
            }
        }
        
        // Each ticked id is followed by a comma; for example, ids 3 and 7 give "3,7,". If nothing
        // is ticked, the value stays an empty string.
        String configuration = "";
        if (ObjectUtil.isNotEmpty(mConfigurationList))
        {
            for (CommonSort commonSort : mConfigurationList)
            {
                YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());
                if (yesNoEnums == YesNoEnums.YES)
                {
                    configuration = configuration + commonSort.getId() + ",";
                }
            }
        }
        
        // This check runs after both strings are built, so an empty selection still returns before
        // the loading dialog appears.
        if(roomList.size() == 0)
        {
            toast("请选择房间");
            return;
        }
        
        // The dialog stays up until the response handler dismisses it, whatever the reply code.
        LoadDialog.show(this);
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("houseId", houseId);
        map.put("roomGalleryFul", fulStr);
        map.put("roomSize", sizeStr);
        map.put("roomarray", roomListStr);
        map.put("configurateOption", configuration);
        map.put("price", my_price.getText());
        map.put("decoration", mRoomDetailBean.getDecoration());
        map.put("leaseType", mRoomDetailBean.getLeaseType());
        
        // Sends request code "400105" with the form map. The Handler is created here on the UI
        // thread, so handleMessage runs there and may update views.
        startNetworkRequest("400105", map, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what)
                {
                    // On success, result code 66 is returned to the calling screen and this screen
                    // closes.
                    case 200:
                        toast("批量新增房间成功");
                        setResult(66);
                        finish();
                        break;
                    // On code 300, the message from the reply bundle is shown and the screen stays
                    // open with its inputs intact.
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
    
    /**
     * 查询房间配置
     */
    class ConfigurationThread implements Runnable
    {
        
        @Override
        public void run()
        {
            try
            {
                
                // The type field tells the server which option list to return; all three threads
                // send the same request code, "000001".
                CommonSort model = new CommonSort();
                model.setType("configuration");
                
                StringBuilder parameter = BatchAddRoomActivityNew.this.createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                // handlerCallback passes the raw result to configurationHandler. Any exception is
                // only printed, which leaves the list empty and the configuration rows unbuilt.
                handlerCallback(configurationHandler, result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This handler is created while the activity is constructed on the main thread, so its
     * messages run on the main thread and may touch views.
     */
    Handler configurationHandler = new Handler()
    {
        @SuppressWarnings({"serial", "unchecked"})
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what)
            {
                case 200:
                    String result = bundle.getString("result");
                    // The TypeToken keeps the generic element type, so Gson can parse the JSON
                    // array into CommonSort objects.
                    List<CommonSort> list = (List<CommonSort>)stringToJsonObject(result, new TypeToken<List<CommonSort>>()
                    {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list))
                    {
                        // Refills the existing list instead of assigning a new one, so every
                        // reference to mConfigurationList sees the loaded items.
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        // Presets are marked again here because init ran while this list was still
                        // empty.
                        if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
                            String[] array = mRoomDetailBean.getConfigurateOption().split(",");
                            if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                                for (CommonSort commonsort : mConfigurationList) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (commonsort.getId().equals(array[i])) {
                                            commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                        }
                                    }
                                }
                            }
                        }
                        // Rebuilds the checkbox rows from the refilled list, including the ticked
                        // presets.
                        initConfiguration();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 查询装修类型
     */
    class DecorationThread implements Runnable
    {
        
        @Override
        public void run()
        {
            try
            {
                
                CommonSort model = new CommonSort();
                model.setType("decoration");
                
                // Same request as the configuration fetch, but with the type set to decoration;
                // the result goes to decorationHandler.
                StringBuilder parameter = BatchAddRoomActivityNew.this.createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(decorationHandler, result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fills mDecorationList on the main thread when the fetch succeeds; a failed or empty reply
     * leaves the picker list empty.
     */
    Handler decorationHandler = new Handler()
    {
        @SuppressWarnings({"serial", "unchecked"})
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>)stringToJsonObject(result, new TypeToken<List<CommonSort>>()
                    {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list))
                    {
                        mDecorationList.clear();
                        // Refills in place, so handler_list_item_select indexes into the loaded
                        // items.
                        mDecorationList.addAll(list);
                        if (mRoomDetailBean != null)
                        {
                            if (StringUtils.isNotBlank(mRoomDetailBean.getDecoration()))
                            {
                                for (CommonSort commonSort : mDecorationList)
                                {
                                    // Shows the name for the preset decoration code; the last
                                    // matching option wins.
                                    if (mRoomDetailBean.getDecoration().equals(commonSort.getCode()))
                                    {
                                        my_decoration.setText(commonSort.getName());
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 查询出租类型
     */
    class LeaseTypeThread implements Runnable
    {
        
        @Override
        public void run()
        {
            try
            {
                
                CommonSort model = new CommonSort();
                model.setType("leaseType");
                
                // Same request as the other fetches, but with the type set to leaseType; the
                // result goes to leaseTypeHandler.
                StringBuilder parameter = BatchAddRoomActivityNew.this.createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(leaseTypeHandler, result);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fills mLeaseTypeList on the main thread when the fetch succeeds; a failed or empty reply
     * leaves the lease-type picker empty.
     */
    Handler leaseTypeHandler = new Handler()
    {
        @SuppressWarnings({"serial", "unchecked"})
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>)stringToJsonObject(result, new TypeToken<List<CommonSort>>()
                    {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list))
                    {
                        mLeaseTypeList.clear();
                        // Refilling in place keeps the indexes used by handler_list_item_select
                        // aligned with this list.
                        mLeaseTypeList.addAll(list);
                        if (mRoomDetailBean != null)
                        {
                            if (StringUtils.isNotBlank(mRoomDetailBean.getLeaseType()))
                            {
                                for (CommonSort commonSort : mLeaseTypeList)
                                {
                                    // Shows the name for the preset lease-type code; the last
                                    // matching option wins.
                                    if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode()))
                                    {
                                        my_leaseType.setText(commonSort.getName());
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
}
