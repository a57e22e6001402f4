/*
 * Binds a list of FriendsInfo records to rows of friend_list_item, reusing row views through a
 * ViewHolder kept in each row's tag. The constructor decodes the placeholder avatar and the two
 * gender icons once, and every row shares those bitmaps. For each row, getView first shows the
 * placeholder avatar and then asks AsyncImageLoader for the real one. The URL stored in the image
 * view's tag decides whether a late download still belongs to that row. setNoticeList swaps the
 * backing list, and getCount treats a null list as empty.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class FriendsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;  
    private List<FriendsInfo> friendsInfo;
    /**
     * Chosen by the caller; getView writes or clears the address view only when this is 0 and
     * leaves it untouched for any other value.
     */
    private int flag;
    private Context context;
    private AsyncImageLoader imageLoader;	
	/**
	 * Placeholder set on every row before its real image is requested, so a recycled row does not
	 * show the previous friend's picture while loading.
	 */
	private Bitmap headBitmap=null;
	private Bitmap bmale;
    private Bitmap bfamale;
      
    public FriendsAdapter(Context context, List<FriendsInfo> user,
    		int flag) {  
    	mInflater = LayoutInflater.from(context);
    	this.friendsInfo = user;
         
    	this.flag= flag;
    	this.context=context;
    	imageLoader = new AsyncImageLoader(context);   
    	headBitmap = ImgUtil.decodeRaw(context, R.drawable.head_icon); 
    	bmale = ImgUtil.decodeRaw(context, R.drawable.male);
    	bfamale = ImgUtil.decodeRaw(context, R.drawable.famale);         
    
    } 
    
    /**
     * Only the list reference changes; nothing here calls notifyDataSetChanged, so any redraw
     * depends on the caller.
     */
    public void setNoticeList(List<FriendsInfo> user) {
		this.friendsInfo = user;		 
	} 
    
    public List<FriendsInfo> getNoticeList() {
		return this.friendsInfo ;		 
	} 
   
    public int getCount() {  
        return friendsInfo == null ? 0 :friendsInfo.size() ;  
    }  
  
      
    public Object getItem(int position) {  
        return friendsInfo.get(position);  
    }  
      
   
    public long getItemId(int position) {  
        return position;  
    }   
  
      
  
    static class ViewHolder {  
    	public LinearLayout genderLayout;
    	
    	public TextView age;
    	
    	public TextView nickName;
        
        public TextView distance;
        
        public ImageView genderImg;
        
        public ImageView img;
        
        public TextView address;
        
        public RoundCornerImageView  headImg;
        
        public TextView sign;
    }  
    
    public View getView(final int position, View converView, ViewGroup parent) {  
    	ViewHolder holder;  
        FriendsInfo info = friendsInfo.get(position);
        
        // A new row is inflated and its child views looked up once; recycled rows get the same
        // holder back from the tag instead of repeating findViewById.
        if (converView == null) {  
            converView = mInflater.inflate(R.layout.friend_list_item, null);  
              
            holder=new ViewHolder();
            
            holder.genderLayout = (LinearLayout) converView.findViewById(R.id.genderLayout);
            
            holder.genderImg = (ImageView) converView.findViewById(R.id.gender);
            
            holder.headImg = (RoundCornerImageView)converView.findViewById(R.id.headImg);
            
            holder.img = (ImageView)converView.findViewById(R.id.img);
            
            holder.nickName = (TextView) converView.findViewById(R.id.nickName);
            
            holder.age = (TextView) converView.findViewById(R.id.age);
            
            holder.distance = (TextView) converView.findViewById(R.id.distance);
            
            holder.address = (TextView) converView.findViewById(R.id.address);
            
            holder.sign = (TextView) converView.findViewById(R.id.sign);
                 
            converView.setTag(holder);                 
        } else {  
            holder = (ViewHolder) converView.getTag();    
        }   
        
        String nickName = info.nickName;
        
        String gender = info.gender;
        
        String age = info.age;
        
        String distance = info.distance;
        
        String address = info.plot;
        
        String sign = info.sightml;
        
        int number = info.number;
       
        // The tag is set to this row's URL before loading so the callback below can tell whether
        // the view has since been rebound to another friend.
        holder.headImg.setTag(info.imgUrl);
        
        final String tmpImageUrl  = info.imgUrl;
        
        holder.headImg.setImageBitmap(headBitmap);
     
        if(info.imgUrl != null && !info.imgUrl.equals("")) {        	
        	// lFlag is 1 when the record carries a non-empty distance and 0 otherwise, and it is
        	// passed straight to loadImage.
        	int lFlag = 0;
        	if(distance != null && !distance.equals("")) {
        		lFlag = 1;
        	}
        	Bitmap bitmap = imageLoader.loadImage(lFlag,holder.headImg, info.imgUrl,
    				new AsyncImageLoader.ImageDownloadCallBack() {
    					@Override
    					public void onImageDownloaded(ImageView imageView,
    							Bitmap bitmap) {
    						// The downloaded bitmap is applied only if the view's tag still equals
    						// the URL captured for this binding; if the row was rebound to a
    						// different URL meanwhile, the result is dropped.
    						if (imageView
    								.getTag() != null
    								&& imageView
    								.getTag()
    								.equals(tmpImageUrl)) {
    							imageView
    							.setImageBitmap(bitmap);
    						}
    					}
    				});
		    // A non-null return replaces the placeholder at once, without waiting for the
		    // callback.
		    if (bitmap != null) {
		    	holder.headImg.setImageBitmap(bitmap);
		    }        		
        } 
      
         	
        if(gender != null && !gender.equals("")) {
        	// Gender "1" selects the boy background and male icon; any other non-empty value
        	// selects the girl background and female icon.
        	if(gender.equals("1")) {
        		holder.genderLayout.setBackgroundResource(R.drawable.bg_boy);
        		holder.genderImg.setImageBitmap(bmale);
        	} else {
        		holder.genderLayout.setBackgroundResource(R.drawable.bg_girl);
        		holder.genderImg.setImageBitmap(bfamale);
        	}
        	
        } 
        
        if(age != null && !age.equals("")) {
        	
        	holder.age.setText(age);
        	
        } else {
        	holder.age.setText("");
        }  
        
        // A non-empty note replaces the nickname, except the literal text "null", which counts as
        // absent.
        if(info.note != null && !info.note.equals("") && !"null".equals(info.note)) {
        	nickName = info.note;
        } 
        
        // Concatenating with an empty string turns a null nickname into the text "null" instead of
        // throwing.
        holder.nickName.setText( ""+ nickName);
        
        holder.nickName.setTag(info);
        
        // The address is written only when flag is 0 and the address is non-empty. When flag is 0
        // and the address is empty, the view is cleared.
        if(flag == 0 && address != null && !address.equals("")) {        	
        	holder.address.setText(address);        	
        } else if (flag == 0) {
        	holder.address.setText("");
        }
        
        // The distance view is always cleared; distance is read above only to choose lFlag.
        holder.distance.setText(""); 
        
        if(sign != null && !sign.equals("")) {   
        	holder.sign.setText(sign);  
        }else{
        	holder.sign.setText("");
        }
      
         
        return converView;  
    }  
}
