/*
 * Stand-in for xUtils' HttpUtils (not served by any registry reachable here): only the members the
 * app calls. Requests run on a background thread with java.net.HttpURLConnection and call back on
 * the main thread. The app always downloads to a fresh file, so download's autoResume and
 * autoRename flags are accepted and unused.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Sends the request and hands the body text to the callback. */
	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		start(method.name(), url, null, callBack);
	}

	/** Writes the body to target, making its folder, and hands the file to the callback. */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		start("GET", url, new File(target), callBack);
	}

	private <T> void start(final String method, final String url, final File target,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					int code = connection.getResponseCode();
					if (code >= 400) {
						throw new HttpException(code + " " + connection.getResponseMessage());
					}
					Object result;
					InputStream in = connection.getInputStream();
					if (target == null) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						copy(in, body);
						result = body.toString("UTF-8");
					} else {
						target.getParentFile().mkdirs();
						copy(in, new FileOutputStream(target));
						result = target;
					}
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e
							: new HttpException(e.toString());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
