package com.aldemex.bdk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 同步的HTTP请求: a form post whose answer the caller waits for. The request itself runs on a
 * worker thread, so the caller may be the main thread.
 */
public class HttpUtils {
	private static final HttpUtils httpUtils = new HttpUtils();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static HttpUtils getHttpUtils() {
		return httpUtils;
	}

	/** The answer as a JSON array; an empty array when the request or the answer fails. */
	public JSONArray queryJsonArrayForPost(String url, List<NameValuePair> params) {
		try {
			return new JSONArray(new String(post(url, params), "UTF-8"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** The answer as an image; null when it is none. */
	public Bitmap queryByteForPost(String url, List<NameValuePair> params) throws Exception {
		byte[] data = post(url, params);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private byte[] post(final String url, final List<NameValuePair> params) throws Exception {
		return executor.submit(new Callable<byte[]>() {
			public byte[] call() throws Exception {
				StringBuilder body = new StringBuilder();
				for (NameValuePair pair : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				conn.disconnect();
				return bytes.toByteArray();
			}
		}).get();
	}
}
