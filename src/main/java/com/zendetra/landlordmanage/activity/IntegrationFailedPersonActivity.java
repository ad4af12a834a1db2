/*
 * Shows one IntegrationFailBean, passed as the serializable "data" extra, as a read-only record
 * with its face and ID-card photos, and lets the user approve it. onCreate must call getIntentData
 * before initView. initView closes the screen when the bean is missing; otherwise it fills the
 * disabled fields and calls fillPic. Tapping a photo opens ActivityPictureBrowse with a one-item
 * URL list. The review button asks for confirmation before verify sends the bean with request code
 * "500018", and a 200 reply returns RESULT_OK. requestMZData and searchBaseTypeByCache share a
 * list cached in shared preferences under "lgt_item_type_data"/"mz".
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.IntegrationFailBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegrationFailedPersonActivity extends BaseActivity {
    TextView btnSubmit;
    RelativeLayout mRlCard, mRlHead;
    ImageView mCardIv, mHeadIv;
    IntegrationFailBean mUserData;
    EditText editName, editIDCard;
    Activity mContext;
    ImageLoader imageLoader;
    SidContent sidContent;
    TextView mzTv, hyzkTv, whcdTv, zzmmTv;
    boolean isCanEdit;

    /**
     * Filled by requestMZData with matching entries keyed by their type, so a later entry of the
     * same type overwrites an earlier one.
     */
    private Map<String, LGTTypeDataBean> typeDataMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrationfailed_person);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        mUserData = (IntegrationFailBean) getIntent().getSerializableExtra("data");
    }

    private void initView() {
        // When the extra is missing, a toast is shown, the screen closes and none of the views below are bound.
        if (mUserData == null) {
            toast("人员信息错误，请重试");
            finish();
        } else {
            btnSubmit = (TextView) findViewById(R.id.tv_bind);
            btnSubmit.setVisibility(View.VISIBLE);
            mRlCard = (RelativeLayout) findViewById(R.id.rl_card);
            mRlHead = (RelativeLayout) findViewById(R.id.rl_people);
            mCardIv = (ImageView) findViewById(R.id.iv_card);
            mHeadIv = (ImageView) findViewById(R.id.iv_people);
            editName = (EditText) findViewById(R.id.edit_name);
            editIDCard = (EditText) findViewById(R.id.edit_idcard);
            mzTv = (TextView) findViewById(R.id.edit_mz);
            hyzkTv = (TextView) findViewById(R.id.edit_hyzk);
            whcdTv = (TextView) findViewById(R.id.edit_whcd);
            zzmmTv = (TextView) findViewById(R.id.edit_zzmm);

            TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
            mTvTitle.setText("人员信息");
            // The screen is view-only; the flag is set false and every input below is disabled.
            isCanEdit = false;


            imageLoader=new ImageLoader(this);
            btnSubmit.setText("审核");
            editName.setEnabled(false);
            editIDCard.setEnabled(false);
            mzTv.setEnabled(false);
            hyzkTv.setEnabled(false);
            whcdTv.setEnabled(false);
            zzmmTv.setEnabled(false);
            // Each field is written only when the bean has a non-empty value, so missing data
            // leaves the layout's default text.
            if (!TextUtils.isEmpty(mUserData.getName())){
                editName.setText(mUserData.getName());
            }
            if (!TextUtils.isEmpty(mUserData.getIdCard())){
                // The ID number is shown through StringUtil.replaceIdcard rather than as the raw
                // stored string.
                editIDCard.setText(StringUtil.replaceIdcard(mUserData.getIdCard()));
            }
            if (!TextUtils.isEmpty(mUserData.getMzName())){
                mzTv.setText(mUserData.getMzName());
            }
            if (!TextUtils.isEmpty(mUserData.getHyzkName())){
                hyzkTv.setText(mUserData.getHyzkName());
            }
            if (!TextUtils.isEmpty(mUserData.getWhcdName())){
                whcdTv.setText(mUserData.getWhcdName());
            }
            if (!TextUtils.isEmpty(mUserData.getZzmmName())){
                zzmmTv.setText(mUserData.getZzmmName());
            }
            fillPic();
        }
    }

    public void fillPic() {
        // Photo paths are always prefixed with Constant.getHTTP_FILE_URL() here, unlike the browse
        // handlers, which first check for "http". An empty path skips loading so the view keeps
        // its layout image.
        if (!TextUtils.isEmpty(mUserData.getHeadPhotoUrl())) {
            mHeadIv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+mUserData.getHeadPhotoUrl(), mHeadIv, mContext, true, false);
        }
        if (!TextUtils.isEmpty(mUserData.getIdCardHeadPhotoUrl())) {
            mCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+mUserData.getIdCardHeadPhotoUrl(), mCardIv, mContext, true, false);
        }
    }


    public void onBackEvent(View view) {
        finish();
    }

    public void onShowPopupWindowEvent(View view) {
        //人脸照片详细页
        if (TextUtils.isEmpty(mUserData.getHeadPhotoUrl())) {
            toast("无图片");
        } else {
            List<String> list = new ArrayList<>();
            // A path that already contains "http" is used unchanged; any other path is prefixed
            // with the file server URL.
            if (mUserData.getHeadPhotoUrl().contains("http")) {
                list.add(mUserData.getHeadPhotoUrl());
            } else {
                list.add(Constant.getHTTP_FILE_URL() + mUserData.getHeadPhotoUrl());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) list);
            bundle.putInt("CURRENT", 1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
        }
    }

    public void onIdcardImaClick(View view) {
        //身份证照片详细页
        if (TextUtils.isEmpty(mUserData.getIdCardHeadPhotoUrl())) {
            toast("无图片");
        } else {
            List<String> list = new ArrayList<>();
            // Builds the ID-card URL the same way as the face photo before opening the browser
            // screen.
            if (mUserData.getIdCardHeadPhotoUrl().contains("http")) {
                list.add(mUserData.getIdCardHeadPhotoUrl());
            } else {
                list.add(Constant.getHTTP_FILE_URL() + mUserData.getIdCardHeadPhotoUrl());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) list);
            bundle.putInt("CURRENT", 1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
        }
    }

    /**
     * Nothing is sent until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    public void onBindEvent(View view) {
        //审核
        new AlertDialog.Builder(mContext)
                .setMessage("是否通过认证")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verify(mUserData);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    private void verify(IntegrationFailBean integrationFailBean) {
        startNetworkRequest("500018", integrationFailBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // RESULT_OK lets the opening list screen, which started this one with
                        // request code 1, reload its data.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 300:
                        // On a 300 reply the screen stays open with the server's message, so the
                        // user can try again.
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Asks for the "mz" type list, then stores the raw reply in shared preferences before
     * matching. Every entry whose name contains the value from sidContent.getMz() is written to
     * mzTv and put into typeDataMap, so the last match is the one shown.
     */
    private void requestMZData() {
        //民族
        GSONBean gsonBean = new GSONBean();
        gsonBean.setType("mz");
        startNetworkRequest("000002", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
                        }.getType());
                        if (dataList != null) {
                            SharedPreferenceUtils.saveString(mContext, "lgt_item_type_data", "mz", result);
                            for (LGTTypeDataBean item : dataList) {
                                if (item.getName().contains(sidContent.getMz())) {
                                    mzTv.setText(item.getName());
                                    typeDataMap.put(item.getType(), item);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reads the cached "mz" list saved by requestMZData and returns the first entry whose name
     * contains mzStr. It returns null when nothing was parsed from the cache or no entry matches.
     */
    @Override
    public LGTTypeDataBean searchBaseTypeByCache(String type, String mzStr) {
        //在本地缓存的民族数据中查找名称包含 mzStr 的项
        String result = SharedPreferenceUtils.getString(this, "lgt_item_type_data", "mz", "");
        List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
        }.getType());
        if (dataList != null) {
            for (LGTTypeDataBean item : dataList) {
                if (item.getName().contains(mzStr)) {
                    return item;
                }
            }
        }
        return null;
    }


}
