/*
 * Lazy singleton whose getStream does a blocking GET with 10 s connect and read timeouts. It
 * copies the whole body into a byte array and returns it as an in-memory stream, so the connection
 * is closed before the caller reads.
 */
package com.drarilia.lingtong.downloadimg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片：GET 一个地址，把内容整个读进内存后返回；失败时返回 null。在线程池里调用。
 */
public class HTTPService {
	private static final int TIME_OUT = 10 * 1000;
	private static HTTPService instance;

	private HTTPService() {
	}

	/**
	 * synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized HTTPService getInstance() {
		if (instance == null) {
			instance = new HTTPService();
		}
		return instance;
	}

	public InputStream getStream(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			// Runs on every path, including the early null returns, so each connection is
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
