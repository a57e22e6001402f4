/*
 * Lets the signed-in user see which member of their room is the main caller, change it, and switch
 * the call toggle on or off. On creation it reads the village, room and user ids from the "system"
 * preferences and, if a village id is present, requests the room's user list. Three requests all
 * report to one handler, which sends `what` 0, 1 and 2 to their own parsers. The user-list parser
 * fills `list`, `nameList`, `item` and `bMainCall`, and these later drive the chooser dialog and
 * the main-call request. Changing the main caller runs tipUser, then showSingleAlertDialog, then
 * setMainCall, then parseMainCallResult.
 */
package com.drarilia.lingtong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.UserHouseInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CallSetUpActivity extends Activity implements View.OnClickListener{

	private Context context;
	private Button backButton,topBtn;
	private TextView title,callText;
	private ToggleButton toggleBtn;
	private String propertyId,roomId;
	private AlertDialog alertDialog;
	private RelativeLayout mainCallLayout;
	/**
	 * The current user's status string from the fetched list: "2" checks the toggle and "1" grants
	 * bMainCall.
	 */
	private String status="0";
	/**
	 * `list` and `nameList` are parallel, so a dialog position is also an index into `list`.
	 */
	private List<UserHouseInfo> list=new ArrayList<UserHouseInfo>();
	private List<String> nameList=new ArrayList<String>();
	private String userId;
	/**
	 * Index of the current or chosen main caller in `list`. It stays 0 when no entry has status
	 * "1", so the chooser then preselects the first name.
	 */
	private int item=0;
	private String callId;
	/**
	 * True only when the user's own entry has status "1", or after they set themselves as main
	 * caller.
	 */
	private boolean bMainCall=false;
	private SharedPreferencesHelper system;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_set_up);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		propertyId = system.getStringValue("village_id");
		roomId = system.getStringValue("room_id");
		userId = system.getStringValue("uid");
		backButton = (Button) findViewById(R.id.backButton);
		topBtn  = (Button) findViewById(R.id.topButton);
		title = (TextView) findViewById(R.id.topTitle);
		callText = (TextView) findViewById(R.id.callName);
		toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		mainCallLayout = (RelativeLayout) findViewById(R.id.mainCallLayout);
		title.setText("呼叫设置");
		backButton.setText("");
		topBtn.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		mainCallLayout.setOnClickListener(this);
		toggleBtn.setOnClickListener(this);
		
		// With no village id, no list is fetched, so the chooser has no names and bMainCall stays
		// false.
		if(propertyId!=null){
			getUserList();
		}		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.mainCallLayout:
			// Only the current main caller may reassign the role.
			if(bMainCall){
				tipUser();
			}else{
				MyToast.toast(context, "您没有更换主呼叫权限，请到物业进行授权！");
			}			
			break;
		case R.id.toggleBtn:
			// isChecked already reflects the state after this click, so checking sends "2" and
			// unchecking sends "0".
			boolean check= toggleBtn.isChecked();
			if(check){
				setQuite("2");
			}else{
				setQuite("0");
			}
			break;
		}
	}
	
	/** 
     * 单选列表对话框，选择主呼叫用户
     */  
    public void showSingleAlertDialog() {  
    	// The array keeps the order of `list`, so `which` in the click callback picks the matching
    	// user.
    	String[] toBeStored = nameList.toArray(new String[nameList.size()]); 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择主呼叫用户");  
        builder.setSingleChoiceItems(toBeStored, item,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {

				// `alertDialog` is assigned at creation below, before any item can be clicked.
				alertDialog.dismiss();
				item = which;
				// Guards the `list.get(item)` calls in setMainCall against a position past the end
				// of `list`.
				if(item < list.size()){
					setMainCall();
				}
			}
		});  
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});  
        alertDialog = builder.create(); 
        alertDialog.show();
    }
    
   
    private void tipUser() {
    	// The chooser opens only from the positive button; the negative one does nothing.
    	MyDialog tipDialog = new MyDialog(context,"你确定要更换主呼叫吗？","确定","取消");
		tipDialog.setOnButtonClick(new MyDialog.onButtonClick(){
			@Override
			public void OnPositive() {
				showSingleAlertDialog();
			}
			@Override
			public void OnNegative() {
			}
		});
    }
    
    private void getUserList(){
    	RequestParams params=new RequestParams();
		params.add("xqid", propertyId);
		params.add("fwid", ""+roomId);
		// `what` 0 sends the response to parseResult.
		RequestData obj=new RequestData(context,params,handler,"http://door.example:81/menjin.php/fwapi/fwuserinfo",0);
		obj.getData();
    }
    
    private void setQuite(String flag){
    	Dialog loadingDialog = new LoadingDialog(this).AlertLoadingDialog("正在设置中，请稍后...");
    	RequestParams params=new RequestParams();
		params.add("uid", ""+userId);
		params.add("fwid", ""+roomId);
		params.add("zt", ""+flag);
		RequestData obj=new RequestData(context,params,loadingDialog,handler,"http://door.example:81/menjin.php/fwapi/miandarao",1);
		obj.getData();
    }
    
    
    private void setMainCall(){
    	Dialog loadingDialog = new LoadingDialog(this).AlertLoadingDialog("正在设置中，请稍后...");
    	RequestParams params=new RequestParams();
    	// callId is kept so parseMainCallResult can compare it with the user's id once the
    	// response arrives.
    	callId = list.get(item).uid;
		params.add("uid", ""+callId);
		params.add("fwid", ""+list.get(item).roomId);
		RequestData obj=new RequestData(context,params,loadingDialog,handler,"http://door.example:81/menjin.php/fwapi/setzhuhujiao",2);
		obj.getData();
    }
    
    
    
    /**
     * Each request posts its response string in `msg.obj`, with `what` set to the request code
     * passed to RequestData.
     */
    @SuppressLint("HandlerLeak")
  	Handler handler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			int i = msg.what;
  			switch (i) {
  			case 0:
  				String result=(String) msg.obj;
  				parseResult(result);
  				break;
  			case 1:
  				result=(String) msg.obj;
  				parseQuiteResult(result);
  				break;
  			case 2:
  				result=(String) msg.obj;
  				parseMainCallResult(result);
  				break;
  			default:
  				break;
  			}

  		}
  	};
  	
  	private void parseResult(String result) {

  		if (result != null && !result.equals("")) {
  			ParseData parse=new ParseData();
  			// `list` is replaced, while `nameList` below is only appended to.
  			list=parse.parseUserListResult(result);
  		}
  		int size = list.size();
  		if(size > 0){
  			for(int i=0 ;i < size; i++){
  				nameList.add(list.get(i).name);
  				String tempId=list.get(i).uid;
  				String strStatus=list.get(i).status;
  				// If several entries have status "1", the last one wins. For example, statuses
  				// ["1","0","1"] leave item=2 and show the third name.
  				if(strStatus.equals("1")){
  					item = i;
  					callText.setText(""+list.get(i).name);
  				}
  				// Only the user's own entry sets `status`, the toggle and bMainCall.
  				if(userId.equals(tempId)){
  					status = strStatus;
  					if(status.equals("2")){
  						toggleBtn.setChecked(true);
  					}else if(status.equals("1")){
  						bMainCall=true;
  					}
  					
  				}
  			}
  		}
  		
  	}
  	
  	private void parseQuiteResult(String result){
  		if (result != null && !result.equals("")) {
	  		// The request counts as successful when the body contains "success" anywhere.
	  		if(result.contains("success")){
	  			MyToast.toast(context, "设置成功！");
	  		}else{
	  			MyToast.toast(context, "设置失败，请重试！");
	  		}
  		}else{
  			MyToast.toast(context, "设置失败，请重试！");
  		}
  	}
  	
  	private void parseMainCallResult(String result){
  		if (result != null && !result.equals("")) {
	  		if(result.contains("success")){
	  			// Choosing someone else removes the user's own right to reassign, because onClick
	  			// checks bMainCall.
	  			if(callId.equals(userId)){
	  				bMainCall = true;
	  			}else{
	  				bMainCall = false;
	  			}
	  			// `item` still holds the position chosen in the dialog, since it was set before
	  			// the request was sent.
	  			callText.setText(""+list.get(item).name);
	  			MyToast.toast(context, "主呼叫设置成功！");
	  		}else{
	  			MyToast.toast(context, "主呼叫设置失败，请重试！");
	  		}
  		}else{
  			MyToast.toast(context, "主呼叫设置失败，请重试！");
  		}
  	}
  	
}
