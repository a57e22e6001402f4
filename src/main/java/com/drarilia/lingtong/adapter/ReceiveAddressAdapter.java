/*
 * Lists saved delivery addresses, marking the default one and joining the address parts into a
 * single line. Rows are recycled through a ViewHolder. Each row's ReceiveAddressInfo is kept on
 * its address view's tag. The edit button posts a message with what = 1 and that address to the
 * Handler given at construction.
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
import com.drarilia.lingtong.model.ReceiveAddressInfo;

import java.util.List;

public class ReceiveAddressAdapter extends BaseAdapter {

    private Handler nhandler;
    private List<ReceiveAddressInfo> list;
    private LayoutInflater mInflater;

    public ReceiveAddressAdapter(Context context, List<ReceiveAddressInfo> addresses, Handler handler) {
        mInflater = LayoutInflater.from(context);
        this.list = addresses;
        nhandler = handler;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged to refresh the rows.
     */
    public void setNoticeList(List<ReceiveAddressInfo> addresses) {
        list = addresses;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent means the layout params of the XML root are not applied.
            convertView = mInflater.inflate(R.layout.receive_address_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.status = (TextView) convertView.findViewById(R.id.selectStatus);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ReceiveAddressInfo receiveAddressInfo = list.get(position);
        String defaultStr = receiveAddressInfo.ismoren;
        // The label text is fixed, and only its visibility varies per row: only ismoren "1" shows
        // it. A null ismoren throws at equals.
        viewHolder.status.setText("默认");
        if (defaultStr.equals("1")) {
            viewHolder.status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.status.setVisibility(View.GONE);
        }
        String provinceStr = receiveAddressInfo.province;
        String cityStr = receiveAddressInfo.city;
        String areaStr = receiveAddressInfo.district;
        String addressStr = receiveAddressInfo.address;
        // Province, city and district are each appended with a trailing space when non-empty, and
        // the street address ends the line. For example, "A", "", "C", "D" gives "A C D". With
        // only a province set, the text keeps a trailing space: "A ".
        StringBuffer addressBuff = new StringBuffer();
        if (provinceStr != null && !provinceStr.equals("")) {
            addressBuff.append(provinceStr);
            addressBuff.append(" ");
        }
        if (cityStr != null && !cityStr.equals("")) {
            addressBuff.append(cityStr);
            addressBuff.append(" ");
        }
        if (areaStr != null && !areaStr.equals("")) {
            addressBuff.append(areaStr);
            addressBuff.append(" ");
        }
        if (addressStr != null && !addressStr.equals("")) {
            addressBuff.append(addressStr);
        }
        viewHolder.address.setText("" + addressBuff.toString());
        viewHolder.address.setTag(receiveAddressInfo);
        // A fresh listener per bind captures this row's address, so a recycled row never sends the
        // address it showed before.
        viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain(nhandler) targets that handler; what = 1 identifies the edit
                // request to it.
                Message mm = Message.obtain(nhandler);
                mm.what = 1;
                mm.obj = receiveAddressInfo;
                mm.sendToTarget();
            }
        });
        return convertView;
    }

    // 列表项的对象
    static class ViewHolder {
        public TextView status;
        public TextView address;
        public Button editBtn;
    }
}
