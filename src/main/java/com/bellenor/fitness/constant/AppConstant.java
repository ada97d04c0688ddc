/*
 * The paths are built once, at class load, from the external storage root, with thumb and photo as
 * subfolders of the images folder.
 */
package com.bellenor.fitness.constant;

import android.os.Environment;

/**
 * Image folders on external storage; PlanApplication.initDir creates them.
 */
public class AppConstant {

	public static final String IMAGE_BASE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.bellenor.fitness/images";
	public static final String THUMB_PATH = IMAGE_BASE_PATH + "/thumb";
	public static final String PHOTO_PATH = IMAGE_BASE_PATH + "/photo";
}
