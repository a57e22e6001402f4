/*
 * Shows one property notice that it fetches from the server by id. onCreate reads the PropertyInfo
 * extra and, if it is present, passes handler to RequestData with the id. handleMessage reads the
 * reply from msg.obj, parses the JSON and fills the title, date and content. Without the extra no
 * request is made and the fields stay empty.
 */
package com.drarilia.lingtong.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.model.PropertyInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业通知详情：附加数据 "propertyInfo" 里的通知（通知列表和推送都只保证有 id），按 id 取标题、时间和内容显示。
 */
public class PropertyDetailActivity extends Activity implements View.OnClickListener {

	private TextView title, date, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_detail);
		PropertyInfo info = (PropertyInfo) getIntent().getSerializableExtra("propertyInfo");
		findViewById(R.id.backButton).setOnClickListener(this);
		((TextView) findViewById(R.id.topTitle)).setText("通知详情");
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
		if (info != null) {
			RequestParams params = new RequestParams();
			params.add("id", "" + info.id);
			new RequestData(this, params, handler, "http://app.example:81/menjin.php/wyfwapi/tongzidetail", 0).getData();
		}
	}

	/**
	 * Built with the no-argument constructor on the main thread, so it runs there and may touch
	 * the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty or missing reply leaves the screen unchanged, with no message.
			if (result == null || result.equals("")) {
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// Only a msg of "success" with non-null data fills the fields; any other reply
				// shows the not-found text in the content area.
				if ("success".equals(json.optString("msg")) && !json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");
					title.setText(data.optString("title"));
					String time = DateUtil.timeDate(data.optString("addtime"));
					// A null from DateUtil.timeDate is shown as an empty date.
					date.setText(time == null ? "" : time);
					content.setText(data.optString("content"));
				} else {
					content.setText("该通知已不存在");
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or whose data is not an object, is only logged.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			finish();
		}
	}
}
