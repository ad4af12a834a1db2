/*
 * Shows a five-star rating form for one rental house and submits it. On start a worker thread
 * posts request 001001, and starsItemListHandler turns the returned flat item list into a tree by
 * pid and builds nested views for it with setItem. The views write each choice back into the same
 * StarsItem objects held in mList. Checkbox rows carry a picture grid whose pictures arrive
 * through onActivityResult. handler_submit copies those pictures to files and queues, on one
 * single-thread executor, one upload per file followed by StarsSubThread, so the form is posted
 * with code 001002 only after every upload has run and only if none failed.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireFormPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireFormPicturesModel;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.ModelFile;
import com.zendetra.landlordmanage.bean.StarsCheckResult;
import com.zendetra.landlordmanage.bean.StarsItem;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.StarsItemTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ActivityStarsSub extends BaseActivity {

	/**
	 * Explicit reference to the activity, used as Context and as handler target from the anonymous
	 * listeners and Runnables below.
	 */
	ActivityStarsSub mContext = ActivityStarsSub.this;
	private TextView tv_name, tv_mobile, tv_address;
	private String address, mobile, houseOwner;
	private LinearLayout ll_item;
	private String houseId;      //出租房id
	/**
	 * Executor of the latest submit; while it is non-null and not yet terminated, handler_submit
	 * ignores further taps.
	 */
	private ExecutorService pool;
	/**
	 * Reset on the UI thread before a submit and set by any failing upload on the pool thread;
	 * volatile so StarsSubThread reads the latest value.
	 */
	private volatile boolean uploadFailed;
	/**
	 * Id of the picture grid whose add cell was tapped last; onActivityResult adds returned
	 * pictures only to the grid with this id.
	 */
	private String tag = "";
	/**
	 * One entry per picture to upload in the current submit, pairing the local file with the id of
	 * the item it belongs to.
	 */
	private List<ModelFile> modelFileList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_stars_sub);
		BaseApplication.getInstance().addActivity(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);

		initTitle("五星评定");
		init();
	}

	private void init() {
		baiduInit();

		Bundle bundle = getIntent().getExtras();
		// Without extras houseId stays null, and handler_submit then only shows the choose-house
		// toast.
		if (bundle != null) {
			houseId = bundle.getString("houseId");
			address = bundle.getString("address");
			houseOwner = bundle.getString("houseOwner");
			mobile = bundle.getString("mobile");
			if (StringUtils.isNotBlank(address)) {
				tv_address.setText(address);
			}
			if (StringUtils.isNotBlank(houseOwner)) {
				tv_name.setText(houseOwner);
			}
			if (StringUtils.isNotBlank(mobile)) {
				tv_mobile.setText(mobile);
			}
		}
		// The item list is fetched off the UI thread; its result reaches starsItemListHandler,
		// which builds the form.
		new Thread(new StarsItemListThread()).start();
	}

	/**
	 * 确认
	 *
	 * @param v
	 */
	public void handler_submit(View v) {

		if (StringUtils.isBlank(houseId)) {
			toast("请选择出租房");
		} else {
			// A submit is still running until the pool has shut down and finished every queued
			// task; tapping again meanwhile does nothing.
			if (pool != null && !pool.isTerminated()) {
				return;
			}
			// Clearing both lists first keeps a repeated submit from sending the files of an
			// earlier attempt twice.
			modelFileList.clear();
			for (StarsItem starsItem : mList) {
				starsItem.getFileList().clear();
			}
			// Every registered grid contributes its pictures, whether its checkbox is checked or
			// not. Each picture is read back into a bitmap and written to a new file named by the
			// current time in milliseconds; a picture that fails to load is logged and skipped,
			// not counted as an upload failure.
			if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
				ModelFile modelFile;
				for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
					if (ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())) {
						for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
							modelFile = new ModelFile();
							try {
								Bitmap bitmap = ReadImgToBinary.getBitmapFromUrl(fileDetail.getUrl());
								String url = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
								File mmFile = bitmapToFile(bitmap, url);
								modelFile.setMmFile(mmFile);
								modelFile.setId(fireFormPicturesModel.getId());
								modelFileList.add(modelFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			LoadDialog.show(mContext);
			UploadImageThread uploadImageThread;
			// A single-thread executor runs tasks strictly in the order queued, so every upload
			// finishes before StarsSubThread checks uploadFailed and reads the file lists.
			pool = Executors.newSingleThreadExecutor();
			uploadFailed = false;
			for (ModelFile modelFile : modelFileList) {
				if (modelFile.getMmFile() != null) {
					uploadImageThread = new UploadImageThread();
					uploadImageThread.mFile = modelFile.getMmFile();
					uploadImageThread.exampleId = modelFile.getId();
					pool.execute(uploadImageThread);
				}
			}
			pool.execute(new StarsSubThread());
			// shutdown lets the queued tasks finish; once they have, isTerminated turns true and
			// the next submit is allowed.
			pool.shutdown();
		}

	}

	/**
	 * Flat list of every item as received; the tree built by recursion holds these same objects,
	 * so choices made in the views and files attached by uploads are what gets submitted.
	 */
	private List<StarsItem> mList = new ArrayList<>();

	/**
	 * Last task of a submit: posts the whole flat item list with code 001002, or reports a failure
	 * if any upload before it failed.
	 */
	class StarsSubThread implements Runnable {

		@Override
		public void run() {
			try {
				if (uploadFailed) {
					sendFailure(starsSubHandler, "图片上传失败");
					return;
				}

				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a logged-in user id nothing is posted and no message reaches
				// starsSubHandler.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

					StarsCheckResult model = new StarsCheckResult();
					model.setSiList(mList);
					// Coordinates are sent only when a location is known; otherwise lat and lng
					// are left unset.
					if (mLatLng != null) {
						model.setLng(mLatLng.longitude + "");
						model.setLat(mLatLng.latitude + "");
					}
					model.setAddUser(userdata.getUserid());
					model.setAddOrgId(userdata.getOrgId());
					model.setHouseId(houseId);

					StringBuilder parameter = createRequestParameter("001002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(starsSubHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(starsSubHandler, getString(R.string.http_exception));
			}

		}
	}

	/**
	 * Receives the submit result on the UI thread: what 200 closes the activity, what 300 hides
	 * the loading dialog and shows the msg string from the bundle.
	 */
	Handler starsSubHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 200:
					finish();
					break;
				case 300:
					LoadDialog.dismiss();
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
			}
		}
	};

	/**
	 * Builds the views for one item that has children and appends them to ll_layout; an item
	 * without children adds nothing. Root items (pid "0") get an inflated header, deeper items a
	 * plain 16sp title. The first child's input type decides how all children are shown: RADIO as
	 * one radio group, CHECKBOX or SELECT as checkbox rows and labelled radio groups in a grey
	 * box, any other type by calling setItem again for each child inside this item's container.
	 */
	@SuppressLint("InflateParams")
	private void setItem(LinearLayout ll_layout, final StarsItem starsItem) {

		if (ObjectUtil.isNotEmpty(starsItem.getChildList())) {

			final LinearLayout ll_LinearLayout = new LinearLayout(mContext);

			if ("0".equals(starsItem.getPid())) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(25, 15, 25, 15);
				ll_LinearLayout.setLayoutParams(layoutParams);
				ll_LinearLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout ll_text = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_quality_sub_top, null);
				TextView tv_content = (TextView) ll_text.findViewById(R.id.tv_content);
				tv_content.setText(starsItem.getContent());
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(25, 15, 25, 15);
				ll_LinearLayout.setLayoutParams(layoutParams1);
				ll_LinearLayout.addView(ll_text);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
			// The check above guarantees a first child exists; only its type is read for the whole
			// group.
			StarsItemTypeEnums starsItemTypeEnums = StarsItemTypeEnums.getByKey(sList.get(0).getCinputType());

			LinearLayout ll_LinearLayout2 = new LinearLayout(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 15, 0, 15);
			ll_LinearLayout2.setLayoutParams(layoutParams);
			ll_LinearLayout2.setOrientation(LinearLayout.VERTICAL);
			ll_LinearLayout2.setPadding(20, 20, 20, 20);
			ll_LinearLayout2.setBackground(getResources().getDrawable(R.drawable.bg_5dp_f2f2f2));

			if (starsItemTypeEnums == StarsItemTypeEnums.RADIO) {
				final RadioGroup radioGroup = new RadioGroup(mContext);

				for (int i = 0; i < starsItem.getChildList().size(); i++) {
					final StarsItem model = starsItem.getChildList().get(i);
					final RadioButton radioButton = new RadioButton(mContext);
					radioButton.setText(model.getContent());
					radioButton.setTextColor(mContext.getResources().getColor(R.color.black));
					radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.bg_radiobutton));
					radioGroup.addView(radioButton);
				}
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// checkedId is the view id of the chosen button, and indexOfChild turns it
						// into a position that matches the child's index because buttons were
						// added in child order; choosing the second button marks child 1 YES and
						// every other child NO.
						int location = group.indexOfChild(group.findViewById(checkedId));

						for (int i = 0; i < starsItem.getChildList().size(); i++) {
							if (i == location) {
								starsItem.getChildList().get(i).setIsCheck(YesNoEnums.YES.getKey());
							} else {
								starsItem.getChildList().get(i).setIsCheck(YesNoEnums.NO.getKey());
							}
						}
					}
				});
				ll_LinearLayout2.addView(radioGroup);
				ll_LinearLayout.addView(ll_LinearLayout2);
			} else if (starsItemTypeEnums == StarsItemTypeEnums.CHECKBOX || starsItemTypeEnums == StarsItemTypeEnums.SELECT) {
				// Inside this box each child is handled by its own type, so one group can mix
				// checkbox rows and labelled radio groups.
				for (final StarsItem model : starsItem.getChildList()) {
					StarsItemTypeEnums sitEnums = StarsItemTypeEnums.getByKey(model.getCinputType());
					if (sitEnums == StarsItemTypeEnums.CHECKBOX) {
						LinearLayout ll_stars_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_stars_inspection_cbox, null);
						final CheckBox checkBox = (CheckBox) ll_stars_item.findViewById(R.id.cbox);
						final FlowGridView mFlowGridView = (FlowGridView) ll_stars_item.findViewById(R.id.mFlowGridView);
						// Each checkbox row gets its own picture grid, registered under the
						// child's id so its uploaded pictures are attached to that child.
						FireFormPicturesModel fireFormPicturesModel = new FireFormPicturesModel();
						fireFormPicturesModel.setId(model.getId());
						setFlowGridView(mFlowGridView, fireFormPicturesModel);
						mFlowGridView.setVisibility(View.GONE);

						TextView tv_name = (TextView) ll_stars_item.findViewById(R.id.tv_name);
						tv_name.setText(model.getContent());
						// Tapping the label toggles the checkbox; setChecked also fires the
						// checkbox listener below, which sets the same flag and grid visibility
						// again.
						tv_name.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (checkBox.isChecked()) {
									model.setIsCheck(YesNoEnums.NO.getKey());
									checkBox.setChecked(false);
									mFlowGridView.setVisibility(View.GONE);
								} else {
									model.setIsCheck(YesNoEnums.YES.getKey());
									checkBox.setChecked(true);
									mFlowGridView.setVisibility(View.VISIBLE);
								}
							}
						});
						// Rows start unchecked with the grid hidden; hiding the grid later does
						// not remove its pictures.
						checkBox.setChecked(false);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									model.setIsCheck(YesNoEnums.YES.getKey());
									mFlowGridView.setVisibility(View.VISIBLE);
								} else {
									model.setIsCheck(YesNoEnums.NO.getKey());
									mFlowGridView.setVisibility(View.GONE);
								}
							}
						});

						ll_LinearLayout2.addView(ll_stars_item);
					} else {
						// A non-checkbox child is shown only when it has children of its own, as a
						// label over a radio group of those children; a childless one adds no
						// view.
						if (ObjectUtil.isNotEmpty(model.getChildList())) {
							TextView textView = new TextView(mContext);
							textView.setText(model.getContent());
							textView.setTextColor(mContext.getResources().getColor(R.color.black));
							final RadioGroup radioGroup = new RadioGroup(mContext);
							radioGroup.setPadding(40, 0, 0, 0);

							for (int i = 0; i < model.getChildList().size(); i++) {
								final StarsItem si = model.getChildList().get(i);
								final RadioButton radioButton = new RadioButton(mContext);
								radioButton.setText(si.getContent());
								radioButton.setTextColor(mContext.getResources().getColor(R.color.black));
								radioButton.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.bg_radiobutton));
								radioGroup.addView(radioButton);
							}
							radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									// Same index mapping as the group above, applied to this
									// child's own children.
									int location = group.indexOfChild(group.findViewById(checkedId));
									for (int i = 0; i < model.getChildList().size(); i++) {
										if (i == location) {
											model.getChildList().get(i).setIsCheck(YesNoEnums.YES.getKey());
										} else {
											model.getChildList().get(i).setIsCheck(YesNoEnums.NO.getKey());
										}
									}
								}
							});
							ll_LinearLayout2.addView(textView);
							ll_LinearLayout2.addView(radioGroup);
						}
					}
				}
				ll_LinearLayout.addView(ll_LinearLayout2);
			} else {
				// Other types add no box: each child is built recursively into this item's
				// container, and only children that have children of their own produce views.
				for (final StarsItem model : starsItem.getChildList()) {
					setItem(ll_LinearLayout, model);
				}
			}
			ll_layout.addView(ll_LinearLayout);
		}
	}

	/**
	 * Returns the items whose pid equals the given pid, in list order, after appending to each its
	 * descendants found the same way. With A(id 1, pid 0), B(id 2, pid 1) and C(id 3, pid 1),
	 * recursion(list, "0") returns [A] with A's children [B, C]. Each call scans the whole list
	 * and children are appended, not replaced, so the tree is built once per list, and the pids
	 * must form no cycle.
	 */
	private List<StarsItem> recursion(List<StarsItem> list, String pid) {
		List<StarsItem> dataList = new ArrayList<>();
		for (StarsItem model : list) {
			String _pid = model.getPid();
			String id = model.getId();
			if (pid.equals(_pid)) {
				dataList.add(model);
				List<StarsItem> childList = recursion(list, id);
				model.getChildList().addAll(childList);
			}
		}
		return dataList;
	}

	/**
	 * Receives the item list on the UI thread; what 200 parses the result JSON into StarsItems,
	 * keeps them flat in mList and builds the form from the items with pid "0"; what 300 shows the
	 * msg string.
	 */
	Handler starsItemListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 200:
					String result = bundle.getString("result");
					List<StarsItem> list = (List<StarsItem>) stringToJsonObject(result, new TypeToken<List<StarsItem>>() {
					}.getType());
					if (ObjectUtil.isNotEmpty(list)) {
						// mList is filled before the tree is built, and both share the same
						// objects.
						mList.addAll(list);
						List<StarsItem> rList = recursion(list, "0");
						if (ObjectUtil.isNotEmpty(rList)) {
							for (StarsItem model : rList) {
								setItem(ll_item, model);
							}
						}
					}
					break;
				case 300:
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
			}
		}
	};

	/**
	 * Posts request 001001 with an empty HouseDetailBean; an exception is only logged, so the form
	 * then stays empty with no message.
	 */
	class StarsItemListThread implements Runnable {

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

					HouseDetailBean model = new HouseDetailBean();
					StringBuilder parameter = createRequestParameter("001001", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(starsItemListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 批量上传图片
	 */
	class UploadImageThread implements Runnable {

		/**
		 * Set by handler_submit before queuing: the file to send and the id of the item that
		 * should receive the returned FileDetail.
		 */
		public File mFile;
		public String url;
		public String exampleId;

		@Override
		public void run() {
			try {
				RequestBase rb = new RequestBase();
				// Request code 0000006 sends the file through HttpUtil.uploadFile; the reply is
				// JSON with string fields status and result.
				Map<String, String> map = createRequestMap("0000006", rb);
				String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
				JSONObject jsonObject = new JSONObject(resultStr);
				String result = jsonObject.getString("result");
				String status = jsonObject.getString("status");
				// Only a "200" status yields a file; any other status, an unreadable reply or an
				// exception sets uploadFailed, and the submit is then not sent.
				if ("200".equals(status)) {
					FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
					}.getType());
					if (imageFile != null) {
						// The returned file is attached to every item in mList whose id equals
						// exampleId, so StarsSubThread sends it as part of that item.
						for (StarsItem starsItem : mList) {
							if (starsItem.getId().equals(exampleId)) {
								starsItem.getFileList().add(imageFile);
							}
						}
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			uploadFailed = true;
		}
	}

	/**
	 * One entry per checkbox row, added by setFlowGridView; links an item id to that row's picture
	 * list and adapter.
	 */
	List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 4 with RESULT_OK adds one picture, whose URL is the path field, to the grid
			// named by tag.
			case 4:
				try {
					if (resultCode == RESULT_OK) {
						if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
							for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
								if (tag.equals(fireFormPicturesModel.getId())) {
									FileDetail fileDetail = new FileDetail();
									fileDetail.setUrl(path);
									fireFormPicturesModel.getAdapterList().add(fileDetail);
									fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Request 71 expects result code 71 and a Serializable list of FileDetail under
			// "list", all added to the grid named by tag.
			case 71:
				try {
					if (resultCode == 71) {
						if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
							for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
								if (tag.equals(fireFormPicturesModel.getId())) {
									if (data != null && data.getExtras() != null) {
										List<FileDetail> rList = (List<FileDetail>) data.getExtras().getSerializable("list");
										fireFormPicturesModel.getAdapterList().addAll(rList);
										fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Binds a fresh picture list and adapter to the grid and registers them, with the model's id,
	 * in fireFormPicturesModelList so onActivityResult and handler_submit can find them.
	 */
	private void setFlowGridView(final FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel) {
		// 小图列表
		final List<FileDetail> list = new ArrayList<>();
		final FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
		mFlowGridView.setAdapter(formPicturesAdapter);
		formPicturesAdapter.notifyDataSetChanged();

		fireFormPicturesModel.setAdapterList(list);
		fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
		fireFormPicturesModelList.add(fireFormPicturesModel);

		mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to the picture count is the cell past the last picture: it
				// records which grid is adding, then allows 9 minus the current count, e.g. 6 more
				// when 3 are shown.
				if (position == list.size()) {
					tag = fireFormPicturesModel.getId();
					maxTotal = 9 - position;
					showPopwindow(mContext, mFlowGridView, maxTotal);
				} else {
					// Any other position opens the picture browser on that single picture,
					// provided its URL is not blank.
					List<String> strList = new ArrayList<>();
					if (position >= 0 && position < list.size()) {
						FileDetail filedetail = list.get(position);
						if (StringUtils.isNotBlank(filedetail.getUrl())) {
							strList.add(filedetail.getUrl());
						}
					}
					if (ObjectUtil.isNotEmpty(strList)) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", (Serializable) strList);
						ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
					}
				}
			}
		});
	}
}
