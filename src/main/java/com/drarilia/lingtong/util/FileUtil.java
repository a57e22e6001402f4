/*
 * Keeps two directory paths fixed at construction: a head-image cache under the app's cache and an
 * upload folder on external storage. saveBitmap, getBitmap, isHeadFileExists, deleteHeadImg,
 * getCacheSize and deleteLastFromFloder all work on the head cache, so what saveBitmap writes is
 * what the size and clear methods count and remove. savePhotos writes to the public Pictures
 * folder instead and asks the media scanner to index the file. getImageContentUri looks a file up
 * in the media store and inserts it when absent. Both save methods write through writeJpeg.
 */
package com.drarilia.lingtong.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarilia.lingtong.toast.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具：头像、图片的磁盘缓存（getHeadStorage），上传用照片目录（getUploadDirectory），
 * 缓存大小与清理，保存图片到手机相册。
 */
public class FileUtil {
	private String headStorage;
	private String uploadDirectory;

	public FileUtil(Context context) {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used then; the path is computed once and does not change for this instance
		// afterwards.
		File cache = context.getExternalCacheDir();
		if (cache == null) {
			cache = context.getCacheDir();
		}
		headStorage = cache.getPath() + "/head";
		// Only a path string; nothing in this class creates this directory.
		uploadDirectory = getSDPath() + "/abbc/upload";
	}

	/** 存储卡根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getHeadStorage() {
		return headStorage;
	}

	public String getUploadDirectory() {
		return uploadDirectory;
	}

	public boolean isFileExists(String path) {
		return new File(path).exists();
	}

	public boolean isHeadFileExists(String fileName) {
		return new File(headStorage, fileName).exists();
	}

	public void deleteHeadImg(String fileName) {
		new File(headStorage, fileName).delete();
	}

	/** 存入图片缓存目录 */
	public void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
		File dir = new File(headStorage);
		// Only saveBitmap creates the cache directory; the read, size and clear methods treat a
		// missing directory as empty.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		writeJpeg(new File(dir, fileName), bitmap);
	}

	/** 从图片缓存目录读取，没有时为 null */
	public Bitmap getBitmap(String fileName) {
		File file = new File(headStorage, fileName);
		// decodeFile can still return null for a file that exists but cannot be decoded as an
		// image.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 图片缓存大小，如 "1.25MB"；没有缓存时为 null */
	public String getCacheSize() {
		long size = 0;
		// listFiles returns null when the directory is missing, which counts as zero bytes.
		File[] files = new File(headStorage).listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		// An empty or missing cache yields null rather than "0.00KB", so callers must handle null.
		if (size == 0) {
			return null;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// Examples: 1536 bytes gives 1536/1024 = "1.50KB"; 1572864 bytes reaches the 1 MB bound
		// and gives "1.50MB".
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/** 清空图片缓存目录 */
	public void deleteLastFromFloder() {
		File[] files = new File(headStorage).listFiles();
		if (files != null) {
			for (File f : files) {
				// Each delete result is ignored, so a file that cannot be removed stays and is
				// counted by getCacheSize again.
				f.delete();
			}
		}
	}

	/** 保存到手机相册（Pictures/abbc），通知媒体库；tag 为 1 时提示保存位置 */
	public void savePhotos(String fileName, Bitmap bitmap, Context context, int tag) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "abbc");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		writeJpeg(file, bitmap);
		// Without this scan broadcast the new file would not show in gallery apps until the media
		// store next indexes it.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		// Any tag other than 1 saves silently.
		if (1 == tag) {
			MyToast.toast(context, "图片已保存到" + file.getPath());
		}
	}

	/** 文件在媒体库里的 content Uri，不在时加入 */
	public Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		try {
			// The lookup matches the DATA column against the absolute path; a hit yields
			// EXTERNAL_CONTENT_URI with the row id appended.
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// No matching row: a new one holding only the path is inserted and its Uri returned.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, filePath);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void writeJpeg(File file, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG bytes at quality 100 are written whatever the file name's extension; the stream
			// is closed in finally even when compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
