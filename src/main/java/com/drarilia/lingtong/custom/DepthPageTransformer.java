/*
 * Sets each page's look from its position. Pages beyond one width are hidden, and the left or
 * current page is drawn normally. The right page is shifted back against the slide so it stays in
 * place, fading and growing in as it nears 0.
 */
package com.drarilia.lingtong.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：左边的页平移出去，右边的页淡入并由小变大。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			// Scale goes from 0.75 at position 1 to 1 at position 0. At 0.5 it is 0.75 + 0.25 ×
			// 0.5 = 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			view.setAlpha(0);
		}
	}
}
