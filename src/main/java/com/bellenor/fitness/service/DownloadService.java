/*
 * Runs a download queue. addTaskList appends to mQueue and starts a worker thread only while
 * mRunning is false. That worker's runQueue takes items one at a time and passes each to download.
 * download streams one URL into a file and reports start, progress, finish or error through
 * postTask, which posts to mHandler. mQueue is also the lock for mRunning, and the worker clears
 * mRunning in the same locked step that finds the queue empty.
 */
package com.bellenor.fitness.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bellenor.fitness.download.DownloadAllFinishedListener;
import com.bellenor.fitness.download.DownloadInfo;
import com.bellenor.fitness.download.DownloadTaskListener;
import com.bellenor.fitness.download.ErrorCode;
import com.bellenor.fitness.download.MzsConstant;
import com.bellenor.fitness.utils.UrlUtils;
import com.bellenor.fitness.utils.ZHLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Downloads queued files one after another on one background thread. Every listener call is
 * made on the main thread. When the queue runs empty the all-finished listener hears onSuccess,
 * or onFailed if any file of that run failed. Tasks added during a run join it.
 * PlanApplication creates the one instance: new DownloadService(this).
 */
public class DownloadService {

	private static final String TAG = "DownloadService";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private DownloadAllFinishedListener mAllFinishedListener;
	private DownloadTaskListener mTaskListener;
	/**
	 * Also the lock for mRunning: both are read and written only inside synchronized (mQueue).
	 */
	private final LinkedList<DownloadInfo> mQueue = new LinkedList<DownloadInfo>();
	private boolean mRunning = false;

	public DownloadService(Context context) {
		mContext = context;
	}

	public void setDownloadAllFinishedListener(DownloadAllFinishedListener listener) {
		mAllFinishedListener = listener;
	}

	public void setDownloadTaskListener(DownloadTaskListener listener) {
		mTaskListener = listener;
	}

	/**
	 * Queues the files; an empty list starts nothing and signals nothing.
	 */
	public void addTaskList(ArrayList<DownloadInfo> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Adding and checking mRunning share the lock with runQueue's empty check. New items are
		// therefore either taken by the running worker or start a new one, and none is left
		// waiting in the queue.
		synchronized (mQueue) {
			mQueue.addAll(list);
			if (mRunning) {
				return;
			}
			mRunning = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				runQueue();
			}
		}, TAG).start();
	}

	private void runQueue() {
		// Collects failures across the whole run, items added mid-run included; a single failed
		// item makes the run report onFailed.
		boolean hasFailed = false;
		while (true) {
			DownloadInfo info;
			synchronized (mQueue) {
				if (mQueue.isEmpty()) {
					mRunning = false;
					break;
				}
				info = mQueue.removeFirst();
			}
			if (!download(info)) {
				hasFailed = true;
			}
		}
		final boolean failed = hasFailed;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when this runs on the main thread; if it is null, the
				// result is dropped.
				if (mAllFinishedListener == null) {
					return;
				}
				if (failed) {
					mAllFinishedListener.onFailed();
				} else {
					mAllFinishedListener.onSuccess();
				}
			}
		});
	}

	/**
	 * Saves info.url to its folder/fileName; true when the whole body was written. A failure
	 * deletes the partial file.
	 */
	private boolean download(final DownloadInfo info) {
		final String url = info.url;
		postTask(new TaskCall() {
			public void call(DownloadTaskListener l) { l.startDownload(url); }
		});
		// A null savePath falls back to MzsConstant.DOWNLOAD_PATH. If mkdirs cannot create the
		// folder, opening the FileOutputStream fails and the item ends as IO_ERROR.
		File dir = new File(info.savePath != null ? info.savePath : MzsConstant.DOWNLOAD_PATH);
		dir.mkdirs();
		File file = new File(dir, info.fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Turns true only once the response stream has opened, so a failure before that leaves any
		// older file at this path in place.
		boolean writing = false;
		int error;
		try {
			conn = (HttpURLConnection) new URL(UrlUtils.server(url)).openConnection();
			in = conn.getInputStream();
			// getContentLength gives -1 when the length is unknown; progress then stays 0, so only
			// the first chunk posts an update.
			final long total = conn.getContentLength();
			writing = true;
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long down = 0;
			int lastProgress = -1;
			long start = SystemClock.elapsedRealtime();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				down += n;
				// Whole percent of bytes so far: 8192 of 200000 bytes gives 819200 / 200000 = 4.
				final int progress = total > 0 ? (int) (down * 100 / total) : 0;
				// Posts once per new percent value, not once per 8 KB chunk.
				if (progress != lastProgress) {
					lastProgress = progress;
					// At least 1 ms, so a first chunk read within the same millisecond does not
					// divide by zero.
					long ms = Math.max(1, SystemClock.elapsedRealtime() - start);
					// Average speed since the start: 512000 bytes in 2000 ms gives 512000 * 1000 /
					// 2000 / 1024 = 250.
					final int speed = (int) (down * 1000 / ms / 1024); // KB/s
					final long downLength = down;
					postTask(new TaskCall() {
						public void call(DownloadTaskListener l) {
							l.updateProgress(url, downLength, total, speed, progress);
						}
					});
				}
			}
			// Closed before finishDownload is posted, so the file is complete when the listener
			// hears of it; set to null so finally does not close it again.
			out.close();
			out = null;
			postTask(new TaskCall() {
				public void call(DownloadTaskListener l) { l.finishDownload(url); }
			});
			return true;
		} catch (MalformedURLException e) {
			error = ErrorCode.ERROR_URL;
		} catch (SocketTimeoutException e) {
			error = ErrorCode.TIME_OUT;
		} catch (Exception e) {
			error = ErrorCode.IO_ERROR;
			ZHLOG.d(TAG, "download " + url + " failed: " + e);
		} finally {
			// Errors while closing are ignored; the result is already decided.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Deletes the file this attempt began writing.
		if (writing) {
			file.delete();
		}
		final int errorCode = error;
		postTask(new TaskCall() {
			public void call(DownloadTaskListener l) { l.errorDownload(url, errorCode); }
		});
		return false;
	}

	private interface TaskCall {
		void call(DownloadTaskListener l);
	}

	private void postTask(final TaskCall call) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read at run time on the main thread; events posted while no listener is set are
				// dropped.
				if (mTaskListener != null) {
					call.call(mTaskListener);
				}
			}
		});
	}
}
