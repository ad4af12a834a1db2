package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

/**
 * 消防检查告知书: the notice the fire-check forms link to (their onAgreementEvent), telling the
 * landlord what the check covers and what follows from it. Read only; the title bar's back closes
 * it.
 */
public class AgreementActivity extends BaseActivity {

    /** The text of the notice, one paragraph per line. */
    static final String AGREEMENT_TEXT = "出租房屋消防安全检查告知书\n\n"
            + "一、出租人（房东）是出租房屋消防安全的第一责任人，应当保证出租房屋符合消防安全要求，"
            + "并督促承租人安全用火、用电、用气。\n\n"
            + "二、检查人员依照出租房屋消防安全检查项目逐项检查。否决项存在问题的，本次检查判定为不合格；"
            + "基本项存在问题的，按项目扣除相应分值。\n\n"
            + "三、检查发现的问题将附文字说明和现场照片记录在案，出租人可在检查记录中查看。\n\n"
            + "四、对检查发现的火灾隐患，出租人应当在整改期限内完成整改，整改完成后将进行复查。"
            + "逾期未整改的，将依法依规处理。\n\n"
            + "五、出租人对检查结果有异议的，可向属地管理部门反映。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        BaseApplication.getInstance().addActivity(this);
        initTitle("消防检查告知书");
        ((TextView) findViewById(R.id.tv_agreement)).setText(AGREEMENT_TEXT);
    }
}
