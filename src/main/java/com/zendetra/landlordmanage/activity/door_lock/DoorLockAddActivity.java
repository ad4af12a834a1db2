/*
 * Binds a door lock to the house and room passed in the intent. onCSSelectEvent fetches the lock
 * types from the server and shows them in a dialog built by showDeviceTypeDialog. Tapping a row
 * runs handler_list_item_select, which stores the chosen LockTypeBean as the tag of mTvllCS. The
 * SN is typed in or filled in from CaptureActivity through onActivityResult. onSubmitEvent reads
 * that tag and the SN, so a manufacturer must be picked first; on success it sets RESULT_OK and
 * closes the screen.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LockTypeBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockAddActivity extends BaseActivity {
    /**
     * Manufacturer row; its tag holds the selected LockTypeBean and is null until a dialog row has
     * been picked.
     */
    TextViewLinearLayoutLeft mTvllCS;
    /**
     * SN field, filled in either by typing or by the scan result.
     */
    EditTextLinearLayout mEtllSN;
    EditTextLinearLayout mEtllBZ;

    /** 指定房源 */
    HouseDetailBean mHouseDetail;
    /** 指定房间 */
    RoomDetailBean mRoomDetail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK is treated as a scan; onScanEvent is the only place
        // here that starts one, with request code 0.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            mEtllSN.setText(scanResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent; onSubmitEvent sends houseId and exampleId only for the ones
        // that are present.
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("HOUSE_DETAIL");
        mRoomDetail = (RoomDetailBean) getIntent().getSerializableExtra("room");
        setContentView(R.layout.activity_add_doorlock);
        initTitle( "绑定门锁" );

        mTvllCS = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_cs);
        mEtllSN = (EditTextLinearLayout) findViewById(R.id.etl_SN);
        mEtllBZ = (EditTextLinearLayout) findViewById(R.id.etl_bz);
        baiduInit();
    }

    /**扫描*/
    public void onScanEvent(View view) {
        Intent i = new Intent(mContext, CaptureActivity.class);
        // The capture screen returns its text in the "result" extra, which onActivityResult copies
        // into the SN field.
        i.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(i, 0);
    }

    /**提交*/
    public void onSubmitEvent(View view) {
        // The tag is set by handler_list_item_select; if it is still null, the submit stops here
        // with a toast.
        LockTypeBean cs = (LockTypeBean) mTvllCS.getTag();
        if (cs == null) {
            toast("请选择厂商"); return ;
        }
        // The SN is trimmed, so input that is only whitespace counts as empty and is rejected.
        String imei = mEtllSN.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            toast("请输入设备的SN码"); return ;
        }
        Map<String, Object> map = new HashMap<>();
        // Coordinates are added only when mLatLng is known; otherwise only a toast is shown.
        if (mLatLng != null) {
            map.put("lng", mLatLng.longitude);
            map.put("lat", mLatLng.latitude);
        } else {
            toast("请先打开定位功能");
        }
        map.put("sn", imei);
        map.put("factory", cs.getCode());
        if (mHouseDetail != null) {
            map.put("houseId", mHouseDetail.getId() );
        }
        if (mRoomDetail != null) {
            map.put("exampleId", mRoomDetail.getId() );
        }
        // The remark gets no empty check, unlike the SN.
        map.put("remark", mEtllBZ.getText() );

        // The loading dialog is dismissed at the start of the handler, whatever the response code.
        LoadDialog.show( this );
        startNetworkRequest("510001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss( );
                // On 200 the screen shows the server message, sets RESULT_OK for the caller and
                // finishes. On 300 it only shows the message and keeps the form for another try.
                // Other codes just dismiss the loader.
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg")); setResult(RESULT_OK); finish();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**厂商选择*/
    public void onCSSelectEvent(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "smartlock");
        startNetworkRequest("000007", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss( );
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");// key 固定，并不是status
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The lock types are read from the response's "data" field into a list
                            // of LockTypeBean. A missing field, an empty list or a JSONException
                            // opens no dialog.
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<LockTypeBean> lockTypeListList = (List) stringToJsonObject(data, new TypeToken<List<LockTypeBean>>() {
                                }.getType());
                                if (ObjectUtil.isNotEmpty( lockTypeListList )) showDeviceTypeDialog(mContext, "请选择类型", lockTypeListList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void handler_list_item_select(View v) {
        // The dialog is closed before the tag is read, so it also closes when the tapped row has
        // no tag.
        deviceTypeDialog.dismiss();
        // The tag is the bean that showDeviceTypeDialog attached to each row.
        LockTypeBean deviceType = (LockTypeBean) v.getTag();
        if (deviceType != null) {
            mTvllCS.setText(deviceType.getName()); mTvllCS.setTag(deviceType);
        }
    }

    private void showDeviceTypeDialog(Context context, String title, List<LockTypeBean> list) {
        // A null or empty list opens no dialog.
        if (list != null && list.size() > 0) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) layout.findViewById(R.id.ll_list_item);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_list_title);
            tv_title.setText(title);
            for (int i = 0; i < list.size(); i++) {
                LockTypeBean bean = list.get(i);
                // Null entries are skipped, so a list of 3 with one null shows 2 rows.
                if (bean != null) {
                    RelativeLayout rl_part_once = (RelativeLayout) mInflater.inflate(R.layout.item_dialog_list, null);
                    TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
                    tv_temp.setText(bean.getName());
                    // The bean is tagged on the row root, and handler_list_item_select reads it
                    // from the clicked view.
                    rl_part_once.setTag(bean);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            // Each call builds a new dialog and replaces the deviceTypeDialog reference that
            // handler_list_item_select dismisses.
            deviceTypeDialog = new Dialog(context, R.style.AlertDialog);
            deviceTypeDialog.setContentView(layout);
            deviceTypeDialog.show();
        }
    }
}
