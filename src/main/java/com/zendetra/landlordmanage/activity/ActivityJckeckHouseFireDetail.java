/*
 * Shows the details of one fire-safety inspection for a house. Two background runnables post
 * requests using the ids from the launching intent, and their replies arrive on two main-thread
 * handlers. The inspection reply's points are matched to merged house-point records by point id.
 * They are then arranged into a tree by parent id, starting at "0", and split by type into veto
 * items and scored items. Each item is inflated into rows under ll_item_veto or ll_item_point. The
 * house reply only fills the owner name and mobile, while the address comes straight from the
 * intent and shows even if both requests fail.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.GridPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireFightHousePoint;
import com.zendetra.landlordmanage.bean.FireFightPoint;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("InflateParams")
public class ActivityJckeckHouseFireDetail extends BaseActivity{

	 /**
	  * Explicit reference to the activity, used as the context for inflating views and starting
	  * the picture browser from inner classes.
	  */
	 ActivityJckeckHouseFireDetail mContext =this;
	 private TextView tv_address,tv_name,tv_mobile;
	 private String id;
	 /**
	  * Flat list of every point from the latest inspection reply; the handler clears and refills
	  * it before building the tree.
	  */
	 private List<FireFightPoint> ffpList = new ArrayList<FireFightPoint>();
	 /**
	  * Root points (parent "0") of type "0", rendered as standalone rows by setVetoItem.
	  */
	 private List<FireFightPoint> vetoList = new ArrayList<FireFightPoint>();
	 /**
	  * Root points of type "1", rendered as headed groups by setPointItem.
	  */
	 private List<FireFightPoint> pointList = new ArrayList<FireFightPoint>();
	 private LinearLayout ll_item_veto,ll_item_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_fire_detail);
		BaseApplication.getInstance().addActivity(this);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		ll_item_veto = (LinearLayout) findViewById(R.id.ll_item_veto);
		ll_item_point = (LinearLayout) findViewById(R.id.ll_item_point);

		initTitle("消防检查详情");
		// Runs after the views are bound because init may write the intent's address into
		// tv_address straight away.
		init();
	}

	/**
	 * Reads "id", "houseId" and "address" from the extras. Each request starts only when its own
	 * id is non-blank, and nothing at all happens when the intent has no extras.
	 */
	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			id = bundle.getString("id");
			if(StringUtils.isNotBlank(id)){
				DetailThread detailThread = new DetailThread();
				detailThread.id=id;
				// Each request gets its own thread, so the two replies can arrive in either order;
				// they fill different views, so the order does not matter.
				new Thread(detailThread).start();
			}
			String houseId = bundle.getString("houseId");
			String address = bundle.getString("address");
			if(StringUtils.isNotBlank(address)){
				tv_address.setText(address);
			}
			if(StringUtils.isNotBlank(houseId)){
				HouseDetailThread houseDetailThread = new HouseDetailThread();
				houseDetailThread.id=houseId;
				new Thread(houseDetailThread).start();
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. what 200
	 * carries the reply JSON under "result", and 300 carries a text under "msg" that is shown as a
	 * toast.
	 */
	Handler detailHandler = new Handler() {

		@SuppressLint("InflateParams")
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 200:
				String result = b.getString("result");
				InvestigationDetail mInvestigationDetail = (InvestigationDetail) stringToJsonObject(result,
						new TypeToken<InvestigationDetail>() {
				}.getType());
				// Nothing is rendered when the reply does not parse or has no points.
				if (mInvestigationDetail != null&&ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
					ffpList.clear();
					ffpList.addAll(mInvestigationDetail.getFfpList());
					List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
					if(ObjectUtil.isNotEmpty(ffhpList)){
						// House-point rows are first merged by their own id, so each point
						// receives one record per distinct id rather than one per raw row.
						List<FireFightHousePoint> list = recursionFfhp(ffhpList);
						for (FireFightPoint ffp : ffpList) {
							for (FireFightHousePoint ffhp : list) {
								 // For example, the point with id "12" collects every merged
								 // record whose fireFightPointId is "12".
								 if(ffp.getId().equals(ffhp.getFireFightPointId())){
										ffp.getFfhpList().add(ffhp);
								 }
							}
						}
					}
					// Only points whose pid is "0" come back as roots; deeper points hang off
					// their parents' child lists.
					List<FireFightPoint> rList = recursion(ffpList,"0");
					if (ObjectUtil.isNotEmpty(rList)) {
						for (FireFightPoint ffp : rList) {
							// Roots whose type is neither "0" nor "1" are not displayed.
							if("0".equals(ffp.getType())){
								 vetoList.add(ffp);
							}
						   if("1".equals(ffp.getType())){
								pointList.add(ffp);
							}
						}
						if(ObjectUtil.isNotEmpty(vetoList)){
							setVetoItem();
						}
						if(ObjectUtil.isNotEmpty(pointList)){
							setPointItem();
						}
					}
				}
				break;
			case 300:
				String msgs = b.getString("msg");
				toast(msgs);
				break;
			}
		};
	};

	/**
	 * Groups rows by id in a TreeMap, so the output is ordered by id string, then merges each
	 * group into one new record. Every row with a non-blank url adds a FileDetail, and the scalar
	 * fields take the values of the group's last row. Example: rows (id "a", url u1) and (id "a",
	 * url u2, remark r) yield one record with two files and remark r.
	 */
	private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {

		TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<String, List<FireFightHousePoint>>();
		for (FireFightHousePoint ffhp : ffhpList) {
			String key = ffhp.getId();
			List<FireFightHousePoint> list = hashMap.get(key);
			// Starts a new list when the key has none yet; later rows with the same id append to
			// it.
			if (ObjectUtil.isEmpty(list)) {
				list = new ArrayList<FireFightHousePoint>();
			}
			list.add(ffhp);
			hashMap.put(key, list);
		}
		List<FireFightHousePoint> list = new ArrayList<FireFightHousePoint>();
		for (Map.Entry<String, List<FireFightHousePoint>> entry : hashMap.entrySet()) {
			FireFightHousePoint model = new FireFightHousePoint();
			if (ObjectUtil.isNotEmpty(entry.getValue())) {
                for(FireFightHousePoint ffhp:entry.getValue()) {
                	if(StringUtils.isNotBlank(ffhp.getUrl())){
						FileDetail file = new FileDetail();
						file.setId("" + System.currentTimeMillis());
						file.setUrl(ffhp.getUrl());
						file.setThumbnailPath(ffhp.getThumbNailPath());
						model.getFileList().add(file);
                	}
					// These setters run for every row in the group, so each later row overwrites
					// the earlier values.
					model.setIsCheck(ffhp.getIsCheck());
					model.setIsFirstCheck(ffhp.getIsFirstCheck());
					model.setId(ffhp.getId());
					model.setFireFightPointId(ffhp.getFireFightPointId());
					model.setRemark(ffhp.getRemark());
				}
			}
			list.add(model);
		}
		return list;
	}

	/**
	 * Network I/O cannot run on the main thread, so the post runs here. Without a stored user
	 * whose userid is non-blank nothing is sent and the screen stays empty; an exception is
	 * printed and reported as a 300 message.
	 */
	class  DetailThread implements Runnable{

		public String id;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					InvestigationDetail requestBase = new InvestigationDetail();
					requestBase.setId(id);
					// The request body carries only the inspection id set on a fresh
					// InvestigationDetail.
					StringBuilder parameter = createRequestParameter("002008", requestBase);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// handlerCallback passes the raw reply on to detailHandler, where it is parsed
					// on the main thread.
					handlerCallback(detailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = detailHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "获取检查详情失败");
				msg.setData(data);
				detailHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Receives the house lookup. Only what 200 is acted on; any other code is ignored, so a failed
	 * lookup leaves the owner and mobile fields unchanged.
	 */
	Handler houseDetailThread = new Handler() {

		@SuppressLint("InflateParams")
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 200:
				String result = b.getString("result");
				HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(result,
						new TypeToken<HouseDetailBean>() {
				}.getType());
				if (houseDetailBean!=null) {
					tv_name.setText(houseDetailBean.getHouseOwner());
					tv_mobile.setText(houseDetailBean.getMobile());
				}
				break;
			 default:
				 break;
			}
		};
	};

	/**
	 * Same pattern as DetailThread, but with a house-detail request and handler. An exception is
	 * only printed and no message is sent, so a failure shows nothing to the user.
	 */
	class  HouseDetailThread implements Runnable{

		public String id;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean requestBase = new HouseDetailBean();
					requestBase.setId(id);
					StringBuilder parameter = createRequestParameter("400201", requestBase);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseDetailThread, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the points whose pid equals pid and, for each one, recursively fills its child list
	 * with the points whose pid is that point's id. Example: A(id "1", pid "0") and B(id "2", pid
	 * "1") with pid "0" give [A], with B in A's child list. The pid links must form a tree,
	 * because a cycle would recurse without end.
	 */
	private List<FireFightPoint> recursion(List<FireFightPoint> list,String pid) {
		List<FireFightPoint> dataList = new ArrayList<FireFightPoint>();
		for (FireFightPoint model : list) {
			String _pid = model.getPid();
			String id = model.getId();
			if (pid.equals(_pid)) {
				dataList.add(model);
				List<FireFightPoint> childList = recursion(list,id);
				model.getChildList().addAll(childList);
			}
		}
		return dataList;
	}

	/**
	 * Each veto root becomes one row directly in ll_item_veto; its children are not shown.
	 */
	private void setVetoItem() {

		if(ObjectUtil.isNotEmpty(vetoList)){
			for (FireFightPoint ffp : vetoList) {
				setItem(ffp,ll_item_veto);
			}
		}
	}

	/**
	 * Each scored root becomes a header in the button colour, with only its direct children added
	 * beneath it as rows through setItem; deeper levels are not rendered.
	 */
	private void setPointItem() {
		if(ObjectUtil.isNotEmpty(pointList)){
			for(FireFightPoint model:pointList){
				LinearLayout ll_item_point_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point, null);
				TextView tv_point_name = (TextView)ll_item_point_list.findViewById(R.id.tv_point_name);
				tv_point_name.setTextColor(getResources().getColor(R.color.button_color));
				tv_point_name.setText(model.getContent());
				if(!ObjectUtil.isEmpty(model.getChildList())){
				    for(FireFightPoint ffp : model.getChildList()){
					setItem(ffp,ll_item_point_list);
				    }
				}
				ll_item_point.addView(ll_item_point_list);
			}
		}
	}

	/**
	 * Builds one row. The text is the content, plus the score in brackets for type "1", plus the
	 * failed mark in red when isCheck is "1". Example: content "Exits", type "1", point 5, isCheck
	 * "1" gives "Exits（5分） （未通过）" in red. Then one remark-and-photos block is added per linked
	 * house point.
	 */
	private void setItem(FireFightPoint ffp, LinearLayout ll_item_point_list) {

		LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_tv, null);
		TextView tv_name = (TextView)ll_item_list.findViewById(R.id.tv_name);
		LinearLayout ll_remark = (LinearLayout)ll_item_list.findViewById(R.id.ll_remark);
		String content = ffp.getContent();
		if("1".equals(ffp.getType())){
			content+="（"+ffp.getPoint()+"分）";
		}
		if("1".equals(ffp.getIsCheck())){
			content+=" （未通过）";
			tv_name.setTextColor(getResources().getColor(R.color.red));
		}
		tv_name.setText(content);

		if(ObjectUtil.isNotEmpty(ffp.getFfhpList())){
			for (final FireFightHousePoint ffhp:ffp.getFfhpList()){
				final List<FileDetail> list = ffhp.getFileList();
				LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_tv, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Puts 10 px of space above each house-point block so the blocks stack apart.
				lp.setMargins(0, 10, 0, 0);
				ll_picture.setLayoutParams(lp);
				ll_remark.addView(ll_picture);
				FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
				TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);
				if(StringUtils.isNotBlank(ffhp.getRemark())){
					tv_remark.setText(ffhp.getRemark());
				}else{
					// A blank remark hides the text view instead of leaving an empty line.
					tv_remark.setVisibility(View.GONE);
				}
				if (ObjectUtil.isNotEmpty(list)) {
					mFlowGridView.setVisibility(View.VISIBLE);
					GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
					mFlowGridView.setAdapter(gridPicturesAdapter);
					gridPicturesAdapter.notifyDataSetChanged();
					mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A click at position list.size() is ignored, and only positions
							// inside the list can open the browser.
							if (position != list.size()) {
								List<String> strList = new ArrayList<String>();
								if (position >= 0 && position < list.size()) {
									FileDetail filedetail = list.get(position);
									if (StringUtils.isNotBlank(filedetail.getUrl())) {
										// The browser gets one full address, built by prefixing
										// the file base URL to the stored url; a blank url opens
										// nothing.
										strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
									}
								}
								if (ObjectUtil.isNotEmpty(strList)) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", (Serializable) strList);
									ChangeActivityFunc.enter_activity_slide(ActivityJckeckHouseFireDetail.this.mContext,ActivityPictureBrowse.class, bundle);
								}
							}
						}
					});

				}else{
					mFlowGridView.setVisibility(View.GONE);
				}
			}
		}

		// The row is appended to the given container only after all of its remark blocks have been
		// built.
		ll_item_point_list.addView(ll_item_list);

	}

}
