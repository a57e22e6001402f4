/*
 * Shows the signed-in user's code on a simple screen: onCreate sets the title and reads the
 * "username" value from the "system" preferences into the code text. The back button is the only
 * view with a click listener, and it closes the screen.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

/**
 * 我的邀请码：显示本人的邻通号，邻居凭它找到并联系自己
 */
public class RequestActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);
		Button backButton = (Button) findViewById(R.id.backButton);
		TextView title = (TextView) findViewById(R.id.topTitle);
		TextView code = (TextView) findViewById(R.id.codeText);
		title.setText("我的邀请码");
		// If username was never saved the helper returns null, and the TextView then shows empty
		// text.
		code.setText(new SharedPreferencesHelper(this, "system").getStringValue("username"));
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
