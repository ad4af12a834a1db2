/*
 * Collects up to four photos for a PersonalApply record and forwards them with any
 * card-recognition results to the next step of the flow. The tapped view's tag picks the route:
 * tags "1", "2" and "4" open the card-recognition camera with request code 1, and any other tag
 * opens the system camera with request code 4. onActivityResult decodes the returned image, shows
 * a thumbnail, writes a file through bitmapToFile and stores the image path on mPersonalApply.
 * handler_submit passes everything to ActivityOverseasPersonnelAdd_1 with request code 114, and a
 * result code of 114 closes this screen too. The nested Runnables post the record or upload images
 * on a worker thread and report back through the two Handlers, which share the photo flags,
 * isSubSuccess and pool with them.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.kernal.passportreader.sdk.utils.DefaultPicSavePath;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.CrjUser;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.camera.CardOcrRecogConfigure;
import kernal.idcard.camera.SharedPreferencesHelper;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityOverseasPersonnelAdd_3 extends BaseActivity {

    /**
     * Kept so the worker Runnables can pass this activity as the Context for CrjUser and
     * httpRespTextNew.
     */
    ActivityOverseasPersonnelAdd_3 mContext = this;

    private ImageView iv_PassPhoto;
    private ImageView iv_BadgePhoto;
    private ImageView iv_SignPhoto;
    private ImageView iv_fdPhoto;

    private PersonalApply mPersonalApply;

    /**
     * Each is set in onActivityResult from bitmapToFile. A newer capture for the same slot
     * replaces the older file reference.
     */
    private File passPhotoFile, signPhotoFile, badgePhotoFile, fdPhotoFile;
    /**
     * The upload Runnables set the first three to true when the server answers with status "200"
     * for the matching photomode. personalApplyHandler resets those three to false.
     */
    private boolean passPhotoFlag, signPhotoFlag, badgePhotoFlag, fdsfzPhotoFlag;
    /**
     * Failure paths in the handlers and upload Runnables call shutdownNow on it, which interrupts
     * running tasks and drops any that are still queued.
     */
    private ExecutorService pool;
    /**
     * Output file of the system camera. It is saved in onSaveInstanceState because the activity
     * can be recreated while the camera app is in front, and case 4 of onActivityResult reads the
     * image back from this path.
     */
    private String path;
    /**
     * Tag of the last tapped photo view. handler_photo uses it to pick the capture route, and
     * onActivityResult uses it to decide which slot receives the result.
     */
    private String tag;
    /**
     * Set by personalApplyHandler. checkInHandler only closes the screen on status 200 once this
     * is true.
     */
    boolean isSubSuccess;

    ResultMessage ocrHZResultMessage, ocrQZResultMessage, ocrFDSFZResultMessage;
    /**
     * Picture path arrays returned by the recognition camera. Index 1 is decoded and shown here,
     * and index 2 is forwarded by handler_submit, so each array needs at least three entries.
     */
    String ocrPicPath[],ocrQZPicPath[], ocrFDSFZPicPath[];

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and can touch views and
     * the dialog. The reply text arrives under the key "MESSAGE_DATA".
     */
    Handler personalApplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            isSubSuccess = true;
            String result = msg.getData().getString("MESSAGE_DATA");
            passPhotoFlag = false;
            signPhotoFlag = false;
            badgePhotoFlag = false;
            switch (msg.what) {
                case 1:
                    if(!TextUtils.isEmpty(result)) {
                        // Only what == 1 with a non-empty reply stores the text as tblno. An empty
                        // reply leaves tblno unchanged.
                        mPersonalApply.setTblno(result);
                    }
                    break;
                default:
                    LoadDialog.dismiss();
                    // Any other code stops all pending work in the pool.
                    pool.shutdownNow();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_overseas_personnel_add_3);
        initTitle(R.string.titleview_jwryapply);

        iv_PassPhoto = (ImageView) findViewById(R.id.iv_PassPhoto);
        iv_BadgePhoto = (ImageView) findViewById(R.id.iv_BadgePhoto);
        iv_SignPhoto = (ImageView) findViewById(R.id.iv_SignPhoto);
        iv_fdPhoto = (ImageView)findViewById(R.id.iv_fdPhoto);
        // init reads only the launch intent, so it can run before the saved tag and path are
        // restored.
        init();
        // savedInstanceState is null on first launch. After recreation it restores tag and path,
        // so a camera result that arrives afterwards is still routed to the right slot.
        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("tag");
            path = savedInstanceState.getString("path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
        outState.putString("path", path);
    }

    private void init() {
        mPersonalApply = new PersonalApply();
        Bundle bundle = getIntent().getExtras();
        // Without extras, houseId and roomId stay unset on the record.
        if (bundle != null) {
            mPersonalApply.setHouseId(getIntent().getStringExtra("houseId"));
            mPersonalApply.setRoomId(getIntent().getStringExtra("roomId"));
        }
    }

    /**
     * Receives the tapped view, or null when onPermissionsGranted retries. A null view keeps the
     * previous tag, so the retry takes the same route.
     */
    public void handler_photo(View v) {
        if (v != null) {
            tag = (String) v.getTag();
        }
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Request code 13 must match the checks in onPermissionsGranted and
            // onPermissionsDenied. The method returns here, and capture resumes from the grant
            // callback.
            EasyPermissions.requestPermissions(this, "该功能需授权摄像机和手机存储权限",
                    13, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        // The storage state is only consulted on the system-camera route.
        String status = Environment.getExternalStorageState();
        if(TextUtils.equals("1", tag)){
            // The configuration lives on a singleton, so it must be set before CardsCameraActivity
            // starts. nMainId is read from SharedPreferences with a default of 13, and the three
            // recognition branches differ only in that default (13, 12 and 2).
            CardOcrRecogConfigure.getInstance().initLanguage(getApplicationContext())//初始化语言
                    .setnMainId(SharedPreferencesHelper.getInt(getApplicationContext(),"nMainId",13))
                    .setnSubID(SharedPreferencesHelper.getInt(getApplicationContext(),"nSubID",0))
                    .setFlag(0)
                    .setnCropType(1)
                    .setSaveFullPic(true)//是否保存原图，false:不保存原图，true:保存原图
                    .setSaveCut(true)//是否保存切片，false:不保存切片，true:保存切片
                    .setSaveHeadPic(true)//是否保存头像切图，true:保存；false：不保存
                    .setOpenGetThaiFeatureFuction(false)//是否获取泰国身份证特征值
                    .setOpenIDCopyFuction(true)//是否开启复印件功能
                    .setThaiCodeJpgPath(false)
                    .setSetIDCardRejectType(true)
                    .setSavePath(new DefaultPicSavePath(this,false));  				//设置各文件存储路径
            Intent intent = new Intent(this, CardsCameraActivity.class);
            // All three recognition branches use request code 1, so onActivityResult tells them
            // apart only by tag.
            startActivityForResult(intent,1);
        }else if (TextUtils.equals("2", tag)) {
            CardOcrRecogConfigure.getInstance().initLanguage(getApplicationContext())//初始化语言
                    .setnMainId(SharedPreferencesHelper.getInt(getApplicationContext(),"nMainId",12))
                    .setnSubID(SharedPreferencesHelper.getInt(getApplicationContext(),"nSubID",0))
                    .setFlag(0)
                    .setnCropType(1)
                    .setSaveFullPic(true)//是否保存原图，false:不保存原图，true:保存原图
                    .setSaveCut(true)//是否保存切片，false:不保存切片，true:保存切片
                    .setSaveHeadPic(true)//是否保存头像切图，true:保存；false：不保存
                    .setOpenGetThaiFeatureFuction(false)//是否获取泰国身份证特征值
                    .setOpenIDCopyFuction(true)//是否开启复印件功能
                    .setThaiCodeJpgPath(false)
                    .setSetIDCardRejectType(true)
                    .setSavePath(new DefaultPicSavePath(this,false));  				//设置各文件存储路径
            Intent intent = new Intent(this, CardsCameraActivity.class);
            startActivityForResult(intent,1);
        }else if (TextUtils.equals("4", tag)) {
            CardOcrRecogConfigure.getInstance().initLanguage(getApplicationContext())//初始化语言
                    .setnMainId(SharedPreferencesHelper.getInt(getApplicationContext(),"nMainId",2))
                    .setnSubID(SharedPreferencesHelper.getInt(getApplicationContext(),"nSubID",0))
                    .setFlag(0)
                    .setnCropType(1)
                    .setSaveFullPic(true)//是否保存原图，false:不保存原图，true:保存原图
                    .setSaveCut(true)//是否保存切片，false:不保存切片，true:保存切片
                    .setSaveHeadPic(true)//是否保存头像切图，true:保存；false：不保存
                    .setOpenGetThaiFeatureFuction(false)//是否获取泰国身份证特征值
                    .setOpenIDCopyFuction(true)//是否开启复印件功能
                    .setThaiCodeJpgPath(false)
                    .setSetIDCardRejectType(true)
                    .setSavePath(new DefaultPicSavePath(this,false));  				//设置各文件存储路径
            Intent intent = new Intent(this, CardsCameraActivity.class);
            startActivityForResult(intent,1);
        }else {
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The base directory is created on demand; otherwise the camera app would have no
                // folder to write the new file into.
                File dir = new File(Constant.SDCARD_BASE_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A name built from the current millisecond count gives every capture its own file
                // rather than overwriting the last one.
                path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                Uri uri;
                File file = new File(path);
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(ActivityOverseasPersonnelAdd_3.this, "com.zendetra.landlordmanage.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // With EXTRA_OUTPUT the camera writes the full image to path and the returned
                // Intent may carry no image, which is why case 4 reads from path.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                openCameraIntent.putExtra("android.intent.extra.videoQuality", 0);
                startActivityForResult(openCameraIntent, 4);
            } else {
                toast("没有存储卡！");
            }
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 13) {
            // Retries the capture once permissions are granted, using the tag kept from the
            // original tap.
            handler_photo(null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 13) {
            // Denial only shows a message, so tag stays set and the next tap asks again.
            toast("摄像头权限未授予，无法使用拍照功能");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 首先判断返回的编号是哪个ACTIVITY
        switch (requestCode) {
            // The result of ActivityOverseasPersonnelAdd_1, launched by handler_submit. Result
            // code 114 closes this screen as well, so the whole flow unwinds to its caller.
            case 114:
                if (resultCode == 114) {
                    finish();
                }

                break;
            case 4:
                // The system-camera result is read from path, and tag picks the slot. A cancelled
                // capture leaves the earlier image and file in place.
                if (resultCode == RESULT_OK) {
                    try {
                        // 得到图片
                        if ("1".equals(tag)) {
                            // Each slot decodes the same file twice: the first bitmap goes to
                            // bitmapToFile, and the second is shown in the ImageView.
                            Bitmap bitmap=ReadImgToBinary.revitionImageSize(path);
                            Bitmap bitmap1= ReadImgToBinary.getSmallBitmap(path);
                            iv_PassPhoto.setImageBitmap(bitmap1);
                            passPhotoFile = bitmapToFile(bitmap, path);
                        }
                        if ("2".equals(tag)) {
                            Bitmap bitmap=ReadImgToBinary.revitionImageSize(path);
                            Bitmap bitmap1=ReadImgToBinary.getSmallBitmap(path);
                            iv_SignPhoto.setImageBitmap(bitmap1);
                            signPhotoFile = bitmapToFile(bitmap, path);
                        }
                        if ("3".equals(tag)) {
                            Bitmap bitmap=ReadImgToBinary.revitionImageSize(path);
                            Bitmap bitmap1= ReadImgToBinary.getSmallBitmap(path);
                            iv_BadgePhoto.setImageBitmap(bitmap1);
                            badgePhotoFile = bitmapToFile(bitmap, path);
                            // Only the tag "3" slot also records the local file path on
                            // mPersonalApply at this point.
                            mPersonalApply.setBadgePhoto(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                // A cancelled or data-less return changes nothing, so earlier recognition results
                // survive.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // OCR识别的结果
                    Bundle bundle = data.getBundleExtra("resultbundle");
                    if (null != bundle) {
                        int i=-1;
                        // tag still holds the value set before launch (kept across a restart
                        // by onSaveInstanceState). Any tag other than "1", "2" or "4" leaves i at
                        // -1 so nothing is stored.
                        switch (tag){
                            case "1": i=0;
                                break;
                            case "2": i=1;
                                break;
                            case "4": i=2;
                                break;
                        }
                        // Each case keeps the latest ResultMessage even when no picture path comes
                        // back, and in that case shows no thumbnail.
                        switch (i) {
                            case 0:
                                ocrHZResultMessage = (ResultMessage) bundle.getSerializable("resultMessage");
                                ocrPicPath = bundle.getStringArray("picpath");
                                if (ocrPicPath != null) {
                                    try {
                                        // Index 1 of the path array is used for both the thumbnail
                                        // and the file. For example, a result for tag "1" shows
                                        // picpath[1] in iv_PassPhoto and stores it as the pass
                                        // photo.
                                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(ocrPicPath[1]);
                                        Bitmap bitmap1 = ReadImgToBinary.getSmallBitmap(ocrPicPath[1]);
                                        iv_PassPhoto.setImageBitmap(bitmap1);
                                        passPhotoFile = bitmapToFile(bitmap, ocrPicPath[1]);
                                        mPersonalApply.setPassPhoto(ocrPicPath[1]);
                                    }  catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 1:
                                ocrQZResultMessage = (ResultMessage) bundle.getSerializable("resultMessage");
                                ocrQZPicPath = bundle.getStringArray("picpath");
                                if (ocrQZPicPath != null) {
                                    try {
                                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(ocrQZPicPath[1]);
                                        Bitmap bitmap1 = ReadImgToBinary.getSmallBitmap(ocrQZPicPath[1]);
                                        iv_SignPhoto.setImageBitmap(bitmap1);
                                        signPhotoFile = bitmapToFile(bitmap, ocrQZPicPath[1]);
                                        mPersonalApply.setSignPhoto(ocrQZPicPath[1]);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 2:
                                ocrFDSFZResultMessage = (ResultMessage) bundle.getSerializable("resultMessage");
                                ocrFDSFZPicPath = bundle.getStringArray("picpath");
                                if (ocrFDSFZPicPath != null) {
                                    try {
                                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(ocrFDSFZPicPath[1]);
                                        Bitmap bitmap1 = ReadImgToBinary.getSmallBitmap(ocrFDSFZPicPath[1]);
                                        iv_fdPhoto.setImageBitmap(bitmap1);
                                        fdPhotoFile = bitmapToFile(bitmap, ocrFDSFZPicPath[1]);
                                        mPersonalApply.setFdsfzPhoto(ocrFDSFZPicPath[1]);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;

                        }
                    } else {
                        // With no result bundle, the camera's "error" extra is shown as a toast.
                        String error = data.getStringExtra("error");
                        toast(error);
                    }
                }
                break;
        }
    }

    /**
     * No photo is required here: extras are only added for results that exist, so the next screen
     * must cope with any of them being absent.
     */
    public void handler_submit(View v) {

        Intent intent = new Intent(this, ActivityOverseasPersonnelAdd_1.class);
        intent.putExtra("data", mPersonalApply);
        if(null != ocrHZResultMessage) {
            intent.putExtra("ocr_hz", ocrHZResultMessage);
        }
        if(null != ocrQZResultMessage) {
            intent.putExtra("ocr_qz", ocrQZResultMessage);
        }
        if(null != ocrFDSFZResultMessage) {
            intent.putExtra("ocr_fd",ocrFDSFZResultMessage);
        }
        if(ocrFDSFZPicPath!=null) {
            // Index 2 of each path array is forwarded, while index 1 was used for display.
            intent.putExtra("fd_pic", ocrFDSFZPicPath[2]);
        }
        if(ocrPicPath!=null){
            intent.putExtra("oversea_person_pic",ocrPicPath[2]);
        }
        // house_data and room_data are passed on unchanged from this activity's launch intent.
        intent.putExtra("house_data",getIntent().getSerializableExtra("house_data"));
        intent.putExtra("room_data",getIntent().getSerializableExtra("room_data"));
        // The next screen answers under request code 114, which is handled in onActivityResult.
        startActivityForResult(intent, 114);
    }

    /**
     * Reads the stored userGuid (an empty string if none), serialises the record with Gson, posts
     * it under "personal_apply_hz" and passes the reply to httpRespTextNew with
     * personalApplyHandler and code 1. An exception is only logged, so the handler is never called
     * and the dialog stays up.
     */
    class PersonalApplyThread implements Runnable {

        @Override
        public void run() {
            try {

                CrjUser.init_SharedPreferences(mContext);
                String userGuid = CrjUser.preferences.getString(
                        "userGuid", "");
                mPersonalApply.setUserGuid(userGuid);

                Gson gson = new Gson();
                String param = gson.toJson(mPersonalApply);

                String resultStr = post(param, "personal_apply_hz");
                Log.e("HTTPA", resultStr);
                httpRespTextNew(mContext, personalApplyHandler, 1, resultStr);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * photomode chooses which field takes the uploaded result. The reply must be JSON with
     * "result" and "status" keys, or getString throws and the catch only dismisses the dialog.
     */
    class UploadImageThread implements Runnable {
        public String photomode;
        public String imgaeUrl;
        public File mFile;

        @Override
        public void run() {
            try {
                String receive_dish_detail = UploadUtil.uploadFile(mFile, "http://upload.example/api/upload_file.ashx");
                JSONObject jsonObject = new JSONObject(receive_dish_detail);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Only status "200" stores the result. Any other status dismisses the dialog and
                // stops the pool, so the other uploads are abandoned too.
                if (status.equals("200")) {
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


    /**
     * Attaches the userGuid, builds the request with code "300013" from the record, posts it and
     * hands the reply to checkInHandler. The dialog is dismissed first so it is gone before the
     * handler reacts.
     */
    class PersonalApplyThreadLL implements Runnable {

        @Override
        public void run() {
            try {

                CrjUser.init_SharedPreferences(mContext);
                String userGuid = CrjUser.preferences.getString(
                        "userGuid", "");
                mPersonalApply.setUserGuid(userGuid);
                Log.e("HTTPB", mPersonalApply.toString());
                StringBuilder map = createRequestParameter("300013", mPersonalApply);
                String resultStr = HttpUtil.doPost(Constant.getHTTP_POST_URL(), map);
                Log.e("HTTPC", resultStr);
                LoadDialog.dismiss();
                handlerCallback(checkInHandler, resultStr);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Runs on the main thread. Code 200 closes the screen only after personalApplyHandler has set
     * isSubSuccess, and code 300 just shows the server message.
     */
    Handler checkInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    if (isSubSuccess){
                        toast(bundle.getString("msg"));
                        // Result code 114 is the same value that makes this screen finish in
                        // onActivityResult, so the caller can close in turn.
                        ActivityOverseasPersonnelAdd_3.this.setResult(114);
                        finish();
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uploads mFile with request code "000003" and an empty parameter map. On status "200" it
     * parses result into a FileDetail and stores that id in the field named by photomode.
     */
    class UploadImageThreadLL implements Runnable {
        public String photomode;
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<>();
                Map<String, String> map = createRequestMap(
                        "000003", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) BaseActivity.stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    // A null FileDetail leaves both the field and its flag unchanged.
                    if (null != imageFile) {
                        if ("passPhoto".equals(photomode)) {
                            mPersonalApply.setPassPhoto(imageFile.getId());
                            passPhotoFlag = true;
                        }
                        if ("signPhoto".equals(photomode)) {
                            mPersonalApply.setSignPhoto(imageFile.getId());
                            signPhotoFlag = true;
                        }
                        if ("badgePhoto".equals(photomode)) {
                            mPersonalApply.setBadgePhoto(imageFile.getId());
                            badgePhotoFlag = true;
                        }
                    }
                } else {
                    // A non-"200" status and any exception both dismiss the dialog and stop the
                    // pool, ending the other uploads as well.
                    LoadDialog.dismiss();
                    pool.shutdownNow();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoadDialog.dismiss();
                pool.shutdownNow();
            }
        }
    }
}
