/*
 * Shows a list built by ChooseUserAdapter from a SupplyDemandR passed in the launching Intent
 * under the extra "ss". Pull-to-refresh is disabled, the refresh callbacks only end the indicator,
 * and the activity's own data callbacks do nothing.
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.adapter.ChooseUserAdapter;
import com.alrato.im.domain.SupplyDemandR;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ChooseUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {

	private PullToRefreshListView ptrList;

	private SupplyDemandR supplyDemandR;

	private ChooseUserAdapter chooseUserAdapter;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choose_user);

		// If the extra is absent, getSerializableExtra returns null, and that null is handed to
		// the adapter unchanged.
		supplyDemandR = (SupplyDemandR) getIntent().getSerializableExtra("ss");

		ptrList = (PullToRefreshListView) findViewById(R.id.ptr_list);
		ptrList.setOnRefreshListener(this);
		ptrList.setMode(PullToRefreshBase.Mode.DISABLED);

		// The adapter is created once here from the passed object, so later changes to that object
		// are not reloaded by this activity.
		chooseUserAdapter = new ChooseUserAdapter(supplyDemandR, this);
		ptrList.setAdapter(chooseUserAdapter);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		ptrList.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		ptrList.onRefreshComplete();

	}

	@Override
	public void onSuccess(String response) {

	}

	@Override
	public void onFailed(VolleyError error) {

	}

}
