/*
 * Second registration step: collects a nickname, gender and birth date and posts them together
 * with the uid carried in the launching Intent. When the Intent's flag is "qq", the nickname and
 * gender it carries prefill the form. The age row opens a date picker whose choice updates mYear,
 * mMonth and mDay, which submitRegisterData later reads. The radio listener keeps Gender in step
 * with the buttons. The server reply comes back through handler, which opens RegisterThreeActivity
 * on success, and a "finish" broadcast closes this screen.
 */
package com.drarilia.lingtong.loginregister;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.toast.EditTextTip;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.ButtonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description: 注册用户信息输入界面
 */
public class RegisterTwoActivity extends Activity implements View.OnClickListener {
	private Button nextButton, backButton, ageBtn;
	private LinearLayout ageLayout;
	private EditText nickName;
	/**
	 * Filled only on the QQ path; strNickName and strGender seed the form in onCreate.
	 */
	private String strNickName = null, strGender = null, strOpenId = null,
			strUid;
	private RadioGroup myRadioGroup;
	private RadioButton maleRadioButton, famaleRadioButton;
	/**
	 * Gender is the code sent to the server: 0 when no button is checked, 1 for male, 2 for
	 * female. When action is above 0, back navigation reopens LoginActivity.
	 */
	private int Gender = 0, action = 0;
	private String flag;

	static final int DATE_DIALOG_ID = 0;
	private int mYear = 1990;
	/**
	 * mMonth is zero-based, as DatePicker uses it, so the default 10 means November; both the
	 * display and the request add 1.
	 */
	private int mMonth = 10;
	private int mDay = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		strUid = intent.getStringExtra("uid");
		action = intent.getIntExtra("action", 0);
		if (flag.equals("qq")) {
			strNickName = intent.getStringExtra("nickname");
			strGender = intent.getStringExtra("gender");
			strOpenId = intent.getStringExtra("openId");// qq登录用户的唯一标示
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// The receiver is registered with Constant.BROADCAST_PERMISSION, so only senders holding
		// that permission can deliver "finish". onDestroy unregisters it.
		registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);

		nextButton = (Button) findViewById(R.id.nextButton);
		backButton = (Button) findViewById(R.id.backButton);
		ageBtn = (Button) findViewById(R.id.age);
		ageLayout = (LinearLayout) findViewById(R.id.ageLayout);

		nickName = (EditText) findViewById(R.id.nickname);

		myRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
		famaleRadioButton = (RadioButton) findViewById(R.id.famaleRadioButton);

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		ageLayout.setOnClickListener(this);

		if (strNickName != null) {
			nickName.setText(strNickName);
			nickName.requestFocus();
			nickName.setSelection(strNickName.length());
		}
		if (strGender != null) {
			// Any gender text other than "男" checks the female button.
			if (strGender.equals("男")) {
				maleRadioButton.setChecked(true);
			} else {
				famaleRadioButton.setChecked(true);
			}
		}

		// The listener is attached only after these lines, so the setChecked calls above never
		// reach it. These checks copy the current selection, including any layout default, into
		// Gender.
		if (maleRadioButton.isChecked()) {
			Gender = 1;
		}
		if (famaleRadioButton.isChecked()) {
			Gender = 2;
		}
		myRadioGroup.setOnCheckedChangeListener(listen);
	}

	/*
	 * 监听器 监听单选按钮
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's checked id rather than checkedId; an unknown id leaves Gender
			// unchanged.
			int id = group.getCheckedRadioButtonId();
			switch (id) {
			case R.id.maleRadioButton:
				Gender = 1;
				break;
			case R.id.famaleRadioButton:
				Gender = 2;
				break;
			default:
				break;
			}
		}

	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/* 更新日期显示 */
	private void updateDisplay() {
		// Example: year 1990, month 10 and day 10 display as "1990-11-10 ", with a trailing space.
		ageBtn.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1)).append("-")
				.append(mDay).append(" "));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		// Any id other than DATE_DIALOG_ID yields no dialog.
		return null;
	}

	protected BroadcastReceiver Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish")) {
				finish();
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(Receiver);
	};

	@Override
	protected void onResume() {
		super.onResume();
	};

	/*
	 * 按返回键设置
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With action above 0, the back key reopens LoginActivity and finishes this screen.
		if (action > 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// LoginActivity reopens only when action is above 0; either way this screen finishes.
			if (action > 0) {
				Intent intent = new Intent(RegisterTwoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.nextButton:
			// When ButtonUtils reports a fast repeat click, a toast is shown instead of
			// submitting.
			if (!ButtonUtils.isFastDoubleClick(R.id.nextButton)) {
				submitRegisterData();
			} else {
				MyToast.toast(this, "您提交太频繁，请稍后再试！");
			}
			break;
		case R.id.ageLayout:
			// The picker opens at the last chosen date, or at 1990-11-10 before any choice.
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)
					.show();
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is expected to be the response text. A null or empty reply shows a retry
			// toast, while a non-empty reply without "flag" is ignored silently.
			String result = (String) msg.obj;
			if (result != null && !result.equals("")) {
				if (result.contains("flag")) {
					JSONTokener jsonParser = new JSONTokener(result);
					try {
						JSONObject jsonResult = (JSONObject) jsonParser
								.nextValue();
						int flag = jsonResult.getInt("flag");
						// A flag of 1 means success, and msg carries the new uid. That uid is
						// forwarded to RegisterThreeActivity with action 0, and this activity
						// stays open.
						if (1 == flag) {
							String uid = jsonResult.getString("msg");
							Intent intent = new Intent(
									RegisterTwoActivity.this,
									RegisterThreeActivity.class);
							intent.putExtra("uid", "" + uid);
							intent.putExtra("bool", true);
							intent.putExtra("action", 0);
							startActivity(intent);
						} else {
							MyToast.toast(getApplicationContext(), "数据提交失败！");
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and no toast is shown.
						e.printStackTrace();
					}
				}
			} else {
				MyToast.toast(getApplicationContext(), "数据提交失败请重试！");
			}
		}
	};

	/**
	 * 提交用户注册资料
	 */
	private void submitRegisterData() {
		// This local shadows the field strNickName. It is trimmed, so input made only of spaces
		// counts as empty.
		String strNickName = nickName.getText().toString().trim();
		if (strNickName == null || strNickName.equals("")) {
			String errorText = "昵称不能为空!";
			EditTextTip.toast(nickName, errorText);
		} else {
			LoadingDialog loadingDialog = new LoadingDialog(
					RegisterTwoActivity.this);
			// The loading dialog is handed to RequestData along with handler.
			Dialog dialog = loadingDialog.AlertLoadingDialog("正在提交数据...");
			RequestParams params = new RequestParams();
			params.add("uid", strUid);
			params.add("name", strNickName);
			params.add("gender", Gender + "");
			params.add("birthyear", mYear + "");
			// Converts back to 1–12: an mMonth of 10 sends "11".
			params.add("birthmonth", (mMonth + 1) + "");
			params.add("birthday", mDay + "");

			// 请求数据
			RequestData requestData = new RequestData(
					RegisterTwoActivity.this, params, dialog, handler,
					"http://www.community.example/api/android/home.php?step=2", 0);
			requestData.postData();
		}
	}

}
