/*
 * Rounded-rectangle image with a 6dp corner radius converted to pixels by ImgUtil.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.drarilia.lingtong.util.ImgUtil;

/**
 * 6dp 圆角的图片（头像、活动图）。
 */
public class RoundCornerImageView extends RoundImageView {

	public RoundCornerImageView(Context context) {
		super(context, ImgUtil.DipToPixels(context, 6));
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout constructor leaves radius at 0. Setting it here switches the parent from a
		// circle to a rounded rectangle.
		radius = ImgUtil.DipToPixels(context, 6);
	}
}
