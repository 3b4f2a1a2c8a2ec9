/*
 * Keyword search over supply listings (flag 0) or demand listings (any other flag), with the
 * results shown newest first in a list. onSearchCLick URL-encodes the keyword and sends the
 * request, showing a loading dialog. onSuccess replaces the list, sorts it and binds or refreshes
 * the adapter. An empty result removes the adapter so old hits disappear. The dialog is dismissed
 * on success, on failure or when the screen stops.
 */
package com.alrato.im.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchSupplyDemandActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
        , BiBiApplication.OnDataResponse {
    private PullToRefreshListView ptrList;
    private SupplyDemandAdapter supplyDemandAdapter;
    private List<SupplyDemandR> supplyDemandRList = new ArrayList<>();
    /**
     * Read from the intent in initView and sent with each search, selecting supply (0) or demand
     * (other values).
     */
    int flag = -1;
    private ProgressDialog loadingDialog;
    private EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_supplydemand);
        initView();
    }

    private void initView() {
        // A missing extra defaults to 0, giving the supply search.
        flag = getIntent().getIntExtra("flag", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(flag == 0 ? "供给搜索" : "需求搜索");
        ptrList = (PullToRefreshListView) findViewById(R.id.ptr_list);
        ptrList.setOnRefreshListener(this);
        ptrList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        // Pull-to-refresh is switched off, so the refresh callbacks below are never triggered.
        ptrList.setMode(PullToRefreshBase.Mode.DISABLED);
        etText = (EditText) findViewById(R.id.et_text);
        loadingDialog = new ProgressDialog(this);
        // The dialog can be cancelled with back; this does not stop the request, whose callback
        // still runs.
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在搜索");
    }

    public void onSearchCLick(View view) {
        // An empty field is rejected with a toast before any request is sent.
        if (TextUtils.isEmpty(etText.getText())) {
            Toast.makeText(this, "请输入关键字进行查询", Toast.LENGTH_SHORT).show();
        }else {
            loadingDialog.show();
            Log.d("", String.format(Constant.SEARCH_SUPLY_DEMAND_URL, etText.getText(), ""+flag));
            try {
                // The keyword is URL-encoded as UTF-8 so spaces and Chinese characters survive in
                // the query string, e.g. "a b" becomes "a+b"; the flag is formatted as a string.
                BiBiApplication.getInstance().getData(0, String.format(Constant.SEARCH_SUPLY_DEMAND_URL, URLEncoder.encode(etText.getText().toString(),"UTF-8"), ""+flag), this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog when the screen stops so it does not outlive its window.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String response) {
        ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<SupplyDemandR>>>() {
        }.getType());
        if (1 == resultR.getResultCode()) {
            // Only a non-empty answer replaces the previous results.
            if (resultR.getResultInfo().size()>0) {
                if (supplyDemandRList.size() > 0){
                    supplyDemandRList.clear();
                }
                supplyDemandRList.addAll(resultR.getResultInfo());
                // Sorts newest first: comparing rhs to lhs reverses the order, so an item created
                // at 200 comes before one created at 100.
                Collections.sort(supplyDemandRList, new Comparator<SupplyDemandR>() {
                    @Override
                    public int compare(SupplyDemandR lhs, SupplyDemandR rhs) {
                        return Long.compare(rhs.getDateCreated(), lhs.getDateCreated());
                    }
                });
                // The adapter is built once around supplyDemandRList; because the list is refilled
                // in place, later searches only need notifyDataSetChanged.
                if (supplyDemandAdapter == null) {
                    supplyDemandAdapter = new SupplyDemandAdapter(supplyDemandRList, this, 0);
                    ptrList.setAdapter(supplyDemandAdapter);
                }else {
                    supplyDemandAdapter.notifyDataSetChanged();
                }
            } else {
                // With no hits the adapter is detached and dropped, so old results vanish and the
                // next search builds a new adapter.
                if(ptrList.getRefreshableView().getAdapter() != null){
                    ptrList.setAdapter(null);
                    supplyDemandAdapter = null;
                }
                Toast.makeText(this, "没有符合条件的供需", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
        }
        // Ends any refresh indicator and closes the loading dialog whatever the result code was.
        ptrList.onRefreshComplete();
        loadingDialog.dismiss();
    }

    @Override
    public void onFailed(VolleyError error) {
        // A failed request only closes the progress indicators, keeping any earlier results on
        // screen.
        ptrList.onRefreshComplete();
        loadingDialog.dismiss();
    }
}
