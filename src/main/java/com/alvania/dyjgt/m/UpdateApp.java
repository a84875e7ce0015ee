/*
 * Fetches a JSON update descriptor from the given URL and compares its versionCode with the
 * installed one on a background thread. When the descriptor's code is higher, it posts a question
 * dialog to the main looper, because a dialog has to be shown from the main thread. Choosing
 * update starts a second thread that downloads the APK and starts the package installer on the
 * file. Failures at either stage are only logged, and the user sees nothing.
 */
package com.alvania.dyjgt.m;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.avsdk.cordova.plugins.FileManager;
import com.tencent.avsdk.cordova.plugins.FileOpenUtil;

import java.io.File;

import org.json.JSONObject;

public class UpdateApp {

	private static final String TAG = "UpdateApp";

	private Context context;
	private String url;

	public UpdateApp(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * 后台读取更新描述 {"versionCode": N, "versionName": "…", "url": "<apk>"}，有新版本时询问是否更新
	 */
	public void checkAndUpdate() {
		new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					JSONObject info = new JSONObject(FileManager.getDocumentAtUrl(url));
					int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Strictly greater, so equal codes show nothing: descriptor 1 against
					// installed 1 asks nothing. A missing versionCode or a non-JSON body throws
					// and ends in the catch below.
					if (info.getInt("versionCode") > versionCode) {
						final String versionName = info.optString("versionName");
						final String apkUrl = info.getString("url");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								askUpdate(versionName, apkUrl);
							}
						});
					}
				} catch (Exception e) {
					Log.e(TAG, "检查更新失败: " + e);
				}
			}
		}.start();
	}

	private void askUpdate(String versionName, final String apkUrl) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + versionName + " 已发布，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAndInstall(apkUrl);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void downloadAndInstall(final String apkUrl) {
		new Thread() {
			@Override
			public void run() {
				try {
					File apk = new FileOpenUtil().downloadFile(context, apkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because the installer is started from the stored Context, which need
					// not be an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "下载更新失败: " + e);
				}
			}
		}.start();
	}
}
