/*
 * Decodes images from a content Uri or a file path at reduced size, scales them to fit a bound,
 * and can round a bitmap's corners. Loading takes two passes. A bounds-only decode fills outWidth
 * and outHeight, then setSampleSize picks a power-of-two subsample and switches pixel decoding
 * back on. The real decode's result is then scaled down to the exact bound.
 */
package com.dg11185.nearshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.dg11185.nearshop.MainApp;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static BitmapUtil instance;

	public static BitmapUtil getInstance() {
		if(instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	/** 读取图片并压缩到不超过指定宽高 */
	public Bitmap compressBitmap(Uri uri, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first stream is used up by the bounds-only decode, so a second stream is opened for
		// the real decode.
		try (InputStream in = MainApp.getContext().getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, opts);
		}
		setSampleSize(opts, maxWidth, maxHeight);
		try (InputStream in = MainApp.getContext().getContentResolver().openInputStream(uri)) {
			return compressBitmap(BitmapFactory.decodeStream(in, null, opts), maxWidth, maxHeight);
		}
	}

	public Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		setSampleSize(opts, maxWidth, maxHeight);
		return compressBitmap(BitmapFactory.decodeFile(path, opts), maxWidth, maxHeight);
	}

	/** 按比例缩小到不超过指定宽高 */
	public Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		// The smaller ratio is used so both sides fit; for example, 2000x1500 into 1000x1000 gives
		// min(0.5, 0.667) = 0.5, which yields 1000x750.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// An image already within the bound is returned as the same instance.
		if(scale >= 1) return bitmap;
		// max(1, …) keeps each side at least one pixel wide for extreme aspect ratios.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 圆角图片 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		// The rounded rectangle acts as a mask: SRC_IN draws source pixels only where the mask is
		// opaque, and the ARGB_8888 output leaves the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** 解码时的缩小倍数(2的幂) */
	private void setSampleSize(BitmapFactory.Options opts, int maxWidth, int maxHeight) {
		int sample = 1;
		// Doubles only while the next step still leaves both sides at or above the bound, so the
		// decode never undershoots; for example, 4000x3000 to 1000x1000 stops at 2 and decodes
		// 2000x1500.
		while(opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		// Switches full decoding back on, which the second decode relies on.
		opts.inJustDecodeBounds = false;
	}
}
