/*
 * Binds a list of car records to ListView rows, each showing plate number, plate colour badge,
 * body colour and an audit status label. getView inflates item_lv_car only when no recycled row is
 * offered, caches the row's views and its inflated default colours in a ViewHolder, then rebinds
 * every field on each call. getCount treats a null list as empty, while getItem and getView index
 * the list directly. The constructor keeps the caller's list reference, so the adapter reads
 * whatever that list holds at draw time.
 */
package com.drarilia.lingtong.face;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.net.bean.CarListBean;

import java.util.List;

/**
 * 车辆管理
 */
public class CarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CarListBean> list;
    private Context context;
    private int tag;

    public CarAdapter(Context mContext, List<CarListBean> list) {
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView draws nothing instead of failing on
        // size().
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list's order or length
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters of item_lv_car are not
            // applied to the row.
            convertView = mInflater.inflate(R.layout.item_lv_car, null);
            holder = new ViewHolder();
            holder.carNumberTv = convertView
                    .findViewById(R.id.carNumberTv);
            holder.cpColorTv = convertView.findViewById(R.id.cpColorTv);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.cShenColorTv = convertView.findViewById(R.id.cShenColorTv);
            holder.layoutDel = convertView.findViewById(R.id.layout_del);
            holder.layoutError = convertView.findViewById(R.id.layout_error);
            holder.tvError = convertView.findViewById(R.id.tv_error);
            // The defaults are captured from the fresh view before any binding, so the
            // empty-colour branch below can undo colours a recycled row kept from an earlier car.
            holder.defaultNumberColors = holder.carNumberTv.getTextColors();
            holder.defaultCpBackground = holder.cpColorTv.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        CarListBean bean = list.get(position);
        //车牌颜色
        String cpColor = bean.getCpcolor();
        // An empty or null plate colour restores the row's inflated text and badge colours. Otherwise the
        // first substring hit wins, e.g. "绿牌" is green, and "黑牌" falls to gray.
        if (!TextUtils.isEmpty(cpColor)) {
            if (cpColor.contains("蓝")) {
                holder.carNumberTv.setTextColor(context.getResources().getColor(R.color.cp_blue));
                holder.cpColorTv.setBackgroundResource(R.color.cp_blue);
            } else if (cpColor.contains("绿")) {
                holder.carNumberTv.setTextColor(context.getResources().getColor(R.color.cp_green));
                holder.cpColorTv.setBackgroundResource(R.color.cp_green);
            } else if (cpColor.contains("黄")) {
                holder.carNumberTv.setTextColor(context.getResources().getColor(R.color.cp_yellow));
                holder.cpColorTv.setBackgroundResource(R.color.cp_yellow);
            } else {
                holder.carNumberTv.setTextColor(context.getResources().getColor(R.color.cp_gray));
                holder.cpColorTv.setBackgroundResource(R.color.cp_gray);
            }
        } else {
            holder.carNumberTv.setTextColor(holder.defaultNumberColors);
            holder.cpColorTv.setBackground(holder.defaultCpBackground);
        }
        //审核状态展示

        if (bean.getStatus() == 0) {
            holder.tvType.setText("待审核");
            holder.tvType.setTextColor(context.getResources().getColor(R.color.state_blue));
        } else if (bean.getStatus() == 1) {
            holder.tvType.setText("审核通过");
            holder.tvType.setTextColor(context.getResources().getColor(R.color.state_green));
        } else if (bean.getStatus() == 2) {
            holder.tvType.setText("未通过");
            holder.tvType.setTextColor(context.getResources().getColor(R.color.state_red));
        }

        holder.cShenColorTv.setText(bean.getCscolor());
        holder.carNumberTv.setText(bean.getLicense());
        // The badge shows the raw plate colour string, so its text and the colour chosen above
        // always come from the same field.
        holder.cpColorTv.setText(bean.getCpcolor());

        return convertView;
    }

    /**
     * Caches view lookups so findViewById runs only when a row is first inflated, not on every
     * scroll.
     */
    static class ViewHolder {
        public TextView carNumberTv;
        public TextView cShenColorTv;
        public TextView cpColorTv;
        public LinearLayout layoutDel;
        public LinearLayout layoutError;
        public TextView tvError;
        public TextView tvType;
        /**
         * The row's colours as inflated, kept per holder so an empty plate colour can restore them
         * on a reused view.
         */
        public ColorStateList defaultNumberColors;
        public Drawable defaultCpBackground;
    }
}
