/*
 * Lists nearby users in a pull-to-refresh list, requesting them from the server with the device
 * coordinates stored in the application object. A pull-down or onSort empties the list and loads
 * from the start. A pull-up sends the count of users already loaded so the server can continue
 * from there. Every successful response is appended to the same list, and the adapter is created
 * on the first success and only notified after that.
 */
package com.alrato.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.adapter.DynamicPeopleAdapter;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DynamicPeopleFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {

    private Activity activity;
    private View view;
    private PullToRefreshListView ptrList;
    /**
     * Its size is sent with every request, so clearing it before a reload makes that request start
     * again from zero.
     */
    private List<AppUserR> appUserRList = new ArrayList<>();
    private DynamicPeopleAdapter dynamicPeopleAdapter;
    private boolean isPrepared = false;
    protected boolean isVisible;
    String flagT = "2";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.ptr_list, container, false);
        }
        isPrepared = true;
        ptrList = (PullToRefreshListView) view.findViewById(R.id.ptr_list);
        ptrList.setOnRefreshListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        // Unlike the feed fragment, this checks neither visibility nor view readiness; any resume
        // with an empty list starts a load.
        if (appUserRList.size() <= 0) {
            refresh();
        }
    }

    private void refresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check keeps a second request from starting while one is still pending.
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
        if (ptrList.isRefreshing()) {
            ptrList.onRefreshComplete();
        }
    }

    private void getData(String flag) {
        // The path carries flagT, the application's latitude and longitude as double text (0.0 if
        // not yet set), and the current list size as the last segment.
        BiBiApplication.getInstance().getData(0, String.format("http://203.0.113.17:10014/bibi/rest/appUser/list2/%s/%s/%s/%s", flag, BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude, appUserRList.size()), this);
        Log.d("URL", "http://203.0.113.17:10014/bibi/rest/appUser/list2/%s/%s/%s/%s");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (appUserRList.size() > 0) {
            // The list is emptied before the request goes out, so a failed reload leaves an empty
            // list on screen.
            appUserRList.clear();
        }
        if (dynamicPeopleAdapter != null) {
            dynamicPeopleAdapter.notifyDataSetChanged();
        }
        getData(flagT);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No clearing here: the request uses the current size, and its result is appended to the
        // end.
        getData(flagT);
    }

    @Override
    public void onSuccess(String response) {
        ResultR<List<AppUserR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<AppUserR>>>() {
        }.getType());
        if (1 == resultR.getResultCode()) {
            // The response is added as it comes, with no duplicate check, so a repeated page shows
            // up twice.
            appUserRList.addAll(resultR.getResultInfo());
            if (dynamicPeopleAdapter == null) {
                dynamicPeopleAdapter = new DynamicPeopleAdapter(appUserRList, activity);
                ptrList.setAdapter(dynamicPeopleAdapter);
            } else {
                dynamicPeopleAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(activity, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
        ptrList.onRefreshComplete();
    }

    @Override
    public void onFailed(VolleyError error) {
        // Only the spinner is stopped; no error is shown to the user.
        ptrList.onRefreshComplete();
    }


    public void onSort(int flag) {
        // isVisible() is Fragment's method, not the isVisible field. An unknown flag keeps the old
        // flagT but still triggers a reload.
        if(isVisible()) {
            if(flag==2){
                flagT="2";
            }else if (flag==1){
                flagT="1";
            }else if(flag==0){
                flagT="0";
            }
            if (appUserRList.size() > 0) {
                appUserRList.clear();
            }
            if (dynamicPeopleAdapter != null) {
                dynamicPeopleAdapter.notifyDataSetChanged();
            }
            refresh();
        }
    }
}
