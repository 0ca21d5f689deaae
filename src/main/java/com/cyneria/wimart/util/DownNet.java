/*
 * Opens a connection to the URL, copies the whole body into memory and returns it as bytes. The
 * connection is closed whether or not the read succeeds.
 */
package com.cyneria.wimart.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource whole. An HTTP error status comes out as an IOException.
 */
public class DownNet {

	/** 下载url指定的资源，返回其字节 */
	public byte[] downloadResource(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// For a status of 400 or above, HttpURLConnection.getInputStream throws an
			// IOException, and the finally block still disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The body is copied in 1024-byte chunks until read returns -1 at the end of the
			// stream, so the whole response is held in memory.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs after a successful read and after a failure alike, so the connection is always
			// released.
			conn.disconnect();
		}
	}

}
