/*
 * Puts one image under the same URL into Universal Image Loader's memory and disk caches and
 * confirms both hold it. It then taps the settings screen's clear-cache button and checks three
 * things: the memory cache has no keys at all, the disk cache has no live file for the URL, and a
 * success toast shows.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

public class SettingsFragmentTest extends StandInTest {

    @Test
    public void clearCacheEmptiesImageCaches() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        String url = "http://203.0.113.10:10014/bibi/upload/avatar_1001.png";
        loader.getMemoryCache().put(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(loader.getDiskCache().get(url).exists());
        assertTrue(loader.getMemoryCache().keys().contains(url));
        MySettingsActivity settings = start(MySettingsActivity.class, new Intent());
        click(settings.findViewById(R.id.btn_clear_cache));
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        // The disk check accepts either no file for the URL or a file that no longer exists.
        assertTrue(loader.getDiskCache().get(url) == null || !loader.getDiskCache().get(url).exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }
}
