/*
 * Row holder for CommonAdapter that keeps the inflated row view. It hands the view back through
 * getConvertView, where convert looks up the row's child views.
 */
package com.drarilia.lingtong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * CommonAdapter 的行：convert 里用 getConvertView() 找行里的控件。
 */
public class ViewHolder extends RecyclerView.ViewHolder {
	private final View convertView;

	public ViewHolder(View itemView) {
		super(itemView);
		convertView = itemView;
	}

	public View getConvertView() {
		return convertView;
	}
}
