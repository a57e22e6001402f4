/*
 * Lists the user's saved items as rows of my_collect_list_item, each showing a title and a
 * friendly save date. Rows are recycled through a ViewHolder tag. getView reads the CollectInfo at
 * the position and writes or clears each text so that a rebound row keeps nothing from its last
 * item. It formats the date with DateUtil.friendlyDate, and getCount treats a null list as empty.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.CollectInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
    private List<CollectInfo> themeInfo;
      
    public MyCollectAdapter(Handler mhandler, Context context,List<CollectInfo> collects) {  
        mInflater = LayoutInflater.from(context);         
        
        this.themeInfo = collects;         
    } 
    
    public void setNoticeList(List<CollectInfo> collects) {
		this.themeInfo = collects;		 
	} 
   
    public int getCount() {  
        return themeInfo == null ? 0 :themeInfo.size() ;  
    }  
  
      
    public Object getItem(int position) {  
        return themeInfo.get(position);  
    }  
      
   
    public long getItemId(int position) {  
        return position;  
    }   
      
  
    static class ViewHolder {  
    	public TextView title;	
      
        public TextView date;
    }  
      
 
    public View getView(final int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        CollectInfo info = themeInfo.get(position);
          
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.my_collect_list_item, null);  
              
            
            holder=new ViewHolder();
            
            holder.title = (TextView) convertView.findViewById(R.id.title);
            
            holder.date = (TextView) convertView.findViewById(R.id.date);
                        
            convertView.setTag(holder);                 
        } else {  
            holder = (ViewHolder) convertView.getTag();    
        }  
         
        if(info != null) {
        	String subject = info.title;	
          
            String date = info.dateline;
            
            // The title view carries the whole record as its tag, so click handling can recover
            // the saved item.
            holder.title.setTag(info);
            
            if(subject != null && !subject.equals("")) {
            	holder.title.setText(subject);	
            } else {
            	holder.title.setText("");
            }

            // Cleared first, so a missing date or a null friendlyDate result leaves the view empty
            // rather than showing a recycled row's old date.
            holder.date.setText("");
            if(date != null && !date.equals("")){
            	String strDate = DateUtil.friendlyDate(date);
            	if(strDate != null){
            		// One trailing colon is trimmed from the formatted date, e.g. "abc:" becomes
            		// "abc", before the fixed label prefix is added.
            		if(strDate.endsWith(":")){
            			strDate = strDate.substring(0, strDate.length() -1);
            		}
            		holder.date.setText("收藏时间：" + strDate);
            	}
            }
      
            
        }
       
         
        return convertView;  
    }  
}
