/*
 * Shows a message as an EditText's error popup, wrapping it in a red font tag and parsing the
 * result with Html.fromHtml.
 */
package com.drarilia.lingtong.toast;

import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextTip {

	public static void toast(EditText edit, String msg) {
		
		StringBuffer ss = new StringBuffer();
		ss.append("<font color=#ff0000>");
		ss.append(msg);
		ss.append("</font>");
		Spanned s = Html.fromHtml(ss.toString());
		
		edit.setError(s);
	}
}
