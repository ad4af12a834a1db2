/*
 * Lets the user pick room numbers from a fixed grid and submits them as a batch for one house.
 * initView builds 90 toggle cells, one per floor 1 to 9 with rooms 1 to 10, each showing its room
 * number. A tap flips the cell's selected state, kept in its tag, and adds or removes its number
 * in roomList. handler_submit joins the selected numbers with commas and sends them with houseId
 * to service "400105", then finishes with result 66 on success.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.fynn.fluidlayout.FluidLayout;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量新增房间
 */
public class BatchAddRoomActivity extends BaseActivity {

    /**
     * Extra key for the house id, read back with getSerializable and cast to String.
     */
    public static final String HOUSE_ID = "HOUSE_ID";
    private Activity mContext;
    private String houseId;
    private FluidLayout roomView;
    /**
     * Keeps numbers in the order they were selected; deselecting removes the matching string.
     */
    private List<String> roomList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_add_room);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData(){
        Bundle bundle  = getIntent().getExtras();
        if(bundle!=null){
            houseId = (String) bundle.getSerializable(HOUSE_ID);
        }
    }

    private void initView(){
        Display display = getWindowManager().getDefaultDisplay();
        // Each cell is a fifth of the screen width in pixels, so the grid wraps at five cells per
        // row.
        final int width = display.getWidth();
        findViewById(R.id.my_decoration).setVisibility(View.GONE);
        findViewById(R.id.my_leaseType).setVisibility(View.GONE);
        roomView = (FluidLayout) findViewById(R.id.fl_room);
        roomView.removeAllViews();
        roomView.setGravity(Gravity.CENTER);
        // j is the floor from 1 to 9 and k the room from 1 to 10, giving 9 × 10 = 90 cells.
        for(int j=1;j<10;j++){
            for(int k=1;k<11;k++){
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_num,null);
                ViewGroup.LayoutParams layp = new ViewGroup.LayoutParams(width/5,ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layp);
                final TextView roomNumView = (TextView) view.findViewById(R.id.tv_room);
                if(k!=10){
                    // Concatenation runs left to right from the empty string, so j=3, k=7 gives
                    // "3", then "30", then "307".
                    roomNumView.setText(""+j+0+k);
                }else {
                    // Room 10 needs no padding zero: j=3, k=10 gives "310".
                    roomNumView.setText(""+j+k);
                }
                roomNumView.setClickable(true);
                // The tag holds the cell's selected flag as a Boolean, starting unselected.
                roomNumView.setTag(false);
                roomNumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selected cells switch back to black text on the plain frame and leave
                        // the list; unselected ones get white text on the blue frame and join it.
                        boolean isSelect = (boolean) roomNumView.getTag();
                        if(isSelect){
                            roomNumView.setTextColor(Color.parseColor("#000000"));
                            roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp);
                            roomList.remove(roomNumView.getText().toString());
                            roomNumView.setTag(false);
                        }else {
                            roomNumView.setTextColor(Color.parseColor("#FFFFFF"));
                            roomNumView.setBackgroundResource(R.drawable.frame_bg_5dp_bule);
                            roomNumView.setTag(true);
                            roomList.add(roomNumView.getText().toString());
                        }
                    }
                });
                FluidLayout.LayoutParams layoutParams = new FluidLayout.LayoutParams(width/5, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                roomView.addView(view, layoutParams);
            }
        }
    }

    public void handler_submit(View v){
        if(roomList.size()==0){
            toast("请选择房间");
        }else {
            // Only the first number goes in without a comma, so a selection of "101" then "205"
            // gives "101,205".
            String roomListStr = "";
            for (String room:roomList){
                if(StringUtils.isBlank(roomListStr)){
                    roomListStr+=room;
                }else {
                    roomListStr+=","+room;
                }
            }
            Map<String, String> dataMap = new HashMap<String, String>();
            // houseId stays null if the starting intent had no extras.
            dataMap.put("houseId", houseId);
            dataMap.put("roomarray", roomListStr);
            startNetworkRequest("400105", dataMap, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            toast("批量新增房间成功");
                            // Result code 66 tells the caller that rooms were added.
                            setResult(66);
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
    }
}
