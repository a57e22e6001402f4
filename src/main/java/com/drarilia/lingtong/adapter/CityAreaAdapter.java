/*
 * Binds HouseInfo items to single-text rows. flag, fixed at construction, picks which name field
 * is shown. The row's name view carries the item as its tag for click handlers.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.HouseInfo;

import java.util.List;

/**
 * 城市、小区、公司列表：flag 0 城市，1 小区，2 公司。行的 name 视图带着该行的 HouseInfo。
 */
public class CityAreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HouseInfo> list;
	private int flag;

	public CityAreaAdapter(Context context, List<HouseInfo> list, int flag) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.flag = flag;
	}

	/**
	 * This only swaps the list. The caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setNoticeList(List<HouseInfo> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_area_list_item, null);
		}
		name = (TextView) convertView.findViewById(R.id.name);
		HouseInfo info = list.get(position);
		String text;
		// Any flag other than 0 or 1 shows the company name.
		if (flag == 0) {
			text = info.cityName;
		} else if (flag == 1) {
			text = info.villageName;
		} else {
			text = info.companyName;
		}
		// A null name shows as empty text.
		name.setText(text == null ? "" : text);
		// Set on every bind, so a recycled row hands the current item to its click handler.
		name.setTag(info);
		return convertView;
	}
}
