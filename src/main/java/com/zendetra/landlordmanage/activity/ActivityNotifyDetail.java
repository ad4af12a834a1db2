/*
 * Shows one notice by id. init reads the id from the intent extras, and NotifyDetailThread posts a
 * 300002 request with it off the main thread, then hands the response to notifyDetailHandler
 * through handlerCallback. On what 200 the handler sets the title, rewrites image paths and widths
 * in the HTML body, and renders it in the WebView. Any other code shows the message as a toast.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.NotifyDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.MyWebChromeClient;
import com.zendetra.landlordmanage.utils.HttpUtil;

public class ActivityNotifyDetail extends BaseActivity {
	ActivityNotifyDetail mContext = this;
	private TextView tv_notify_title;
	private WebView wv_news;
	/**
	 * Created during activity construction on the main thread, so it runs on the main looper and
	 * can touch the views the worker thread cannot.
	 */
	Handler notifyDetailHandler = new Handler() {
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			// Read before the code check but used only on the success branch.
			String json_str = msg.getData().getString("result");
			if (msg.what == 200) {
				// Settings and clients are applied again on every success message, not once in
				// onCreate.
				WebSettings settings = wv_news.getSettings();
				settings.setBuiltInZoomControls(true); // 设置支持缩放
				settings.setDisplayZoomControls(true);
				settings.setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
				NotifyDetail notifyDetail = (NotifyDetail) stringToJsonObject(json_str, new TypeToken<NotifyDetail>() {
				}.getType());
				if (notifyDetail != null) {
					tv_notify_title.setText(notifyDetail.getTitle());
				}
				// A failed parse leaves the title unchanged and renders an empty page instead of
				// throwing.
				String content = notifyDetail != null && notifyDetail.getContent() != null ? notifyDetail.getContent() : "";
				// 将以 /upload 开头的相对图片地址补全为文件服务器地址
				content = content.replaceAll("src=\"/upload", "src=\"" + Constant.getHTTP_FILE_URL() + "upload");
				content = content.replaceAll("src='/upload", "src='" + Constant.getHTTP_FILE_URL() + "upload");
				// Matching is case-sensitive and quote-specific, so each spelling needs its own
				// call. For example, src='/Upload/a.png' becomes src=' plus the file URL plus
				// Upload/a.png, with the leading slash dropped.
				content = content.replaceAll("src=\"/Upload", "src=\"" + Constant.getHTTP_FILE_URL() + "Upload");
				content = content.replaceAll("src='/Upload", "src='" + Constant.getHTTP_FILE_URL() + "Upload");
				String imgregularExpression = "<img";
				String imgreplacement = "<img style=\"width:100%;\" ";
				// Every img tag gets a full-width inline style so that images scale to the WebView
				// width.
				content = content.replaceAll(imgregularExpression, imgreplacement);
				wv_news.loadDataWithBaseURL("", content, "text/html", "utf-8", null);

				wv_news.setWebChromeClient(new MyWebChromeClient());
				wv_news.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Phone links are handed to an external app, and a missing handler is only
						// logged.
						if (url.startsWith("tel:")) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							view.loadUrl(url);
						}
						// Returning true for all URLs keeps every other link loading inside this
						// WebView.
						return true;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Toast.makeText(mContext, "有错误! " + description, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				toast(msg.getData().getString("msg"));
			}
			super.handleMessage(msg);
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		// Registers this activity with the application-wide activity list.
		BaseApplication.getInstance().addActivity(this);
		initTitle(R.string.title_notify);
		tv_notify_title = (TextView) findViewById(R.id.tv_notify_title);
		wv_news = (WebView) findViewById(R.id.wv_news);
		// The views must be looked up before init, because the response handler writes to them.
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		// Without extras or a non-blank id, no request is made and the screen stays empty.
		if (bundle != null) {
			String id = bundle.getString("id");
			if (StringUtils.isNotBlank(id)) {
				NotifyDetailThread notifyDetailThread = new NotifyDetailThread();
				notifyDetailThread.id = id;
				new Thread(notifyDetailThread).start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wv_news != null) {
			// Releases the WebView once the activity is torn down.
			wv_news.destroy();
		}
	}

	class NotifyDetailThread implements Runnable {
		public String id;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// With no stored user id, nothing is posted and the handler never fires.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					NotifyDetail model = new NotifyDetail();
					model.setId(id);
					StringBuilder parameter = createRequestParameter("300002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(notifyDetailHandler, result);
				}
			} catch (Exception e) {
				// Failures are only logged, and no message reaches the handler.
				e.printStackTrace();
			}
		}
	};
}
