/*
 * Lists the service phone numbers of the current estate and dials one on tap. onCreate sends the
 * estate id saved in the "system" preferences through RequestData. handleMessage turns the reply's
 * data array into PhoneInfo rows that all share one title, then shows the list or an empty tip. A
 * tap stores the number and either dials at once or asks for the call permission.
 * onRequestPermissionsResult dials the stored number when the user allows it.
 */
package com.drarilia.lingtong.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.AlertPhoneAdapter;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.PhoneInfo;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民电话：当前小区的服务电话列表，点一行在拨号权限允许后直接拨打。
 */
public class PublicTelActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code matched in onRequestPermissionsResult to pick out the reply about the call
	 * permission.
	 */
	private static final int REQUEST_CODE_CALL = 1;
	private List<PhoneInfo> plist = new ArrayList<PhoneInfo>();
	private ListView listView;
	private View tipLayout;
	/**
	 * Keeps the tapped number across the permission dialog, since the result callback does not
	 * carry it.
	 */
	private String callPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_tel);
		findViewById(R.id.backButton).setOnClickListener(this);
		((TextView) findViewById(R.id.topTitle)).setText("便民电话");
		((TextView) findViewById(R.id.tipText)).setText("暂无便民电话");
		tipLayout = findViewById(R.id.tipLayout);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		RequestParams params = new RequestParams();
		// String concatenation turns a missing id into the text "null".
		params.add("xqid", "" + new SharedPreferencesHelper(this, "system").getStringValue("village_id"));
		new RequestData(this, params, handler, "http://app-server.example:81/menjin.php/wyfwapi/contact", 0).getData();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null && !result.equals("")) {
				try {
					JSONArray array = new JSONObject(result).optJSONArray("data");
					// A missing data array leaves the list empty; each item becomes one row whose
					// number is its mobile value, or "" when that key is absent.
					for (int i = 0; array != null && i < array.length(); i++) {
						PhoneInfo phone = new PhoneInfo();
						phone.title = "物业电话";
						phone.tel = array.getJSONObject(i).optString("mobile");
						plist.add(phone);
					}
				} catch (JSONException e) {
					// After a parse error, the rows parsed before it stay, and the list or tip
					// below is still shown.
					e.printStackTrace();
				}
			}
			// This also runs for empty replies, so the empty tip appears when nothing came back.
			tipLayout.setVisibility(plist.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setAdapter(new AlertPhoneAdapter(PublicTelActivity.this, plist, 0));
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The number comes from the PhoneInfo stored as a tag on the row's R.id.empty view, not
		// from plist by position.
		callPhoneNumber = ((PhoneInfo) view.findViewById(R.id.empty).getTag()).tel;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			callPhone();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, REQUEST_CODE_CALL);
		}
	}

	private void callPhone() {
		// An empty number, such as one from a row without a mobile key, shows a toast instead of
		// dialling.
		if (callPhoneNumber != null && !callPhoneNumber.equals("")) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhoneNumber)));
		} else {
			MyToast.toast(this, "无效电话号码！");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_CALL) {
			// Only the first result is checked, since one permission is requested; an empty array
			// from an interrupted request counts as refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone();
			} else {
				MyToast.toastBottom(this, "拨号权限未开启，请到设置-应用-邻通开启拨号权限");
			}
		}
	}
}
