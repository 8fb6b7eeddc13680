/*
 * Small device helpers: dp-to-pixel conversion, an external storage check, and paths for new
 * temporary images. The images go in external cache when storage is mounted and in internal cache
 * otherwise.
 */
package com.dg11185.nearshop.utils;

import android.content.Context;
import android.os.Environment;

import com.dg11185.nearshop.MainApp;

import java.io.File;

public class SystemUtil {
	private static SystemUtil instance;

	public static SystemUtil getInstance() {
		if(instance == null) {
			instance = new SystemUtil();
		}
		return instance;
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds the density-scaled value; for example, 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 新的临时图片路径, 有SD卡时放在外部缓存(相机可写入) */
	public String getTempFile() {
		Context context = MainApp.getContext();
		File dir = isSdcardExist() ? context.getExternalCacheDir() : context.getCacheDir();
		// nanoTime keeps names distinct between calls; only a path is returned, and no file is
		// created.
		return new File(dir, "img_" + System.nanoTime() + ".png").getAbsolutePath();
	}
}
