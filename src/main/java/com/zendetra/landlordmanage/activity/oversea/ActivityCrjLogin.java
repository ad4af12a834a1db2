/*
 * A phone-number and SMS-code login screen. Requesting a code checks for an 11-digit numeric
 * number, starts a 60-second countdown and posts the number from a background thread. Logging in
 * posts the number and the typed code. A timer fires every second, decrements the shared counter
 * and messages a handler that updates the code button label on the main thread. Replies reach
 * codeHandler or loginHandler; a login reply with what 1 stores the result as userGuid and
 * finishes with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.oversea;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.crj.RequestPapply;
import com.zendetra.landlordmanage.tools.CrjUser;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityCrjLogin extends BaseActivity {
	ActivityCrjLogin mContext = this;
	
	private TextView tv_code;
	private EditText et_mobile,et_code;
	private String mobile,code;
	/**
	 * Seconds left before another code may be requested, with 0 meaning ready. The UI thread and
	 * the timer thread both read and write it.
	 */
	private int second = 0;
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's thread, so it only changes the counter and posts a message. For example,
	 * with second at 60 one tick sets it to 59 and the label reads "59秒后重新获取". Once it reaches 0,
	 * each tick sends what 1, which restores the prompt label.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			if (second <= 0) {
				message.what = 1;
			} else {
				second--;
				message.what = 0;
			}
			delayDoneHandler.sendMessage(message);
		}
	};
	private Handler delayDoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_code.setText(second+"秒后重新获取");
				break;
			case 1:
				tv_code.setText("点击获取验证码");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crj_login);

        et_mobile = (EditText)findViewById(R.id.et_mobile);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_code = (TextView)findViewById(R.id.tv_code);
    	initTitle("登录");
    	// The first tick comes one second after creation, then one tick follows every second until
    	// onDestroy cancels the timer.
    	timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it no longer posts label updates after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	//点击登录按钮事件
	public void handle_login(View v) {
		// mobile is assigned only in handler_code. Without a code request, this shows the
		// missing-number prompt even when the field is filled, and later edits to the field are
		// not used.
		if(TextUtils.isEmpty(mobile)) {
			toast("请输入手机号码");
		} else {
			code = et_code.getText().toString();
			
			if(TextUtils.isEmpty(code)) {
				toast("请输入手机验证码");
			} else {
				new Thread( new LoginThread()).start();
			}
		}
	}
	
	//点击获取验证码事件
	public void handler_code(View v) {
		mobile = et_mobile.getText().toString();		
		if(TextUtils.isEmpty(mobile)) {
			toast("请输入手机号码");
		} else if(StringUtils.isNumeric(mobile) && mobile.length() == 11) {
			// While a countdown runs, repeated taps send nothing. The counter is set before the
			// request, so the countdown runs even if the request fails.
			if (second <= 0) {
				second = 60;
				new Thread(new GetCodeThread()).start();
			}
		} else {
			toast("请输入手机号格式错误");
		}
	}

    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("MESSAGE_DATA");

            // The server's message is shown whatever the outcome.
            toast(result);

            if (msg.what == 1) {

            }
        }
    };

    //获取验证码
	class GetCodeThread implements Runnable {
        @Override
        public void run() {
            try {
                RequestPapply model = new RequestPapply();
                model.setMobile(mobile);
                Gson gson = new Gson();
                String param = gson.toJson(model);

                String resultStr = post(param,"get_mobile_code");

                httpRespTextNew(mContext, codeHandler, 1, resultStr);
            } catch (Exception e) {
                // A failure here is only printed, and no message reaches codeHandler.
                e.printStackTrace();
            }
        }
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("MESSAGE_DATA");

            // what 1 is the success path. The result string is committed as userGuid before the
            // caller receives RESULT_OK.
            if (msg.what == 1) {
                CrjUser.init_SharedPreferences(mContext);
                CrjUser.editor.putString("userGuid",result);
                CrjUser.editor.commit();
                setResult(RESULT_OK);
                finish();
            }else{
                toast(result);
            }
        }
    };

    //登录
	class LoginThread implements Runnable {
        @Override
        public void run() {
            try {
                RequestPapply model = new RequestPapply();
                model.setCode(code);
                model.setMobile(mobile);
                Gson gson = new Gson();
                String param = gson.toJson(model);

                String resultStr = post(param,"user_login");

                httpRespTextNew(mContext, loginHandler, 1, resultStr);
            } catch (Exception e) {
                // As with the code request, an exception sends no message, so the screen stays as
                // it is.
                e.printStackTrace();
            }
        }
    }
}
