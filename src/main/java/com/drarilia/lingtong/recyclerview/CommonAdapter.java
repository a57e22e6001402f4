/*
 * Base RecyclerView adapter for lists whose rows all share one layout. It keeps its own copy of
 * the data and inflates layoutId for each new row. Each bound row is handed, with its position and
 * item, to the subclass's convert.
 */
package com.drarilia.lingtong.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的 RecyclerView 适配器：每行用同一个布局，由子类在 convert 里填数据；refresh 换成新数据。
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
	private final Context context;
	private final int layoutId;
	/**
	 * Filled by copying, so later changes to the caller's list don't show until refresh is called.
	 */
	private final List<T> datas = new ArrayList<T>();

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	public abstract void convert(ViewHolder helper, int position, T item);

	/**
	 * A null list empties the adapter, and the whole list is redrawn.
	 */
	public void refresh(List<T> newDatas) {
		datas.clear();
		if (newDatas != null) {
			datas.addAll(newDatas);
		}
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attach false lets the row take layout params from the RecyclerView,
		// which then attaches the row itself.
		return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		convert(holder, position, datas.get(position));
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}
}
