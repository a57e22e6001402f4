/*
 * Binds comment rows: an avatar loaded asynchronously, nickname, content and a date converted from
 * a timestamp. The bottom layout is shown only on the first row, and only when the adapter was
 * built with tag 0. Clicking a row's "more" area sends that row's CommentyInfo to the supplied
 * handler as message 5. setNoticeList swaps the list without notifying the adapter.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

/**
 * 活动评论列表的适配器
 */
public class ActionCommentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CommentyInfo> themeInfo;

    private AsyncImageLoader imageLoader;
    private Handler handler;
    private Context context;
    /**
     * Only the value 0 enables the bottom layout, and only on position 0.
     */
    private int flag = 0;

    public ActionCommentAdapter(Handler handler, Context context,
                                List<CommentyInfo> list, int tag) {
        mInflater = LayoutInflater.from(context);
        this.themeInfo = list;
        this.imageLoader = new AsyncImageLoader(context);
        this.handler = handler;
        this.context = context;
        this.flag = tag;
    }

    /**
     * The caller must set the view's tag to imageUrl first. The callback sets the bitmap only
     * while the tag still matches, so a recycled view never shows another row's avatar. A bitmap
     * returned directly is shown at once.
     */
    private void setImg(ImageView imageView, final String imageUrl) {
        Bitmap bitmap = imageLoader.loadImage(0, imageView, imageUrl,
                new AsyncImageLoader.ImageDownloadCallBack() {
                    public void onImageDownloaded(ImageView imageView,
                                                  Bitmap bitmap) {
                        if (imageView.getTag() != null
                                && imageView.getTag().equals(imageUrl)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getCount() {
        return (this.themeInfo == null) ? 0 : this.themeInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return themeInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CommentyInfo info = this.themeInfo.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.action_comment_list_item, null);
            holder = new ViewHolder();
            holder.headImg = (RoundImageView) convertView
                    .findViewById(R.id.headImg);
            holder.authorname = (TextView) convertView
                    .findViewById(R.id.authorname);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.bottomLayout = (LinearLayout) convertView
                    .findViewById(R.id.bottomLayout);
            holder.moreComment = (RelativeLayout) convertView
                    .findViewById(R.id.moreComment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String nickname = info.nickname;
        String date = info.date;
        String content = info.content;
        String imgUrl = info.img;
        // The tag is set and the old avatar cleared before loading, so a recycled view shows no
        // stale face while the new image downloads.
        holder.headImg.setTag(info.img);
        holder.headImg.setImageDrawable(null);
        this.setImg(holder.headImg, imgUrl);
        holder.authorname.setText(nickname);
        holder.content.setText(content);
        holder.content.setTag(info);
        String strDate = DateUtil.timestampToDate(date);
        // An empty or null converted date clears the text view.
        if (strDate != null && !strDate.equals("")) {
            holder.date.setText(strDate.trim());
        } else {
            holder.date.setText("");
        }
        // Row 0 with flag 0 shows the bottom layout. Every other row hides it with GONE, so
        // recycled views do not keep it.
        if (position == 0 && flag == 0) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so it captures the current row's info. A
        // recycled view would otherwise send an earlier row's comment.
        holder.moreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain(handler) targets the handler, so sendToTarget delivers what=5 to
                // it with the CommentyInfo in obj.
                Message message = Message.obtain(handler);
                message.what = 5;
                message.obj = info;
                message.sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * 重新设置列表
     *
     * @param list
     */
    public void setNoticeList(List<CommentyInfo> list) {
        this.themeInfo = list;
    }

    /*
     * 功能:存放控件
     */
    static class ViewHolder {
        public RoundImageView headImg;
        public TextView authorname;
        public TextView content;
        public TextView date;
        public LinearLayout bottomLayout;
        public RelativeLayout moreComment;
    }
}
