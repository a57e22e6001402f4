/*
 * Static image helpers that share no state: dp-to-pixel conversion, reading a photo's Exif
 * rotation, decoding a raw resource, rotating and shrinking. readPictureDegree returns 0, 90, 180
 * or 270, which rotateBitmap takes as its degree argument.
 */
package com.drarilia.lingtong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImgUtil {

	/** dp → px */
	public static int DipToPixels(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5 = 5.0, so 5.
		return (int) (dip * scale + 0.5f);
	}

	/** 照片 Exif 里的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Mirrored or transposed orientations, a missing tag and an unreadable file (the
				// catch below) all give 0.
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** A drawable's file decoded as it is, its stream closed after */
	public static Bitmap decodeRaw(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			// Returns the same instance, not a copy, when there is nothing to rotate.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 按比例缩小到 maxWidth x maxHeight 以内 */
	public static Bitmap resizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The smaller ratio keeps the aspect ratio: 2000x1000 into 800x800 gives min(0.4, 0.8) =
		// 0.4, so 800x400; a scale of 1 or more returns the bitmap unchanged, so images are never
		// enlarged.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
				Math.max(1, (int) (height * scale)), true);
	}
}
