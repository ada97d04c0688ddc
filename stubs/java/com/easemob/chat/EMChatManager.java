// Stand-in for the Easemob chat SDK (not available from any registry): accounts, the current user and
// conversations kept in memory; downloadFile really fetches an http URL.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Registers the account; EaseMobException -1015 if the name is taken, -1025 if it is empty. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (TextUtils.isEmpty(username)) {
			throw new EaseMobException(-1025, "invalid username");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, password);
	}

	/**
	 * Answers on a background thread, as the SDK does: onSuccess for non-empty credentials that match the
	 * account's password where the account was created here.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String known;
				synchronized (EMChatManager.this) {
					known = accounts.get(username);
				}
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || (known != null && !known.equals(password))) {
					callback.onError(-1005, "invalid username or password");
					return;
				}
				currentUser = username;
				callback.onSuccess();
			}
		}).start();
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are kept in memory: nothing to load. */
	public void loadAllConversations() {
	}

	/** The conversation with the given user, created empty the first time. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Delivers at once: the message is stored in the conversation with its receiver. */
	public void sendMessage(EMMessage msg) {
		getConversation(msg.getTo()).addMessage(msg);
	}

	/**
	 * Fetches remoteUrl (with the given request headers) to localPath on a background thread.
	 * onProgress(percent, null) while reading, then onSuccess; on failure the partial file is deleted
	 * and onError(http status, or -1001 for an I/O error, message) is called.
	 */
	public void downloadFile(final String remoteUrl, final String localPath,
			final Map<String, String> headers, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(localPath);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						file.delete();
						callback.onError(status, "HTTP " + status);
						return;
					}
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long total = conn.getContentLength();
					long done = 0;
					int lastPercent = -1;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							int percent = total > 0 ? (int) (done * 100 / total) : 0;
							if (percent != lastPercent) {
								lastPercent = percent;
								callback.onProgress(percent, null);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (lastPercent != 100) {
						callback.onProgress(100, null);
					}
				} catch (Exception e) {
					file.delete();
					callback.onError(-1001, e.toString());
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				callback.onSuccess();
			}
		}).start();
	}
}
