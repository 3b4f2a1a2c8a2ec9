/*
 * Binds a list of DynamicR posts to list rows. Each row shows the poster's avatar, name, age and
 * gender icon, the post date, the distance from the device's current location, the text, a grid of
 * attached pictures and a praise count. Rows open other screens by starting activities: the avatar
 * opens PersonalActivity, the chat button opens ChatActivity, and a picture opens
 * ImagePagerActivity at that index. Tapping the praise label sends a GET through the application's
 * shared Volley queue. On result code 1 the post's semicolon-separated praise list is edited in
 * place and notifyDataSetChanged redraws the rows.
 */
package com.alrato.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.activity.ChatActivity;
import com.alrato.im.activity.ImagePagerActivity;
import com.alrato.im.activity.PersonalActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DynamicAdapter extends BaseAdapter {
	/**
	 * Stored by reference from the constructor, so the caller and this adapter share one list; the
	 * praise response handler writes into its DynamicR objects.
	 */
	private List<DynamicR> dynamicRList;
	private LayoutInflater layoutInflater;
	private Activity activity;
	/**
	 * The application-wide Volley queue; praise requests are added here and their listeners run
	 * when responses arrive.
	 */
	private RequestQueue requestQueue;

	public DynamicAdapter(List<DynamicR> pictureRs, Activity activity) {
		this.dynamicRList = pictureRs;
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		requestQueue = BiBiApplication.getInstance().getRequestQueue();
	}

	@Override
	public int getCount() {
		return dynamicRList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicRList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id follows the slot, not the post, if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			final DynamicR dynamicR = dynamicRList.get(position);
			// Read once per bind; the praise click builds its request URL and its add-or-withdraw
			// check from this user's ID.
			final AppUserR localUser = BiBiApplication.getInstance().getAppUserR();
			// Every call inflates a fresh row rather than reusing convertView, so anything left
			// unset below (age, distance, praise count) shows the layout's default.
			convertView = layoutInflater.inflate(R.layout.dynamic_item, parent, false);
			Holder holder = new Holder();
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.imgSexy = (ImageView) convertView.findViewById(R.id.img_sexy);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
			holder.imgbtnChat = (ImageButton) convertView.findViewById(R.id.imgbtn_chat);
			holder.gridView = (GridView) convertView.findViewById(R.id.noScrollgridview);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvLike=(TextView) convertView.findViewById(R.id.tv_like);
			convertView.setTag(holder);

		// The post's avatar path is appended to the fixed server base URL and loaded into the view
		// by Universal Image Loader.
		ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" + dynamicR.getAvatar(), holder.imgAvatar);
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PersonalActivity.class);
				// Copies the author fields from the post into a new AppUserR, which is what goes
				// into the "user" extra for the profile screen.
				AppUserR appUserR = new AppUserR();
				appUserR.setUserID(dynamicR.getUserID());
				appUserR.setUsername(dynamicR.getUsername());
				appUserR.setTelephone(dynamicR.getTelephone());
				appUserR.setSexy(dynamicR.getSexy());
				appUserR.setAge(dynamicR.getAge());
				appUserR.setAvatar(dynamicR.getAvatar());
				appUserR.setSignatuer(dynamicR.getSignatuer());
				appUserR.setLatitude(dynamicR.getLatitude());
				appUserR.setLongitude(dynamicR.getLongitude());

				intent.putExtra("user", appUserR);
				activity.startActivity(intent);
			}
		});
		holder.tvUsername.setText(dynamicR.getUsername());
		if (!TextUtils.isEmpty(dynamicR.getAge())) {
			holder.tvAge.setText(dynamicR.getAge() + " 岁");
		}
		// Shows two-digit month and day followed by the Chinese month and day markers; the year is
		// not shown.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		holder.tvTime.setText(formatter.format(dynamicR.getDateCreated()));

		if (!TextUtils.isEmpty(dynamicR.getSexy())) {
			// A gender value of "1" picks the man icon; any other non-empty value picks the woman
			// icon, and an empty value leaves the layout's image.
			holder.imgSexy.setImageResource(TextUtils.equals("1", dynamicR.getSexy()) ? R.drawable.icon_man
					: R.drawable.icon_woman);
		}
		// Distance is shown only when the post has non-empty, non-"0" coordinates and neither
		// device coordinate is 0; otherwise tvLine keeps its default.
		if (!TextUtils.isEmpty(dynamicR.getLatitude()) && !TextUtils.isEmpty(dynamicR.getLongitude())
				&& !TextUtils.equals(dynamicR.getLongitude(), "0") && !TextUtils.equals(dynamicR.getLatitude(), "0")
				&& BiBiApplication.getInstance().longitude!=0 && BiBiApplication.getInstance().latitude!=0) {
			// The post's coordinates are stored as strings and parsed here; DistanceUtil gives the
			// distance in meters to the application's current latitude and longitude.
			double line = DistanceUtil.getDistance(
					new LatLng(Double.parseDouble(dynamicR.getLatitude()), Double.parseDouble(dynamicR.getLongitude())),
					new LatLng(BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));
			String temp;
			// Under 1000 the value is rounded to whole meters, e.g. 850.4 gives "850m"; otherwise
			// it is shown in kilometers with two decimals, e.g. 1500 gives "1.50km".
			if (line < 1000) {
				temp = Math.round(line) + "m";
			} else {
				temp = new DecimalFormat("#.00").format(line / 1000) + "km";
			}
			holder.tvLine.setText(temp);
		}
		holder.tvContent.setText(dynamicR.getDynamicContent());

		holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat receives the same author fields as the profile screen, copied into a new
				// AppUserR under the "user" extra.
				AppUserR appUserR = new AppUserR();
				appUserR.setUserID(dynamicR.getUserID());
				appUserR.setUsername(dynamicR.getUsername());
				appUserR.setAvatar(dynamicR.getAvatar());
				appUserR.setAge(dynamicR.getAge());
				appUserR.setLatitude(dynamicR.getLatitude());
				appUserR.setLongitude(dynamicR.getLongitude());
				appUserR.setSexy(dynamicR.getSexy());
				appUserR.setSignatuer(dynamicR.getSignatuer());
				appUserR.setTelephone(dynamicR.getTelephone());
				activity.startActivity(new Intent(activity, ChatActivity.class).putExtra("user", appUserR));
			}
		});
		// Picture paths are stored as one semicolon-separated string; a post without pictures
		// leaves the grid with no adapter.
		if (!TextUtils.isEmpty(dynamicR.getDynamicPictures())) {
			holder.gridView.setAdapter(new GridAdapter(activity, dynamicR.getDynamicPictures().split(";")));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Splits the stored string again at click time and hands the pager these
					// relative paths, with the tapped grid position as the starting index.
					final String[] urls = dynamicR.getDynamicPictures().split(";");
					imageBrower(position, urls);
					for (final String url : urls) {
						Log.d("dyurl", url);
					}
				}
			});
		}
		// The praise list is a semicolon-separated ID string. The label is selected when it
		// contains the current user's ID. The count comes from split, which drops trailing empty
		// parts, so "12;34;" gives " +2".
		if(!TextUtils.isEmpty(dynamicR.getDynamicPraise())){
			holder.tvLike.setSelected(CommonUtils.hasId(dynamicR.getDynamicPraise(), BiBiApplication.getInstance().getAppUserR().getUserID()));
			System.out.println("dynamicR.getDynamicPraise()---"+dynamicR.getDynamicPraise());
			if(dynamicR.getDynamicPraise().split(";").length!=0){
			holder.tvLike.setText(" +"+dynamicR.getDynamicPraise().split(";").length);
			}
		}
		// The request's last segment is chosen from the praise state at tap time. The local list
		// changes only after the server answers with result code 1, so an error or another code
		// leaves the row as it was.
		holder.tvLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Last path segment: "1" if the user already praised (withdraw), "0" otherwise
				StringRequest stringRequest = new StringRequest(Request.Method.GET,
						String.format("http://203.0.113.17:10014/bibi/rest/dynamic/praise/%s/%s/%s", dynamicR.getDynamicID(),
								localUser.getUserID(), dynamicR.getDynamicPraise()!=null && CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID()) ? "1" : "0"),
						new com.android.volley.Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.d("Praise", response);
								// A TypeToken is needed so Gson keeps the generic ResultR<Object>
								// type, which plain class literals would erase.
								ResultR<Object> resultR = new Gson().fromJson(response,
										new TypeToken<ResultR<Object>>() {
										}.getType());
								if (1 == resultR.getResultCode()) {
									String temp = null;
									// A null or empty list is normalised to "" first, so hasId
									// below never receives null.
									if(TextUtils.isEmpty(dynamicR.getDynamicPraise())){
										dynamicR.setDynamicPraise("");
									}
									// Adding appends the ID plus a trailing semicolon, e.g. ""
									// becomes "7;" and "12;" becomes "12;7;". When the ID is
									// already present, the list is replaced by
									// CommonUtils.withoutId's result instead.
									if (!CommonUtils.hasId(dynamicR.getDynamicPraise(), localUser.getUserID())) {
										temp = dynamicR.getDynamicPraise();
										dynamicR.setDynamicPraise(TextUtils.isEmpty(temp) ? BiBiApplication.getInstance().getAppUserR().getUserID() + ";"
												: temp+BiBiApplication.getInstance().getAppUserR().getUserID()+ ";");
									}else{
										dynamicR.setDynamicPraise(CommonUtils.withoutId(dynamicR.getDynamicPraise(), localUser.getUserID()));
									}
									// Redraws the rows, so this one is rebuilt from the updated
									// DynamicR and its selected state and count follow the new
									// list.
									notifyDataSetChanged();
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Errors are only logged; the praise list is not touched.
								Log.d("Praise Error", error.toString());
							}
						});
				requestQueue.add(stringRequest);
			}
		});

		return convertView;
	}

	/**
	 * Starts the pager with the whole path array under "image_urls" and the tapped index under
	 * "image_index".
	 */
	private void imageBrower(int position, final String[] urls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	/**
	 * Holds one row's views; it is set as the row's tag.
	 */
	class Holder {
		ImageView imgAvatar, imgSexy;
		TextView tvUsername, tvAge, tvLine, tvTime, tvContent,tvLike;
		ImageButton imgbtnChat;
		GridView gridView;
	}

	/**
	 * Grid of one post's pictures. Unlike the outer adapter, it reuses convertView and reads its
	 * ImageView back from the tag, so a recycled cell only gets a new image loaded.
	 */
	private class GridAdapter extends BaseAdapter {
		private String[] pics;
		private LayoutInflater layoutInflater;

		public GridAdapter(Context context, String[] pics) {
			this.pics = pics;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public Object getItem(int position) {
			return pics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.img_item, parent, false);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each picture path is appended to the same server base URL as the avatars.
			ImageLoader.getInstance().displayImage("http://203.0.113.17:10014/bibi" +  pics[position], holder.imageView);
			return convertView;
		}

		class Holder {
			ImageView imageView;
		}
	}
}
