/*
 * Holds process-wide state: one Volley request queue, the logged-in user cached in memory and
 * mirrored as JSON under "user" in the private "bibi" preferences, and the latest coordinates from
 * a Baidu location client. onCreate must run before any other member is used, because it sets the
 * static instance and creates the queue that getData and getRequestQueue rely on. Activities reach
 * all of it through getInstance(). Login saves the user through setAppUserR, later reads restore
 * it lazily, and logout clears both copies before signing out of the chat service.
 */
package com.alrato.im;

import android.app.Application;
import android.content.SharedPreferences;

import com.alrato.im.domain.AppUserR;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class BiBiApplication extends Application {

	/**
	 * Set in onCreate; null until the framework has created the Application.
	 */
	private static BiBiApplication instance;

	private RequestQueue requestQueue;
	private AppUserR appUserR;
	private LocationClient locationClient;

	// 当前位置，定位成功后填入
	public double latitude;
	public double longitude;

	public interface OnDataResponse {
		void onSuccess(String response);

		void onFailed(VolleyError error);
	}

	public static BiBiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EMChat.getInstance().init(this);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix keeps the previous coordinates, so both stay 0.0 until the first
				// non-null fix arrives.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.start();
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * 发送请求，method 取 Request.Method 的值：0 GET，1 POST，3 DELETE
	 */
	public void getData(int method, String url, final OnDataResponse onDataResponse) {
		// Both listeners only forward to the caller's callback, which Volley invokes on the main
		// thread.
		requestQueue.add(new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onDataResponse.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onDataResponse.onFailed(error);
			}
		}));
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences("bibi", MODE_PRIVATE);
	}

	/**
	 * 当前登录的用户，未登录时为 null
	 */
	public AppUserR getAppUserR() {
		// Lazy load: the first call after a process restart parses the stored JSON once, and later
		// calls return the cached object. With nothing stored it stays null, and each call reads
		// preferences again.
		if (appUserR == null) {
			String json = getPreferences().getString("user", null);
			if (json != null) {
				appUserR = new Gson().fromJson(json, AppUserR.class);
			}
		}
		return appUserR;
	}

	public void setAppUserR(AppUserR appUserR) {
		this.appUserR = appUserR;
		// Stores the same object as JSON so getAppUserR can rebuild it after a restart; apply
		// writes in the background.
		getPreferences().edit().putString("user", new Gson().toJson(appUserR)).apply();
	}

	/**
	 * 环信用户名，即登录用户的手机号
	 */
	public String getUserName() {
		return getAppUserR() == null ? null : getAppUserR().getTelephone();
	}

	/**
	 * 好友列表，以用户名为键
	 */
	public Map<String, String> getContactList() {
		// Each entry maps a chat user name to itself.
		Map<String, String> contacts = new HashMap<String, String>();
		for (String username : EMContactManager.getInstance().getContactUserNames()) {
			contacts.put(username, username);
		}
		return contacts;
	}

	public void logout(EMCallBack callback) {
		// Local state is cleared first, so getAppUserR returns null at once, before the chat
		// logout callback fires.
		appUserR = null;
		getPreferences().edit().remove("user").apply();
		EMChatManager.getInstance().logout(callback);
	}
}
