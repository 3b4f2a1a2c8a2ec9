package com.alrato.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class CommonUtils {

	/**
	 * 是否为手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return !TextUtils.isEmpty(mobiles) && mobiles.matches("1\\d{10}");
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
