/*
 * Builds a dialog to show while work is running, with the given message under a spinner.
 */
package com.drarilia.lingtong.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilia.lingtong.R;

/**
 * 加载对话框：一个转圈的进度条和一行提示文字。只创建，不显示，由调用者或 RequestData 调 show()。
 */
public class LoadingDialog {
	private Context context;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new view and dialog; neither the back key nor an outside tap cancels
	 * it, so the caller must dismiss it.
	 */
	public Dialog AlertLoadingDialog(String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipText = (TextView) view.findViewById(R.id.tipTextView);
		tipText.setText(msg);
		Dialog dialog = new Dialog(context, R.style.common_tips);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}
}
