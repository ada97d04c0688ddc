package com.ralrelia.fastblur;

import android.graphics.Bitmap;

/**
 * <p>
 *  this blur method using the native build.
 * </p>
 */
public class Fast2Blur {

	private static final float BITMAP_SCALE_FAST = 1f;

	/**
	 * do Blur in the native layer , and build bitmap.
	 * 
	 * @param original
	 *            the raw bitmap.
	 * @param blurLevel
	 *            the blur level passed to the native layer.
	 * @return the blured bitmap.
	 */
	public static Bitmap buildFast(Bitmap original,int blurLevel) {

		int w = Math.round(original.getWidth() * BITMAP_SCALE_FAST);
		int h = Math.round(original.getHeight() * BITMAP_SCALE_FAST);

		Bitmap bitmap = Bitmap.createScaledBitmap(original, w, h, false);
		buildNormal(bitmap,blurLevel);
		return bitmap;
	}


	/**
	 * in this code ,will do Blur in the native layer ,but will not scale the raw bitmap.
	 * 
	 * @param bitmap
	 *            the raw bitmap and will receive the blurred pixels.
	 * @param blurLevel
	 *            the blur level passed to the native layer.
	 */
	public static void buildNormal(Bitmap bitmap,int blurLevel) {
		buildBlur(bitmap,blurLevel);
	}

	static {
		System.loadLibrary("bitmap2Blur");
	}
	private static native void buildBlur(Bitmap bitmap,int blurLevel);
}
