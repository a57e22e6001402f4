/*
 * Adds nothing to RoundImageView. With no radius given, it clips to a circle.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形的大头像。
 */
public class MaxRoundImageView extends RoundImageView {

	public MaxRoundImageView(Context context) {
		super(context);
	}

	public MaxRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
