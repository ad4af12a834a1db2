package com.zendetra.landlordmanage.activity;

import com.zendetra.landlordmanage.BaseActivity;

/**
 * 问题上报详情
 */
public class ActivityPersonalReportDetail extends BaseActivity{
}
