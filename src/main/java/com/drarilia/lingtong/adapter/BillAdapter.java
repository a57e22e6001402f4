/*
 * Binds BillInfo items to bill_list_item rows. The period, the amount and the issue date are
 * written on each bind, and every date string passes through day(), which turns missing values
 * into empty text.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.BillInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

/**
 * 物业账单：每行是计费期间（开始至截止日期）、金额和出账日期。
 */
public class BillAdapter extends BaseAdapter {

	private List<BillInfo> list;
	private LayoutInflater mInflater;

	public BillAdapter(Context context, List<BillInfo> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.bill_list_item, parent, false);
		}
		// The sum is shown as given after the ¥ sign, with no number formatting.
		BillInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.period)).setText(day(info.startTime) + " 至 " + day(info.endTime));
		((TextView) convertView.findViewById(R.id.sum)).setText("¥" + info.sum);
		((TextView) convertView.findViewById(R.id.date)).setText("出账日期：" + day(info.addTime));
		return convertView;
	}

	/**
	 * A null input, or a null result from DateUtil.dateOnly, gives an empty string, so the row
	 * shows blank instead of failing.
	 */
	private static String day(String seconds) {
		String text = seconds == null ? null : DateUtil.dateOnly(seconds);
		return text == null ? "" : text;
	}
}
