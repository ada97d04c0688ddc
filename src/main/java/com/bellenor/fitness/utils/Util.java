package com.bellenor.fitness.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/**
	 * POSTs entity (UTF-8) to url, after UrlUtils.server maps it to the configured server, and
	 * returns the response body; null on any failure or a non-2xx answer. Blocks: call it off the
	 * main thread.
	 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UrlUtils.server(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			ZHLOG.d("Util", "httpPost failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
