/*
 * Lists the user's registered homes as rows of my_house_list_item. Each row shows the village
 * name, a combined building/unit/room line, a membership type, and a review status drawn as text
 * on a coloured background. getView maps the status and type codes to fixed labels and
 * backgrounds. Binding a row whose status and check are both "1" also writes that home's city into
 * the "system" shared preferences under "city". The stored value therefore follows whichever such
 * row was bound last.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.HouseInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import java.util.List;

public class MyHouseAdapter  extends BaseAdapter {
	private LayoutInflater mInflater;
	
    private List<HouseInfo> list;
    
    private int tag;
    
    /**
     * Preferences file named "system", opened once in the constructor and written from getView.
     */
    private final SharedPreferencesHelper system;
    
    public MyHouseAdapter(Context context,List<HouseInfo> houses) {        
        mInflater = LayoutInflater.from(context);         
        this.list = houses;
        this.tag = tag;
        system = new SharedPreferencesHelper(context, "system");
    } 
    
    public int getCount() {  
        return list == null ? 0 :list.size() ;  
    }  
  
      
    public Object getItem(int position) {   
        return list.get(position);  
    }  
      
   
    public long getItemId(int position) {   
        return position;  
    }   
  
      
  
    static class ViewHolder {  
    	public TextView villiage;	
      
        public LinearLayout statusLayout;
        
        public TextView status;
        
        public TextView type;
        
        public TextView unit;
    }  
      
 
    public View getView(final int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
          
        if (convertView == null) { 
        	convertView = mInflater.inflate(R.layout.my_house_list_item, null);  
             
            holder=new ViewHolder();
            
            holder.villiage = (TextView) convertView.findViewById(R.id.villiage );
            
            holder.unit = (TextView) convertView.findViewById(R.id.unit);
            
            holder.type = (TextView)convertView.findViewById(R.id.type); 
            
            holder.status = (TextView) convertView.findViewById(R.id.statusText);
            
            holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.statusLayout); 
          
            convertView.setTag(holder);                 
        } else {  
            holder = (ViewHolder) convertView.getTag();    
        }  
       
        String villageName =  list.get(position).villageName;

        // Build, unit and room names are joined with no separator, and null or empty parts are
        // skipped; e.g. "3", null, "101" gives "3101".
        StringBuffer buffer = new StringBuffer();
        
        String buildName =  list.get(position).buildName;
        
        if(buildName!= null && !buildName.equals("")){
        	buffer.append(buildName);
        }
        
        String unitName =  list.get(position).unitName;
        
        if(unitName != null && !unitName.equals("")){
        	buffer.append(unitName);
        }
        
        String roomName =  list.get(position).roomName;
        
        if(roomName != null && !roomName.equals("")){
        	buffer.append(roomName);
        }
        
        String strStatus =  list.get(position).roomStatus;
        
        if(villageName != null && !villageName.equals("")){        	
        	holder.villiage.setText("" + villageName);
        }else{
        	holder.villiage.setText("");
        }
        
        holder.unit.setText(""+buffer.toString());
        
       
        
        String statusContent = "";
        
        // Codes: "0" under review, "1" approved (in use or just approved, depending on check), "2"
        // refused, "3" expired; "2" and "3" share the refused background.
        if("0".equals(strStatus)){
        	//待审核
        	statusContent = "审核中";
        	holder.statusLayout.setBackgroundResource(R.drawable.bg_house_status_check);
        }else if("1".equals(strStatus)){
        	//已认证
        	String strCheck =  list.get(position).check;        	
        	if("1".equals(strCheck)){
        		// The empty-string concatenation turns a null cityName into the text "null" before
        		// it is stored.
        		system.putStringValue("city", ""+list.get(position).cityName);
        		statusContent = "使用中";
        		holder.statusLayout.setBackgroundResource(R.drawable.bg_house_status_use);
        	}else{
        		statusContent = "已认证";
        		holder.statusLayout.setBackgroundResource(R.drawable.bg_house_status_auth);
        	}        	
        }else if("2".equals(strStatus)){
        	statusContent = "已拒绝";
        	holder.statusLayout.setBackgroundResource(R.drawable.bg_house_status_refuse);
        }else if("3".equals(strStatus)){
        	statusContent = "已失效";
        	holder.statusLayout.setBackgroundResource(R.drawable.bg_house_status_refuse);
        }
        
        // When the status matches none of the four codes, the status text and background are left
        // as they were on this view.
        if(!statusContent.equals("")){
        	holder.status.setText(statusContent);
        }
        
        String strType =  list.get(position).type;
        // Any type other than "2" or "3", including null, gets the default owner label.
        String typeContent = "业主";
        if(strType != null && strType.equals("2")){
        	typeContent = "家属";
        }else if(strType != null && strType.equals("3")){
        	typeContent = "租客";
        }
        holder.type.setText(""+typeContent);
        
        
        // The tag holds the whole HouseInfo so a tap can recover the home behind the row.
        holder.villiage.setTag(list.get(position));
            
        return convertView;  
    }  
}
