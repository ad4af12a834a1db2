package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

/**
 * 隐私政策: the privacy policy page that the start screen's privacy dialog and the login screens
 * (handler_yszc) link to, shown as a web page in the screen's WebView. The page is part of the
 * app, so it shows without a network. The title bar's back closes it.
 */
public class YinSiWebActivity extends BaseActivity {

    /** The policy as an HTML page. */
    static final String PRIVACY_HTML = "<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{padding:12px;color:#333333;font-size:15px;line-height:1.6}</style>"
            + "</head><body>"
            + "<h3>房管通隐私政策</h3>"
            + "<p>我们重视您的个人信息和隐私保护。请您在使用本应用前仔细阅读本政策。</p>"
            + "<p><b>一、我们收集的信息</b><br>"
            + "1. 注册、登录和实名认证时，您提供的姓名、手机号码、身份证号码及照片；<br>"
            + "2. 登记房屋、租客和设备时，您填写的房屋地址、租客身份信息和设备编号；<br>"
            + "3. 使用定位相关功能时，您设备的位置信息；<br>"
            + "4. 为保障账号安全，您设备的设备标识。</p>"
            + "<p><b>二、我们如何使用信息</b><br>"
            + "上述信息仅用于提供出租房屋登记、租客申报、设备管理等服务，以及依法向主管部门报送。</p>"
            + "<p><b>三、我们申请的权限</b><br>"
            + "相机和存储权限用于拍照、上传证件和照片；位置权限用于定位房屋和设备；"
            + "电话权限用于读取设备信息。您可以在系统设置中关闭这些权限，关闭后相关功能将无法使用。</p>"
            + "<p><b>四、信息的保护和共享</b><br>"
            + "我们采取加密传输等措施保护您的信息，未经您的同意不会向第三方提供，法律法规另有规定的除外。</p>"
            + "<p><b>五、您的权利</b><br>"
            + "您可以在个人中心查看和修改您的个人信息，也可以通过“意见反馈”与我们联系。</p>"
            + "</body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi_web);
        BaseApplication.getInstance().addActivity(this);
        initTitle("隐私政策");
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadDataWithBaseURL(null, PRIVACY_HTML, "text/html", "utf-8", null);
    }
}
