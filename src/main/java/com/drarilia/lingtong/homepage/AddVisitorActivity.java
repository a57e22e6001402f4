/*
 * Lets a resident create a visitor door password: the visitor's phone number and a validity period
 * picked from a dialog are posted to the server, and the parsed reply is broadcast with action
 * "addVisitor" before the screen closes. onCreate loads the user and house IDs from the "system"
 * preferences and builds the six period entries. onClick allows a submit only after the
 * double-click check, the village check and the stop check pass. submitData validates the input
 * and posts it, and the handler passes the reply (what 0) to parseResult. The dialog sets bTime
 * and countTime and submitData reads them, so a period must be picked before a submit can go
 * through.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.AlertPhoneAdapter;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.PhoneInfo;
import com.drarilia.lingtong.model.VisitorInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitorActivity extends Activity implements View.OnClickListener {

	private Context context;
	private SharedPreferencesHelper system;
	private String uid, roomId, villageId, buildId, unitId;
	private Button backBtn, addBtn, submitBtn;
	private TextView topTitle, timeText;
	private EditText telEdit;
	private RelativeLayout timeLayout;
	/**
	 * Rows shown by AlertPhoneAdapter in the period dialog, filled once in onCreate from
	 * timeOptions.
	 */
	private List<PhoneInfo> plist = new ArrayList<PhoneInfo>();
	/**
	 * Positions here must match the cases in setCountTime and the loop bound in onCreate;
	 * reordering or resizing one without the others sends the wrong hours.
	 */
	private String[] timeOptions = { "一天", "三天", "五天", "十天", "一个月", "半年" };
	/**
	 * Set true by the first pick in the dialog and never reset, so later submits on this screen
	 * reuse the last choice.
	 */
	private boolean bTime = false;
	/**
	 * Zero until a period is picked; each value is 24 times a day count (position 3 gives 240 = 10
	 * × 24) and is sent as "yxtime".
	 */
	private int countTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_visitor);
		context = this;
		system = new SharedPreferencesHelper(this, "system");
		uid = system.getStringValue("uid");
		roomId = system.getStringValue("room_id");
		villageId = system.getStringValue("village_id");
		buildId = system.getStringValue("build_id");
		unitId = system.getStringValue("unit_id");
		backBtn = (Button) findViewById(R.id.backButton);
		addBtn = (Button) findViewById(R.id.topButton);
		submitBtn = (Button) findViewById(R.id.submitButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		timeText = (TextView) findViewById(R.id.timeText);
		telEdit = (EditText) findViewById(R.id.telEdit);
		timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
		topTitle.setText("新建访客");
		submitBtn.setText("提交");
		addBtn.setVisibility(View.GONE);
		telEdit.setHint("请输入访客手机号");
		timeText.setTextColor(Color.parseColor("#9c9c9c"));
		timeText.setText("请选择密码有效时间");
		backBtn.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// The bound 6 is the length of timeOptions; a shorter array would throw
		// ArrayIndexOutOfBoundsException and a longer one would leave entries out.
		for (int i = 0; i < 6; i++) {
			PhoneInfo info = new PhoneInfo();
			info.title = timeOptions[i];
			plist.add(info);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.submitButton:
			// The check is keyed by the button id; a click it reports as too soon gets only the
			// "too frequent" toast.
			if (!ButtonUtils.isFastDoubleClick(R.id.submitButton)) {
				// A null or empty village ID blocks the request; the dialog's positive callback is
				// empty, so acknowledging it only closes it.
				if (villageId == null || villageId.equals("")) {
					String strMessage = "请先提交房屋认证，认证后才能创建开门密码";
					MyDialog tipDialog = new MyDialog(this, strMessage, "知道了");
					tipDialog.setOnSimpleButtonClick(new MyDialog.onSimpleButtonClick() {
						@Override
						public void OnPositive() {
						}
					});
				} else {
					// The value "1" blocks the request with a toast; any other value goes on to
					// submitData.
					if (system.getStringValue("is_stop_open_door").equals("1")) {
						MyToast.toast(context, "物业已停止你的开门权限，请联系物业！");
					} else {
						submitData();
					}
				}
			} else {
				MyToast.toast(AddVisitorActivity.this, "您提交太频繁，请稍后再试！");
			}
			break;
		case R.id.timeLayout:
			alertDialogSelect();
			break;
		}
	}

	private void alertDialogSelect() {
		// create() rather than show() on the builder keeps a handle, so the item listener can
		// dismiss it.
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.alert_select,
				null);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		AlertPhoneAdapter adapter = new AlertPhoneAdapter(this, plist, 1);
		listview.setAdapter(adapter);
		builder.setView(view);
		builder.show();
		// Attaching the listener after show() still works because item clicks can only arrive
		// later on the same thread.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				builder.dismiss();
				bTime = true;
				setCountTime(position);
				// The label comes from the PhoneInfo kept as the tag of the row's R.id.empty view,
				// not from plist.
				PhoneInfo info = (PhoneInfo) view.findViewById(R.id.empty)
						.getTag();
				// Switches from the grey hint colour set in onCreate to black once a real value is
				// shown.
				timeText.setTextColor(Color.parseColor("#000000"));
				timeText.setText(info.title);
			}
		});
	}

	/**
	 * Maps a dialog position to hours, e.g. position 5 gives 4320 = 180 × 24; positions outside
	 * 0–5 leave countTime as it was.
	 */
	private void setCountTime(int position) {
		switch (position) {
		case 0:
			countTime = 24;
			break;
		case 1:
			countTime = 72;
			break;
		case 2:
			countTime = 120;
			break;
		case 3:
			countTime = 240;
			break;
		case 4:
			countTime = 720;
			break;
		case 5:
			countTime = 4320;
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so parseResult and its UI calls run there;
	 * what 0 matches the code passed in submitData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				parseResult(result);
				break;
			}
		}
	};

	/**
	 * A null or empty reply, or one without "msg", is ignored silently; a msg other than "success"
	 * or a JSONException shows the failure toast; "success" without "data" does nothing.
	 */
	private void parseResult(String result) {
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("msg")) {
					String strMessage = jsonObject.getString("msg");
					if (strMessage.equals("success")) {
						VisitorInfo info = new VisitorInfo();
						// Each field is copied only when present and non-null; absent ones keep
						// VisitorInfo's defaults.
						if (!jsonObject.isNull("data")) {
							String strData = jsonObject.getString("data");
							JSONObject jsonObject2 = new JSONObject(strData);
							if (!jsonObject2.isNull("id")) {
								info.id = jsonObject2.getString("id");
							}
							if (!jsonObject2.isNull("password")) {
								info.passwd = jsonObject2
										.getString("password");
							}
							if (!jsonObject2.isNull("starttime")) {
								info.publicDate = jsonObject2
										.getString("starttime");
							}
							if (!jsonObject2.isNull("endtime")) {
								info.strTime = jsonObject2.getString("endtime");
							}
							if (!jsonObject2.isNull("fkmobile")) {
								info.telphone = jsonObject2
										.getString("fkmobile");
							}
							// Receivers registered for "addVisitor" get the new visitor serialized
							// under "visitorInfo"; finish() follows so the screen closes only on
							// success.
							Intent intent = new Intent();
							intent.setAction("addVisitor");
							Bundle bundle = new Bundle();
							bundle.putSerializable("visitorInfo", info);
							intent.putExtras(bundle);
							sendBroadcast(intent);
							finish();
						}
					} else {
						MyToast.toast(context, "创建访客密码失败，请稍后再试！");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyToast.toast(context, "创建访客密码失败，请稍后再试！");
			}
		}
	}

	private void submitData() {
		String strTel = telEdit.getText().toString().trim();
		timeText.getText().toString();
		boolean bTel = false;
		// An empty number shows an inline tip on telEdit and sends nothing.
		if (strTel == null || strTel.equals("")) {
			bTel = false;
			String errorText = "请填写访客手机号码!";
			EditTextTip.toast(telEdit, errorText);
		} else {
			bTel = true;
		}
		// A missing period is reported only when the number is present, so at most one message
		// appears per click.
		if (bTel && bTime) {
			LoadingDialog loadingDialog = new LoadingDialog(this);
			Dialog progressDialog = loadingDialog
					.AlertLoadingDialog("正在创建访客密码...");
			RequestParams requestParams = new RequestParams();
			// Prefixing with "" makes every value a string; a null preference value would be sent
			// as the text "null".
			requestParams.add("uid", "" + uid);
			requestParams.add("fwid", "" + roomId);
			requestParams.add("xqid", "" + villageId);
			requestParams.add("louid", "" + buildId);
			requestParams.add("dyid", "" + unitId);
			requestParams.add("mobile", "" + strTel);
			requestParams.add("yxtime", "" + countTime);
			String url = "http://door.example:81/menjin.php/fkapi/fkadd";
			// The loading dialog, the handler and what code 0 are passed to RequestData so the
			// reply reaches the handler's case 0.
			new RequestData(this, requestParams, progressDialog, handler, url,
					0).postData();
		} else if (bTel) {
			MyToast.toast(context, "请选择密码有效时间");
		}
	}
}
