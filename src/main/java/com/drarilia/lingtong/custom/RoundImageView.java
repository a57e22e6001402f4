/*
 * Clips the image before ImageView draws it. A positive radius gives a rounded rectangle; 0, the
 * default for the context-only and layout constructors, gives a centred circle.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：给了圆角半径（像素）时画圆角矩形，否则（布局里用时）画成圆形。
 */
public class RoundImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	protected int radius;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path and rect are reused on every draw. reset clears the previous frame's shape.
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		if (radius > 0) {
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		} else {
			// The radius is half the shorter side, so a non-square view gets a circle centred in
			// it.
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
					Path.Direction.CW);
		}
		// save and restore confine the clip to this image's drawing.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
