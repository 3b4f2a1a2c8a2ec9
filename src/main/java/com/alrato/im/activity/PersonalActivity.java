/*
 * Shows another user's profile, passed in as an AppUserR "user" extra. The header shows name, age,
 * signature, a sex icon, the distance from the current location and the avatar. Below it, three
 * radio tabs (dynamics, supply, demand) each have their own list, adapter and CustomListView.
 * Picking a tab whose adapter is still null calls refresh(), which runs onPullDownToRefresh; that
 * builds the tab's URL and passes it to BiBiApplication.getData with this activity as the
 * callback. onSuccess parses the reply according to requestFlag, merges it into that tab's list,
 * sorts it newest first and creates or notifies the adapter; both callbacks stop the spinner.
 */
package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.adapter.MyDynamicAdapter2;
import com.alrato.im.adapter.SupplyDemandAdapter2;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.alrato.im.widget.CustomListView;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonalActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView>, BiBiApplication.OnDataResponse {

	private AppUserR appUserR;
	private ProgressDialog progressDialog;
	private PullToRefreshScrollView ptrScrollView;
	private CustomListView dynamicListView;
	private CustomListView supplyListView;
	private CustomListView demandListView;

	private MyDynamicAdapter2 dynamicAdapter;
	private SupplyDemandAdapter2 supplyAdapter;
	private SupplyDemandAdapter2 demandAdapter;

	private List<DynamicR> dynamicRList = new ArrayList<>();
	private List<SupplyDemandR> supplyRList = new ArrayList<>();
	private List<SupplyDemandR> demandRList = new ArrayList<>();

	private RadioGroup radioGroup;

	/**
	 * Holds the id of the checked RadioButton; -1 until initView checks the first button, so that
	 * first check always passes the flag != checkedId test.
	 */
	private int flag = -1;
	// 发出请求时的标签，回来的数据按它解析，中途换标签也不会放错列表
	private int requestFlag = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Without the "user" extra the activity finishes before setContentView, so initView never
		// runs and no view fields are set.
		appUserR = (AppUserR) getIntent().getSerializableExtra("user");
		if (appUserR == null) {
			Toast.makeText(this, "用户信息为空", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.activity_personal);
			initView();
		}
	}

	/**
	 * The full-screen viewer gets the raw avatar path, while the header prefixes
	 * Constant.BASE_URL; a null avatar shows a toast instead.
	 */
	public void onAvatorClick(View view) {
		Log.d("big", "" + appUserR.getAvatar());
		try {
			if (appUserR.getAvatar() == null) {
				Toast.makeText(this, "Ta还未上传头像", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, ShowBigImgActivity.class)
						.putExtra("uri", appUserR.getAvatar()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chat screen receives the whole AppUserR under the same "user" key this activity reads.
	 */
	public void onChatClick(View view) {
		startActivity(new Intent(this, ChatActivity.class).putExtra("user",
				appUserR));
	}

	/**
	 * 添加好友
	 * 
	 * @param view
	 */
	public void onAddNewFClick(View view) {

		// 用户不能加自己好友
		if (BiBiApplication.getInstance().getUserName()
				.equals(appUserR.getTelephone())) {
			// The logged-in user name is compared with the profile's telephone, which these checks
			// use as the chat user name.
			String st1 = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					st1));
			return;
		}

		// 用户已是好友
		if (BiBiApplication.getInstance().getContactList()
				.containsKey(appUserR.getTelephone())) {
			// 检测用户是否在黑名单列表中
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(appUserR.getTelephone())) {
				// A contact that is also on the chat blacklist gets its own message, because it is
				// already a friend and only needs to be taken off the blacklist.
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String st2 = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					st2));
			return;
		}

		// The dialog is shown before the worker thread starts, and each outcome of that thread
		// dismisses it; touching outside it does not close it.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// addContact runs off the main thread; the dialog and toasts are updated through
		// runOnUiThread because views must be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {

				try {
					// 由发送方发起好友申请，等待对方同意
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(
							appUserR.getTelephone(), s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1,
									Toast.LENGTH_LONG).show();

						}
					});

				} catch (final Exception e) {
					// The failure toast appends the exception message to the localized text.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();

	}

	private void initView() {
		ptrScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_scroll_view);
		ptrScrollView.setOnRefreshListener(this);

		dynamicListView = (CustomListView) findViewById(R.id.custom_listview1);
		supplyListView = (CustomListView) findViewById(R.id.custom_listview2);
		demandListView = (CustomListView) findViewById(R.id.custom_listview3);

		final LinearLayout lineLine = (LinearLayout) findViewById(R.id.line_line);

		// The listener is registered before the first button is checked, so that check fires it
		// and loads the dynamics tab on start.
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking the tab that is already selected does nothing.
				if (flag != checkedId) {
					flag = checkedId;
					if (checkedId == R.id.radiobtn_dynamic) {
						dynamicListView.setVisibility(View.VISIBLE);
						supplyListView.setVisibility(View.GONE);
						demandListView.setVisibility(View.GONE);
						// The three children of lineLine are the tab underline indicators, in tab
						// order; only the selected tab's indicator is visible.
						lineLine.getChildAt(0).setVisibility(View.VISIBLE);
						lineLine.getChildAt(1).setVisibility(View.INVISIBLE);
						lineLine.getChildAt(2).setVisibility(View.INVISIBLE);
						// An adapter is created only in onSuccess when a reply has items, so a tab
						// whose last load returned nothing refreshes again each time it is
						// selected.
						if (dynamicAdapter == null) {
							refresh();
						}
					} else if (checkedId == R.id.radiobtn_supply) {
						dynamicListView.setVisibility(View.GONE);
						supplyListView.setVisibility(View.VISIBLE);
						demandListView.setVisibility(View.GONE);
						lineLine.getChildAt(0).setVisibility(View.INVISIBLE);
						lineLine.getChildAt(2).setVisibility(View.INVISIBLE);
						lineLine.getChildAt(1).setVisibility(View.VISIBLE);
						if (supplyAdapter == null) {
							refresh();
						}
					} else if (checkedId == R.id.radiobtn_demand) {
						dynamicListView.setVisibility(View.GONE);
						supplyListView.setVisibility(View.GONE);
						demandListView.setVisibility(View.VISIBLE);
						lineLine.getChildAt(0).setVisibility(View.INVISIBLE);
						lineLine.getChildAt(2).setVisibility(View.VISIBLE);
						lineLine.getChildAt(1).setVisibility(View.INVISIBLE);
						if (demandAdapter == null) {
							refresh();
						}
					}
				}
			}
		});

		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

		TextView tvUsername = (TextView) findViewById(R.id.tv_username);
		TextView tvLine = (TextView) findViewById(R.id.tv_line);
		TextView tvAge = (TextView) findViewById(R.id.tv_age);
		TextView tvSign = (TextView) findViewById(R.id.tv_sign);
		ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		ImageView imgSexy = (ImageView) findViewById(R.id.img_sexy);

		tvUsername.setText(appUserR.getUsername());
		if (!TextUtils.isEmpty(appUserR.getAge())) {
			// Age is shown with a " 岁" suffix, and only when it is non-empty.
			tvAge.setText(appUserR.getAge() + " 岁");
		}

		if (!TextUtils.isEmpty(appUserR.getSignatuer())) {
			tvSign.setText(appUserR.getSignatuer());
		}

		if (!TextUtils.isEmpty(appUserR.getSexy())) {
			// A sex of "1" shows the man icon; any other non-empty value shows the woman icon.
			imgSexy.setImageResource(TextUtils.equals("1", appUserR.getSexy()) ? R.drawable.icon_man
					: R.drawable.icon_woman);
		}

		// Distance is shown only when both profile coordinates are non-empty and not "0" and the
		// app's own latitude and longitude are both non-zero.
		if (!TextUtils.isEmpty(appUserR.getLatitude())
				&& !TextUtils.equals("0", appUserR.getLatitude())
				&& !TextUtils.equals("0", appUserR.getLongitude())
				&& !TextUtils.isEmpty(appUserR.getLongitude())
				&& BiBiApplication.getInstance().longitude != 0
				&& BiBiApplication.getInstance().latitude != 0) {
			double l = DistanceUtil.getDistance(new LatLng(Double
					.parseDouble(appUserR.getLatitude()), Double
					.parseDouble(appUserR.getLongitude())),
					new LatLng(BiBiApplication.getInstance().latitude,
							BiBiApplication.getInstance().longitude));
			String temp = "";
			// Distances under 1000 are rounded to whole metres, and others shown in km with two
			// decimals: 850.4 gives "850m" and 2500 gives "2.50km"; 999.6 rounds to "1000m".
			if (l < 1000) {
				temp = Math.round(l) + "m";
			} else {
				temp = new DecimalFormat("#.00").format(l / 1000) + "km";
			}
			tvLine.setText(temp);
		}

		// The avatar URL is Constant.BASE_URL followed by the stored path.
		ImageLoader
				.getInstance()
				.displayImage(Constant.BASE_URL + appUserR.getAvatar(),
						imgAvatar);
		Log.d("small", Constant.BASE_URL + appUserR.getAvatar());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the dynamics list is checked here. On first start the tab check has already queued
		// a refresh, and refresh's isRefreshing guard stops the second from starting while the
		// first is still loading.
		if (dynamicRList.size() <= 0) {
			refresh();
		}
	}

	/**
	 * The Handler belongs to the main thread, so after 500 ms the spinner is started there and the
	 * load is begun by calling onPullDownToRefresh directly.
	 */
	private void refresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ptrScrollView.isRefreshing()) {
					ptrScrollView.setRefreshing();
					onPullDownToRefresh(ptrScrollView);
				}
			}
		}, 500);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen hides a running spinner; a reply that arrives later still goes
		// through onSuccess or onFailed.
		if (ptrScrollView.isRefreshing()) {
			ptrScrollView.onRefreshComplete();
		}
	}

	/**
	 * A fetch URL is built only when the checked tab's list is empty; once a tab has items, a pull
	 * just ends the spinner. Supply passes "0" and demand "1" to the same URL template.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String url = "";
		if (flag == R.id.radiobtn_dynamic) {
			if (dynamicRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_DYNAMIC_BY_USER_ID_URL,
						appUserR.getUserID(), null, null);
			}
		} else if (flag == R.id.radiobtn_supply) {
			if (supplyRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_SUPLY_DEMAND_BY_USER_IDURL,
						appUserR.getUserID(), "0");
			}
		} else if (flag == R.id.radiobtn_demand) {
			if (demandRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_SUPLY_DEMAND_BY_USER_IDURL,
						appUserR.getUserID(), "1");
			}
		}
		System.out.println(url);
		getData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String url = "";
		if (flag == R.id.radiobtn_dynamic) {
			if (dynamicRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_DYNAMIC_BY_USER_ID_URL,
						appUserR.getUserID(), null, null);
			}
		} else if (flag == R.id.radiobtn_supply) {
			if (supplyRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_SUPLY_DEMAND_BY_USER_IDURL,
						appUserR.getUserID(), "0");
			}
		} else if (flag == R.id.radiobtn_demand) {
			if (demandRList.size() > 0) {
				ptrScrollView.onRefreshComplete();
			} else {
				url = String.format(
						Constant.LIST_SUPLY_DEMAND_BY_USER_IDURL,
						appUserR.getUserID(), "1");
			}
		}
		getData(url);
	}

	private void getData(String url) {
		// The tab is recorded when the request is sent, so the reply is parsed and stored for that
		// tab even if the user switches tabs before it arrives.
		requestFlag = flag;
		BiBiApplication.getInstance().getData(0, url, this);
	}

	@Override
	public void onSuccess(String response) {
		// A resultCode of 1 is success; any other code shows the server's resultMessage and leaves
		// the lists unchanged.
		if (requestFlag == R.id.radiobtn_dynamic) {
			ResultR<List<DynamicR>> resultR = new Gson().fromJson(response,
					new TypeToken<ResultR<List<DynamicR>>>() {
					}.getType());
			if (1 == resultR.getResultCode()) {
				// An empty resultInfo changes nothing, so the adapter stays null for that tab.
				if (resultR.getResultInfo().size() > 0) {
					// Dynamics already in the list are skipped using DynamicR's equals; supply and
					// demand replies below are appended without that check.
					if (dynamicRList.size() > 0) {
						for (DynamicR dynamicR : resultR.getResultInfo()) {
							if (!dynamicRList.contains(dynamicR)) {
								dynamicRList.add(dynamicR);
							}
						}
					} else {
						dynamicRList.addAll(resultR.getResultInfo());
					}
					// Long.compare(rhs, lhs) sorts newest first: items created at 200 and 100 end
					// up in the order 200, 100.
					Collections.sort(dynamicRList, new Comparator<DynamicR>() {
						@Override
						public int compare(DynamicR lhs, DynamicR rhs) {
							return Long.compare(rhs.getDateCreated(),
									lhs.getDateCreated());
						}
					});
					// The adapter is built once around the list; later replies change the same
					// list and call notifyDataSetChanged.
					if (dynamicAdapter == null) {
						dynamicAdapter = new MyDynamicAdapter2(dynamicRList,
								this);
						dynamicListView.setAdapter(dynamicAdapter);
					} else {
						dynamicAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(this, resultR.getResultMessage(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestFlag == R.id.radiobtn_supply) {
			ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(
					response, new TypeToken<ResultR<List<SupplyDemandR>>>() {
					}.getType());
			if (1 == resultR.getResultCode()) {
				if (resultR.getResultInfo().size() > 0) {
					supplyRList.addAll(resultR.getResultInfo());
					Collections.sort(supplyRList,
							new Comparator<SupplyDemandR>() {
								@Override
								public int compare(SupplyDemandR lhs,
										SupplyDemandR rhs) {
									return Long.compare(rhs.getDateCreated(),
											lhs.getDateCreated());
								}
							});
					if (supplyAdapter == null) {
						supplyAdapter = new SupplyDemandAdapter2(supplyRList,
								this, appUserR);
						supplyListView.setAdapter(supplyAdapter);
					} else {
						supplyAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(this, resultR.getResultMessage(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestFlag == R.id.radiobtn_demand) {
			ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(
					response, new TypeToken<ResultR<List<SupplyDemandR>>>() {
					}.getType());
			if (1 == resultR.getResultCode()) {
				if (resultR.getResultInfo().size() > 0) {
					demandRList.addAll(resultR.getResultInfo());
					Collections.sort(demandRList,
							new Comparator<SupplyDemandR>() {
								@Override
								public int compare(SupplyDemandR lhs,
										SupplyDemandR rhs) {
									return Long.compare(rhs.getDateCreated(),
											lhs.getDateCreated());
								}
							});
					if (demandAdapter == null) {
						demandAdapter = new SupplyDemandAdapter2(demandRList,
								this, appUserR);
						demandListView.setAdapter(demandAdapter);
					} else {
						demandAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(this, resultR.getResultMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The spinner is stopped after every reply, whichever tab it was for and whatever result
		// code it had.
		ptrScrollView.onRefreshComplete();
	}

	@Override
	public void onFailed(VolleyError error) {
		// Failures only stop the spinner; the lists stay as they were, so a later tab selection or
		// resume can trigger another load.
		ptrScrollView.onRefreshComplete();
	}

}
