/*
 * Turns a list of SupplyDemandR items into list rows that show the date, title, price, text, up to
 * two competitor avatars and a picture grid. Each row's chat, collect and compete buttons send
 * Volley requests through the application's shared RequestQueue. On a success code the handler
 * changes the row's item in place, or removes it from the list, and then calls
 * notifyDataSetChanged so getView redraws from the changed data. The nested GridAdapter supplies
 * the picture thumbnails, and a tap on one opens ImagePagerActivity.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.activity.ChatActivity;
import com.alrato.im.activity.ChooseUserActivity;
import com.alrato.im.activity.ImagePagerActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.alrato.im.utils.LogUtils;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupplyDemandAdapter2 extends BaseAdapter {
	// 服务器基础地址
	private static final String SYS_URL = "http://203.0.113.1:10014/bibi";

	/**
	 * Held by reference, not copied, so the removal after a successful delete also changes the
	 * caller's list.
	 */
	private List<SupplyDemandR> supplyDemandRList;
	private Activity context;
	private LayoutInflater layoutInflater;
	private RequestQueue requestQueue; // 请求序列，用于发送网络请求
	/**
	 * Picks the chat button's mode: when non-null, the button opens a chat with this user; when
	 * null, it deletes the row's item on the server.
	 */
	private AppUserR appUserR;

	public SupplyDemandAdapter2(List<SupplyDemandR> supplyDemandRList,
			Activity context, AppUserR appUserR) {
		super();
		this.supplyDemandRList = supplyDemandRList;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.requestQueue = BiBiApplication.getInstance().getRequestQueue();
		this.appUserR = appUserR;
	}

	@Override
	public int getCount() {
		return supplyDemandRList.size();
	}

	@Override
	public Object getItem(int position) {
		return supplyDemandRList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SupplyDemandR supplyDemandR = supplyDemandRList.get(position);
		final AppUserR localUser = BiBiApplication.getInstance().getAppUserR();
		// A new row is inflated on every call and the passed convertView is not read, so the
		// holder is only stored as the view's tag.
		convertView = layoutInflater.inflate(R.layout.supply_demand_item2,
				parent, false);
		Holder holder = new Holder();
		holder.imgUser1 = (ImageView) convertView.findViewById(R.id.img_user1);
		holder.imgUser2 = (ImageView) convertView.findViewById(R.id.img_user2);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
		holder.tvCompetitorCount = (TextView) convertView
				.findViewById(R.id.tv_competitor_count);
		holder.imgbtnChat = (ImageButton) convertView
				.findViewById(R.id.imgbtn_chat);
		holder.gridView=(GridView)convertView.findViewById(R.id.noScrollgridview);
		holder.lineUser=(LinearLayout)convertView.findViewById(R.id.line_user);
		holder.btnCollect = (Button) convertView.findViewById(R.id.btn_collect);
		holder.btnCompete = (Button) convertView.findViewById(R.id.btn_compete);
		convertView.setTag(holder);

		// Formats the creation date as month and day, e.g. March 5 becomes "03月05日".
		holder.tvTime.setText(new SimpleDateFormat("MM月dd日", Locale.CHINA)
				.format(supplyDemandR.getDateCreated()));
		holder.tvTitle.setText(supplyDemandR.getSdTitle());
		holder.tvPrice.setText(supplyDemandR.getSdPrice() + " 元");
		holder.tvDetail.setText(supplyDemandR.getSdContent());
		// With three competitors, for example, the first two avatars are shown and the count reads
		// "共有 3 人竞争".
		if (supplyDemandR.getSdCompetitors() != null
				&& supplyDemandR.getSdCompetitors().size() > 0) {
			if(holder.lineUser.getVisibility()==View.GONE)
				holder.lineUser.setVisibility(View.VISIBLE);
			// Passes the whole item to ChooseUserActivity under the key "ss".
			holder.lineUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							ChooseUserActivity.class).putExtra("ss",
							supplyDemandR));
				}
			});
			// Avatar values are paths that get the server base address in front of them.
			ImageLoader.getInstance().displayImage(
					SYS_URL + supplyDemandR.getSdCompetitors().get(0)
							.getAvatar(), holder.imgUser1);
			holder.tvCompetitorCount.setText("共有 "
					+ supplyDemandR.getSdCompetitors().size() + " 人竞争");
			// The second avatar is shown only when there are at least two competitors. Otherwise
			// it is hidden.
			if (supplyDemandR.getSdCompetitors().size() > 1) {
				if(holder.imgUser2.getVisibility()==View.GONE)
					holder.imgUser2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						SYS_URL + supplyDemandR.getSdCompetitors().get(1)
								.getAvatar(), holder.imgUser2);
			} else {
				holder.imgUser2.setVisibility(View.GONE);
			}
		} else {
			// With no competitors, the avatar strip is hidden and a hint string replaces the
			// count.
			holder.lineUser.setVisibility(View.GONE);
			holder.tvCompetitorCount.setText(R.string.competitor_count_hint);
		}

		if (appUserR != null) {
			holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							ChatActivity.class).putExtra("user", appUserR));
				}
			});
		} else {
			// In delete mode the chat icon is swapped for a close icon.
			holder.imgbtnChat
					.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			holder.imgbtnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends DELETE for this item's ID. Only result code 1 removes the item from
					// the list, and network errors are only logged.
					StringRequest stringRequest = new StringRequest(
							Request.Method.DELETE,
							String.format(
									SYS_URL + "/rest/supplyDemand/%s",
									supplyDemandR.getSupplyDemandID()),
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									LogUtils.d("response --> " + response);
									Gson gson = new Gson();
									// 解析返回数据
									ResultR<Object> resultR = gson
											.fromJson(response,
													new TypeToken<ResultR<Object>>() {
													}.getType());
									// 判断返回码
									if (1 == resultR.getResultCode()) {
										// Removes the item by object, not by position, so it still
										// works if rows have shifted since the click.
										supplyDemandRList.remove(supplyDemandR);
										notifyDataSetChanged();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									LogUtils.e("error --> " + error);
								}
							});
					requestQueue.add(stringRequest);
				}
			});
		}
		
		holder.btnCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The third path segment is "1" when the current user's ID is already in sdCollect
				// and "0" otherwise, so the server gets the current state along with the toggle.
				StringRequest stringRequest = new StringRequest(
						Request.Method.GET,
						String.format(
								SYS_URL + "/rest/supplyDemand/collect/%s/%s/%s",
								supplyDemandR.getSupplyDemandID(),localUser.getUserID(),
								supplyDemandR.getSdCollect()!=null && CommonUtils.hasId(supplyDemandR.getSdCollect(), localUser.getUserID())?"1":"0"),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d("Collect", response);
								Gson gson = new Gson();
								// 解析返回数据
								ResultR<Object> resultR = gson.fromJson(
										response,
										new TypeToken<ResultR<Object>>() {
										}.getType());
								// 判断返回码
								if (1 == resultR.getResultCode()) {
									// Turns null into an empty string before the hasId check
									// below.
									if(TextUtils.isEmpty(supplyDemandR.getSdCollect()))
										supplyDemandR.setSdCollect("");
									if(!CommonUtils.hasId(supplyDemandR.getSdCollect(), localUser.getUserID())){
										String temp=supplyDemandR.getSdCollect();
										// Appends the user ID with a ';' separator, e.g. "a"
										// becomes "a;b" for user "b", and an empty value becomes
										// just "b". The ID is read again from the application here
										// rather than from localUser.
										supplyDemandR.setSdCollect(TextUtils.isEmpty(temp)?BiBiApplication.getInstance().getAppUserR().getUserID():temp+";"+BiBiApplication.getInstance().getAppUserR().getUserID());
									}else{
										// If the user was already in the list, the toggle removes
										// their ID instead.
										supplyDemandR.setSdCollect(CommonUtils.withoutId(supplyDemandR.getSdCollect(), localUser.getUserID()));
									}
									notifyDataSetChanged();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("Collect Error", error.toString());
							}
						});
			requestQueue.add(stringRequest);
			}
		});
		// The button's selected state shows whether the current user is in sdCollect.
		holder.btnCollect.setSelected(supplyDemandR.getSdCollect()!=null && CommonUtils.hasId(supplyDemandR.getSdCollect(), BiBiApplication.getInstance().getAppUserR().getUserID()));
		
		holder.btnCompete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is "1" when the competitor list contains an AppUserR built from the
				// current user's ID. The match depends on AppUserR.equals.
				StringRequest stringRequest = new StringRequest(
						Request.Method.GET,
						String.format(
								SYS_URL + "/rest/supplyDemand/compete/%s/%s/%s",
								supplyDemandR.getSupplyDemandID(),localUser.getUserID(),
								supplyDemandR.getSdCompetitors()!=null && supplyDemandR.getSdCompetitors().contains(new AppUserR(localUser.getUserID()))?"1":"0"),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d("Collect", response);
								Gson gson = new Gson();
								// 解析返回数据
								ResultR<Object> resultR = gson.fromJson(
										response,
										new TypeToken<ResultR<Object>>() {
										}.getType());
								// 判断返回码
								if (1 == resultR.getResultCode()) {
									if(supplyDemandR.getSdCompetitors()==null)
										supplyDemandR.setSdCompetitors(new ArrayList<AppUserR>());
									List<AppUserR> tempList=supplyDemandR.getSdCompetitors();
									// This local variable shadows the appUserR field, so the field
									// that drives the chat mode is left unchanged.
									AppUserR appUserR=new AppUserR(localUser.getUserID());
									// Toggles membership: a user already competing is removed, and
									// anyone else is added.
									if(tempList.contains(appUserR))
										tempList.remove(appUserR);
									else{
										// Copies the avatar so the competitor strip can show the
										// new entry after the refresh.
										appUserR.setAvatar(localUser.getAvatar());
										tempList.add(appUserR);
									}								
									notifyDataSetChanged();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("Collect Error", error.toString());
							}
						});
			requestQueue.add(stringRequest);
			}
		});
		// Uses the same contains test as the request flag, so the selected state matches the "1"
		// sent on the next click.
		holder.btnCompete.setSelected(supplyDemandR.getSdCompetitors()!=null && supplyDemandR.getSdCompetitors().contains(new AppUserR(localUser.getUserID())));
		
		// sdPictures is a ';'-separated list of relative image paths. If it is empty, the grid
		// gets no adapter or click listener.
		if(!TextUtils.isEmpty(supplyDemandR.getSdPictures())){
			holder.gridView.setAdapter(new GridAdapter(context,supplyDemandR.getSdPictures().split(";")));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			    @Override  
			    public void onItemClick(AdapterView<?> parent, View view,  
			            int position, long id) {  
			    	// Splits again at click time, so the pager gets the item's current picture
			    	// list.
			    	String[] urls=supplyDemandR.getSdPictures().split(";");
			    	imageBrower(position, urls);
			    	for (String url : urls) {
			    		Log.d("sdurl",url);
					}
			    }  
			}); 
		}	
		return convertView;
	}
	/**
	 * Opens the image pager with all picture paths, as stored without the server prefix, and the
	 * tapped index to start from.
	 */
	private void imageBrower(int position,String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls",urls);
   		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	/**
	 * Shows one thumbnail per picture path and reuses convertView when the grid supplies one.
	 */
	private class GridAdapter extends BaseAdapter {
		private String[] pics;
		private LayoutInflater layoutInflater;

		public GridAdapter(Context context, String[] pics) {
			this.pics = pics;
			this.layoutInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// The holder is created only for a new view and is read back from the tag when a view
			// is reused.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.img_item, parent,
						false);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Adds the server base address to the relative picture path before loading it.
			ImageLoader.getInstance().displayImage(SYS_URL + pics[position],
					holder.imageView);
			
			return convertView;
		}

		class Holder {
			ImageView imageView;
		}
	}
	/**
	 * Keeps the views that getView looks up for a single supply and demand row.
	 */
	class Holder {
		ImageView imgUser1;
		ImageView imgUser2;
		TextView tvTime;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvDetail;
		GridView gridView;
		TextView tvCompetitorCount;
		LinearLayout lineUser;
		Button btnCollect;
		Button btnCompete;
		ImageButton imgbtnChat;
	}
}
