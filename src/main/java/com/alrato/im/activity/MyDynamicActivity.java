/*
 * Lists the current user's dynamic posts in a pull-to-refresh list and offers a publish button. A
 * load starts from onResume while the list is empty, or from a pull. Each load calls getData with
 * a flag and a time cursor taken from the ends of the list, and the reply arrives in onSuccess or
 * onFailed. onSuccess merges posts without duplicates, sorts them newest first and binds or
 * notifies the adapter.
 */
package com.alrato.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.adapter.MyDynamicAdapter;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 我的动态
 */
public class MyDynamicActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {
	private PullToRefreshListView ptrList;

	private List<DynamicR> dynamicRList = new ArrayList<>();
	private MyDynamicAdapter dynamicAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.actvity_my_dynamic);

		ptrList = (PullToRefreshListView) findViewById(R.id.ptr_list);
		ptrList.setOnRefreshListener(this);

		// Sends the user to AddAvatarActivity when the profile avatar is null or empty, otherwise
		// to AddDynamicActivity.
		findViewById(R.id.btn_publish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(BiBiApplication.getInstance()
								.getAppUserR().getAvatar())) {
							startActivity(new Intent(MyDynamicActivity.this,
									AddAvatarActivity.class));
						} else {
							startActivity(new Intent(MyDynamicActivity.this,
									AddDynamicActivity.class));
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an empty list triggers a load, so returning here after publishing does not refetch
		// on its own.
		if (dynamicRList.size() <= 0) {
			refresh();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (ptrList.isRefreshing()) {
			ptrList.onRefreshComplete();
		}
	}

	private void refresh() {
		// After 500 ms on the main looper, shows the indicator and starts a pull-down load unless
		// a refresh is already running.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ptrList.isRefreshing()) {
					ptrList.setRefreshing();
					onPullDownToRefresh(ptrList);
				}
			}
		}, 500);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for newer posts with flag "1" and a cursor one second past the newest post, so a
		// newest time of t ms is formatted as t + 1000; with no posts both arguments are null.
		if (dynamicRList.size() > 0) {
			getData(
					"1",
					new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA)
							.format(dynamicRList.get(0).getDateCreated() + 1000));
		} else {
			getData(null, null);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for older posts with flag "0" and a cursor one second before the oldest post, which
		// is last in the list.
		if (dynamicRList.size() > 0) {
			getData(
					"0",
					new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA)
							.format(dynamicRList.get(dynamicRList.size() - 1)
									.getDateCreated() - 1000));
		} else {
			getData(null, null);
		}
	}

	private void getData(String flag, String time) {
		// String.format writes null arguments into the query as the text "null".
		BiBiApplication.getInstance().getData(
				Method.GET,
				String.format("http://203.0.113.17:10014/bibi/rest/dynamic/listByUserID?userID=%s&flag=%s&time=%s",
						BiBiApplication.getInstance().getAppUserR().getUserID(), flag, time),
				this);
	}

	@Override
	public void onSuccess(String response) {
		TypeToken<ResultR<List<DynamicR>>> token = new TypeToken<ResultR<List<DynamicR>>>() {
		};
		ResultR<List<DynamicR>> resultR = new Gson().fromJson(response, token
				.getType());
		if (1 == resultR.getResultCode()) {
			if (resultR.getResultInfo().size() > 0) {
				if (dynamicRList.size() > 0) {
					for (DynamicR dynamicR : resultR.getResultInfo()) {
						// Skips posts already present by DynamicR.equals, so pages that overlap do
						// not repeat rows.
						if (!dynamicRList.contains(dynamicR)) {
							dynamicRList.add(dynamicR);
						}
					}
				} else {
					dynamicRList.addAll(resultR.getResultInfo());
				}
				// newest first
				Collections.sort(dynamicRList, new Comparator<DynamicR>() {
					@Override
					public int compare(DynamicR lhs, DynamicR rhs) {
					return rhs.getDateCreated() > lhs.getDateCreated() ? 1
							: (rhs.getDateCreated() < lhs.getDateCreated() ? -1 : 0);
					}
				});
				// Built once on the first non-empty result; later results only notify it.
				if (dynamicAdapter == null) {
					dynamicAdapter = new MyDynamicAdapter(dynamicRList, this);
					ptrList.setAdapter(dynamicAdapter);
				} else {
					dynamicAdapter.notifyDataSetChanged();
				}
			}
		} else {
			Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// Runs on every success path, including an empty result or an error code, to stop the
		// indicator.
		ptrList.onRefreshComplete();
	}

	@Override
	public void onFailed(VolleyError error) {
		ptrList.onRefreshComplete();
	}
}
