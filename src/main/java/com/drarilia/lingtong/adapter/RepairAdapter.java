/*
 * Binds a list of repair orders to list rows and reuses each inflated row through a ViewHolder
 * stored as the view's tag. getView fills in the title, date, status label, area name and phone
 * for one order. The row's action button posts a Message with what 1 and that order to the Handler
 * passed to the constructor, so the owning screen decides what the button does. The status code
 * sets the button's label, so the same message can mean cancel, contact or evaluate depending on
 * the order. Only row 0 also shows a section heading and a top spacer.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.RepairInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

public class RepairAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * May be null; getCount then reports zero rows, but getItem and getView assume a non-null
	 * list.
	 */
	private List<RepairInfo> infor;
	/**
	 * Receives every action-button click as a Message whose obj is the clicked RepairInfo.
	 */
	private Handler handler;

	public RepairAdapter(Context context, List<RepairInfo> repairs, Handler mhandler) {
		mInflater = LayoutInflater.from(context);
		infor = repairs;
		handler = mhandler;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so visible rows change only
	 * after the list is told to refresh.
	 */
	public void setNoticeList(List<RepairInfo> repairs) {
		infor = repairs;
	}

	public int getCount() {
		return infor == null ? 0 : infor.size();
	}

	public Object getItem(int position) {
		return infor.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final RepairInfo info = infor.get(position);
		// The layout is inflated and the children looked up only when no recycled row is offered;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.repair_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.subject);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.villige = (TextView) convertView.findViewById(R.id.village);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.tipTitle = (TextView) convertView.findViewById(R.id.tipTitle);
			holder.line = (TextView) convertView.findViewById(R.id.line);
			holder.topPadding = (TextView) convertView.findViewById(R.id.topPadding);
			holder.bottomPadding = (TextView) convertView.findViewById(R.id.bottomPadding);
			holder.evaluateBtn = (Button) convertView.findViewById(R.id.evaluateBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText("" + info.title);
		if (info.date != null && !info.date.equals("")) {
			String strDate = DateUtil.dateOnly(info.date);
			holder.date.setText("" + strDate);
		} else {
			holder.date.setText("");
		}
		// Status "0" to "4" sets the label, and "0" to "2" show the button and divider with their
		// own text. "3" and "4" hide both. Every case sets visibility explicitly because a
		// recycled row may still carry another order's state. A status outside "0" to "4" leaves
		// these views untouched.
		if (info.status != null && !info.status.equals("")) {
			if (info.status.equals("0")) {
				holder.status.setText("新故障");
				holder.evaluateBtn.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.evaluateBtn.setText("取消订单");
			} else if (info.status.equals("1")) {
				holder.status.setText("已派单");
				holder.evaluateBtn.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.evaluateBtn.setText("联系物业");
			} else if (info.status.equals("2")) {
				holder.status.setText("已处理");
				holder.evaluateBtn.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.evaluateBtn.setText("评价");
			} else if (info.status.equals("3")) {
				holder.status.setText("已完成");
				holder.evaluateBtn.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			} else if (info.status.equals("4")) {
				holder.status.setText("已取消");
				holder.evaluateBtn.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}
		}
		// The heading and spacer are hidden again on every other row, so a recycled view that was
		// once row 0 does not keep them.
		if (position == 0) {
			holder.topPadding.setVisibility(View.VISIBLE);
			holder.tipTitle.setVisibility(View.VISIBLE);
			holder.tipTitle.setText("报修订单");
		} else {
			holder.topPadding.setVisibility(View.GONE);
			holder.tipTitle.setVisibility(View.GONE);
		}
		holder.villige.setText("" + info.villiageName.trim());
		if (info.mobile != null && !info.mobile.equals("")) {
			holder.tel.setText("" + info.mobile.trim());
		} else {
			holder.tel.setText("");
		}
		// A fresh listener is attached on each bind and captures this row's info, so a recycled
		// button sends the order now shown, not an earlier one.
		holder.evaluateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain(handler);
				message.what = 1;
				message.obj = info;
				message.sendToTarget();
			}
		});
		// Attaches the bound order to the title view so it can be read back from that view.
		holder.title.setTag(info);
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView status;
		public TextView villige;
		public TextView tel, tipTitle, topPadding, bottomPadding, line;
		public Button evaluateBtn;
	}
}
