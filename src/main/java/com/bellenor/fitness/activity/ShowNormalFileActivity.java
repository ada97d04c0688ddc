/*
 * Downloads the file attachment described by the "msgbody" extra from its remote URL to its local
 * path while a progress bar tracks it. On success it opens the file and closes. On error it
 * deletes any partial file, shows a toast and closes. Every SDK callback posts its work through
 * runOnUiThread because it touches views or the activity.
 */
package com.bellenor.fitness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.bellenor.fitness.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载非图片文件
 */
public class ShowNormalFileActivity extends BaseActivity {
	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		//从消息中获取原始附件路径及本地服务器保存路径
		final FileMessageBody msgbody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		// The File is built before the download starts so the success and error callbacks both
		// refer to the same local path.
		file = new File( msgbody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The "share-secret" header is added only when the message has a non-empty secret;
		// otherwise the map goes out empty.
		if (!TextUtils.isEmpty(msgbody.getSecret())) {
		    maps.put("share-secret", msgbody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(msgbody.getRemoteUrl(), msgbody.getLocalUrl(),
				maps, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});

					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// progress is passed straight to the bar, which keeps its default
								// range because no max is set here.
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int error, final String msg) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removes a partly written file at the local path so it isn't left
								// behind as if complete; the checks skip a missing path or a
								// directory.
								if (file != null && file.exists() && file.isFile()) {
									file.delete();
								}
								String failed = getResources().getString(R.string.Failed_to_download_file);
								// The message is the localized failure text with the SDK's msg
								// appended directly, with no separator.
								Toast.makeText(ShowNormalFileActivity.this, failed + msg, Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				});
	}
}
