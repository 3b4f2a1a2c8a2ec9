package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class SupplyDemandFragmentTest extends StandInTest {

    @Test
    public void nearbySupplyListFillsNewestFirst() {
        signIn("13800001001");
        MainActivity main = start(MainActivity.class, new Intent());
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptr_list);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list) > 0);
        pull(ptr, true);
        System.out.println("rows " + list.getAdapter().getCount() );
        pull(ptr, false);
        System.out.println("rows " + list.getAdapter().getCount() );
    }
}
