/*
 * Maps file extensions to MIME types, downloads a URL into the public Downloads directory, and
 * builds a view intent for a file. downloadFile uses the URL's last path segment when FileManager
 * gives no name. getFileIntent passes the file's name to getFileType, so the viewer is chosen by
 * extension.
 */
package com.tencent.avsdk.cordova.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileOpenUtil {

	//网站链接的文档类型：扩展名 -> MIME类型
	private static final Map<String, String> TYPES = new HashMap<>();
	static {
		String[][] types = {
				{"doc", "application/msword"},
				{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
				{"xls", "application/vnd.ms-excel"},
				{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
				{"ppt", "application/vnd.ms-powerpoint"},
				{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
				{"pdf", "application/pdf"},
				{"txt", "text/plain"},
				{"jpg", "image/jpeg"},
				{"jpeg", "image/jpeg"},
				{"png", "image/png"},
				{"gif", "image/gif"},
				{"bmp", "image/bmp"},
				{"zip", "application/zip"},
				{"rar", "application/x-rar-compressed"},
				{"apk", "application/vnd.android.package-archive"}};
		for (String[] type : types) {
			TYPES.put(type[0], type[1]);
		}
	}

	/**
	 * 按文件扩展名取MIME类型，不是文档时返回空串
	 */
	public String getFileType(Context ctx, String fileName) {
		// Takes the text after the last dot and lowercases it, so "Report.PDF" gives "pdf". With
		// no dot, lastIndexOf returns -1, so the whole name is looked up and usually gets the
		// empty type.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		String type = TYPES.get(ext);
		return type == null ? "" : type;
	}

	/**
	 * 下载文件到存储卡的下载目录，文件名取自服务器，否则取URL的最后一段
	 */
	public File downloadFile(Context ctx, String url) {
		String fileName = FileManager.getFilenameFromUrl(url);
		if (fileName == null || "".equals(fileName)) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return FileManager.saveUrlDocumentAs(url, new File(dir, fileName).getPath());
	}

	/**
	 * 用支持此类型的应用打开文件
	 */
	public Intent getFileIntent(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getFileType(ctx, file.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
