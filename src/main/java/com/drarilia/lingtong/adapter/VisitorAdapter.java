/*
 * Binds visitor passes to list rows showing the visitor's phone, password, expiry time and issue
 * date, plus cancel and share actions. Rows are reused through a ViewHolder kept in the view's
 * tag. Both actions post a Message to the Handler given at construction, carrying the VisitorInfo:
 * what 0 for cancel and what 1 for share. The owning screen performs the action. setNoticeList
 * replaces the backing list without refreshing the view.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.VisitorInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

public class VisitorAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then returns zero, while getItem and getView expect a list.
	 */
	private List<VisitorInfo> infor;
	private LayoutInflater mInflater;
	private Handler myHandler;

	public VisitorAdapter(Handler handler, Context context,
			List<VisitorInfo> visitors) {
		mInflater = LayoutInflater.from(context);
		infor = visitors;
		myHandler = handler;
	}

	public void setNoticeList(List<VisitorInfo> visitors) {
		infor = visitors;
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
		// Declared final so both click listeners below capture this row's visitor.
		final VisitorInfo info = infor.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.visitor_list_item, null);
			holder = new ViewHolder();
			holder.vTel = (TextView) convertView.findViewById(R.id.telText);
			holder.vpasswd = (TextView) convertView.findViewById(R.id.vpasswd);
			holder.vtime = (TextView) convertView.findViewById(R.id.vtime);
			holder.vdate = (TextView) convertView.findViewById(R.id.vdate);
			holder.shareText = (TextView) convertView
					.findViewById(R.id.shareText);
			holder.cancelText = (TextView) convertView
					.findViewById(R.id.cancelText);
			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.shareLayout);
			holder.cancelLayout = (LinearLayout) convertView
					.findViewById(R.id.cancelLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label prefix stays even without a phone, so the row layout does not shift.
		if (info.telphone != null && !info.telphone.equals("")) {
			holder.vTel.setText("访客电话：" + info.telphone);
		} else {
			holder.vTel.setText("访客电话：");
		}

		holder.cancelText.setText("取消");
		holder.vpasswd.setText("访客密码：" + info.passwd);

		// Expiry is written only when strTime is present and DateUtil returns non-null. Otherwise
		// the view is cleared.
		holder.vtime.setText("");
		if (info.strTime != null && !info.strTime.equals("")) {
			String strDate = DateUtil.timeDate(info.strTime);
			if (strDate != null) {
				holder.vtime.setText("有效期至：" + strDate);
			}
		}

		// Issue date follows the same clear-then-fill rule as the expiry, using DateUtil.dateOnly.
		holder.vdate.setText("");
		if (info.publicDate != null && !info.publicDate.equals("")) {
			String strDate = DateUtil.dateOnly(info.publicDate);
			if (strDate != null) {
				holder.vdate.setText("" + strDate);
			}
		}
		holder.shareText.setText("分享");
		// Listeners sit on the enclosing layouts, so the whole cancel or share area responds to
		// taps. They are re-created on every bind so recycled rows send the visitor they now show.
		holder.cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain(myHandler);
				message.what = 0;
				message.obj = info;
				message.sendToTarget();
			}
		});
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = Message.obtain(myHandler);
				message.what = 1;
				message.obj = info;
				message.sendToTarget();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's children so lookups happen once per inflated row.
	 */
	static class ViewHolder {
		public TextView vTel;
		public TextView cancelText;
		public TextView shareText;
		public TextView vtime;
		public TextView vdate;
		public TextView vpasswd;
		public LinearLayout shareLayout;
		public LinearLayout cancelLayout;
	}
}
