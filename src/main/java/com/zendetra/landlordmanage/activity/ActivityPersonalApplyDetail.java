/*
 * Declares a detail activity that adds nothing to BaseActivity's behaviour.
 */
package com.zendetra.landlordmanage.activity;

import com.zendetra.landlordmanage.BaseActivity;

public class ActivityPersonalApplyDetail extends BaseActivity{

}
