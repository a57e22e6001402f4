/*
 * Lists the user's saved delivery addresses, fetched from the server with the uid kept in the
 * "system" preferences, and lets the user pick, add, edit or delete one. Replies come back through
 * one Handler, which is also handed to the adapter, keyed by msg.what: 0 is the list reply, 1
 * carries a ReceiveAddressInfo to open in EditAddressActivity, and 2 is the delete reply. Tapping
 * a row broadcasts that address inside the app and closes the screen. A long press stores the row
 * index and, once the delete option is picked, posts the delete; the row is dropped locally only
 * when the server answers success. An "addReceviceAddress" broadcast clears the list and fetches
 * it again.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.ReceiveAddressAdapter;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.ReceiveAddressInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private SharedPreferencesHelper system;
	private String uid;
	private Context context;
	private Button backBtn,addBtn;
	private TextView title,tipText;
	private XListView mListView;
	private LinearLayout progressbarLayout,tipLayout;
	/**
	 * Holds the rows shown: parseResult replaces it with the parsed reply, and a successful delete
	 * reply removes the entry at deleteItem.
	 */
	private List<ReceiveAddressInfo> list = new ArrayList<ReceiveAddressInfo>();
	private ReceiveAddressAdapter adapter;
	private String[] deleteOptions = {"删除该地址"};
	/**
	 * Index into list of the row last long-pressed, with header rows already subtracted; it stays
	 * -1 until the first long press.
	 */
	private int deleteItem=-1;
	/**
	 * Registered in onCreate with Constant.BROADCAST_PERMISSION, so only senders holding that
	 * permission reach it, and unregistered in onDestroy.
	 */
	protected BroadcastReceiver AddReceviceAddressReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("addReceviceAddress")) {
            	// Cleared before the refetch so that, if the new reply is empty, parseResult finds
            	// an empty list and shows the tip instead of keeping the old rows.
            	if(list.size()>0){
            		list.clear();
            	}
            	getAddressList();//重新获取地址列表
            }
        }
	};
    
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://地址列表
				String result = (String)msg.obj;
				parseResult(result);
				break;
			case 1://编辑
				ReceiveAddressInfo info = (ReceiveAddressInfo)msg.obj;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiveAddressInfo", info);
				intent.putExtras(bundle);
				intent.setClass(ReceiveAddressActivity.this, EditAddressActivity.class);
				startActivity(intent);
				break;
			case 2://删除
				String strDelete = (String)msg.obj;
				// An empty delete reply shows no toast and leaves the list as it is.
				if(strDelete==null||strDelete.equals("")){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(strDelete);
					// A reply without a msg key does nothing, and any msg other than success
					// counts as a failure.
					if(!jsonObject.isNull("msg")){
						String strMsg = jsonObject.getString("msg");
						if(strMsg.equals("success")){
							MyToast.toast(context, "收货地址已删除！");
							// With one header row, a long press at position 3 stored deleteItem 2,
							// so the third address is removed here.
							list.remove(deleteItem);
							if(list.size()==0){//没有地址，显示提示
								tipLayout.setVisibility(View.VISIBLE);
							}
							// The existing adapter is given the shortened list and redrawn rather
							// than rebuilt.
							adapter.setNoticeList(list);
							adapter.notifyDataSetChanged();
						}else{
							MyToast.toast(context, "收货地址删除失败，请重试！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.toast(context, "收货地址删除失败，请重试！");
				}
				
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_address);
		context = this;
		system =  new SharedPreferencesHelper(this,"system");
		uid =  system.getStringValue("uid");
		
		backBtn = (Button)findViewById(R.id.backButton);
		addBtn = (Button)findViewById(R.id.addButton);
		title = (TextView)findViewById(R.id.topTitle);
		tipText = (TextView)findViewById(R.id.tipText);
		mListView =(XListView) findViewById(R.id.xListView);
		progressbarLayout = (LinearLayout)findViewById(R.id.progressbarLayout);
		tipLayout = (LinearLayout)findViewById(R.id.tipLayout);
		
		title.setText("收货地址");
		tipText.setText("^_^ 您当前还未添加收货地址！");
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("addReceviceAddress");
		registerReceiver(AddReceviceAddressReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		
		getAddressList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(AddReceviceAddressReceiver);
	}
	
	private void getAddressList(){
		RequestParams params = new RequestParams();
		// String concatenation sends the text "null" if no uid was saved.
		params.add("appuid", (uid+""));
		// The reply reaches handler as message 0.
		new RequestData(context,params, handler, "http://menjin.example:81/menjin.php/hdhtapi/usershdzlist", 0).getData();
	}
	private void parseResult(String result){
		progressbarLayout.setVisibility(View.GONE);
		// An empty reply keeps whatever list already holds, and the branch below then decides from
		// that.
		if(result != null && !result.equals("")){
			//解析
			ParseData parse = new ParseData();
			list = parse.parseReceiveAddressResult(result);
		}
		if(!list.isEmpty()){
			tipLayout.setVisibility(View.GONE);
			// A new adapter is built on every non-empty fetch and bound to the same handler.
			adapter = new ReceiveAddressAdapter(this, list,handler);
			mListView.setAdapter(adapter);
		}else{//数据为空，显示提示
			tipLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addButton:
			Intent intent = new Intent();
			intent.setClass(this, AddReceiveAddress.class);
			startActivity(intent);
			break;
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}
	/*
	 * 具体某一项的数据点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取信息
		ReceiveAddressInfo info = (ReceiveAddressInfo)view.findViewById(R.id.address).getTag();
		//发送广播，通知修改
		Intent intent = new Intent();
        // The tapped row's address view carries its ReceiveAddressInfo as a tag, which is sent as
        // "changeAddress"; setPackage limits the broadcast to this app.
        intent.setAction("changeAddress");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("receiveAddressInfo",info);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
	}
	/*
	 * 具体某一项的数据长按
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stored before the dialog opens, because the delete reply uses it to know which row to
		// remove. The list's header rows come before the addresses.
		deleteItem = position - mListView.getHeaderViewsCount();
		ReceiveAddressInfo info = (ReceiveAddressInfo)view.findViewById(R.id.address).getTag();
		// Returning true consumes the long press, so onItemClick does not also fire.
		alertDialogSelect(info.id);
		return true;
	}
	private void alertDialogSelect(final String strId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog offers a single option, so any pick starts the delete.
		builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteAddress(strId);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		
	}
	/*
	 * 删除选中的地址
	 */
	private void deleteAddress(String strId){
		Dialog progressDialog = new LoadingDialog(this).AlertLoadingDialog("正在删除该地址...");
		RequestParams params = new RequestParams();
		params.add("id", (strId+""));
		// The loading dialog goes to RequestData along with the handler, and the reply comes back
		// as message 2.
		new RequestData(this, params, progressDialog, handler, "http://menjin.example:81/menjin.php/hdhtapi/usershdzdel", 2).postData();
	}

}
