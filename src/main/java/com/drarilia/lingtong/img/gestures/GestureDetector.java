/*
 * Touch gesture detector contract that reports to an OnGestureListener.
 */
package com.drarilia.lingtong.img.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

}
