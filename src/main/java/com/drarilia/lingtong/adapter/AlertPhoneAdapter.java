/*
 * Binds PhoneInfo items to item_alert_phone rows. The title is always shown, and the phone number
 * only under tag 0. Click handlers read the row's item back from the R.id.empty view's tag.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.PhoneInfo;

import java.util.List;

/**
 * 选择框里的列表：tag 0 每行是名称和电话，tag 1 只有名称。行里的 R.id.empty 带着这一行的 PhoneInfo。
 */
public class AlertPhoneAdapter extends BaseAdapter {
	private Context context;
	private List<PhoneInfo> list;
	private int tag;

	public AlertPhoneAdapter(Context context, List<PhoneInfo> list, int tag) {
		this.context = context;
		this.list = list;
		this.tag = tag;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_phone, parent, false);
		}
		PhoneInfo info = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView tel = (TextView) convertView.findViewById(R.id.tel);
		title.setText(info.title);
		// Under tag 0, a null tel also hides the number. GONE collapses the space, so the row then
		// looks like a tag 1 row.
		if (0 == tag && info.tel != null) {
			tel.setVisibility(View.VISIBLE);
			tel.setText(info.tel);
		} else {
			tel.setVisibility(View.GONE);
		}
		// The tag is set on every bind, so after a row is recycled its click reads the current
		// PhoneInfo, not an earlier one.
		convertView.findViewById(R.id.empty).setTag(info);
		return convertView;
	}
}
