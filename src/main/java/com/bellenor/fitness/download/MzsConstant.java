package com.bellenor.fitness.download;

import android.os.Environment;

public class MzsConstant {

	/** where DownloadService saves course videos and voices, each under its url's file name */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.bellenor.fitness/download";
}
