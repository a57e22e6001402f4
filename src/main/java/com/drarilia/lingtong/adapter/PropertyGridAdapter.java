/*
 * Supplies a fixed menu grid whose cells are chosen purely by position, each with a background
 * image and a label. The cell count comes from the constructor or setCount, not from a data list.
 * The newNotice flag is set from outside and controls a badge on the notice cell. Label size
 * follows the screen density passed in. No cell is backed by an item object or a meaningful id.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;

public class PropertyGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Read only when binding the cell at position 4, so a change shows only after that cell is
     * rebound.
     */
    private boolean newNotice = false;
    /**
     * The grid shows exactly this many cells.
     */
    private int SIZE = 0;
    /**
     * Screen density in dpi, compared with DENSITY_HIGH to choose the label size.
     */
    private int densityDpi = 0;

    public PropertyGridAdapter(Handler mhandler, Context mcontext, int size, int mdensityDpi) {
        inflater = LayoutInflater.from(mcontext);
        handler = mhandler;
        SIZE = size;
        densityDpi = mdensityDpi;
    }

    public boolean hasNewNotice() {
        return newNotice;
    }

    /**
     * Only cells bound afterwards see the new value, so the grid must be refreshed for the badge
     * to change.
     */
    public void setNewNotice(boolean newNotice) {
        this.newNotice = newNotice;
    }

    /**
     * Sets the cell count. The caller must notify the adapter after changing it.
     */
    public void setCount(int count) {
        SIZE = count;
    }

    @Override
    public int getCount() {
        return SIZE;
    }

    @Override
    public Object getItem(int position) {
        // No data object backs a cell; getItem always returns null and getItemId always returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Recycled views keep their holder in the tag, so lookups run only once per inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_property_more_grid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
            viewHolder.tipIcon = (TextView) convertView.findViewById(R.id.tipIcon);
            viewHolder.passIcon = (ImageView) convertView.findViewById(R.id.passIcon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.myText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Densities up to and including DENSITY_HIGH (240 dpi) get 12sp text, and higher densities
        // get 14sp; for example, 320 dpi gives 14.
        if (DisplayMetrics.DENSITY_HIGH >= densityDpi) {
            viewHolder.text.setTextSize(12);
        } else {
            viewHolder.text.setTextSize(14);
        }
        // Each listed case sets both badges' visibility, because a recycled view may still carry
        // another cell's state.
        switch (position) {
            case 0:
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.passIcon.setVisibility(View.GONE);
                // The icon is set as the view's background, not its image source, so it is
                // stretched to the view's bounds.
                viewHolder.image.setBackgroundResource(R.drawable.wodemiaowu);
                viewHolder.text.setText("房屋管理");
                break;
            case 1:
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.shouquan);
                viewHolder.text.setText("访客授权");
                break;
            case 2:
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.wuyezhangdan);
                viewHolder.text.setText("物业账单");
                break;
            case 3:
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.ic_report_call);
                viewHolder.text.setText("紧急求助");
                break;
            case 4:
                // Only cell 4 reacts to newNotice. Every other cell always hides both badges.
                if (newNotice) {
                    viewHolder.tipIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tipIcon.setVisibility(View.GONE);
                }
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.gonggao);
                viewHolder.text.setText("通知公告");
                break;
            case 5:
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.zhaowuye);
                viewHolder.text.setText("找物业");
                break;
            case 7:
                viewHolder.tipIcon.setVisibility(View.GONE);
                viewHolder.passIcon.setVisibility(View.GONE);
                viewHolder.image.setBackgroundResource(R.drawable.circleh5);
                viewHolder.text.setText("商圈");
                break;
            default:
                break;
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public ImageView passIcon;
        public TextView tipIcon;
        public TextView text;
    }
}
