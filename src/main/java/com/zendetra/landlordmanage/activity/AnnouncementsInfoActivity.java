/*
 * Loads one announcement's full record from the server by its id and shows its HTML body in a
 * WebView. The id comes from an AnnouncementBean in the intent extras. A loading dialog covers the
 * request and is dismissed on both outcomes. A successful response replaces the received bean,
 * renders its content and then sets the title.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.AnnouncementBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知详情
 */
public class AnnouncementsInfoActivity extends BaseActivity {

    private Activity mContext;
    /**
     * Bundle key under which callers must put the AnnouncementBean to show.
     */
    public static final String ANNOUNCEMENT_DETAIL = "ANNOUNCEMENT_DETAIL";
    private AnnouncementBean announcementBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before initView, because the request there reads announcementBean's id.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            announcementBean = (AnnouncementBean) bundle.getSerializable(ANNOUNCEMENT_DETAIL);
        }
    }

    /**
     * 初始化view
     */
    @SuppressLint("HandlerLeak")
    private void initView() {
        initTitle("通知详情");
        // Covers the screen until the handler below dismisses it.
        LoadDialog.show(mContext);
        Map<String, Object> map = new HashMap<>();
        // The announcement id is the only request parameter, so the ANNOUNCEMENT_DETAIL extra has
        // to be present.
        map.put("id", announcementBean.getId());
        startNetworkRequest("800002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // Replaces the bean from the intent with the server's copy, whose content
                        // and title are shown next.
                        announcementBean = stringToJsonObject(result, new TypeToken<AnnouncementBean>() {
                        }.getType());
                        initContentView(announcementBean.getContent());
                        // Runs after initContentView, which sets its own title first, so the
                        // announcement's title is what stays.
                        initTitle(announcementBean.getTitle());
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void initContentView(String content) {
        initTitle("条文解释");
        WebView mWebView = (WebView) findViewById(R.id.wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true); // 设置是否可以执行JS脚本
        mWebView.getSettings().setSupportZoom(true); // 设置是否支持变焦
        mWebView.getSettings().setBuiltInZoomControls(true); // 设置是否使用内置的缩放机制
        mWebView.getSettings().setDisplayZoomControls(false);// 隐藏缩放控件
        mWebView.getSettings().setUseWideViewPort(true);// 支持viewport
        mWebView.getSettings().setTextZoom(200);// 文字大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // With a null base URL, the HTML is loaded as a UTF-8 text/html string rather than fetched
        // from a page address.
        mWebView.loadDataWithBaseURL(null, content, "text/html",
                "utf-8", null);
    }
}
