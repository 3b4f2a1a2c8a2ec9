/*
 * Shows one category of supply and demand posts in a pull-to-refresh list. The category number is
 * set once through getInstance and sent as the type parameter of every request. Pulling down asks
 * for posts newer than the first item, and pulling up asks for posts older than the last item.
 * Replies come back through onSuccess or onFailed. onSuccess merges new posts into one list that
 * the adapter shares, so notifyDataSetChanged is enough to show them.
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
import java.util.List;
import java.util.Locale;

/**
 * 供需列表，下拉加载较新、上拉加载较旧的数据
 */
public class SupplyDemandFragmentFactory extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, BiBiApplication.OnDataResponse {

    /**
     * Holds the newest posts first. The adapter is built over this same instance, so items are
     * added in place and the list is never replaced.
     */
    private List<SupplyDemandR> supplyDemandRList = new ArrayList<>();
    private PullToRefreshListView ptrList;
    private View view;
    private SupplyDemandAdapter supplyDemandAdapter;
    private Activity activity;
    /**
     * Category number read from the "type" argument. It is sent as the type query parameter.
     */
    private int flag;
    /**
     * Set to true once the fragment is shown. Nothing in this class sets it back to false.
     */
    protected boolean isVisible;
    /**
     * Becomes true once onCreateView has run, so ptrList exists.
     */
    private boolean isPrepared = false;
    /**
     * Records which gesture made the request in flight, so onSuccess knows whether to put new
     * items at the head or the tail.
     */
    private boolean pullDown = true;

    /**
     * Fragment pagers call this before the fragment is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.getUserVisibleHint()) {
            isVisible=true;
        }
    }

    /**
     * Use this instead of the constructor. onAttach reads the "type" argument and needs the
     * arguments bundle to be set.
     */
    public static SupplyDemandFragmentFactory getInstance(int flag) {
        SupplyDemandFragmentFactory supplyDemandFragmentFactory = new SupplyDemandFragmentFactory();
        Bundle bundle = new Bundle();
        bundle.putInt("type", flag);
        supplyDemandFragmentFactory.setArguments(bundle);
        return supplyDemandFragmentFactory;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.flag = getArguments().getInt("type");
    }

    /**
     * The first inflated view is kept and reused when the fragment's view is created again. It
     * must be removed from its old parent first, because a view can have only one parent and
     * adding it again would throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.ptr_list, container, false);
        }
        isPrepared = true;
        ptrList = (PullToRefreshListView) view.findViewById(R.id.ptr_list);
        ptrList.setOnRefreshListener(this);
        // Pauses image loading while the user scrolls by touch, but not during a fling.
        ptrList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        return view;
    }

    /**
     * Loads only when the list is still empty, so coming back to the fragment keeps its loaded
     * posts.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        if (supplyDemandRList.size() > 0) {
        } else {
            refresh();
        }
    }

    /**
     * Waits 500 ms, then starts a refresh as if the user had pulled down. The isRefreshing check
     * stops a second request from starting while one is running.
     */
    private void refresh() {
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

    /**
     * Clears the spinner so it does not stay shown if the reply is not handled before the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (ptrList.isRefreshing()) {
            ptrList.onRefreshComplete();
        }
    }

    /**
     * Sends flag "1" with the newest item's time plus one second, so the newest post already held
     * is left out. For example, a first item created at 10:00:00 sends 10:00:01. With an empty
     * list, flag and time are null.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullDown = true;
        if (supplyDemandRList.size() > 0) {
            getData("1", String.valueOf(flag), new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA).format(supplyDemandRList.get(0).getDateCreated() + 1000));
        } else {
            getData(null, String.valueOf(flag), null);
        }
    }

    /**
     * Sends flag "0" with the oldest item's time minus one second, so the reply holds only older
     * posts. With an empty list, this does the same first load as pulling down.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullDown = false;
        if (supplyDemandRList.size() > 0) {
            getData("0", String.valueOf(flag), new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.CHINA).format(supplyDemandRList.get(supplyDemandRList.size() - 1).getDateCreated() - 1000));
        } else {
            getData(null, String.valueOf(flag), null);
        }
    }

    /**
     * String.format writes a null argument as the text "null", so the first load sends flag=null
     * and time=null.
     */
    private void getData(String flag, String type, String time) {
        BiBiApplication.getInstance().getData(Request.Method.GET,
                String.format("http://203.0.113.17:10014/bibi/rest/supplyDemand/list2?flag=%s&type=%s&time=%s"
                        , flag, type, time), SupplyDemandFragmentFactory.this);
        Log.d("URL", String.format("http://203.0.113.17:10014/bibi/rest/supplyDemand/list2?flag=%s&type=%s&time=%s"
                , flag, type, time));
    }

    /**
     * Expects a ResultR whose resultInfo is a list of posts. A resultCode of 1 means success. Any
     * other code shows resultMessage in a toast.
     */
    @Override
    public void onSuccess(String response) {
        ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(response
                , new TypeToken<ResultR<List<SupplyDemandR>>>() {
                }.getType());
        if (1 == resultR.getResultCode()) {
            if (resultR.getResultInfo().size() > 0) {
                // On the first load, the whole reply is appended as it came. Later replies are
                // merged, and items the list already holds by equals are skipped.
                if (supplyDemandRList.size() > 0) {
                    if (pullDown) {
                        // Walks the reply backwards and inserts each item at index 0, so the reply
                        // keeps its order at the head. For example, [A,B,C] goes in as C, then B,
                        // then A, giving [A,B,C,old...].
                        for (int i = resultR.getResultInfo().size() - 1; i >= 0; i--) {
                            if (!supplyDemandRList.contains(resultR.getResultInfo().get(i))) {
                                supplyDemandRList.add(0, resultR.getResultInfo().get(i));
                            }
                        }
                    } else {
                        for (SupplyDemandR supplyDemandR : resultR.getResultInfo()) {
                            if (!supplyDemandRList.contains(supplyDemandR)) {
                                supplyDemandRList.add(supplyDemandR);
                            }
                        }
                    }
                } else {
                    supplyDemandRList.addAll(resultR.getResultInfo());
                }
                // The adapter is created only when the first non-empty reply arrives. An empty
                // reply leaves the list and adapter unchanged.
                if (null == supplyDemandAdapter) {
                    supplyDemandAdapter = new SupplyDemandAdapter(supplyDemandRList, activity, 0);
                    ptrList.setAdapter(supplyDemandAdapter);
                } else {
                    supplyDemandAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(activity, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
        // Ends the refresh for every reply, including failed result codes, so the pull gesture can
        // be used again.
        ptrList.onRefreshComplete();
    }

    @Override
    public void onFailed(VolleyError error) {
        ptrList.onRefreshComplete();
    }
}
