/*
 * Binds PropertyInfo notices to list rows showing a title, content, a converted date and a fixed
 * detail caption. Rows are recycled through a ViewHolder kept in the view's tag. Each item is also
 * stored on its title view's tag so it can be recovered from the row.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.PropertyInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

public class PropertyAdapter extends BaseAdapter {

    private List<PropertyInfo> infor;
    private LayoutInflater mInflater;

    public PropertyAdapter(Context context, List<PropertyInfo> properties) {
        mInflater = LayoutInflater.from(context);
        this.infor = properties;
    }

    /**
     * Replaces the list without notifying; the view only changes after notifyDataSetChanged.
     */
    public void setNoticeList(List<PropertyInfo> properties) {
        this.infor = properties;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return infor == null ? 0 : infor.size();
    }

    @Override
    public Object getItem(int position) {
        return infor.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The item is read before view setup; getCount keeps the position inside a non-null list.
        final PropertyInfo item = infor.get(position);
        if (convertView == null) {
            // Inflating with a null parent means the layout params of the XML root are not applied
            // to the row.
            convertView = mInflater.inflate(R.layout.property_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.detailText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String title = item.title;
        String content = item.content;
        String time = item.date;
        // Storing the item on the title's tag lets code holding the row read back its
        // PropertyInfo.
        viewHolder.title.setTag(item);
        viewHolder.title.setText(title);
        viewHolder.content.setText(content);
        // The date text is cleared, then filled only when a non-empty date converts to non-null text.
        viewHolder.date.setText("");
        if (time != null && !time.equals("")) {
            String timeText = DateUtil.timeDate(time);
            if (timeText != null) {
                viewHolder.date.setText("" + timeText);
            }
        }
        // Every row shows the same fixed caption.
        viewHolder.detailText.setText("查看详情");

        return convertView;
    }

    // 列表项的对象
    static class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView date;
        public TextView detailText;

    }
}
