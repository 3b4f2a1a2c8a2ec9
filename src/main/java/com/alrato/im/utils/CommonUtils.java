/*
 * Static helpers for a mobile-number format check, a connectivity check, and finding or removing
 * one ID in a semicolon-separated ID string by whole-segment comparison.
 */
package com.alrato.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

	/**
	 * 分号分隔的用户 ID 串（如收藏 "1001;1002"、点赞 "1001;1002;"）中是否有 id，整段比较
	 */
	public static boolean hasId(String ids, String id) {
		// split drops trailing empty segments, so a closing semicolon adds no empty ID to compare
		// against.
		return ids != null && Arrays.asList(ids.split(";")).contains(id);
	}

	/**
	 * 去掉 id 后的 ID 串，结尾的分号照原样保留
	 */
	public static String withoutId(String ids, String id) {
		List<String> rest = new ArrayList<>(Arrays.asList(ids.split(";")));
		rest.removeAll(Collections.singleton(id));
		// Example: "1001;1002;" minus "1002" gives "1001;", while removing the only ID gives ""
		// with no semicolon; removeAll also drops every duplicate of the ID.
		return TextUtils.join(";", rest) + (ids.endsWith(";") && !rest.isEmpty() ? ";" : "");
	}
}
