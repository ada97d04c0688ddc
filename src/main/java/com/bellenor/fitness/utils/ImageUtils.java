package com.bellenor.fitness.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellenor.fitness.constant.PlanApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ImageUtils {

	/**
	 * The file path of an image uri: a file:// uri's own path, a content:// uri's MediaStore DATA
	 * column; null if the content is not found.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Writes the bitmap as a JPEG with a new name into PlanApplication.appImageDir and returns
	 * its path; null if it cannot be written.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(PlanApplication.appImageDir);
		dir.mkdirs();
		File file = new File(dir, "clip_" + UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
