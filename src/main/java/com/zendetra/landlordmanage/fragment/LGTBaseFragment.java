/*
 * Builds encrypted and signed requests for an HTTP API, posts them on a worker thread, and turns
 * each JSON reply into a Handler message for the fragment. createRequestContent wraps the caller's
 * data with the device id, stored user id, device token and fixed paging. createRequestParameter
 * encrypts and signs that body, RequestThread posts it, and handlerCallback maps the reply status
 * to what=200, what=300 or a relogin dialog. setViewTag uses this path to fetch a type's code list
 * once, caches the raw JSON in SharedPreferences under that type, and fills a TextView and a map
 * from the matching entry.
 */
package com.zendetra.landlordmanage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.LandlordLoginActivity;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.RequestStatusEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.DeviceUuidFactory;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.RSAUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LGTBaseFragment extends Fragment {
	/**
	 * 获取设备的android id
	 */
	protected String getAndroidID() {
		// The UUID from DeviceUuidFactory gets the prefix "android:", so a UUID u is returned as
		// "android:u".
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getContext());
		String id = deviceUuidFactory.getDeviceUuid().toString();
		return "android:" + id;
	}
	/**
	 * 创建request的内容
	 */
	protected String createRequestContent(String appId,Object object) {
		RequestBase baseJson = new RequestBase();
		String data = null;
		// A String is used as is, so JSON the caller already serialized is not quoted a second
		// time by Gson. Any other object is serialized with Gson, and null leaves data unset.
		if (object != null) {
			if (object instanceof String) {
				data = (String) object;
			} else {
				Gson gson = new Gson();
				data = gson.toJson(object);
			}
		}
		// Blank data such as "" or "   " is left out of the request rather than sent empty.
		if(StringUtils.isNotBlank(data)){
			baseJson.setData(data);
		}
		if (StringUtils.isNotBlank(appId)) {
			baseJson.setAppid(appId);//设置appId
		}
		baseJson.setOnlyid(getAndroidID());//设置设备的唯一ID
		// getUserDataForSharedPreferences never returns null, so personid is set on every call, to
		// "" when no userid is stored.
		Userdata userdata = getUserDataForSharedPreferences(getActivity());
		if (userdata != null) {
			baseJson.setPersonid(userdata.getUserid());//设置登录用户的id
		}
		baseJson.setDeviceToken(DeviceUtils.getUniqueId(getActivity()));//设置设备的token
		baseJson.setDeviceType("android");//设置设备的类型
		//分页信息
		baseJson.setPage(1);
		baseJson.setPagesize(1);
		Gson gson = new Gson();
		String content = gson.toJson(baseJson);
		return content;
	}
	/**
	 * The RSA private key encrypts the JSON body and then signs the resulting cipher, not the
	 * plain text. Both values go out as the form fields cipher and sign. If either RSA step
	 * throws, the trace is printed and null is returned.
	 */
	protected StringBuilder createRequestParameter(String appid,Object object){
		StringBuilder parameter=null;
		try {
			String cipher = RSAUtil.encryptByPrivateKey(createRequestContent(appid, object), Constant.getRSA_PRIVATE_KEY());
			String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
			parameter = new StringBuilder();
			parameter.append("cipher=").append(cipher);
			parameter.append("&sign=").append(sign);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return parameter;
	}
	/**
	 * Runs on the worker thread and reports only by posting to handler, so the caller reads the
	 * outcome on that handler's thread. what=200 carries result, msg and extra, and what=300
	 * carries msg.
	 */
	protected void handlerCallback(Handler handler,String resultStr){
		Message message=new Message();
		Bundle bu=new Bundle();
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			// getString throws if msg or status is missing, which lands in the catch and
			// reports 300 with the generic HTTP error text.
			String result=jsonObject.optString("result");
			String msg=jsonObject.getString("msg");
			String status=jsonObject.getString("status");
			String extra=jsonObject.optString("extra");
			// A status that matches none of the three cases still sends a message, with what=0 and
			// an empty bundle, which the handler in setViewTag ignores.
			RequestStatusEnums rse=RequestStatusEnums.getByKey(status);
			if(rse==RequestStatusEnums.OK){
				message.what=200;
				bu.putString("result", result);
				bu.putString("msg", msg);
				bu.putString("extra", extra);
			}else if(rse==RequestStatusEnums.ERROR){
				message.what=300;
				bu.putString("msg", msg);
			}else if(rse==RequestStatusEnums.RELOGIN){
				// For RELOGIN the loading dialog is closed and the caller's handler gets no
				// message at all. reLoginHandler is bound to the looper of the thread that created
				// the fragment, so the dialog is built there and not on this worker thread.
				LoadDialog.dismiss();
				reLoginHandler.sendEmptyMessageDelayed(0, 0);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what=300;
			bu.putString("msg", getString(R.string.http_exception));
		}
		message.setData(bu);
		handler.sendMessage(message);
	}
	/**
	 * 从SharedPreferences中取出存储的用户信息
	 * 
	 * @param activity
	 */
	protected Userdata getUserDataForSharedPreferences(Activity activity) {
		//初始化SharedPreferences
		User.init_SharedPreferences(activity);
		// Every key is read with a "" default, so missing keys become empty strings and the
		// returned object is never null. init_SharedPreferences must run first so that
		// User.preferences points at this activity's store.
		Userdata userdata=new Userdata();
		//设置ID
		userdata.setId(User.preferences.getString("id", ""));
		//设置code
		userdata.setCode(User.preferences.getString("code", ""));
		//设置职务
		userdata.setDuty(User.preferences.getString("duty", ""));
		//设置管理的所有组织
		userdata.setManageorgs(User.preferences.getString("manageOrgs", ""));
		//设置用户的手机号
		userdata.setMobile(User.preferences.getString("mobile", ""));
		//设置用户姓名
		userdata.setName(User.preferences.getString("name", ""));
		//设置用户的组织名称
		userdata.setOrgName(User.preferences.getString("orgName", ""));
		//设置用户类型
		userdata.setUserType(User.preferences.getString("userType", ""));
		//设置用户的组织id
		userdata.setOrgId(User.preferences.getString("orgid", ""));
		//设置用户的性别
		userdata.setSex(User.preferences.getString("sex", ""));
		//设置用户的id
		userdata.setUserid(User.preferences.getString("userid", ""));
		//设置用户的信息ID
		userdata.setUserinfoid(User.preferences.getString("userinfoid", ""));
		//设置组织的code
		userdata.setOrgCode(User.preferences.getString("orgCode", ""));
		//设置部门的名称
		userdata.setDepartmentName(User.preferences.getString("departmentName", ""));
		//设置用户是否只具有扫描权限
		userdata.setIsOnlyScan(User.preferences.getString("isOnlyScan", ""));
		//设置设备的id
		userdata.setDeviceId(User.preferences.getString("deviceId", ""));
		return userdata;
	}
	/**
	 * 将json格式的字符串转换为实体对象，失败时返回null
	 *
	 * @param jsonStr
	 * @param type
	 */
	protected static <T> Object stringToJsonObject(String jsonStr,Type type) {
		Gson gson;
		Object o=null;
		try {
			// Date fields are parsed in the year-month-day hour:minute:second form. Any parse
			// failure is caught and gives null, so callers must check for null.
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			o=gson.fromJson(jsonStr,type);
		}catch (Exception e){
			e.printStackTrace();
		}
		return o;
	}
	/**
	 * Shows a dialog the user cannot cancel, so the only way on is to confirm and log in again.
	 */
	private Handler reLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("请重新登录!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// The saved "user" entry under "data" is cleared before every
									// activity is finished and the login screen is opened.
									BaseApplication.getInstance().getUser_2();
									SharedPreferenceUtils.saveString(getActivity(), "data",
											"user", "");
									BaseApplication.getInstance()
											.finishAllActivity();
									ChangeActivityFunc
											.enter_activity_slide(
													getActivity(),
													LandlordLoginActivity.class);

								}
							}).setCancelable(false).show();
		}
	};
	/**
	 * Looks up the type's list in the "lgt_item_type_data" store. When the entry is blank it
	 * requests the list with "007001" and a GSONBean carrying the type; otherwise it parses the
	 * cached list right away. Each entry whose code equals code is put in dataMap under type and
	 * shown in the TextView, so with duplicate codes the last one wins. For example, with cached
	 * codes "1" and "2" and code "2", the second entry's name is shown.
	 */
	@SuppressLint("HandlerLeak")
	public void setViewTag(final View view, final int id, final String type, final String code, final Map<String, Object> dataMap){

		String result = SharedPreferenceUtils.getString(getContext(), "lgt_item_type_data", type, "");
		if (StringUtils.isBlank(result)){
			GSONBean gsonBean=new GSONBean();
			gsonBean.setType(type);
			// Handler() binds to the calling thread's looper, so setViewTag must run on a looper
			// thread, usually the main one. This is what lets the callback touch view safely.
			Thread thread=new Thread(new RequestThread("007001", gsonBean, new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					Bundle bundle = msg.getData();
					switch (msg.what) {
						case 200:{
							String result = bundle.getString("result");
							List<LGTTypeDataBean> dataList =	(List<LGTTypeDataBean>)stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>(){}.getType());
							if (dataList != null) {
								// The raw result is cached once it parses, so later calls read this
								// entry instead of requesting again.
								SharedPreferenceUtils.saveString(getContext(), "lgt_item_type_data", type, result);
								for (LGTTypeDataBean data : dataList){
									if (data.getCode().equals(code)){
										dataMap.put(type, data);
										((TextView)view.findViewById(id)).setText(data.getName());
									}
								}
							}
							break;
						}
						case 300:{
							// On failure the loading dialog is closed, and the toast is shown only
							// while the fragment still has a context.
							LoadDialog.dismiss();
							String msg1 = bundle.getString("msg");
							if (getContext() != null) {
								Toast.makeText(getContext(),
										msg1, Toast.LENGTH_SHORT).show();
							}
							break;
						}
						default:
							break;
					}
				}
			}));
			thread.start();
		}else {
			// If the cached JSON no longer parses, nothing is shown and no new request is made,
			// because the non-blank entry stays in place.
			List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result, new TypeToken<List<LGTTypeDataBean>>() {
			}.getType());
			if (dataList != null) {
				for (LGTTypeDataBean data : dataList){
					if (data.getCode().equals(code)){
						dataMap.put(type, data);
						((TextView)view.findViewById(id)).setText(data.getName());
					}
				}
			}
		}
	}
	/**
	 * Carries one API id, its payload and the handler that gets the reply, and runs the build,
	 * post and callback steps off the main thread.
	 */
	class RequestThread implements Runnable {
		private String apiId;
		private Object object;
		private Handler handler;
		public RequestThread(String apiId,Object object,Handler handler){
			this.apiId=apiId;
			this.object=object;
			this.handler=handler;
		}
		@Override
		public void run() {
			try {
				StringBuilder parameter=createRequestParameter(apiId, object);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
				handlerCallback(handler,result);
			} catch (Exception e) {
				// If the post throws, the handler receives what=300 with msg.
				e.printStackTrace();
				Message message = handler.obtainMessage(300);
				Bundle bu = new Bundle();
				bu.putString("msg", "网络异常，请稍后重试");
				message.setData(bu);
				handler.sendMessage(message);
			}

		}

	}
}
