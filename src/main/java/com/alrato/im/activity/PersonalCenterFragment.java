/*
 * Personal-center tab for the logged-in user. It inflates its layout once and reuses that view
 * across onCreateView calls. On each resume it fills name, signature and avatar from the current
 * AppUserR, and clicks route to logout, exit or one of the user's own screens.
 */
package com.alrato.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalCenterFragment extends Fragment implements
		View.OnClickListener {

	private TextView tvUsername;
	private TextView tvSinged;
	private ImageView imgAvatar;

	private AppUserR appUserR;

	/**
	 * Cached so the layout is inflated only once for the fragment's lifetime.
	 */
	private View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			// The cached view may still be attached to the old container; it is detached before
			// being returned, since a view with a parent cannot be added again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_personal_center, container,
					false);
		}
		// Runs on every onCreateView, rebinding the same listeners and fields on the reused view.
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.btn_my_dynamic).setOnClickListener(this);
		view.findViewById(R.id.btn_my_supply).setOnClickListener(this);
		view.findViewById(R.id.btn_my_demand).setOnClickListener(this);
		view.findViewById(R.id.btn_my_supply_in).setOnClickListener(this);
		view.findViewById(R.id.btn_my_demand_in).setOnClickListener(this);
		view.findViewById(R.id.btn_collect).setOnClickListener(this);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		view.findViewById(R.id.btn_exit).setOnClickListener(this);
		view.findViewById(R.id.imgbtn_settings).setOnClickListener(this);
		view.findViewById(R.id.line_user).setOnClickListener(this);
		view.findViewById(R.id.btn_about).setOnClickListener(this);
		tvUsername = (TextView) view.findViewById(R.id.tv_username);
		tvSinged = (TextView) view.findViewById(R.id.tv_signed);
		imgAvatar = (ImageView) view.findViewById(R.id.img_user_logo);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reread on each resume so changes to the stored user appear; an empty signature or avatar
		// keeps whatever was shown before.
		appUserR = BiBiApplication.getInstance().getAppUserR();
		tvUsername.setText(appUserR.getUsername());
		if (!TextUtils.isEmpty(appUserR.getSignatuer())) {
			tvSinged.setText(appUserR.getSignatuer());
		}
		if (!TextUtils.isEmpty(appUserR.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					Constant.BASE_URL + appUserR.getAvatar(), imgAvatar);
		}
	}

	@Override
	public void onClick(View v) {
		/** 注销登录 **/
		if (v.getId() == R.id.btn_logout) {
			// Logout goes back to the login screen and closes the host activity.
			BiBiApplication.getInstance().logout(null);
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
		} else if (v.getId() == R.id.btn_exit) {
			// Exit logs out, finishes the activity and then kills the app's own process.
			BiBiApplication.getInstance().logout(null);
			getActivity().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Intent intent = null;
			switch (v.getId()) {

			case R.id.imgbtn_settings:
				intent = new Intent(getActivity(), MySettingsActivity.class);
				break;
			case R.id.line_user:
				intent = new Intent(getActivity(), MeActivity.class);
				break;
			case R.id.btn_my_dynamic:
				intent = new Intent(getActivity(), MyDynamicActivity.class);
				break;
			case R.id.btn_my_supply:
				// Flag 0 opens the supply view and 1 the demand view, for both
				// MySupplyDemandActivity and MySupplyDemandActivity2.
				intent = new Intent(getActivity(), MySupplyDemandActivity.class)
						.putExtra("flag", 0);
				break;
			case R.id.btn_my_demand:
				intent = new Intent(getActivity(), MySupplyDemandActivity.class)
						.putExtra("flag", 1);
				break;
			case R.id.btn_my_supply_in:
				intent = new Intent(getActivity(), MySupplyDemandActivity2.class)
						.putExtra("flag", 0);
				break;
			case R.id.btn_my_demand_in:
				intent = new Intent(getActivity(), MySupplyDemandActivity2.class)
						.putExtra("flag", 1);
				break;
			case R.id.btn_collect:
				intent = new Intent(getActivity(), MyCollectActivity.class);
				break;
			case R.id.btn_about:
				intent = new Intent(getActivity(), AboutActivity.class);
				break;

			default:

				break;
			}
			// Ids with no case leave intent null, so nothing is started.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

}
