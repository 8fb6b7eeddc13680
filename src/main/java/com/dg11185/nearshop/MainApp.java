/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * configures the image loader when the process starts.
 */
package com.dg11185.nearshop;

import android.app.Application;
import android.content.Context;

import com.dg11185.nearshop.utils.ImageLoaderConfig;

public class MainApp extends Application {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything reads it; data classes such as CityData and DBHelper take their
		// context from here.
		context = getApplicationContext();
		ImageLoaderConfig.initImageLoader(this);
	}
}
