/*
 * A RecyclerView subclass that adds no behaviour. Each of its three constructors only forwards to
 * the matching RecyclerView constructor.
 */
package com.drarilia.lingtong.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 选择框里用的 RecyclerView。
 */
public class EmptyRecyclerView extends RecyclerView {

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
