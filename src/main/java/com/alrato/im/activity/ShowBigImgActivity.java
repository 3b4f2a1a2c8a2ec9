/*
 * Shows one image full screen in a zoomable PhotoView, loaded from the server base URL joined with
 * the "uri" intent extra; the exit button closes the screen.
 */
package com.alrato.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图界面
 */
public class ShowBigImgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBigImgActivity.this.finish();
			}
		});
		// While loading, and when the URI is empty or the load fails, a placeholder is shown;
		// images are cached in memory and on disk, rotated by EXIF data and decoded as RGB_565 to
		// use less memory.
		ImageLoader.getInstance().displayImage(Constant.BASE_URL + getIntent().getStringExtra("uri"), (PhotoView) findViewById(R.id.photoview), new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build());
	}
}
