/*
 * Posts a form-encoded body to a URL and hands the UTF-8 response text, or null on any failure, to
 * an optional callback. doPostAsyn only starts a thread, and doPost does the blocking request on
 * it, writing the whole body before reading the response.
 */
package com.alvania.dyjgt.m;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final String TAG = "HttpUtils";

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * 在后台线程中POST表单参数，完成后把返回内容交给回调
	 * @param url
	 * @param params 如 a=1&b=2
	 * @param callBack 可为null
	 */
	public static void doPostAsyn(final String url, final String params, final CallBack callBack) {
		// The callback runs on this worker thread, not the main thread, so a caller that touches
		// views must post back to the main looper itself.
		new Thread() {
			@Override
			public void run() {
				String result = doPost(url, params);
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	private static String doPost(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try {
				byte[] bytes = new byte[4096];
				int count;
				while ((count = in.read(bytes)) > 0) {
					result.write(bytes, 0, count);
				}
			} finally {
				in.close();
			}
			return result.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
