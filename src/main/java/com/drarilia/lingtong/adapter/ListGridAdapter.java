/*
 * Shows an array of image URLs in a grid, loading each one into its cell through Universal Image
 * Loader with memory caching only. The flag given to the constructor decides which cell layout is
 * inflated. In getCount, the same flag decides whether the grid is cut to four cells. Cells are
 * recycled through a holder kept in the view tag.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: GridView的适配器
 */
public class ListGridAdapter extends BaseAdapter {

    private String[] files;
    private LayoutInflater mLayoutInflater;
    
    /**
     * 0, 1 or 2 selects the post-detail, plain or photos cell layout, and values above 1 also cap
     * the count at four.
     */
    private int flag = 0;

    public ListGridAdapter(String[] files, Context mContext,int tag){
        this.files = files;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.flag = tag;
    }

    @Override
    public int getCount() {
    	
    	int count = 0;
    	// Example: flag 2 with 7 URLs gives 4 cells, flag 1 with 7 URLs gives 7, and a null array
    	// gives 0.
    	if(1<flag && files != null && 4 <files.length){
    		count = 4;
    	}else{
    		count = (files == null ? 0 : files.length);
    	}
    	return count;
    }

    @Override
    public String getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MyGridViewHolder viewHolder;
        //为view设置标签
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            switch(flag){
            case 0:
            	view = mLayoutInflater.inflate(R.layout.post_detail_gridview_item, parent, false);
        		break;
            case 1:
                view = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
            	break;
            case 2:
            	view = mLayoutInflater.inflate(R.layout.photos_gridview_item, parent, false);
            	break;
            default:
            	break;
            }
           
            viewHolder.imageView = (ImageView) view.findViewById(R.id.album_image);
            // Only the post-detail layout gets a fixed size, taken from MainActivity's static
            // column width and height, with center crop so the image fills the cell.
            if(flag == 0){
            	viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.columnWidth,MainActivity.columnHeight));
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }     
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MyGridViewHolder) view.getTag();
        }
        String url = getItem(position);
        // Options are rebuilt on every bind: images are kept in the memory cache but not written
        // to the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView,options);
        return view;
    }

    static class MyGridViewHolder{
        ImageView imageView;
    }
}
