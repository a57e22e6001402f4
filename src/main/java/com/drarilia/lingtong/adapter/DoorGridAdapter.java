/*
 * Fills a grid with one cell per DoorInfo, showing the entry's name on a background chosen by its
 * positon field. Cells are reused through a holder kept in the view tag, and setNoticeList swaps
 * in a new list.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.DoorInfo;

import java.util.List;

public class DoorGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean shape;
	private  Handler handler;
	private List<DoorInfo> list;

	public DoorGridAdapter(Handler mhandler,Context ctx, List<DoorInfo> doorList) {
		inflater = LayoutInflater.from(ctx);
		handler = mhandler;
		list = doorList;		
	}

	/**
	 * Only replaces the reference, and notifyDataSetChanged is still needed to redraw. The list
	 * must not be null, because getCount calls size() on it directly.
	 */
	public void setNoticeList(List<DoorInfo> doorList){
		list=doorList;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_door_more_grid, viewGroup, false);
			holder = new ViewHolder();
			holder.image = (Button) view.findViewById(R.id.item_grid_image);         
			holder.text = (TextView) view.findViewById(R.id.myText);
			holder.openLayout = (LinearLayout) view.findViewById(R.id.openLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag(); 		
		}
		final DoorInfo info = list.get(position);			
		holder.text.setTag(info);	
		// An entry whose positon equals "G" gets the bg_gate_round background, and any other value
		// gets bg_unit_round.
		if (info.positon.equals("G")) {
			holder.openLayout.setBackgroundResource(R.drawable.bg_gate_round);
		} else {
			holder.openLayout.setBackgroundResource(R.drawable.bg_unit_round);
		}				
		holder.text.setText(""+info.name);
			
		return view;
	}		
	static class ViewHolder {
		public Button image;
		public TextView text;
		public LinearLayout openLayout;
	}
}
