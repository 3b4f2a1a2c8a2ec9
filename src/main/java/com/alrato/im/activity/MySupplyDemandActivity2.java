/*
 * Shows the supply or demand entries the current user takes part in, selected by the "flag" extra,
 * in a pull-to-refresh list with the publish button hidden. A load starts from onResume while the
 * list is empty, or from a pull, and getData sends a GET whose reply reaches onSuccess or
 * onFailed. onSuccess merges entries without duplicates, sorts them newest first and binds or
 * notifies the adapter, and both callbacks stop the indicator.
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.adapter.SupplyDemandAdapter;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 我参与的供应/需求列表
 */
public class MySupplyDemandActivity2 extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {

	private TextView tvTitle;
	private PullToRefreshListView ptrList;

	private List<SupplyDemandR> supplyDemandRList = new ArrayList<SupplyDemandR>();
	private SupplyDemandAdapter supplyDemandAdapter;

	private int flag;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_supply_demand);
		initView();
	}

	private void initView() {
		flag = getIntent().getIntExtra("flag", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// A flag of 0 selects the supply title and 1 the demand title; other values keep the
		// layout's title but are still sent as the type.
		if (flag == 0) {
			tvTitle.setText(R.string.my_supply_in);
		} else if (flag == 1) {
			tvTitle.setText(R.string.my_demand_in);
		}

		ptrList = (PullToRefreshListView) findViewById(R.id.ptr_list);
		ptrList.setOnRefreshListener(this);
		ptrList.getRefreshableView().setFastScrollEnabled(false);
		ptrList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		// The shared layout contains a publish button, which this screen hides.
		findViewById(R.id.btn_publish).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while nothing is shown, so returning to the screen keeps the current list.
		if (supplyDemandRList.size() <= 0) {
			refresh();
		}
	}

	private void refresh() {
		// After 500 ms on the main looper, setRefreshing shows the indicator and
		// onPullDownToRefresh starts the load, unless one is already running.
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
	public void onStop() {
		super.onStop();
		// Ends a refresh still in progress so the indicator is not left showing.
		if (ptrList.isRefreshing()) {
			ptrList.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Formats the newest entry's creation time plus 1000 ms as yyyy-MM-ddHH:mm:ss; an empty
		// list passes null.
		if (supplyDemandRList.size() > 0) {
			getData(String.valueOf(flag), new SimpleDateFormat(
					"yyyy-MM-ddHH:mm:ss", Locale.CHINA)
					.format(supplyDemandRList.get(0).getDateCreated() + 1000));
		} else {
			getData(String.valueOf(flag), null);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Formats the oldest, last, entry's creation time minus 1000 ms in the same pattern.
		if (supplyDemandRList.size() > 0) {
			getData(
					String.valueOf(flag),
					new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA)
							.format(supplyDemandRList.get(
									supplyDemandRList.size() - 1)
									.getDateCreated() - 1000));
		}else{
			getData(String.valueOf(flag), null);
		}
	}

	private void getData(String flag, String time) {
		// Queries listMyByUserID with the user ID and the flag as type, then logs the same URL
		// under the tag "URL".
		BiBiApplication.getInstance().getData(
				Request.Method.GET,
				String.format("http://203.0.113.17:10014/bibi/rest/supplyDemand/listMyByUserID?userID=%s&type=%s",
						BiBiApplication.getInstance().getAppUserR().getUserID(), flag), this);
		Log.d("URL", String.format("http://203.0.113.17:10014/bibi/rest/supplyDemand/listMyByUserID?userID=%s&type=%s",
				BiBiApplication.getInstance().getAppUserR().getUserID(), flag));
	}

	@Override
	public void onSuccess(String response) {
		TypeToken<ResultR<List<SupplyDemandR>>> token = new TypeToken<ResultR<List<SupplyDemandR>>>() {
		};
		ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(response,
				token.getType());
		// Code 1 is success; any other code shows the server message in a toast and keeps the
		// list.
		if (1 == resultR.getResultCode()) {
			if (resultR.getResultInfo().size() > 0) {
				if (supplyDemandRList.size() > 0) {
					for (SupplyDemandR supplyDemandR : resultR.getResultInfo()) {
						// Entries equal by SupplyDemandR.equals to one already listed are skipped.
						if (!supplyDemandRList.contains(supplyDemandR)) {
							supplyDemandRList.add(supplyDemandR);
						}
					}
				} else {
					supplyDemandRList.addAll(resultR.getResultInfo());
				}
				// newest first
				Collections.sort(supplyDemandRList, new Comparator<SupplyDemandR>() {
					@Override
					public int compare(SupplyDemandR lhs, SupplyDemandR rhs) {
						// Equal creation times return 0, and since Collections.sort is stable such
						// entries keep their merge order.
						return rhs.getDateCreated() > lhs.getDateCreated() ? 1
								: (rhs.getDateCreated() < lhs.getDateCreated() ? -1 : 0);
					}
				});
				// Built once, with 1 as the third argument; later results only notify it.
				if (supplyDemandAdapter == null) {
					supplyDemandAdapter = new SupplyDemandAdapter(
							supplyDemandRList, this, 1);
					ptrList.setAdapter(supplyDemandAdapter);
				} else {
					supplyDemandAdapter.notifyDataSetChanged();
				}
			}
		} else {
			Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// Reached on every success path, including an empty result or an error code.
		ptrList.onRefreshComplete();
	}

	@Override
	public void onFailed(VolleyError error) {
		ptrList.onRefreshComplete();
	}

}
