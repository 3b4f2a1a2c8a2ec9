/*
 * Follows a tap on the second picture of a dynamic to the image pager. The detail screen must
 * start the pager with every picture URL, split from the dynamic's ';'-joined string, and with the
 * tapped index. The pager must then open on that index with one page per URL.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

public class ImagePagerActivityTest extends StandInTest {

    @Test
    public void opensAtTappedPictureAndPagesThroughAll() {
        signIn("13800001002");
        // 1005's newest dynamic, 3012, has four pictures
        DynamicR dynamic = this.<List<DynamicR>>call("GET", "/rest/dynamic/listByUserID?userID=1005&flag=null&time=null",
                TypeToken.getParameterized(List.class, DynamicR.class).getType()).getResultInfo().get(0);
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, new Intent().putExtra("obj", dynamic));
        GridView grid = detail.findViewById(R.id.noScrollgridview);
        // performItemClick at position 1 calls the grid's item click listener as a tap on the
        // second cell would; the cell view is built fresh by the adapter.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = nextStarted(detail);
        // The URL array must match the dynamic's own string split on ';', in the same order.
        assertArrayEquals(dynamic.getDynamicPictures().split(";"), next.getStringArrayExtra("image_urls"));
        assertEquals(1, next.getIntExtra("image_index", -1));

        // Starting the pager with the very intent the detail screen produced ties the two screens'
        // extras together.
        ViewPager pager = start(ImagePagerActivity.class, next).findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
    }
}
