/*
 * Shows short messages in three ways: as a custom toast inflated from my_toast, as a
 * network-status toast, or as an AlertDialog. Each toast call inflates a fresh view, builds a new
 * Toast and places it with setGravity before show, so the calls share no state. The dialog helpers
 * need an Activity, not just a Context, and show the dialog at once.
 */
package com.drarilia.lingtong.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.util.ImgUtil;

public class MyToast {
	
	public static void toast(Context context,String msg){
		
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.my_toast, null);
		Toast toast=new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		// The layout is expected to contain a TextView with id content; the message text goes
		// there.
		TextView tv=(TextView)view.findViewById(R.id.content);
		tv.setText(msg);
		
		toast.show();
	}
	
	public static void toastTop(Context context){

		LayoutInflater inflate = LayoutInflater.from(context);
		// This layout has no text set here, so it shows whatever network_status defines.
		View view = inflate.inflate(R.layout.network_status, null);
		Toast toast=new Toast(context);
		toast.setView(view);
		// The toast is placed 50dp below the top edge and stretched to full width; on a density of
		// 2.0 that offset is 100 pixels.
		int y = ImgUtil.DipToPixels(context, 50.0F);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, y);
		toast.show();
	}

	public static void toastBottom(Context context,String msg){
		
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.my_toast, null);
		Toast toast=new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		TextView tv=(TextView)view.findViewById(R.id.content);
		tv.setText(msg);
		
		toast.show();
	}

	public static void showMessageOK(String strMessage, String buttonText,
			DialogInterface.OnClickListener okListener, Activity activity) {
		new AlertDialog.Builder(activity).setMessage(strMessage)
				.setPositiveButton(buttonText, okListener)
				.create().show();
	}

	/**
	 * Both buttons get the same listener, so it must tell them apart by its which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	public static void showMessageOKCancel(String strMessage, String buttonText,
			String cancelText, DialogInterface.OnClickListener okListener, Activity activity) {
		new AlertDialog.Builder(activity)
		.setMessage(strMessage)
				.setPositiveButton(buttonText, okListener)
				.setNegativeButton(cancelText, okListener)
				.create()
				.show();
	}
}
