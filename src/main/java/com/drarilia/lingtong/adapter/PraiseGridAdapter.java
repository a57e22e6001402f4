/*
 * Shows a grid of round avatar images, one per string in a list of uids. Each uid is built into an
 * avatar URL and loaded through AsyncImageLoader. Cells are recycled through a ViewHolder. The URL
 * tag on each image view keeps a late download from landing on a cell already rebound to another
 * uid.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;

import java.util.List;

public class PraiseGridAdapter extends BaseAdapter {
    private List<String> files;
    private LayoutInflater mLayoutInflater;
    private AsyncImageLoader imageLoader;

    public PraiseGridAdapter(List<String> list, Context context) {
        files = list;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = new AsyncImageLoader(context);
    }

    public int getCount() {
        // A null list gives an empty grid rather than throwing.
        if (files == null)
            return 0;
        return files.size();
    }

    public String getItem(int position) {
        return files.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int positin, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.praise_gridview_item, parent, false);
            holder.imageView = (RoundImageView) (convertView.findViewById(R.id.album_image));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list entry is placed in the uid query parameter, so each string must be a uid.
        final String avatarUrl = "http://avatar.example:81/uc_server/avatar.php?uid=" + getItem(positin) + "&size=small.jpg";
        holder.imageView.setTag(avatarUrl);
        // Cleared before loading so a recycled cell does not show the previous avatar while the
        // new one downloads.
        holder.imageView.setImageDrawable(null);

        if (avatarUrl != null && !avatarUrl.equals("")) {
            Bitmap bitmap = imageLoader.loadImage(0, holder.imageView, avatarUrl, new AsyncImageLoader.ImageDownloadCallBack() {
                @Override
                public void onImageDownloaded(ImageView imageview, Bitmap bitmap) {
                    // Applies the bitmap only if the cell still carries this avatar URL; otherwise
                    // the cell was rebound meanwhile.
                    if (imageview.getTag() != null && imageview.getTag().equals(avatarUrl)) {
                        imageview.setImageBitmap(bitmap);
                    }
                }
            });
            // A non-null return is shown immediately; otherwise the cell stays blank until the
            // callback fires.
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    /**
     * Swaps the list without notifying the view; call notifyDataSetChanged afterwards.
     */
    public void setNoticeList(List<String> list) {
        files = list;
    }

    private static class ViewHolder {
        RoundImageView imageView;
    }

}
