/*
 * Hosts SettingsFragment, placing it into rel_container of the activity_my_settings layout when
 * the activity is created.
 */
package com.alrato.im.activity;

import android.os.Bundle;

import com.alrato.im.R;

/** 
 * 设置
 */
public class MySettingsActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_settings);
		getSupportFragmentManager().beginTransaction().replace(R.id.rel_container, new SettingsFragment()).commit();
	}

}
