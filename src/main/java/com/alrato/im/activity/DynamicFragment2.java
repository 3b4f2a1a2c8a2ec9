/*
 * Shows a pull-to-refresh list of dynamic items fetched page by page from the server, and merges
 * each response into one list held in memory. Opening the fragment, pulling down, or calling
 * onSort all go through refresh(). refresh() calls onPullDownToRefresh, which sends a request with
 * the list's newest creation time. Pulling up sends the oldest time instead. The shared pullDown
 * field tells onSuccess whether to prepend or append, and the shared flagT value goes out with
 * every request. onRefreshComplete is called on success, failure and stop to end the spinner.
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
import com.alrato.im.adapter.DynamicAdapter;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DynamicFragment2 extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse{

    private Activity activity;
    private View view;
    private PullToRefreshListView ptrList;
    /**
     * Kept newest first: index 0 gives the time bound for pull-down requests and the last index
     * gives it for pull-up requests. When it is empty, requests are sent without any bounds.
     */
    private List<DynamicR> dynamicRList = new ArrayList<>();
    private DynamicAdapter dynamicAdapter;
    /**
     * Becomes true once onCreateView has run, so getData() never starts a load before ptrList
     * exists.
     */
    private boolean isPrepared = false;
    protected boolean isVisible;
    /**
     * Set by each pull handler just before its request and read later in onSuccess, so it reflects
     * the most recent pull.
     */
    private boolean pullDown = true;
    /**
     * Sent as the third query parameter of every request; onSort switches it to "0", "1" or "2".
     */
    String flagT="2";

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
        // The inflated view is kept across view recreations, so it must first be detached from its
        // old parent, because Android throws if a view that still has a parent is added again.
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
        // Loads automatically only when the view exists, the page is the visible one and nothing
        // has been loaded yet, so returning to a filled list does not fetch again.
        if (isPrepared && this.getUserVisibleHint() && dynamicRList.size() <= 0) {
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the spinner here keeps the header from staying in the refreshing state while
        // the fragment is not shown.
        if (ptrList.isRefreshing()) {
            ptrList.onRefreshComplete();
        }
    }

    private void refresh() {
        // The 500 ms delay and the isRefreshing check keep a second request from starting while
        // one is in progress; setRefreshing shows the header, and the pull-down handler is then
        // called by hand.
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
        pullDown = true;
        if (dynamicRList.size() > 0) {
            // One second is added to the newest item's creation time, so a newest item at t ms is
            // sent as t+1000 formatted with the date and hour run together and no space. With flag
            // "1", this asks for items after that time.
            getData("1", new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA).format(dynamicRList.get(0).getDateCreated() + 1000L), flagT);
        } else {
            getData(null, null, flagT);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullDown = false;
        if (dynamicRList.size() > 0) {
            // Mirror of the pull-down case: flag "0" and the oldest item's time minus one second.
            getData("0", new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA).format(dynamicRList.get(dynamicRList.size() - 1).getDateCreated() - 1000L),flagT);
        } else {
            getData(null, null,flagT);
        }
    }

    private void getData(String flag, String time,String sexy) {
        BiBiApplication.getInstance().getData(0, String.format("http://203.0.113.17:10014/bibi/rest/dynamic/list2?flag=%s&time=%s&sexy=%s", flag, time,sexy), this);
        Log.d("URL",String.format("http://203.0.113.17:10014/bibi/rest/dynamic/list2?flag=%s&time=%s&sexy=%s", flag, time,sexy));
    }

    @Override
    public void onSuccess(String response) {
        ResultR<List<DynamicR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<DynamicR>>>() {
        }.getType());
        if (1 == resultR.getResultCode()) {
            if (dynamicRList.size() > 0) {
                if (pullDown) {
                    // Walking the response backwards while inserting at index 0 keeps the server's
                    // order. For example, a response [A,B,C] and a list [X] give [C,X], then
                    // [B,C,X], then [A,B,C,X]. Items already present, by DynamicR equality, are
                    // skipped.
                    for (int i = resultR.getResultInfo().size() - 1; i >= 0; i--) {
                        if (!dynamicRList.contains(resultR.getResultInfo().get(i))) {
                            dynamicRList.add(0, resultR.getResultInfo().get(i));
                        }
                    }
                } else {
                    for (DynamicR dynamicR : resultR.getResultInfo()) {
                        if (!dynamicRList.contains(dynamicR)) {
                            dynamicRList.add(dynamicR);
                        }
                    }
                }
            } else {
                // The first fill copies the whole response with no duplicate check.
                dynamicRList.addAll(resultR.getResultInfo());
            }
            // The adapter is built on the first successful load; after that, only
            // notifyDataSetChanged is called once the list has changed.
            if (dynamicAdapter == null) {
                dynamicAdapter = new DynamicAdapter(dynamicRList, activity);
                ptrList.setAdapter(dynamicAdapter);
            } else {
                dynamicAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(activity, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
        ptrList.onRefreshComplete();
    }

    @Override
    public void onFailed(VolleyError error) {
        // A failed request leaves the list as it was and shows no message.
        ptrList.onRefreshComplete();
    }


    public void onSort(int flag) {
        // isVisible() here is Fragment's own method, not the isVisible field. Any flag other than
        // 0, 1 or 2 keeps the previous flagT but still clears the list and reloads it.
        if (isVisible()) {
             if (flag == 2) {
                flagT="2";
            } else if (flag == 1) {
                 flagT="1";
            } else if (flag == 0) {
                 flagT="0";
             }
            if (dynamicRList.size() > 0) {
                dynamicRList.clear();
            }
            if (dynamicAdapter != null) {
                dynamicAdapter.notifyDataSetChanged();
            }
            refresh();
        }
    }
}
