/*
 * Fetches a URL by GET through one shared instance. getStream opens the connection and returns the
 * body only on 200. getString drains that stream into memory and decodes it.
 */
package com.dorsavo.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests over HttpURLConnection. An answer other than 200 throws IOException.
 */
public class HttpHelper {
	private static final HttpHelper instance = new HttpHelper();

	public static HttpHelper getInstance() {
		return instance;
	}

	/** The body as a stream; the caller closes it. */
	public InputStream getStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// The connection is released before throwing, so a failed request never hands back a
			// stream.
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		// On success the connection stays open until the caller closes this stream.
		return connection.getInputStream();
	}

	/** The body read as UTF-8. */
	public String getString(String url) throws IOException {
		try (InputStream in = getStream(url)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			// The text is decoded only after every byte is read, so a multi-byte character split
			// across two 8192-byte reads still decodes whole.
			return out.toString("UTF-8");
		}
	}
}
