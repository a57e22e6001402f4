/*
 * JPush wake receiver that only forwards onWake to its superclass.
 */
package com.drarilia.lingtong.jpush;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {

	@Override
	public void onWake(int arg0) {
		super.onWake(arg0);
	}

}
