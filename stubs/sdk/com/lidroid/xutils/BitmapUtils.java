// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils.BitmapUtils), which no registry here serves:
// loads an image URL into an ImageView by handing on to Glide, which keeps its own memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    private final Context context;

    /** diskCachePath, memoryCacheSize, diskCacheSize: Glide sizes its own caches, so these are not used. */
    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.context = context.getApplicationContext();
    }

    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).into(container);
    }
}
