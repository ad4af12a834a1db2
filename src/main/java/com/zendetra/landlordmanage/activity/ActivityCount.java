/*
 * Shows a statistics table for an organisation unit and lets the user drill into it. init resolves
 * the org code, from the extras or from the stored user's own org, and starts StatisticsThread,
 * which posts that code with the user id. statisticsHandler turns the returned map into a header
 * row plus one row per entry, keyed by the child unit's code. Tapping a row whose key is shorter
 * than 12 characters makes that key the current code and reloads the table in place. Tapping a
 * count cell of a key with 12 or more characters opens ActivityHouseListView filtered by that key.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Statistics;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** 
 * @ClassName: ActivityCount 
 * @Description: 落实情况统计
 */public class ActivityCount extends BaseActivity {
	ActivityCount mContext=this;
	//视图盛放区域
	private TableLayout tab_count;
	//顶部组织结构Name
	private TextView tv_orgname;
	/**
	 * code is the org code that StatisticsThread sends. Every click overwrites it with the tapped
	 * view's tag, even a click that then does nothing.
	 */
	private String orgname,code,userType;
	
	/**
	 * Set by StatisticsThread to userType or "", and read by the handler to decide whether to
	 * reset the title.
	 */
	private String type="";
	
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_count);
		// 管理打开的activity
		BaseApplication.getInstance().addActivity(this);

		tv_orgname=(TextView)findViewById(R.id.tv_orgname);
		tab_count=(TableLayout)findViewById(R.id.tab_count);
		init();
	}


	private void init(){
		Userdata userdata=getUserDataForSharedPreferences(mContext);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			code=bundle.getString("code");
			orgname=bundle.getString("orgname");
		}
		
		if(userdata!=null){
			userType=userdata.getUserType();
		}
		SystemUserInfoEnums systemUserInfoEnums=SystemUserInfoEnums.getByKey(userType);
		if(StringUtils.isNotBlank(orgname)){
			// An area manager sees the org name followed by their own name as the title; other
			// users see the org name alone.
			if(systemUserInfoEnums==SystemUserInfoEnums.AREAMANAGER){
				tv_orgname.setText(orgname+userdata.getName());
			}else{
				tv_orgname.setText(orgname);
			}
		}
		// Without a code in the extras, the statistics start from the stored user's own org code.
		if(StringUtils.isBlank(code)){
			code=userdata.getOrgCode();
		}
		StatisticsThread statisticsThread =new StatisticsThread();
		// Only this first request carries userType. Drill-down clicks create StatisticsThread
		// without it, so type becomes "" and no user type is sent.
		statisticsThread.userType=userType;
		new Thread(statisticsThread).start();
	}
	
	
	@SuppressLint("InflateParams") 
	Handler statisticsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// After a drill-down, type is "", so the title becomes the tapped row's name,
				// dropping the user-name suffix that an area manager's first title had.
				if(StringUtils.isNotBlank(orgname)&&"".equals(type)){
					tv_orgname.setText(orgname);
				}
				
				// A LinkedHashMap keeps the rows in the order the JSON lists them.
				final LinkedHashMap<String,Statistics> map=(LinkedHashMap<String,Statistics>) BaseActivity.stringToJsonObject(result,new TypeToken< LinkedHashMap<String,Statistics> >(){}.getType());
				if(map!=null){
					// Clearing first makes a drill-down replace the table instead of appending to
					// it.
					tab_count.removeAllViews();
					//添加顶部头
					TableRow tableRowTop = (TableRow) LayoutInflater.from(mContext).inflate(R.layout.table_count_top, null);
					tab_count.addView(tableRowTop);
					for (Map.Entry<String,Statistics> entry : map.entrySet()) {  
						TableRow tr= (TableRow) LayoutInflater.from(mContext).inflate(R.layout.table_count, null);
						final Statistics statistics=entry.getValue();
						// The key is the child unit's code. It is stored as the tag of the row and
						// of each clickable cell, so the listeners read it back from the view.
						String tag=entry.getKey();
						tr.setTag(tag);
						TextView tv_area=(TextView)tr.findViewById(R.id.tv_area);
						TextView tv_color_0=(TextView)tr.findViewById(R.id.tv_color_0);
						TextView tv_color_1=(TextView)tr.findViewById(R.id.tv_color_1);
						TextView tv_color_3=(TextView)tr.findViewById(R.id.tv_color_3);
						TextView tv_color_4=(TextView)tr.findViewById(R.id.tv_color_4);
						TextView tv_bind=(TextView)tr.findViewById(R.id.tv_bind);
						TextView tv_housecount=(TextView)tr.findViewById(R.id.tv_housecount);
						TextView tv_people=(TextView)tr.findViewById(R.id.tv_people);
						tv_color_0.setTag(tag);
						tv_color_1.setTag(tag);
						tv_color_3.setTag(tag);
						tv_color_4.setTag(tag);
						tv_bind.setTag(tag);
						tv_people.setTag(tag);
						// The house total is the sum of the four color counts, with no color 2.
						// For example, counts 5, 2, 1 and 0 give 8. The bind and people counts are
						// shown on their own and not added.
						int all=(   statistics.getColor_0()+statistics.getColor_1()+statistics.getColor_3()+statistics.getColor_4());
						tv_area.setText(statistics.getName());
						tv_color_0.setText(""+statistics.getColor_0());
						tv_color_1.setText(""+statistics.getColor_1());
						tv_color_3.setText(""+statistics.getColor_3());
						tv_color_4.setText(""+statistics.getColor_4());
						tv_bind.setText(""+statistics.getBindcount());
						tv_people.setText(""+statistics.getQbrzcount());
						tv_housecount.setText(all+"");
						tr.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								// Reloads only when the key is blank or shorter than 12
								// characters; for longer keys the row does nothing and the cells
								// open house lists instead.
								if(!StringUtils.isNotBlank(code)||code.length()<12){
									// orgname is set before the thread starts so the 200 case
									// titles the new table with the tapped unit's name.
									orgname=statistics.getName();
									new Thread(new StatisticsThread()).start();
								}
							}
						});
						tv_color_0.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
									Bundle bundle=new Bundle();
									// Each color cell opens the house list with its own
									// colorLevel, "0", "1", "3" or "4", plus the row's code.
									bundle.putString("colorLevel","0");
									bundle.putString("code",code);
									ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseListView.class,bundle);
								}
							}
						});
						tv_color_1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
									Bundle bundle=new Bundle();
									bundle.putString("colorLevel","1");
									bundle.putString("code",code);
									ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseListView.class,bundle);
								}
							}
						});
						tv_color_3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
									Bundle bundle=new Bundle();
									bundle.putString("colorLevel","3");
									bundle.putString("code",code);
									ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseListView.class,bundle);
								}
							}
						});
						tv_color_4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
									Bundle bundle=new Bundle();
									bundle.putString("colorLevel","4");
									bundle.putString("code",code);
									ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseListView.class,bundle);
								}
							}
						});
						tv_bind.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
									Bundle bundle=new Bundle();
									// The bind cell passes "isewm" = "1" instead of a colorLevel.
									bundle.putString("isewm","1");
									bundle.putString("code",code);
									ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseListView.class,bundle);
								}
							}
						});
						tv_people.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								code=(String)v.getTag();
								if(StringUtils.isNotBlank(code)&&code.length()>=12){
								}
							}
						});
						tab_count.addView(tr);
					}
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

	class StatisticsThread implements Runnable {
		public String userType;
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);

				// With no stored user id, no request is sent and no message reaches the handler,
				// so the table stays as it was.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					Userdata ndata=new Userdata();
					ndata.setOrgCode(code);
	
					ndata.setUserid(userdata.getUserid());
					if(StringUtils.isNotBlank(userType)){
						type=userType;
						// The stored user's type is sent; the userType field only decides whether
						// a type is sent at all.
						ndata.setUserType(userdata.getUserType());
					}else{
						type="";
					}
					StringBuilder parameter = createRequestParameter("200005", ndata);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
					handlerCallback(statisticsHandler, result);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Network and parse exceptions become a what-300 message with a fixed text that
				// the handler shows as a toast.
				Message errMsg = statisticsHandler.obtainMessage(300);
				Bundle errBundle = new Bundle();
				errBundle.putString("msg", "统计数据获取失败");
				errMsg.setData(errBundle);
				statisticsHandler.sendMessage(errMsg);
			}
		}
	}
}
