/*
 * Checks a typed or scanned ID number for a residence registration and sends the user on to the
 * registration screens. A card-scan activity started with request 112 fills sidContent, the avatar
 * path and the number field. onCheckEvent checks the length and IdCardValidator, sends request
 * 007006 and shows a dialog built from the parsed LGTCheckInBean. The mode depends on whether
 * houseDetailBean and roomDetailBean came in the intent. With neither, the check is look-only and
 * offers the search without an ID number; with either, the dialogs open LGTCheckInActivity to
 * check or add a registration. A result code 1 from that screen closes this one with the same
 * code.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 居住证登记_身份证查验
 */

public class LGTIdentityCheckActivity extends BaseActivity {
    /**
     * Extra keys used both to read the incoming beans and to pass them on to LGTCheckInActivity.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    public static final String ROOM_DETAIL = "ROOM_DETAIL";
    private Activity mContext;
    /**
     * True only when both incoming beans are null, as set in initView; it picks the extras and the
     * button used in the result dialogs.
     */
    private boolean isLookOperation;
    private HouseDetailBean houseDetailBean;
    private RoomDetailBean roomDetailBean;
    private EditText idCardView;
    private ImageView idCardPicView;
    /**
     * Data from the last card scan. It is null before any scan and after a reset, and then the add
     * flow sends no SCAN_DATA.
     */
    private SidContent sidContent;
    /**
     * Kept in a field so the dialog listener, which runs after the request returns, can pass the
     * checked number as ID_CARD.
     */
    private String idCard;
    /**
     * Avatar image path from the last scan, passed as ID_CARD_PATH even when it is null.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lgt_identity_check);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // 居住证办理（新增、修改），办理成功后，返回此结果码，此页面应该关闭
                if (resultCode == 1) {
                    // Returning 1 passes the finished registration on to the screen that opened
                    // this one.
                    setResult(1);
                    finish();
                }
                break;
            // 112 is the request code used by onTakingPictureEvent for the scan activity.
            case 112:
                if (null != data) {
                    String picString = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
                    String headPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");

                    ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
                    System.out.print("");
                    // sidContent is rebuilt only when the scan returns a ResultData; otherwise the
                    // earlier scan data is kept.
                    if (null != result) {
                        String birthday = result.getBirthday();
                        String zz = result.getAddress();
                        String mz = result.getNational();
                        String xb = result.getSex();
                        String zjhm = result.getId();
                        String xm = result.getName();
                        sidContent = new SidContent();
                        if (StringUtils.isNotBlank(birthday)) {
                            // Converts the scanned birth date from the "yyyy年MM月dd日" pattern to
                            // "yyyyMMdd"; if the birthday is blank, csrq is not set.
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
                        handlerDataToView(sidContent);
                    }
                }
                break;
        }
    }

    private void getIntentData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            houseDetailBean = (HouseDetailBean) data.getSerializable(HOUSE_DETAIL);
            roomDetailBean = (RoomDetailBean) data.getSerializable(ROOM_DETAIL);
        }
    }

    private void initView() {
        idCardView = (EditText) findViewById(R.id.et_id_card);
        idCardPicView = (ImageView) findViewById(R.id.iv_card);
        // Both beans null means the screen was opened without a house or room, so it runs as a
        // look-only check and shows the link to the search without an ID number.
        if ((null == houseDetailBean) && (null == roomDetailBean)) {
            isLookOperation = true;
            findViewById(R.id.tv_check_without_id_card).setVisibility(View.VISIBLE);
            initTitle("定点查验");
        } else {
            isLookOperation = false;
            initTitle("身份证查验");
        }
    }

    public void onTakingPictureEvent(View view) {
        // 直接调用身份证识别SDK界面，设置好对应参数即可
        Intent scanIntent = new Intent(LGTIdentityCheckActivity.this, ISCardScanActivity.class);
		/*
		输入的参数说明：
		EXTRA_KEY_IMAGE_FOLDER:用于存放照片结果的文件夹，用于从SD卡上取照片时也有用。
		EXTRA_KEY_COLOR_MATCH:文字蒙板匹配时的颜色
		EXTRA_KEY_COLOR_NORMAL:文字蒙板没匹配时的颜色
		EXTRA_KEY_APP_KEY:SDK Key
		EXTRA_KEY_TIPS：识别界面的提示语，可不传入自定义。
		*/
        scanIntent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
        scanIntent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFFF0000);
        scanIntent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00FF00);
        scanIntent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_IDCARD_SDK_APP_KEY");
        scanIntent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");

        // The scan result comes back in onActivityResult under case 112.
        startActivityForResult(scanIntent, 112);
    }

    /**
     * Restores the placeholder card icon and drops the scan data and path, so a later add does not
     * carry an old scan.
     */
    public void onResetEvent(View view) {
        idCardView.setText("");
        idCardPicView.setImageResource(R.drawable.icon_lgt_card);
        sidContent = null;
        path = null;
    }

    /**
     * Loads the avatar at the head path through ReadImgToBinary.revitionImageSize and shows it.
     * The full card image at picPath is deleted only after that load succeeds. If an IOException
     * occurs, no image is shown, but the scanned number is still put into the field.
     */
    private void handlerDataToView(SidContent sidContent) {
        path = sidContent.getHeadPath();
        String picPath = sidContent.getPicString();
        try {
            Bitmap bitmap = ReadImgToBinary.revitionImageSize(path);
            deleteImageFile(picPath);
            idCardPicView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        idCardView.setText(sidContent.getZjhm());
    }

    /**
     * The idCard field is set before checking, then three checks run in order: not blank, exactly
     * 18 characters, and IdCardValidator. The request is sent only when all three pass.
     */
    public void onCheckEvent(View view) {
        idCard = idCardView.getText().toString();
        if (StringUtils.isBlank(idCard)) {
            toast("请输入身份证号");
            return;
        }
        // 判断是否是正确的身份证号,
        if (idCard.length() != 18) {
            toast("请输入正确的身份证号");
            return;
        }
        // 校验身份证号
        IdCardValidator idcardValidator = new IdCardValidator();
        if (!idcardValidator.isValidatedAllIdcard(idCard)) {
            toast("身份证输入有误");
            return;
        }
        Map<String, String> gsonMap = new HashMap<>();
        // Only the number is sent, under key sfzh, as request 007006.
        gsonMap.put("sfzh", idCard);
        LoadDialog.show(mContext);
        startNetworkRequest("007006", gsonMap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The loading dialog is closed for every status; only 200 and 300 show anything
                // further.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // 将字符串转为LGTCheckInBean实体
                        final LGTCheckInBean lgtCheckInBean = (LGTCheckInBean) stringToJsonObject(result,
                                new TypeToken<LGTCheckInBean>() {
                                }.getType());
                        // A null bean after parsing means the person has no registration record.
                        if (null != lgtCheckInBean) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("查验结果")
                                    .setMessage(getHintText(lgtCheckInBean))
                                    .setPositiveButton("查看详细", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, LGTCheckInActivity.class);
                                            intent.putExtra("CHECK_IN_DATA", lgtCheckInBean);
                                            // In look mode only OPERATION_LOOK is passed.
                                            // Otherwise the house and room beans go with
                                            // OPERATION_CHECK. Request code 1 lets a successful
                                            // result close this screen.
                                            if (isLookOperation) {
                                                intent.putExtra("OPERATION_LOOK", true);
                                            } else {
                                                intent.putExtra(HOUSE_DETAIL, houseDetailBean);
                                                intent.putExtra(ROOM_DETAIL, roomDetailBean);
                                                intent.putExtra("OPERATION_CHECK", true);
                                            }
                                            startActivityForResult(intent, 1);
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("查验结果")
                                    .setMessage("此人未办理居住登记。")
                                    .setPositiveButton(isLookOperation ? "关闭" : "居住登记", isLookOperation ? null : new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, LGTCheckInActivity.class);
                                            intent.putExtra(HOUSE_DETAIL, houseDetailBean);
                                            intent.putExtra(ROOM_DETAIL, roomDetailBean);
                                            // Passes the number from the text field as it was
                                            // checked, which can differ from the scanned
                                            // sidContent number if the user edited it.
                                            intent.putExtra("ID_CARD", idCard);
                                            intent.putExtra("OPERATION_ADD", true);
                                            if (null != sidContent) {
                                                intent.putExtra("SCAN_DATA", sidContent);
                                            }
                                            intent.putExtra("ID_CARD_PATH", path);
                                            startActivityForResult(intent, 1);
                                        }
                                    })
                                    .show();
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

    /**
     * Builds the same summary as the search without an ID number: the dates keep only the part
     * before the first space, the optional parts are added only when not blank, and a red note
     * replaces the full stop when getZxrq or getZxyy is set.
     */
    private CharSequence getHintText(LGTCheckInBean lgtCheckInBean) {
        String text = "此人已于  " + lgtCheckInBean.getDjrq().split(" ")[0];
        if (StringUtils.isNotBlank(lgtCheckInBean.getZzdz())) {
            text += "在  " + lgtCheckInBean.getZzdz() + "  办理了居住登记";
        } else {
            text += "  办理了居住登记";
        }
        if (StringUtils.isNotBlank(lgtCheckInBean.getGzcs())) {
            text += ",工作单位：" + lgtCheckInBean.getGzcs();
        }
        if (StringUtils.isNotBlank(lgtCheckInBean.getDqrq())) {
            text += "  ,有效期至  " + lgtCheckInBean.getDqrq().split(" ")[0];
        }
        if (StringUtils.isNotBlank(lgtCheckInBean.getZxrq()) || StringUtils.isNotBlank(lgtCheckInBean.getZxyy())) {
            return TextUtils.concat(text, Html.fromHtml("  ,<font color='#ff0000'>备注:已注销。</font>"));
        } else {
            text += "  。";
        }
        return text;
    }

    /**
     * Opens the search by name, birth date and account for people whose ID number is not known.
     */
    public void onCheckWithoutIdCardEvent(View view) {
        // 跳转至 身份号码不清楚页面
        startActivity(new Intent(mContext, LGTCheckWithoutIdCardActivity.class));
    }
}
