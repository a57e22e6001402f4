/*
 * Fills a grid of activities, one cell per ActionsInfo. Each cell shows a downloaded image over a
 * shared placeholder, a status badge from comparing the current time with the start and end times,
 * and the name. The four bitmaps are decoded once in the constructor and shared by every cell.
 * setNoticeList only swaps the list, so callers must notify the adapter themselves.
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
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 活动列表的适配器
 *
 */
public class ActionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ActionsInfo> list;
    private AsyncImageLoader imageLoader;
    /**
     * Placeholder shown in every cell until its own image arrives.
     */
    private Bitmap bitmap = null;
    private Bitmap sbitmap;
    private Bitmap ebitmap;
    private Bitmap notbitmp;


    public ActionAdapter(Context mcontext, List<ActionsInfo> actions) {
        super();
        inflater = LayoutInflater.from(mcontext);
        this.list = actions;
        this.imageLoader = new AsyncImageLoader(mcontext);

        // 加载默认的图片
        bitmap = ImgUtil.decodeRaw(mcontext, R.drawable.ic_default_action_img);

        // Status badges: in progress (sbitmap), ended (ebitmap) and not yet begun (notbitmp).
        sbitmap = ImgUtil.decodeRaw(mcontext, R.drawable.ic_action_start);
        ebitmap = ImgUtil.decodeRaw(mcontext, R.drawable.ic_action_end);
        notbitmp = ImgUtil.decodeRaw(mcontext, R.drawable.ic_action_not_begin);

    }

    /**
     * 重新设置列表
     *
     * @param actions
     */
    public void setNoticeList(List<ActionsInfo> actions) {
        this.list = actions;
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_action_list_grid,
                    parent, false);
            holder = new ViewHolder();
            holder.image = (RoundedImageView) convertView
                    .findViewById(R.id.imageView);
            holder.statusImg = (ImageView) convertView
                    .findViewById(R.id.statusImg);

            holder.title = (TextView) convertView
                    .findViewById(R.id.actionTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ActionsInfo info=list.get(position);
        // A recycled cell may still show the previous row's image, so the placeholder is set
        // first. The URL tag lets the callback skip a cell that has since been bound to another
        // row.
        holder.image.setImageBitmap(bitmap);
        final String tmpImageUrl = info.imgUrl;
        holder.image.setTag(tmpImageUrl);
        if (null != info.imgUrl && !info.imgUrl.equals("")) {
            Bitmap bm = imageLoader.loadImage(1, holder.image, info.imgUrl,
                    new AsyncImageLoader.ImageDownloadCallBack() {
                        public void onImageDownloaded(ImageView imageView,
                                                      Bitmap bitmap) {
                            if (imageView.getTag() != null
                                    && imageView.getTag().equals(tmpImageUrl)) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });

            // A bitmap returned directly is shown at once, without waiting for the callback.
            if (bm != null) {
                holder.image.setImageBitmap(bm);
            }
        }

        // parseLong throws NumberFormatException when a time is null or not numeric.
        Long etime = Long.parseLong(info.endTime);
        Long stime = Long.parseLong(info.startTime);
        String currentTime = "" + DateUtil.getSystemSecond();
        // Keeps at most the first 10 digits. A 13-digit value such as 1234567890123 becomes
        // 1234567890 before it is compared with the start and end times.
        if (10 <= currentTime.length()){
            currentTime = currentTime.substring(0, 10);
        }
        Long lcurrentTime = Long.parseLong(currentTime);

        // Both bounds count as in progress. With start 100 and end 200, a time of 200 or 100 shows
        // sbitmap, 201 shows ebitmap and 99 shows notbitmp.
        if ( etime < lcurrentTime){
            holder.statusImg.setImageBitmap(ebitmap);
        }else if (lcurrentTime<stime){
            holder.statusImg.setImageBitmap(notbitmp);
        }else{
            holder.statusImg.setImageBitmap(sbitmap);
        }

        // Concatenating with "" shows "null" instead of throwing when the name is missing. The
        // row's ActionsInfo is attached to the title view as its tag.
        holder.title.setText("" + info.name);
        holder.title.setTag(info);

        return convertView;
    }

    /*
     * 存放控件
     *
     */
    static class ViewHolder {
        public RoundedImageView image;
        public ImageView statusImg;
        public TextView title;
    }

}
