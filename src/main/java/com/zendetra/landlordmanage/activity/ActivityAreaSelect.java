/*
 * An activity that adds nothing to BaseActivity.
 */
package com.zendetra.landlordmanage.activity;

import com.zendetra.landlordmanage.BaseActivity;

public class ActivityAreaSelect extends BaseActivity {

}
