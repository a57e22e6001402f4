/*
 * Measures its height as the total of all its rows, so an enclosing ScrollView scrolls the whole
 * list.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行的 ListView，可放在 ScrollView 里。
 */
public class ScrollViewListView extends ListView {

	public ScrollViewListView(Context context) {
		super(context);
	}

	public ScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911, the largest size a spec's low 30 bits can hold, and
		// AT_MOST lets ListView grow to fit every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
