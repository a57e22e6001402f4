/*
 * Binds ActionsInfo items to grid cells that show a name and an image. Each bind first shows the
 * default picture, then asks AsyncImageLoader for the item's image URL. A bitmap returned at once
 * is used directly; otherwise the download callback sets the image later. The cell's ImageView tag
 * holds the item it currently shows, so a late download for a recycled cell is dropped.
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

import java.util.List;

/**
 * 首页精选活动的适配器
 *
 */
public class ActionGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ActionsInfo> list;
    private AsyncImageLoader imageLoader;

    public ActionGridAdapter(Context mcontext, List<ActionsInfo> actions) {
        inflater = LayoutInflater.from(mcontext);
        this.list = actions;
        this.imageLoader = new AsyncImageLoader(mcontext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_action_grid, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.actionImg);
        TextView name = (TextView) convertView.findViewById(R.id.actionName);
        ActionsInfo info = list.get(position);
        // Resetting to the default picture keeps a recycled cell from showing the previous item's
        // image while the new one loads.
        image.setImageResource(R.drawable.ic_default_action_img);
        image.setTag(info);
        name.setText("" + info.name);
        final ActionsInfo shown = info;
        // A null or empty URL leaves the default picture in place.
        if (info.imgUrl != null && !info.imgUrl.equals("")) {
            Bitmap bm = imageLoader.loadImage(1, image, info.imgUrl, new AsyncImageLoader.ImageDownloadCallBack() {
                public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                    // This compares by identity: if the cell was rebound to another item before
                    // the download finished, its tag no longer matches and the bitmap is ignored.
                    if (imageView.getTag() == shown) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bm != null) {
                image.setImageBitmap(bm);
            }
        }
        return convertView;
    }
}
