/*
 * Lists the user's own threads or replies as rows showing the forum name, subject, a friendly date
 * and a replies/views count. The flag passed to the constructor chooses between the reply layout
 * and the note layout when a row is first inflated. Both layouts are read through the same
 * ViewHolder ids. Each text is written or cleared on every bind so that recycled rows carry
 * nothing over.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.List;

public class MyNoteAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
    private List<ThemeInfo> themeInfo;
    
    /**
     * Above 0 selects my_reply_list_item for new rows, otherwise my_note_list_item; since it never
     * changes after construction, recycled rows always match the chosen layout.
     */
    private int flag = 0;
    
    private Handler handler;
      
    public MyNoteAdapter(Handler mhandler,int tag, Context context,List<ThemeInfo> themes) {  
        mInflater = LayoutInflater.from(context);         
        
        this.themeInfo = themes;   
        this.flag = tag;
        this.handler = mhandler;
    } 
    
    public void setNoticeList(List<ThemeInfo> themes) {
		this.themeInfo = themes;		 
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
    	public TextView name;	
    	
        public TextView subject;
      
        public TextView date;
        
        public TextView views;
        
        public Button deleteBtn;
    }  
      
 
    public View getView(final int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        ThemeInfo info = themeInfo.get(position);
          
        if (convertView == null) { 
        	if(flag > 0){
        		 convertView = mInflater.inflate(R.layout.my_reply_list_item, null); 
        	}else{
        		 convertView = mInflater.inflate(R.layout.my_note_list_item, null);  
        	}        	
              
            holder=new ViewHolder();
            
            holder.views = (TextView) convertView.findViewById(R.id.views );
            
            holder.name = (TextView) convertView.findViewById(R.id.name);
            
            holder.subject = (TextView)convertView.findViewById(R.id.subject); 
            
            holder.date = (TextView) convertView.findViewById(R.id.date);
            
            holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
            
            convertView.setTag(holder);                 
        } else {  
            holder = (ViewHolder) convertView.getTag();    
        }  
         
        if(info != null) {
        	int views = info.views;
        	
        	int replies = info.replies;
        	
            String subject = info.subject;	
          
            String date = info.dateline;
           
            // The forum name falls back to an empty string so a recycled row does not keep another
            // item's forum.
            if(info.fidName != null && !info.fidName.equals("")) {
            	holder.name.setText(info.fidName);	
            }else{
            	holder.name.setText("");
            }
            
            holder.subject.setTag(info);
            
            if(subject != null && !subject.equals("")) {
            	holder.subject.setText(subject);	
            }else{
            	holder.subject.setText("");
            }
            
            
            // Cleared first, so a missing date or a null friendlyDate result leaves the view empty
            // instead of showing a previous row's date.
            holder.date.setText("");
            if(date != null && !date.equals("")) {            	
            	
            	String strDate = DateUtil.friendlyDate(date);
            	
            	if(strDate != null) {
            		
            		// One trailing colon is removed from the formatted date, e.g. "abc:" becomes
            		// "abc".
            		if(strDate.endsWith(":")){
        				strDate = strDate.substring(0, strDate.length() -1);
            		}
            		
            		holder.date.setText(strDate);
            	
            	} 
            	
            }
            
            // The counter appears only when views is positive, as replies over views; e.g. 3
            // replies and 40 views give "3/40". Otherwise GONE removes the view from the layout.
            if(views > 0){
            	holder.views.setVisibility(View.VISIBLE);
            	holder.views.setText(replies + "/" + views);
            }else{
            	holder.views.setVisibility(View.GONE);
            }
            
            // Hidden on every bind, so no row in this adapter shows the delete button.
            holder.deleteBtn.setVisibility(View.GONE);
           
        }
       
         
        return convertView;  
    }  
}
