/*
 * Pages forward on a main-thread Handler. startAutoScroll sets isAutoScroll and posts scrollTask.
 * Each run moves one page and reposts itself while the flag holds. Touch down cancels the pending
 * run, and touch up or cancel restarts a full interval. Detaching removes the pending run.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager（首页轮播图）：startAutoScroll 后每 interval 毫秒翻到下一页，手指按住时暂停。
 * 翻到最后一页时，SLIDE_BORDER_MODE_CYCLE 回到第一页，否则停下。
 */
public class AutoScrollViewPager extends ViewPager {
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private long interval = 1500;
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts only after scrollOnce, so a stop made inside scrollOnce ends the loop.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (isAutoScroll) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated starts from queuing two tasks, which would page twice per
		// interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	private void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page nothing moves, but the task keeps reposting.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			// Jumps back without animation. With 5 pages, from index 4 the next index is 5, which
			// equals the count, so it goes to 0.
			setCurrentItem(0, false);
		} else {
			// Clears the flag so the running task does not repost.
			stopAutoScroll();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isAutoScroll) {
			handler.removeCallbacks(scrollTask);
		} else if ((ev.getActionMasked() == MotionEvent.ACTION_UP
				|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && isAutoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the pending run is removed and isAutoScroll stays true. A later touch up or
		// startAutoScroll resumes it.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
