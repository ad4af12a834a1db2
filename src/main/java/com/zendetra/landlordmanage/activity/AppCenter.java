/*
 * Activity for an application-center tab. It titles the screen, hides the back button, and opens
 * list and record screens from public View-taking handlers. The house-claim entry opens a bottom
 * popup that offers either a query screen or a QR scan. A scan result under request code 0 goes
 * through two server calls in a fixed order: first it looks up the house by the scanned string,
 * then it posts a claim for that house in the current user's name. initPopupWindow runs in
 * onCreate, so popupWindow exists before any claim handler reads it.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.appcenter.AllQiTaListActivity;
import com.zendetra.landlordmanage.activity.appcenter.AllZuKeListActivity;
import com.zendetra.landlordmanage.activity.appcenter.ApplyRecordListActivity;
import com.zendetra.landlordmanage.activity.appcenter.DeclareMySelfRecordListActivity;
import com.zendetra.landlordmanage.activity.appcenter.HouseClaimRecordListActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCenter extends BaseActivity implements OnTabActivityResultListener {

    /**
     * Holds the activity itself, because inside the anonymous listeners and handlers below `this`
     * means the listener, not a Context.
     */
    AppCenter mContext;
    PopupWindow popupWindow;
    /**
     * Anchor view that showAtLocation needs in order to place the popup over this layout.
     */
    LinearLayout rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.tab_activity_appcenter);
        initView();
        // Must come after setContentView and initView, because onHouseClaimEvent later uses both
        // popupWindow and rootview.
        initPopupWindow();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫描二维码/条码回传
        if (requestCode == 0) {
            // Request code 0 matches the code that onScanEvent uses through the parent activity.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                getHouseDetailByQRCode(result);
            }
            // RESULT_FIRST_USER from the scanner leads to the same query screen as the popup's
            // query button.
            if (resultCode == RESULT_FIRST_USER){
                startActivity(new Intent(mContext, HouseClaimActivity.class));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    private void initView() {
        initTitle("应用中心");
        rootview = (LinearLayout) findViewById(R.id.rootview);
        findViewById(R.id.ll_back).setVisibility(View.GONE);
    }

    private void initPopupWindow() {
        // 设置popupWindow布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the media-select layout: its camera and album buttons are relabelled below as
        // query claim and scan claim.
        View view = inflater.inflate(R.layout.window_media_select, null);
        // The fourth argument makes the popup focusable, so it takes input while shown; its width
        // fills the screen and its height wraps the content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        photoBtn.setText("查询领房");
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        albumBtn.setText("扫码领房");
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);

        // 取消按钮
        cancleBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // 查询领房
        photoBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQueryEvent();
                // Dismissing here also fires the dismiss listener, which resets the window alpha.
                popupWindow.dismiss();
            }
        });
        // 扫描二维码领房
        albumBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onScanEvent();
                popupWindow.dismiss();
            }
        });

        // popupWindow的消失事件监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Restores full window opacity each time the popup closes, however it was closed.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void onDeclareConfirmEvent(View view) {
        startActivity(new Intent(mContext, ApplyRecordListActivity.class));
    }

    public void onAllZuKeEvent(View view) {
        startActivity(new Intent(mContext, AllZuKeListActivity.class));
    }

    public void onAllQiTaEvent(View view) {
        startActivity(new Intent(mContext, AllQiTaListActivity.class));
    }

    public void onDeclareMySelfEvent(View view) {
        startActivity(new Intent(mContext, DeclareMySelfActivity.class));
    }

    public void onDeclareMySelfRecordEvent(View view) {
        startActivity(new Intent(mContext, DeclareMySelfRecordListActivity.class));
    }

    public void onAnnouncementEvent(View view) {
        startActivity(new Intent(mContext, AnnouncementsListActivity.class));
    }

    public void onHouseClaimRecordEvent(View view) {
        startActivity(new Intent(mContext, HouseClaimRecordListActivity.class));
    }

    public void onHouseClaimEvent(View view) {
        // 显示窗口
        if (!popupWindow.isShowing()) {
            // Places the popup at the bottom edge, centred horizontally, with zero offset.
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void onQueryEvent() {
        startActivity(new Intent(mContext, HouseClaimActivity.class));
    }

    public void onScanEvent() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // The scan is started through the parent activity, so the result returns to the parent
        // rather than to this activity's own onActivityResult. onTabActivityResult checks for the
        // same request code 0.
        getParent().startActivityForResult(intent, 0);
    }

    private void getHouseDetailByQRCode(String result) {
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        // The whole scanned text is sent as qrCodeUrl under request code 200010.
        map.put("qrCodeUrl", result);
        startNetworkRequest("200010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The dialog is dismissed before the switch, so it closes whatever code the
                // message carries.
                LoadDialog.dismiss();
                // what 200 carries the response JSON in "result"; what 300 carries a message in
                // "msg" that is shown as a toast. Any other value only closes the dialog.
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A response without a "data" key ends the flow silently, and a JSON
                            // parse error is only printed, so no claim is posted in either case.
                            if (jsonObject.has("data")) {
                                HouseDetailBean houseDetail = (HouseDetailBean) stringToJsonObject(jsonObject.getString("data"),
                                        new TypeToken<HouseDetailBean>() {}.getType());
                                // The claim request is chained only from here, after a house has
                                // been decoded from the lookup.
                                postClaimOperation(houseDetail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private void postClaimOperation(HouseDetailBean houseDetail) {
        // A new loading dialog is shown for the second request, because the first one was already
        // dismissed.
        LoadDialog.show(mContext);
        UserBean userBean = BaseApplication.getInstance().getUser_2();
        Map<String, String> map = new HashMap<>();
        // The claim pairs the looked-up house id with the logged-in user's name as nowName, under
        // request code 200203.
        map.put("houseId", houseDetail.getId());
        map.put("nowName", userBean.getName());
        startNetworkRequest("200203", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    // On success a toast confirms that the claim application went through. Nothing
                    // else on this screen changes.
                    case 200:
                        toast("认领申请成功");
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
