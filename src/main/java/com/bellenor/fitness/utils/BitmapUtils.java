package com.bellenor.fitness.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellenor.fitness.constant.PlanApplication;

public class BitmapUtils {

	/**
	 * Decodes the image file, halving its size (inSampleSize) until it fits the screen. null if
	 * the path is null or the file cannot be decoded.
	 */
	public static Bitmap getScaleBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > PlanApplication.screenWidth
				|| opts.outHeight / sample > PlanApplication.screenHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
