/*
 * Shows repair photos in a grid. Each string is a server path, which is turned into a full URL by
 * putting a fixed server base address in front and handed to Glide for the cell's ImageView.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarilia.lingtong.R;

import java.util.List;

/**
 * 报修详情里的图片：服务器给的相对路径，加上服务器地址后载入。
 */
public class RepailGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public RepailGridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no cells.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.repail_grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// Loading into the same ImageView replaces Glide's earlier request for it, so a recycled
		// cell does not get an old photo.
		Glide.with(context).load("http://menjin.example:81/" + list.get(position)).into(image);
		return convertView;
	}
}
