/*
 * Inflates edit_dialog and looks up its four views once in the constructor. setTitle writes to the
 * layout's title view. The two setters label the buttons and attach callbacks, and confirm hands
 * over the trimmed input.
 */
package com.drarilia.lingtong.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.R;

/**
 * 带一个输入框的对话框：标题、输入框、确定（把输入的文字交给 onYesClick）、取消。
 */
public class EditDialog extends Dialog {
	private TextView titleText;
	private EditText editText;
	private Button yesButton;
	private Button noButton;

	public EditDialog(Context context) {
		super(context, R.style.common_tips);
		setContentView(R.layout.edit_dialog);
		titleText = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.editText);
		yesButton = (Button) findViewById(R.id.yes);
		noButton = (Button) findViewById(R.id.no);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle so the text goes to the layout's title view, not the window
		// title.
		titleText.setText(title);
	}

	public void setYesOnclickListener(String str, final onYesOnclickListener listener) {
		yesButton.setText(str);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so input of only spaces arrives as an empty string. The
				// dialog is not dismissed here; the listener must close it. listener is called
				// without a null check.
				listener.onYesClick(editText.getText().toString().trim());
			}
		});
	}

	public void setNoOnclickListener(String str, final onNoOnclickListener listener) {
		noButton.setText(str);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only calls the listener. Closing the dialog is left to it.
				listener.onNoClick();
			}
		});
	}

	public interface onYesOnclickListener {
		void onYesClick(String text);
	}

	public interface onNoOnclickListener {
		void onNoClick();
	}
}
