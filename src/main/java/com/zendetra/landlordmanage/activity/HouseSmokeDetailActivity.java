/*
 * Shows one smoke detector's record (address, remark, name, mobile, IMEI and photos), lets the
 * user add camera photos or remove photos, and submits the edited remark, location and photo ids.
 * The record arrives either as a SmokeInfo extra or, when only an id is given, from a background
 * fetch whose handler fills the same views. list holds the displayed photos: entries with an id
 * are stored on the server, entries without one are local camera files. Submitting queues uploads
 * of the local files, then the change request, on one single-thread executor. The upload tasks
 * leave their results in fileList and uploadFailed for that final task, and each network task
 * reports back through a main-thread Handler.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HouseSmokeDetailActivity extends BaseActivity {
	
	HouseSmokeDetailActivity mContext = this;
	public static final String SMOKE_INFO = "SMOKE_INFO";
	private TextView tv_address;
	private SmokeInfo smokeInfo;
	private EditText et_remark;
	private TextViewLinearLayoutLeft my_name, my_mobile, my_imei;
	private List<FileDetail> list = new ArrayList<FileDetail>();
	private FlowGridView mFlowGridView;
	/**
	 * Grid position of the photo awaiting delete confirmation, read again by handler_enter and
	 * deleteImageHandler.
	 */
	private int index ;
	private ExecutorService pool ;
	/**
	 * Set by any failed upload; read by SmokeChangeThread, which runs after the uploads on the
	 * same executor thread.
	 */
	private boolean uploadFailed;
	/**
	 * Server records returned by this submit's uploads; cleared at the start of each submit.
	 */
	private List<FileDetail> fileList = new ArrayList<FileDetail>();
	private FormPicturesAdapter mGridAdapter;
	/**
	 * Record id from the intent, used to fetch the record when no SmokeInfo extra is passed.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_smoke_detail);
		BaseApplication.getInstance().addActivity(this);
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_address = (TextView) findViewById(R.id.tv_address);
		my_name = (TextViewLinearLayoutLeft) findViewById(R.id.my_name);
		my_mobile = (TextViewLinearLayoutLeft) findViewById(R.id.my_mobile);
		my_imei = (TextViewLinearLayoutLeft) findViewById(R.id.my_imei);
		mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);
		initTitle("烟感信息");
		baiduInit();
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is shown or loaded. A passed SmokeInfo is shown at once;
		// otherwise a non-blank id starts a background fetch.
		if (bundle != null) {
			id = bundle.getString("id");
			smokeInfo = (SmokeInfo) bundle.getSerializable(SMOKE_INFO);
			TextView tv_operation = (TextView) findViewById(R.id.tv_operation);
			tv_operation.setText("修改提交");
			if (smokeInfo != null) {
				tv_address.setText(smokeInfo.getAddress());
				et_remark.setText(smokeInfo.getRemark());
				my_imei.setText(smokeInfo.getImei());
				my_mobile.setText(smokeInfo.getMobile());
				my_name.setText(smokeInfo.getName());
				
				if (ObjectUtil.isNotEmpty(smokeInfo.getFileList())) {
					list.clear();
					list.addAll(smokeInfo.getFileList());
				}
				initImage();
			} else {
				if (StringUtils.isNotBlank(id)) {
					new Thread(new SmokeDetailThread()).start();
				}
			}
		}
	}

	private void initImage() {
		mGridAdapter = new FormPicturesAdapter(mContext, list);
		mFlowGridView.setAdapter(mGridAdapter);
		mGridAdapter.notifyDataSetChanged();

		mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View viewt, int position, long id) {
						// The position one past the last photo is the add cell, and tapping it
						// starts the camera; any other valid position opens that photo in the
						// picture browser.
						if (position == list.size()) {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File file = new File(Constant.SDCARD_BASE_PATH);
								if (!file.exists()) {
									file.mkdirs();
								}
								// The file name is the current time in milliseconds, so each shot
								// gets a new file; path is read back in onActivityResult when
								// request code 4 returns.
								path = Constant.SDCARD_BASE_PATH
										+ System.currentTimeMillis() + ".jpg";
								// The camera app gets a content URI through the app's FileProvider
								// authority instead of a raw file path.
								Uri imageUri = FileProvider.getUriForFile(
										mContext,
										"com.zendetra.landlordmanage.fileprovider",
										new File(path));
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
								startActivityForResult(openCameraIntent, 4);
							} else {
								toast("没有存储卡！");
							}
						} else {
							List<String> strList = new ArrayList<String>();
							if (position >= 0&& position < list.size()) {
								FileDetail filedetail = list.get(position);
								if (StringUtils.isNotBlank(filedetail.getUrl())) {
									String url = "";
									// A photo with an id is stored on the server, so its url is
									// relative and gets the file host prefix; a local photo's url
									// is already a device path.
									if (StringUtils.isNotBlank(filedetail
											.getId())) {
										url = Constant.getHTTP_FILE_URL()
												+ filedetail.getUrl();
									} else {
										url = filedetail.getUrl();
									}
									strList.add(url);
								}

							}
							if (ObjectUtil.isNotEmpty(strList)) {
								Bundle bundle = new Bundle();
								// Only the tapped photo is passed to the browser.
								bundle.putSerializable("data",
										(Serializable) strList);
								ChangeActivityFunc.enter_activity_slide(mContext,
										ActivityPictureBrowse.class, bundle);
							}
						}
					}
				});
	}

	Handler smokeDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				// The whole result string is parsed as one SmokeInfo; if that gives null, nothing
				// is shown and submit keeps refusing.
				String result = bundle.getString("result");
				smokeInfo = (SmokeInfo) stringToJsonObject(result,
						new TypeToken<SmokeInfo>() {
						}.getType());
				if (smokeInfo != null) {
					tv_address.setText(smokeInfo.getAddress());
					et_remark.setText(smokeInfo.getRemark());
					my_imei.setText(smokeInfo.getImei());
					my_mobile.setText(smokeInfo.getMobile());
					my_name.setText(smokeInfo.getName());
					if (ObjectUtil.isNotEmpty(smokeInfo.getFileList())) {
						list.clear();
						list.addAll(smokeInfo.getFileList());
					}
					initImage();
				}
				break;

			case 300:
				String msg1 = bundle.getString("msg");
				toast(msg1);
				break;

			}
		}
	};

	public void handler_submit(View v) {
		// smokeInfo stays null until the record is shown, so an earlier submit only shows a
		// loading notice.
		if (smokeInfo == null) {
			toast("网络加载中");
		} else {
			String remark = et_remark.getText().toString();
			if (StringUtils.isBlank(remark)) {
				toast("请填写设备信息");
			} else {
				smokeInfo.setRemark(remark);
				// Location is added only when one is known, and each double is sent in its string
				// form: 31.23 becomes "31.23".
				if (mLatLng != null) {
					smokeInfo.setLat(mLatLng.latitude + "");
					smokeInfo.setLng(mLatLng.longitude + "");
				}

				// At least one photo, old or new, is required.
				if (ObjectUtil.isEmpty(list) && ObjectUtil.isEmpty(fileList)) {
					toast("请上传图片");
				} else {
					LoadDialog.show(mContext);
					// Results from an earlier attempt are discarded, so only this submit's uploads
					// are sent.
					fileList.clear();
					uploadFailed = false;
					// A single-thread executor runs every upload in order and SmokeChangeThread
					// last. By then fileList holds the ids from all uploads, or uploadFailed is set.
					pool = Executors.newSingleThreadExecutor();
					if (ObjectUtil.isNotEmpty(list)) {
						for (FileDetail model : list) {
							// Only photos without an id, that is local camera files, are uploaded;
							// server photos keep their ids.
							if (StringUtils.isBlank(model.getId())) {
								final UploadImageThread uploadImageThread = new UploadImageThread();
								uploadImageThread.exampleId = smokeInfo.getId();
								// If resizing or writing the file throws, nothing is sent.
								try {
									// Resizing and writing run here on the main thread before this
									// photo's upload is queued, so a failure can stop the submit
									// before the change request exists.
									Bitmap bitmap = ReadImgToBinary
											.revitionImageSize(model.getUrl());
									File mFile = bitmapToFile(bitmap,
											model.getUrl());
									uploadImageThread.mFile = mFile;
								} catch (IOException e) {
									e.printStackTrace();
									// shutdownNow drops earlier uploads still waiting in the queue
									// and interrupts a running one, and the change request is
									// never queued.
									pool.shutdownNow();
									LoadDialog.dismiss();
									toast("图片处理失败");
									return;
								}
								pool.execute(uploadImageThread);
							}
						}
					}
					// The change request goes in last so it runs after every queued upload;
					// shutdown lets queued tasks finish but accepts no new ones.
					pool.execute(new SmokeChangeThread());
					pool.shutdown();
				}
			}
		}
	}

	class SmokeDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id no request is made and the handler is never called, so
				// the screen stays empty.
				if (userdata != null
						&& StringUtils.isNotBlank(userdata.getUserid())) {
					SmokeInfo model = new SmokeInfo();
					model.setId(id);
					// Only the id is filled in before the model is sent with operation code
					// 003003.
					StringBuilder parameter = createRequestParameter("003003",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
					handlerCallback(smokeDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(smokeDetailHandler, "网络加载失败");
			}
		}
	}

	Handler smokeChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog opened by handler_submit for either reply; success also
			// closes the screen.
			LoadDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				toast("提交成功");
				finish();
				break;
			case 300:
				String msg1 = bundle.getString("msg");
				toast(msg1);
				break;

			}
		}
	};

	class SmokeChangeThread implements Runnable {
		@Override
		public void run() {
			// An earlier upload on this executor failed, so the change is not sent.
			if (uploadFailed) {
				sendFailure(smokeChangeHandler, "图片上传失败");
				return;
			}
			try {
				// Ids are joined with a trailing comma, server photos first and then new uploads:
				// existing a and b plus uploaded c give "a,b,c,"; no ids give an empty string.
				String photos = "";
				if (ObjectUtil.isNotEmpty(list)) {
					for (FileDetail f : list) {
						if (StringUtils.isNotBlank(f.getId())) {
							photos += f.getId() + ",";
						}
					}
				}
				if (ObjectUtil.isNotEmpty(fileList)) {
					for (FileDetail f : fileList) {
						if (StringUtils.isNotBlank(f.getId())) {
							photos += f.getId() + ",";
						}
					}
				}
				smokeInfo.setPhotoUrl(photos);
				// The whole SmokeInfo, with remark, location and photo ids, is sent with operation
				// code 500007.
				StringBuilder parameter = createRequestParameter("500007",smokeInfo);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(smokeChangeHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(smokeChangeHandler, "提交失败");
			}

		}
	}
	
	public void handler_img_delete(View v) {
		Integer tag = (Integer) v.getTag();
		// The tag is the photo's grid position; positions past the end, such as the add cell, are
		// ignored.
		if (tag != null && list.size() > tag) {
			index = tag;
			FileDetail model = list.get(index);
			// A server photo needs confirmation and a delete request; a local one is simply
			// removed from the list.
			if (StringUtils.isNotBlank(model.getId())) {
				enter_cancel_dialog(mContext, "是否删除该图片");
			} else {
				list.remove(index);
				mGridAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}

	/**
	 * Deletes the photo at the index saved by handler_img_delete; index must still point to it
	 * when the reply arrives, since deleteImageHandler removes by index.
	 */
	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		DeleteImageThread deleteImageThread = new DeleteImageThread();
		deleteImageThread.fileDetail = list.get(index);
		LoadDialog.show(mContext, "正在删除...");
		new Thread(deleteImageThread).start();
	}

	Handler deleteImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				toast("删除成功");
				list.remove(index);
				mGridAdapter.notifyDataSetChanged();
				break;

			case 300:
				toast(bundle.getString("msg"));
				break;

			}
		}
	};
	
	

	/**
	 * 删除图片
	 */
	class DeleteImageThread implements Runnable {
		/**
		 * The stored photo to delete, sent as the request parameters with operation code 000004.
		 */
		public FileDetail fileDetail;

		@Override
		public void run() {
			try {
				StringBuilder parameter = createRequestParameter("000004",fileDetail);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(deleteImageHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(deleteImageHandler, "删除失败");
			}
		}
	}
	
	/**
	 * 上传图片线程
	 */
	class UploadImageThread implements Runnable {
		public File mFile;
		/**
		 * Record id stamped onto the uploaded file's entry before it joins fileList.
		 */
		public String exampleId;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				RequestBase rb = new RequestBase();
				Map<String, String> map = createRequestMap("000003",rb);
				String resultStr = HttpUtil.uploadFile(
						Constant.getHTTP_POST_URL(), map, mFile);
				JSONObject jsonObject = new JSONObject(resultStr);
				String result = jsonObject.getString("result");
				String status = jsonObject.getString("status");
				// Status is compared as the string "200". Any other status, an unreadable answer or
				// an exception sets uploadFailed, and the submit is then not sent.
				if ("200".equals(status)) {
					FileDetail imageFile = (FileDetail) stringToJsonObject(
							result, new TypeToken<FileDetail>() {
							}.getType());
					if (imageFile != null) {
						imageFile.setExampleId(exampleId);
						// fileList is filled on the executor thread and read later by
						// SmokeChangeThread on that same thread, so the task order keeps the reads
						// after the writes.
						fileList.add(imageFile);
						return;
					}
				}
				uploadFailed = true;
			} catch (Exception e) {
				e.printStackTrace();
				uploadFailed = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			try {
				// A cancelled capture adds nothing. A new entry has only a url and no id, so it
				// counts as local and is uploaded on the next submit.
				if (resultCode == Activity.RESULT_OK) {
					FileDetail model = new FileDetail();
					model.setUrl(path);
					list.add(model);
					mGridAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
