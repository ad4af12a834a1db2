/*
 * Edits the photos of one overseas-personnel application and saves the edited application into two
 * JSON lists kept in shared preferences. The record comes from the launching intent, and its
 * non-blank photo paths are previewed. handler_photo stores a slot tag and a timestamped file
 * path, then starts the camera. onActivityResult uses that tag to choose the ImageView, file field
 * and setter that receive the photo. handler_submit overwrites the matching stored entries, and a
 * message delayed by 2000 ms closes the screen. Upload and apply runnables share mPersonalApply,
 * the photo flags and pool with three handlers, and uploadHandler's -5 message starts
 * PersonalApplyThread.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.crj.OverseasPersonnel;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.CrjUser;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.utils.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityOverseasPersonnelChange_3 extends BaseActivity {

	/**
	 * Kept as a plain reference so the inner Runnable and Handler classes can pass the activity as
	 * a Context.
	 */
	ActivityOverseasPersonnelChange_3 mContext = this;
	/**
	 * The upload runnables set a slot's flag to true once its upload returns status "200".
	 */
	private boolean badgePhotoFlag, signPhotoFlag, passPhotoFlag, fdsfzPhotoFlag;
	private ImageView iv_PassPhoto, iv_BadgePhoto, iv_SignPhoto, iv_fdPhoto;
	/**
	 * Each field holds what bitmapToFile returned for the resized capture of that slot.
	 */
	private File passPhotoFile, signPhotoFile, badgePhotoFile, fdPhotoFile;
	private PersonalApply mPersonalApply;
	private ExecutorService pool;
	/**
	 * Set just before the camera starts and read back in onActivityResult, so only one capture can
	 * be pending at a time.
	 */
	private String path;
	/**
	 * Holds the tapped view's tag, "1" to "4", which picks the photo slot when the capture
	 * returns.
	 */
	private String tag;
	private ImageLoader mImageLoader = new ImageLoader(mContext);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_overseas_personnel_add_3);
		initTitle("境外人员申报");
		iv_PassPhoto = (ImageView) findViewById(R.id.iv_PassPhoto);
		iv_BadgePhoto = (ImageView) findViewById(R.id.iv_BadgePhoto);
		iv_SignPhoto = (ImageView) findViewById(R.id.iv_SignPhoto);
		iv_fdPhoto = (ImageView) findViewById(R.id.iv_fdPhoto);
		init();
	}

	/**
	 * An empty PersonalApply is created first so the blank checks below still work when no extras
	 * arrive. A bundle replaces it with the serialized "data" entry and sets type, and a type of
	 * "1" later selects the modify request. Each non-blank photo path is decoded into a small
	 * bitmap for preview.
	 */
	private void init() {
		mPersonalApply = new PersonalApply();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			mPersonalApply = (PersonalApply) bundle.getSerializable("data");
		}
		if (StringUtils.isNotBlank(mPersonalApply.getPassPhoto())) {
			Bitmap bitmap = ReadImgToBinary.getSmallBitmap(mPersonalApply.getPassPhoto());
			iv_PassPhoto.setImageBitmap(bitmap);
		}
		if (StringUtils.isNotBlank(mPersonalApply.getBadgePhoto())) {
			Bitmap bitmap = ReadImgToBinary.getSmallBitmap(mPersonalApply.getBadgePhoto());
			iv_BadgePhoto.setImageBitmap(bitmap);
		}
		if (StringUtils.isNotBlank(mPersonalApply.getSignPhoto())) {
			Bitmap bitmap = ReadImgToBinary.getSmallBitmap(mPersonalApply.getSignPhoto());
			iv_SignPhoto.setImageBitmap(bitmap);
		}
		if (StringUtils.isNotBlank(mPersonalApply.getFdsfzPhoto())) {
			Bitmap bitmap = ReadImgToBinary.getSmallBitmap(mPersonalApply.getFdsfzPhoto());
			iv_fdPhoto.setImageBitmap(bitmap);
		}
	}

	/**
	 * The camera opens only if all three permissions are already granted. Otherwise permissions
	 * are requested with code 13 and nothing else happens, so the user has to tap again.
	 */
	public void handler_photo(View v) {
		tag = (String) v.getTag();
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The base directory is created first because the camera app writes its output
				// there.
				File file = new File(Constant.SDCARD_BASE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The millisecond timestamp gives each capture its own file name, so earlier
				// photos are not overwritten.
				path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
				File imgFile = new File(path);

				Uri imageUri;
				if (Build.VERSION.SDK_INT >= 24) {
					imageUri = FileProvider.getUriForFile(this, "com.zendetra.landlordmanage.fileprovider", imgFile);
				} else {
					imageUri = Uri.fromFile(imgFile);
				}
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				// Request code 4 is the only case onActivityResult handles.
				startActivityForResult(openCameraIntent, 4);
			} else {
				toast("没有存储卡！");
			}
		} else {
			EasyPermissions.requestPermissions(this, "拍照功能需授权摄像机和手机存储权限", 13, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4: // camera capture
			// On cancel the slot keeps its previous photo and path.
			if (resultCode == RESULT_OK)
			{
				try {

					// Tag 1 is the passport slot, 2 the signature, 3 the badge and 4 the fdsfz
					// photo. The preview shows the full local bitmap, while the resized bitmap is
					// passed with the same path to bitmapToFile. The application keeps the local
					// path, not a server id.
					if ("1".equals(tag)) {
						Bitmap bitmap = ReadImgToBinary.getLoacalBitmap(path);
						Bitmap cameraBitmap = ReadImgToBinary.revitionImageSize(path);
						iv_PassPhoto.setImageBitmap(bitmap);
						passPhotoFile = bitmapToFile(cameraBitmap, path);
						mPersonalApply.setPassPhoto(path);
					}
					if ("2".equals(tag)) {
						Bitmap cameraBitmap = ReadImgToBinary.revitionImageSize(path);
						Bitmap bitmap = ReadImgToBinary.getLoacalBitmap(path);
						iv_SignPhoto.setImageBitmap(bitmap);
						signPhotoFile = bitmapToFile(cameraBitmap, path);
						mPersonalApply.setSignPhoto(path);
					}
					if ("3".equals(tag)) {
						Bitmap cameraBitmap = ReadImgToBinary.revitionImageSize(path);
						Bitmap bitmap = ReadImgToBinary.getLoacalBitmap(path);
						iv_BadgePhoto.setImageBitmap(bitmap);
						badgePhotoFile = bitmapToFile(cameraBitmap, path);
						mPersonalApply.setBadgePhoto(path);
					}
					if ("4".equals(tag)) {
						Bitmap cameraBitmap = ReadImgToBinary.revitionImageSize(path);
						Bitmap bitmap = ReadImgToBinary.getLoacalBitmap(path);
						iv_fdPhoto.setImageBitmap(bitmap);
						fdPhotoFile = bitmapToFile(cameraBitmap, path);
						mPersonalApply.setFdsfzPhoto(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * The 2000 ms close timer starts before any storage work. The preference reads and writes
	 * below run on the UI thread, and the screen finishes afterwards whatever they did.
	 */
	public void handler_submit(View v) {
		LoadDialog.show(mContext);
		// the result screen is closed after a short delay by submitHandler
		submitHandler.sendEmptyMessageDelayed(0,2000);

		String records = SharedPreferenceUtils.getString(this, "outsea", "apply_record", "");
		String applys = SharedPreferenceUtils.getString(this, "outsea", "apply", "");
		List<OverseasPersonnel> recordList = null;
		// An empty stored string yields a new empty list instead of being parsed.
		if (TextUtils.isEmpty(records)) {
			recordList = new ArrayList<>();
		}else {
			recordList = (List<OverseasPersonnel>) stringToJsonObject(records, new TypeToken<List<OverseasPersonnel>>() {
			}.getType());
		}
		List<PersonalApply> applyList = null;
		if (TextUtils.isEmpty(applys)) {
			applyList = new ArrayList<>();
		}else {
			applyList = (List<PersonalApply>) stringToJsonObject(applys, new TypeToken<List<PersonalApply>>(){
			}.getType());
		}
		
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date2 = new Date();
		// Every record whose TBLNO matches is updated, not just the first. APPLDATE gets the
		// current time in "yyyy-MM-dd HH:mm:ss", and only the listed identity fields are copied.
		for (int i = 0; i < recordList.size(); i++) {
			OverseasPersonnel record = recordList.get(i);
			if (android.text.TextUtils.equals(record.getTBLNO(), mPersonalApply.getTblno())) {
				record.setAPPLDATE(simpleDateFormat2.format(date2));
				record.setAPPLDATE(simpleDateFormat2.format(date2));
				record.setCCOUNTRY(mPersonalApply.getCcountry());
				record.setCSEX(mPersonalApply.getCsex());
				record.setPASSNO(mPersonalApply.getPassNo());
				record.setENGIVENAME(mPersonalApply.getEnGiveName());
				record.setENSURNAME(mPersonalApply.getEnsurName());
			}
		}
		// Only the first entry with the same tblno is replaced by the whole edited object. For
		// entries with tblno 7 and 9 and a current tblno of 9, index 1 is replaced. With no match
		// the list stays as it was.
		for (int i = 0; i < applyList.size(); i++) {
			PersonalApply apply = applyList.get(i);
			if (android.text.TextUtils.equals(apply.getTblno(), mPersonalApply.getTblno())) {
				applyList.set(i, mPersonalApply);
				break;
			}
		}
		
		// Both lists are re-serialized and overwrite their previous preference values.
		String recordData = new Gson().toJson(recordList);
		String applyData = new Gson().toJson(applyList);
		SharedPreferenceUtils.saveString(ActivityOverseasPersonnelChange_3.this, "outsea", "apply_record", recordData);
		SharedPreferenceUtils.saveString(ActivityOverseasPersonnelChange_3.this, "outsea", "apply", applyData);
	
	}

	/**
	 * It always dismisses the loading dialog, but only what 0 shows the toast, sets result 114 and
	 * finishes.
	 */
	Handler submitHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadDialog.dismiss();
			switch (msg.what) {
			case 0:
				toast("修改成功");
				setResult(114);
				finish();
				break;

			default:
				break;
			}
		}
	};
	String type;

	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// -5 is the only value that starts the apply request, on a new thread.
			if (msg.what == -5) {
				new Thread(new PersonalApplyThread()).start();
			}
		};
	};
	/**
	 * personalApplyHandler sets this on a successful apply, and checkInHandler finishes on code
	 * 200 only when it is set.
	 */
	boolean isSubSuccess;
	Handler personalApplyHandler = new Handler() {
		// The server message under "MESSAGE_DATA" is toasted for either outcome. On success the
		// passport, signature and badge photo fields are cleared. On failure the pool is shut
		// down.
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			Bundle bundle = msg.getData();
			String result = bundle.getString("MESSAGE_DATA");
			toast(result);
			if (msg.what == 1) {
				isSubSuccess = true;
				mPersonalApply.setBadgePhoto("");
				mPersonalApply.setPassPhoto("");
				mPersonalApply.setSignPhoto("");
			} else {
				LoadDialog.dismiss();
				pool.shutdownNow();
			}
		};
	};

	/**
	 * Posts mFile to a fixed upload endpoint and expects JSON with "status" and "result" keys. On
	 * status "200" the result string goes into the slot named by photomode, and only three mode
	 * names are matched. Any other status dismisses the dialog and stops pool. A missing key
	 * throws, which only dismisses the dialog.
	 */
	class UploadImageThread implements Runnable {
		public File mFile;
		public String photomode;
		public String imgaeUrl;

		@Override
		public void run() {
			try {
				String url = "http://upload.example/api/upload_file.ashx";
				String result = UploadUtil.uploadFile(mFile, url);
				JSONObject jsonObject = new JSONObject(result);
				String ss = jsonObject.getString("result");
				boolean s = jsonObject.getString("status").equals("200");
				if (s) {
					if ("passPhoto".equals(photomode)) {
						mPersonalApply.setPassPhoto(ss);
						passPhotoFlag = true;
					}
					if ("signPhoto".equals(photomode)) {
						mPersonalApply.setSignPhoto(ss);
						signPhotoFlag = true;
					}
					if ("badgePhoto".equals(photomode)) {
						mPersonalApply.setBadgePhoto(ss);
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
	 * Like UploadImageThread, but the request map is built with createRequestMap and code
	 * "000003". The "result" string is parsed as a FileDetail, and its id is stored in the slot.
	 * If it parses to null, nothing is stored and no flag changes. Here an exception also stops
	 * pool.
	 */
	class UploadImageThreadLL implements Runnable {
		public File mFile;
		public String photomode;
		public String exampleId;

		@Override
		public void run() {
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				Map<String, String> map = ActivityOverseasPersonnelChange_3.this.createRequestMap("000003", params);
				String result = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
				JSONObject jsonObject = new JSONObject(result);
				String ss = jsonObject.getString("result");
				boolean s = jsonObject.getString("status").equals("200");
				if (s) {
					FileDetail file = (FileDetail) BaseActivity.stringToJsonObject(ss, new TypeToken<FileDetail>() {
					}.getType());
					if (file != null) {
						if ("passPhoto".equals(photomode)) {
							mPersonalApply.setPassPhoto(file.getId());
							passPhotoFlag = true;
						}
						if ("signPhoto".equals(photomode)) {
							mPersonalApply.setSignPhoto(file.getId());
							signPhotoFlag = true;
						}
						if ("badgePhoto".equals(photomode)) {
							mPersonalApply.setBadgePhoto(file.getId());
							badgePhotoFlag = true;
						}
					}
				} else {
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

	class PersonalApplyThread implements Runnable {

		@Override
		public void run() {
			try {
				// The user guid is read from CrjUser preferences and defaults to an empty string.
				CrjUser.init_SharedPreferences(mContext);
				String userGuid = CrjUser.preferences.getString("userGuid", "");
				mPersonalApply.setUserGuid(userGuid);
				Gson gson = new Gson();
				String jsonString = gson.toJson(mPersonalApply);
				// When type is "1" the request goes to personal_modify, otherwise to
				// personal_apply_hz. httpRespTextNew then passes the reply to personalApplyHandler
				// together with the value 1.
				String result = post(jsonString, android.text.TextUtils.equals("1", type) ? "personal_modify" : "personal_apply_hz");
				httpRespTextNew(mContext, personalApplyHandler, 1, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class PersonalApplyThreadLL implements Runnable {

		@Override
		public void run() {
			try {
				CrjUser.init_SharedPreferences(mContext);
				String userGuid = CrjUser.preferences.getString("userGuid", "");
				mPersonalApply.setUserGuid(userGuid);
				Log.e("HTTPB", mPersonalApply.toString());
				// Sends the same application under code "300013" through createRequestParameter.
				// The raw reply goes to checkInHandler through handlerCallback.
				StringBuilder parameter = ActivityOverseasPersonnelChange_3.this.createRequestParameter("300013", mPersonalApply);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				Log.e("HTTPC", result);
				LoadDialog.dismiss();
				handlerCallback(checkInHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler checkInHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			// Code 200 closes the screen with result 114 only after a successful apply. Code 300
			// only toasts the "msg" value.
			case 200:
				if (isSubSuccess) {
					String msg2 = bundle.getString("msg");
					toast(msg2);
					setResult(114);
					finish();
				}
				break;
			case 300:
				String msg3 = bundle.getString("msg");
				toast(msg3);
				break;
			}
		};
	};

}
