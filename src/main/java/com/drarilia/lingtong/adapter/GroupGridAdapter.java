/*
 * Feeds FriendsInfo records into a grid of item_group_grid cells, each showing a rounded avatar
 * and a nickname. The constructor takes an item count that getCount uses to cap the number of
 * cells at four per unit. It also decodes one placeholder avatar that all cells share. getView
 * recycles cells through a ViewHolder tag, shows the placeholder, and then requests the real
 * avatar from AsyncImageLoader, using the URL tag on the image view to ignore downloads that
 * arrive after the cell was rebound.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.downloadimg.AsyncNameLoader;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter {
	   
	   private LayoutInflater inflater;
	    private Handler handler;
		private Bitmap headBitmap=null;
		private AsyncImageLoader imageLoader;
		private AsyncNameLoader nameLoader;
		private List<FriendsInfo> list ;
		
		/**
		 * Cap unit for getCount: when positive, at most four times this many cells are shown.
		 */
		private int item =0;
		
	    public GroupGridAdapter(Handler mhandler,Context mcontext,List<FriendsInfo> friendList,int ncount) {
	        
	    	inflater = LayoutInflater.from(mcontext);    
	    	handler = mhandler;
	    	this.list = friendList;
	    	imageLoader = new AsyncImageLoader(mcontext);
	    	nameLoader = new AsyncNameLoader(mcontext);
	    	headBitmap = ImgUtil.decodeRaw(mcontext, R.drawable.head_icon);
	        item = ncount;
	    }
	    
	    static class ViewHolder {
	    	
			public RoundCornerImageView headImg;
			
			public TextView name;
			
			public TextView textView;
	    }
	 
	    @Override
	    public int getCount() {
	    	
	    	// Example: item 2 with 10 friends gives 8 cells, and with 5 friends it gives 5; item 0
	    	// or below shows the whole list.
	    	if(item > 0){
	    		if(item * 4 < list.size()){
	    			return item * 4;
	    		}else{
	    		   return list.size();
	    	    } 
        	}
	    	else{
	    		return list.size();
	    	}
	    }

	    /**
	     * Only the list is swapped; the cap set in the constructor stays.
	     */
	    public void setNoticeList(List<FriendsInfo> user) {
			this.list = user;		 
		} 
	    
	    @Override
	    public Object getItem(int arg0) {
	        return null;
	    }
	 
	    @Override
	    public long getItemId(int arg0) {
	        return 0;
	    } 
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        if (convertView == null) {	      
	            // inflate the layout
	        	convertView = inflater.inflate(R.layout.item_group_grid, parent, false);
	        	
	        	
	        	holder=new ViewHolder();
	        	
	        	holder.headImg = (RoundCornerImageView)convertView.findViewById(R.id.headImg);
	        			
				holder.name = (TextView)convertView.findViewById(R.id.name);
				
				holder.textView = (TextView)convertView.findViewById(R.id.textView);
				            
	            convertView.setTag(holder);		       
	         
	        } else {  
	            holder = (ViewHolder) convertView.getTag();    
	        }   

	    	
	    	final FriendsInfo info = list.get(position);  
	    	// textView gets no text in this method; it only carries the record as its tag.
	    	holder.textView.setTag(info);
	    	
	        holder.headImg.setImageBitmap(headBitmap);
	        
	        holder.headImg.setTag(info.imgUrl);
	        
	        final String tmpImageUrl  = info.imgUrl;
			
			// The loader is always called with 1 as its first argument, and the URL is not checked
			// for null or empty beforehand.
			Bitmap bitmap = imageLoader.loadImage(1,holder.headImg, info.imgUrl,
					new AsyncImageLoader.ImageDownloadCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							// Stale-image guard: the bitmap is applied only while the view's tag
							// still matches this cell's URL.
							if (imageView.getTag() != null
									&& imageView.getTag().equals(tmpImageUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});

			if (bitmap != null) {
				holder.headImg.setImageBitmap(bitmap);
			}
			
	        // The name view's tag holds the friend's uid for whatever handles taps on it.
	        holder.name.setTag(info.uid);
	        
	        holder.name.setText( ""+ info.nickName);
	        
	                
	        return convertView;
	    }
	    
	}
