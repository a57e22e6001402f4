/*
 * Shows the bitmaps in the shared static Bimp.bmp list as grid cells, plus one add cell while the
 * list is below Bimp.MAX_COUNT. It reads Bimp.bmp on every call, so changes there show after
 * notifyDataSetChanged.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.photo.Bimp;

/**
 * 选中图片的九宫格：Bimp.bmp 的每张图，后面跟一个“添加”格（未满 Bimp.MAX_COUNT 张时）。
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private int tag;

	public GridAdapter(Context context, int tag) {
		this.context = context;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		int size = Bimp.bmp.size();
		// For example, two bitmaps below the maximum give three cells, the last being the add
		// cell. At the maximum no add cell is shown.
		return size < Bimp.MAX_COUNT ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		TextView add = (TextView) convertView.findViewById(R.id.item_grida_add);
		if (position < Bimp.bmp.size()) {
			Bitmap bitmap = Bimp.bmp.get(position);
			image.setImageBitmap(bitmap);
			add.setVisibility(View.GONE);
		} else {
			// The image is cleared so a recycled cell that last showed a bitmap does not show it
			// behind the add label.
			image.setImageBitmap(null);
			add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
