/*
 * Binds each string of the list to the title of an item_alert_exit row. All rows share one colour,
 * chosen by warn when the adapter is made.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;

import java.util.List;

/**
 * 选择框里的文字列表，每行一个选项；warn 为 true 时文字为红色（如退出、删除）。
 */
public class AlertExitAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private boolean warn;

	public AlertExitAdapter(Context context, List<String> list, boolean warn) {
		this.context = context;
		this.list = list;
		this.warn = warn;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_exit, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position));
		// The colour is set on every bind, not only at inflation, so a reused row cannot keep a
		// colour from another adapter's setting.
		title.setTextColor(warn ? Color.parseColor("#EB5757") : Color.parseColor("#333333"));
		return convertView;
	}
}
