/*
 * Binds DoorInfo items to item_face_key rows. The content view shows the door's name and carries
 * the DoorInfo as its tag, so click handlers can read which door was picked.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.DoorInfo;

import java.util.List;

/**
 * 可作为人脸钥匙或添加卡的门禁列表，每行的门禁信息放在 content 的 tag 里
 */
public class FaceKeyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DoorInfo> list;

	public FaceKeyAdapter(Context context, List<DoorInfo> doorList) {
		inflater = LayoutInflater.from(context);
		list = doorList;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, since its size is read directly
		// here.
		return list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		TextView content;
		if (view == null) {
			view = inflater.inflate(R.layout.item_face_key, parent, false);
		}
		content = (TextView) view.findViewById(R.id.content);
		DoorInfo info = list.get(position);
		// Set on every bind, so a reused row reports the door it now shows.
		content.setTag(info);
		content.setText("" + info.name);
		return view;
	}
}
