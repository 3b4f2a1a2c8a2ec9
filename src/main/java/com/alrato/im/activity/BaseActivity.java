/*
 * Shared parent activity; back takes a View so a layout can bind it as a click handler that closes
 * the screen.
 */
package com.alrato.im.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

	/**
	 * 标题栏返回按钮
	 */
	public void back(View v) {
		finish();
	}
}
