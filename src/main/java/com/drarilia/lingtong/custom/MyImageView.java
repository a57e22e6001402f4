/*
 * Circular image that draws a stroked ring over the clipped picture. The colour defaults to white,
 * and the ring width is in pixels.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带外框的圆形头像：setColour 设外框颜色，setBorderWidth 设外框宽度（像素）。
 */
public class MyImageView extends RoundImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setColour(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The default width of 0 draws no ring.
		if (borderWidth > 0) {
			// Half of a stroke lies outside its path, so the radius is pulled in by half the width
			// to keep the ring inside the view. For example, 100 px wide with width 4 gives r = 50
			// − 2 = 48.
			float r = Math.min(getWidth(), getHeight()) / 2f - borderWidth / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, borderPaint);
		}
	}
}
