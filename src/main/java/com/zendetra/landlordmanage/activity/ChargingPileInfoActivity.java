package com.zendetra.landlordmanage.activity;

import com.zendetra.landlordmanage.BaseActivity;

/**
 * 充电桩详情
 */

public class ChargingPileInfoActivity extends BaseActivity {
}
