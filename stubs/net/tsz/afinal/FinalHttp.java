/*
 * Stand-in for afinal's FinalHttp (afinal is served by no registry). It sends real HTTP with
 * HttpURLConnection on a background thread and calls the AjaxCallBack back on the main thread:
 * form posts, multipart posts when AjaxParams holds files, GETs, and downloads to a file.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final String BOUNDARY = "----afinal-boundary";

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	public void post(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		send(url, "POST", params, null, callBack);
	}

	public void get(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		String query = params == null ? "" : params.toString();
		send(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, "GET", null, null, callBack);
	}

	/**
	 * isResume is ignored in this stub, and a new FileOutputStream always writes the target from
	 * its start. With isResume true, afinal instead asks only for the missing range and appends it
	 * to what the file already holds.
	 */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		send(url, "GET", null, new File(target), callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(final String url, final String method, final AjaxParams params, final File target,
			AjaxCallBack<? extends Object> cb) {
		final AjaxCallBack callBack = cb;
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(method);
					if (params != null) {
						writeBody(conn, params);
					}
					final int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
					final long count = conn.getContentLengthLong();
					long current = 0;
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						current += n;
						final long done = current;
						// onLoading is posted after every read of up to 8 KB. In afinal, the
						// callback's progress flag and rate decide whether it is called and how
						// often.
						MAIN.post(new Runnable() {
							public void run() {
								callBack.onLoading(count, done);
							}
						});
					}
					in.close();
					out.close();
					final Object result = target != null ? target : ((ByteArrayOutputStream) out).toString("UTF-8");
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (Exception e) {
					fail(callBack, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		conn.setDoOutput(true);
		if (params.files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void fail(final AjaxCallBack callBack, final Throwable t, final int code, final String msg) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, code, msg);
			}
		});
	}
}
