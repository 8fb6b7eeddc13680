/*
 * Wraps Universal Image Loader setup. A one-time global init sets a 50 MB disk cache. Each
 * init(type) call builds DisplayImageOptions that cache in memory and on disk and show one
 * placeholder for loading, an empty URI and failure.
 */
package com.dg11185.nearshop.utils;

import android.content.Context;

import com.android.nearshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 图片加载配置 */
public class ImageLoaderConfig {
	private final DisplayImageOptions options;

	/** 初始化图片加载器 */
	public static void initImageLoader(Context context) {
		// Must run once before any displayImage call, because the library rejects use before init.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.build());
	}

	/** type: 1 头像, 2 普通图片, 3 商家logo, 4 团购logo */
	public static ImageLoaderConfig init(int type) {
		// Only type 1 gets the portrait drawable; every other value, including 2–4, uses the
		// background colour. Each call builds a new options object.
		return new ImageLoaderConfig(type == 1 ? R.drawable.default_portrait : R.color.background_app);
	}

	private ImageLoaderConfig(int defaultRes) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}
}
