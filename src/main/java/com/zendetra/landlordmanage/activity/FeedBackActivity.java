/*
 * Feedback screen: the submit button is enabled only while the text box is non-empty. Submitting
 * sends the text as "content" with request code "100020" through startNetworkRequest. A loading
 * dialog covers the request, and the reply handler dismisses it, shows the returned "msg" and
 * closes the screen on status 200.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity
{
	TextView mSubmitBtn;
	EditText mKeyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initTitle("意见与反馈");
		mSubmitBtn = (TextView) findViewById(R.id.btn);
		mKeyEdit = (EditText) findViewById(R.id.edit_feedback);
		mKeyEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only an empty box disables the button; spaces alone still enable it.
				mSubmitBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});
	}
	public void onSubmitEvent(View v)
	{
		String key=mKeyEdit.getText().toString();
		LoadDialog.show(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", key);
		startNetworkRequest("100020", map, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				LoadDialog.dismiss();
				toast(msg.getData().getString("msg"));
				// Any status other than 200 keeps the screen open with the typed text intact, so
				// the user can resubmit.
				if (msg.what == 200)
				{
					finish();
				}
			}
		});
	}
}
