/*
 * Builds and shows a non-cancelable message dialog in one of two forms, chosen by the constructor.
 * The three-argument form uses alert_simple_dialog with a single OK button that reports to
 * onSimpleButtonClick. The four-argument form uses alert_permission_dialog with OK and cancel
 * buttons that report to onButtonClick. Each button dismisses the dialog before calling its
 * callback. The matching setter must be called after construction, since the dialog is already on
 * screen when the constructor returns.
 */
package com.drarilia.lingtong.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;

public class MyDialog
{
	private Context context;
	private String title;
	private String message;
	AlertDialog builderSec;

	public MyDialog(Context context, String strMessage, String strOk)
	{
		this.context = context;
		this.message = strMessage;
		builderSec = new AlertDialog.Builder(context,R.style.dialog).create();
		builderSec.setCancelable(false);
		builderSec.show();
		Window window = builderSec.getWindow();
		window.setContentView(R.layout.alert_simple_dialog);
		final  Button ok = (Button) window.findViewById(R.id.btn_ok);
		final TextView message = (TextView) window.findViewById(R.id.message);
		ok.setText(strOk);
		message.setText(strMessage);

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				builderSec.dismiss();
				// Only mSimpleButtonClickCallBack is used here, so a listener registered through
				// setOnButtonClick never reaches this button.
				mSimpleButtonClickCallBack.OnPositive();
			}
		});
	}
	
	public MyDialog(Context context, String strMessage, String strOk, String strCancel)
	{
		this.context = context;
		this.message = strMessage;
		builderSec = new AlertDialog.Builder(context,R.style.dialog).create();
		builderSec.setCancelable(false);
		builderSec.show();
		Window window = builderSec.getWindow();
		window.setContentView(R.layout.alert_permission_dialog);
		final  Button ok = (Button) window.findViewById(R.id.btn_ok);
		final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		final TextView message = (TextView) window.findViewById(R.id.message);
		ok.setText(strOk);
		cancel.setText(strCancel);
		message.setText(strMessage);
		

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				builderSec.dismiss();
				// The two-button form reads mButtonClickCallBack, so callers of this constructor
				// must register with setOnButtonClick rather than setOnSimpleButtonClick.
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
	}
	/**
	 * Shared by both buttons of the four-argument form, which are told apart by OnPositive versus
	 * OnNegative.
	 */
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
	
	private onSimpleButtonClick mSimpleButtonClickCallBack;

	public void setOnSimpleButtonClick(onSimpleButtonClick mNegativeCallBack)
	{
		this.mSimpleButtonClickCallBack = mNegativeCallBack;
	}

	public interface onSimpleButtonClick
	{
		public void OnPositive();
	}
}
