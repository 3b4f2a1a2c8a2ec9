package com.alrato.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;

import org.junit.Test;

public class ImagePagerActivityTest extends StandInTest {

    @Test
    public void opensAtTappedPictureAndCountsPages() {
        signIn("13800001002");
        DynamicR dynamic = new DynamicR();
        dynamic.setDynamicID("3001");
        dynamic.setUserID("1001");
        dynamic.setUsername("张伟");
        dynamic.setDynamicContent("今天天安门广场人好多。");
        dynamic.setDynamicPictures("/upload/a.png;/upload/b.png;/upload/c.png");
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, new Intent().putExtra("obj", dynamic));
        GridView grid = detail.findViewById(R.id.noScrollgridview);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = nextStarted(detail);
        assertArrayEquals(new String[]{"/upload/a.png", "/upload/b.png", "/upload/c.png"}, next.getStringArrayExtra("image_urls"));
        assertEquals(1, next.getIntExtra("image_index", -1));

        ImagePagerActivity pager = start(ImagePagerActivity.class, next);
        TextView counter = pager.findViewById(R.id.tv_indicator);
        assertEquals("2/3", counter.getText().toString());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }
}
