/*
 * Displays the decision on a tenant's check-in application. On creation it sends the intent's "id"
 * extra in request "100019", and on a 200 reply it parses "result" into a RuZhuAuditingBean.
 * fillData2View then writes the address, the landlord's name and phone, the room number and the
 * decision into the text views that initView looked up. initView must find those views before
 * queryDetail runs, because the reply fills them.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RuZhuAuditingBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 审批--手机客户端租客申请 已审核（租客入住显示）
 */
public class RuZHuAuditingActivity extends BaseActivity {

	TextView tvAddress, tvHName, tvHMobile, tvRoomnum,tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruzhu_auditing_status);
		initView();
	}


	private void initView() {
		initTitle("处理结果");
		tvAddress = (TextView) findViewById(R.id.tv_address);	// 地址
		tvHName = (TextView) findViewById(R.id.tv_H_name);		// 房主姓名
		tvHMobile = (TextView) findViewById(R.id.tv_H_mobile);		// 房主电话
		tvRoomnum = (TextView) findViewById(R.id.tv_roomnum);		//房间号
		tvStatus = (TextView) findViewById(R.id.tv_status);		//处理结果


		queryDetail();
	}

	/**
	 * 填充数据
	 */
	private void fillData2View(RuZhuAuditingBean leaveInfoDetail) {
		tvAddress.setText(leaveInfoDetail.getAddress());
		tvHName.setText("房东姓名"+leaveInfoDetail.getOwnerName());
		tvHMobile.setText("房东电话"+leaveInfoDetail.getOwnerMobile());
		tvRoomnum.setText("房间号："+ leaveInfoDetail.getRoomNum());
		// Only "1" (agreed) and "2" (not agreed) set the status text; any other value leaves the
		// layout's own text.
		switch (leaveInfoDetail.getConfirmStatus()){
			case "1":
				tvStatus.setText("处理结果：同意");
				break;
			case "2":
				tvStatus.setText("处理结果：不同意");
				break;
		}

	}

	/**
	 * 查询详情
	 */
	private void queryDetail() {
		Map<String, Object> map = new HashMap<>();
		map.put("id", getIntent().getExtras().getString("id"));
		startNetworkRequest("100019", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog is dismissed for every reply code.
				LoadDialog.dismiss();
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						final String result = bundle.getString("result");
						RuZhuAuditingBean leaveInfoDetail = (RuZhuAuditingBean) stringToJsonObject(result
								,new TypeToken<RuZhuAuditingBean>() {}.getType());
						// If parsing fails, the views keep their layout text.
						if (leaveInfoDetail != null) {
							fillData2View(leaveInfoDetail);
						}
						break;
					case 300:
						// 操作失败
						toast(bundle.getString("msg"));
						break;
					default:
						break;
				}
			}
		});
	}

}
