/*
 * Draws an on/off switch as a rounded bar with a round knob, and flips its state on each tap.
 * Touches end in performClick, which toggles isChecked, redraws and tells the listener. setChecked
 * changes the state without calling the listener. onDraw picks the bar fill by state and puts the
 * knob at the right end when on.
 */
package com.drarilia.lingtong.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：圆角底条加一个圆钮，点一下切换开/关，圆钮在右为开。
 * setBigCircleModel 设边框色、开时底色、关时底色、圆钮色、圆钮边框色。
 */
public class SlideButton extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int borderColor = Color.parseColor("#cccccc");
	private int checkedColor = Color.parseColor("#34c759");
	private int uncheckedColor = Color.parseColor("#e9e9eb");
	private int circleColor = Color.WHITE;
	private int circleBorderColor = Color.WHITE;
	private boolean isChecked;
	private SlideButtonOnCheckedListener listener;

	public SlideButton(Context context) {
		super(context);
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBigCircleModel(int borderColor, int checkedColor, int uncheckedColor, int circleColor,
			int circleBorderColor) {
		this.borderColor = borderColor;
		this.checkedColor = checkedColor;
		this.uncheckedColor = uncheckedColor;
		this.circleColor = circleColor;
		this.circleBorderColor = circleBorderColor;
		invalidate();
	}

	public boolean getChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		// Unlike a tap, this does not call the listener.
		isChecked = checked;
		invalidate();
	}

	public void setOnCheckedListener(SlideButtonOnCheckedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Every event is consumed while enabled so the view keeps the gesture; an ACTION_UP
		// anywhere, even after the finger has left the view, counts as a tap.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		isChecked = !isChecked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChangeListener(isChecked);
		}
		// Calling super after the toggle still fires any click listener and the accessibility
		// click event.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float r = h / 2f;
		// The 1px inset keeps the 2px border stroke, which straddles the edge, inside the view.
		rect.set(1, 1, w - 1, h - 1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked ? checkedColor : uncheckedColor);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, r, r, paint);
		// In a 100x40 view r is 20, so the knob of radius 17 sits at x 80 when on and x 20 when
		// off.
		float cx = isChecked ? w - r : r;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, r, r - 3, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circleBorderColor);
		canvas.drawCircle(cx, r, r - 3, paint);
	}

	public interface SlideButtonOnCheckedListener {
		void onCheckedChangeListener(boolean isChecked);
	}
}
