/*
 * Holds the shared, static picture selection that picker screens fill and upload tasks read. It
 * also has a helper that decodes a file at reduced size.
 */
package com.drarilia.lingtong.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖、上传照片、报修时选中的图片：drr 是文件路径，bmp 是已解码的缩小图，max 是 drr 里已解码的个数。
 */
public class Bimp {
	// 最多可选的图片数
	public static final int MAX_COUNT = 9;
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按比例缩小解码，长宽都不超过 1000 像素；文件不能解码时返回 null。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The loop halves both sides until each fits: a 4000×3000 image needs i = 2 (1000×750), so
		// inSampleSize is 4. If the bounds pass fails, outWidth and outHeight are -1 and i stays
		// 0.
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
