/*
 * Searches users on the REST service by phone number or by name, lists the matches, and lets the
 * user send a chat contact request to one of them. searchContact formats SEARCH_USER_URL and hands
 * it to BiBiApplication.getData with this activity as the callback. onSuccess parses the reply
 * into the shared appUserRList and builds or refreshes the adapter. Each row's add button checks
 * the local contact list and blacklist first, then sends the request on a background thread while
 * a progress dialog is shown. Pull-to-refresh is wired but disabled.
 */
package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.CommonUtils;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the list's refresh listener and the receiver of network replies from
 * BiBiApplication.
 */
public class AddContactActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {

	private PullToRefreshListView ptrList;
	private MyContactAdapter myContactAdapter;
	private ProgressDialog loadingDialog;
	private DisplayImageOptions displayImageOptions;
	private ProgressDialog progressDialog;
	private EditText editText;

	/**
	 * Backing list shared by reference with MyContactAdapter. onSuccess refills this same
	 * instance, so the adapter sees the new rows after notifyDataSetChanged without being rebuilt.
	 */
	private List<AppUserR> appUserRList = new ArrayList<AppUserR>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);

		TextView mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);

		ptrList = (PullToRefreshListView) findViewById(R.id.ptr_list);
		// DISABLED turns off both pull gestures, so the refresh callbacks at the end of the class
		// only close the indicator.
		ptrList.setMode(PullToRefreshBase.Mode.DISABLED);
		ptrList.setOnRefreshListener(this);

		loadingDialog = new ProgressDialog(AddContactActivity.this);
		loadingDialog.setMessage("查询联系人...");

		// The default avatar covers the loading, empty-URI and failure cases. Images are cached in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Last submitted query. Because it starts empty, an empty first search is ignored, since
	 * TextUtils.equals("", "") is true.
	 */
	String currentText = "";

	public void searchContact(View v) throws UnsupportedEncodingException {
		String text = editText.getText().toString();

		// Repeating the previous text sends nothing. This holds even if that request failed,
		// because currentText is updated before the request goes out and onFailed does not reset
		// it.
		if (TextUtils.equals(text, currentText)) {
			return;
		}

		currentText = text;

		// 非手机号时按名称搜索，需要编码
		if (!CommonUtils.isMobileNO(text)) {
			// Names may contain spaces or non-ASCII text that cannot go into a URL path as-is. For
			// example, "a b" becomes "a+b". Mobile numbers are left unencoded.
			text = URLEncoder.encode(text, "UTF-8");
		}

		// This activity is passed as the callback, so the reply arrives at onSuccess or onFailed
		// below.
		BiBiApplication.getInstance().getData(0,
				String.format(Constant.SEARCH_USER_URL, text), this);

	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void onSuccess(String response) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds AppUserR
		// objects inside the list instead of generic maps.
		final ResultR<List<AppUserR>> resultR = gson.fromJson(response,
				new TypeToken<ResultR<List<AppUserR>>>() {
				}.getType());
		// A result code of 1 is treated as success. Any other code shows the server's message and
		// leaves the current list untouched.
		if (1 != resultR.getResultCode()) {
			// The toast is posted with runOnUiThread, so it works whichever thread delivers the
			// callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(AddContactActivity.this,
							resultR.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {

			// Clearing before addAll replaces the previous results instead of appending to them.
			if (appUserRList.size() > 0) {
				appUserRList.clear();
			}
			appUserRList.addAll(resultR.getResultInfo());

			// The first successful search creates the adapter and attaches it. Later searches only
			// notify it, because it already holds this same list.
			if (myContactAdapter == null) {
				myContactAdapter = new MyContactAdapter(appUserRList, this);
				ptrList.setAdapter(myContactAdapter);
			} else {
				myContactAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A failed request is ignored: no message is shown and the previous results stay on screen.
	 */
	@Override
	public void onFailed(VolleyError error) {

	}

	/**
	 * Renders one row per user with avatar, name and an add button. The row position doubles as
	 * the item id.
	 */
	private class MyContactAdapter extends BaseAdapter {

		private List<AppUserR> appUserRList;
		private LayoutInflater inflater;
		private Context context;

		public MyContactAdapter(List<AppUserR> appUserRList, Context context) {
			this.appUserRList = appUserRList;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appUserRList.size();
		}

		@Override
		public Object getItem(int position) {
			return appUserRList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is offered. The Holder stored as the
			// view's tag saves repeating findViewById on reused rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_contact_item,
						parent, false);
				holder = new Holder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.btnAdd = (Button) convertView.findViewById(R.id.indicator);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final AppUserR appUserR = appUserRList.get(position);

			holder.tvName.setText(appUserR.getUsername());

			// The avatar URL is BASE_URL followed by the user's avatar path.
			ImageLoader.getInstance().displayImage(
					Constant.BASE_URL + appUserR.getAvatar(), holder.avatar,
					displayImageOptions);

			// 搜索好友要添加的处理

			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 不能添加自己
					if (BiBiApplication.getInstance().getUserName()
							.equals(appUserR.getTelephone())) {
						String str = getString(R.string.not_add_myself);
						startActivity(new Intent(context, AlertDialog.class)
								.putExtra("msg", str));
						return;
					}

					// An existing contact never triggers a request. A blacklisted contact gets a
					// hint to remove them from the blacklist; any other contact gets the
					// already-a-friend message.
					if (BiBiApplication.getInstance().getContactList()
							.containsKey(appUserR.getTelephone())) {
						// 判断是否已经在好友名称中
						// 提示已经在好友中
						// 判断是否已经在黑名单中
						if (EMContactManager.getInstance()
								.getBlackListUsernames()
								.contains(appUserR.getTelephone())) {
							startActivity(new Intent(context,
									AlertDialog.class).putExtra("msg",
									"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));

							return;
						}
						String strin = getString(R.string.This_user_is_already_your_friend);
						startActivity(new Intent(context, AlertDialog.class)
								.putExtra("msg", strin));

						return;
					}
					// The dialog is kept in the activity field so the runnables started below can
					// dismiss it. A second tap replaces the field with a new dialog.
					progressDialog = new ProgressDialog(context);
					String stri = getResources().getString(
							R.string.Is_sending_a_request);
					progressDialog.setMessage(stri);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// addContact runs on a new thread so the UI thread is not blocked. Both
					// outcomes return to the UI thread to dismiss the dialog and show a toast.
					new Thread(new Runnable() {
						public void run() {

							try {
								String s = getResources().getString(
										R.string.Add_a_friend);
								// The target is the row's telephone, and the localized
								// Add_a_friend string is sent as the request reason.
								EMContactManager.getInstance().addContact(
										appUserR.getTelephone(), s);
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										String s1 = getResources().getString(
												R.string.send_successful);
										Toast.makeText(
												getApplicationContext(), s1, Toast.LENGTH_LONG)
												.show();
									}
								});
							} catch (final Exception e) {
								// The failure toast appends the exception message to the localized
								// failure text.
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										String s2 = getResources().getString(
												R.string.Request_add_buddy_failure);
										Toast.makeText(
												getApplicationContext(),
												s2 + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
				}
			});

			return convertView;
		}

		class Holder {
			ImageView avatar;
			TextView tvName;
			Button btnAdd;
		}

	}

	/**
	 * With pulling disabled, both refresh callbacks only end the indicator and load nothing.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		ptrList.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		ptrList.onRefreshComplete();
	}

}
