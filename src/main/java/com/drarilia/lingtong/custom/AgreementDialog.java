/*
 * Shows a non-cancelable agreement dialog with OK and cancel buttons and two tappable texts. The
 * constructor builds, shows and wires the dialog at once. The caller then registers an
 * onButtonClick through setOnButtonClick, which each button calls after dismissing the dialog. The
 * two texts open AgreeMentActivity with a flag extra that selects the document, and they leave the
 * dialog open underneath.
 */
package com.drarilia.lingtong.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.loginregister.AgreeMentActivity;

public class AgreementDialog
{
	private Context context;
	private String title;
	private String message;
	AlertDialog builderSec;

	public AgreementDialog(Context context, String strOk, String strCancel)
	{
		this.context = context;
		builderSec = new AlertDialog.Builder(context,R.style.dialog).create();
		// With setCancelable(false), back presses and outside taps cannot close the dialog, so
		// only the two buttons dismiss it.
		builderSec.setCancelable(false);
		builderSec.show();
		Window window = builderSec.getWindow();
		// The custom layout is set on the window after show(), and the views below are looked up
		// from that window, so these ids must exist in alert_agreement_permission_dialog.
		window.setContentView(R.layout.alert_agreement_permission_dialog);
		final Button ok = (Button) window.findViewById(R.id.btn_ok);
		final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		final TextView agreementText = (TextView) window.findViewById(R.id.agreementText);
		final TextView secretText = (TextView) window.findViewById(R.id.secretText);
		ok.setText(strOk);
		cancel.setText(strCancel);

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				builderSec.dismiss();
				// The dialog is dismissed before the callback runs. The callback has no null
				// check, so setOnButtonClick must be called before the user can tap.
				mButtonClickCallBack.OnPositive();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				builderSec.dismiss();
				mButtonClickCallBack.OnNegative();
			}
		});

		agreementText.setOnClickListener(new View.OnClickListener()
		{
			//用户协议
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AgreeMentActivity.class);
				intent.putExtra("flag","0");//0 代表的是用户协议
				context.startActivity(intent);
			}
		});

		secretText.setOnClickListener(new View.OnClickListener()
		{
			//隐私政策
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AgreeMentActivity.class);
				intent.putExtra("flag","1");//1代表隐私政策
				context.startActivity(intent);
			}
		});
	}
	private onButtonClick mButtonClickCallBack;

	public void setOnButtonClick(onButtonClick mNegativeCallBack)
	{
		this.mButtonClickCallBack = mNegativeCallBack;
	}

	public interface onButtonClick
	{
		public void OnPositive();

		public void OnNegative();
	}

	public interface onSimpleButtonClick
	{
		public void OnPositive();
	}
}
