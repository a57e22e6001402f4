/*
 * Lets the user pick a day no later than today and returns it by broadcast. The calling intent's
 * "flag" extra picks the title and later becomes the broadcast action. Confirming sends year,
 * month and day as strings, then closes the screen.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drarilia.lingtong.R;

/**
 * 选择开门记录的开始或结束日期，以 flag（"startTime"/"endTime"）为广播名返回年、月、日
 */
public class SelectDateActivity extends Activity implements View.OnClickListener {

	private DatePicker datePicker;
	private String strFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		strFlag = getIntent().getStringExtra("flag");
		Button backBtn = (Button) findViewById(R.id.backButton);
		Button sureBtn = (Button) findViewById(R.id.sureBtn);
		TextView title = (TextView) findViewById(R.id.topTitle);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// The picker's upper bound is the current moment, so future days can't be chosen.
		datePicker.setMaxDate(System.currentTimeMillis());
		// Any flag other than "endTime", including a missing one, gets the start-time title.
		if ("endTime".equals(strFlag)) {
			title.setText("结束时间");
		} else {
			title.setText("开始时间");
		}
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.sureBtn:
			// The flag is used as the action, so only receivers listening for that exact string
			// get the result.
			Intent intent = new Intent(strFlag);
			intent.putExtra("year", "" + datePicker.getYear());
			// DatePicker months start at 0, so index 2 becomes "03". Month and day are zero-padded
			// to two digits, while the year is sent unpadded.
			intent.putExtra("month", String.format("%02d", datePicker.getMonth() + 1));
			intent.putExtra("day", String.format("%02d", datePicker.getDayOfMonth()));
			sendBroadcast(intent);
			finish();
			break;
		}
	}
}
