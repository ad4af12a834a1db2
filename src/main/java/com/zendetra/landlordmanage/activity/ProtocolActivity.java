package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

/**
 * 服务协议: the terms of use that the landlord's and the tenant's personal pages link to
 * (handler_protocol). Read only; the title bar's back closes it.
 */
public class ProtocolActivity extends BaseActivity {

    /** The text of the terms, one paragraph per line. */
    static final String PROTOCOL_TEXT = "房管通用户服务协议\n\n"
            + "一、本应用为出租房屋的房东和租客提供房屋登记、租客申报、设备管理等服务。"
            + "用户注册或登录即表示同意本协议。\n\n"
            + "二、用户应当使用本人真实身份信息注册和实名认证，并对所登记房屋、租客及设备信息的真实性负责。\n\n"
            + "三、用户应当妥善保管账号和密码，因账号或密码泄露造成的后果由用户自行承担。"
            + "发现账号被他人使用的，应当及时修改密码。\n\n"
            + "四、用户不得利用本应用从事违法活动，不得登记虚假信息，不得干扰本应用的正常运行。\n\n"
            + "五、本应用依照《隐私政策》收集、使用和保护用户的个人信息，未经用户同意不向第三方提供，"
            + "法律法规另有规定的除外。\n\n"
            + "六、因网络、设备故障等不可抗力导致服务中断的，本应用将尽力恢复，但不承担由此造成的损失。\n\n"
            + "七、本协议的修改将在应用内公布，用户继续使用即视为接受修改后的协议。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        BaseApplication.getInstance().addActivity(this);
        initTitle("服务协议");
        ((TextView) findViewById(R.id.tv_protocol)).setText(PROTOCOL_TEXT);
    }
}
