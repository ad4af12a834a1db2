/*
 * A menu screen for overseas personnel declarations, where each click handler opens another
 * screen. Adding forwards houseId, roomId and the house and room data extras. Change, exit and
 * search all open ActivityOverseasPersonnelList, each with its own "type" value, and only change
 * also passes houseId and roomId. The title bar's tv_bind view is relabelled as a logout control.
 * onBindEvent confirms the logout, then blanks the stored userGuid and leaves the screen.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.CrjUser;

public class ActivityOverseasPersonnel extends BaseActivity {
	ActivityOverseasPersonnel mContext = this;
	
	private Dialog dialog_logout;
	private TextView tv_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_overseas_personnel);
		initTitle("境外人员申报");
		tv_logout = (TextView) findViewById(R.id.tv_bind);
		tv_logout.setText("退出");
		tv_logout.setVisibility(View.VISIBLE);
	}

	public void handler_info_add(View v) {
		Intent intent = new Intent(this, ActivityOverseasPersonnelAdd_3.class);
        // Extras are copied from this activity's intent as they are, so any that are absent arrive
        // as null.
        intent.putExtra("houseId", getIntent().getStringExtra("houseId"));
        intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
		intent.putExtra("house_data", getIntent().getSerializableExtra("house_data"));
		intent.putExtra("room_data", getIntent().getSerializableExtra("room_data"));
        startActivity(intent);
	}

	public void handler_info_change(View v) {
		Bundle bundle = new Bundle();
		// Type "1" here, "2" in handler_exit and "0" in handler_info_search. These values are the
		// only thing that tells the list screen which handler opened it.
		bundle.putString("type", "1");
		bundle.putString("houseId", getIntent().getStringExtra("houseId"));
        bundle.putString("roomId", getIntent().getStringExtra("roomId"));
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityOverseasPersonnelList.class,bundle);
	}

	public void handler_exit(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("type", "2");
		// Exit and search pass no house or room id.
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityOverseasPersonnelList.class,bundle);
	}

	public void handler_info_search(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		ChangeActivityFunc.enter_activity_slide(mContext,ActivityOverseasPersonnelList.class,bundle);
	}

	public void handler_ovweseas_problem(View v) {
		ChangeActivityFunc.enter_activity_slide(mContext, ActivityCrjpquestion.class);
	}

	public void onBindEvent(View v) {
		// Does nothing while the dialog is already showing. Otherwise a fresh dialog is built on
		// every call.
		if (dialog_logout != null && dialog_logout.isShowing()) return;
		RelativeLayout rl_prompt = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt_two_button, null);
		dialog_logout = new Dialog(mContext, R.style.AlertDialog);
		dialog_logout.setContentView(rl_prompt);
		((TextView) rl_prompt.findViewById(R.id.textView_two_prompt_text)).setText("确定退出登录吗？");
		((TextView) rl_prompt.findViewById(R.id.textview_two_prompt_ok)).setText("退出");
		((TextView) rl_prompt.findViewById(R.id.textview_two_prompt_cancel)).setText("取消");
		rl_prompt.findViewById(R.id.textview_two_prompt_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_logout.dismiss();
						CrjUser.init_SharedPreferences(mContext);
						// Writes an empty userGuid rather than removing the key, and commits
						// synchronously before leaving. It is the same key that ActivityCrjLogin
						// sets after a successful login.
						CrjUser.preferences.edit().putString("userGuid", "").commit();
						ChangeActivityFunc.exit_activity_slide(mContext);
					}
				});
		rl_prompt.findViewById(R.id.textview_two_prompt_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog, and the stored login is left as it is.
						dialog_logout.dismiss();
					}
				});
		dialog_logout.show();
	}
}
