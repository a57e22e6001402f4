/*
 * Shows either the user agreement or the privacy policy, as text from string resources, with a
 * back button that closes the screen.
 */
package com.drarilia.lingtong.loginregister;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;

/**
 * 用户协议、隐私政策
 * extra "flag": "0" 用户协议, "1" 隐私政策
 */
public class AgreeMentActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private TextView topTitle, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		backButton = (Button) findViewById(R.id.backButton);
		topTitle = (TextView) findViewById(R.id.topTitle);
		content = (TextView) findViewById(R.id.content);
		backButton.setOnClickListener(this);

		// Only the flag "1" picks the privacy policy; "0", any other value or a missing extra
		// shows the user agreement.
		if ("1".equals(getIntent().getStringExtra("flag"))) {
			topTitle.setText("隐私政策");
			content.setText(R.string.privacy_text);
		} else {
			topTitle.setText("用户协议");
			content.setText(R.string.agreement_text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		}
	}
}
