/*
 * Reports how far registration got by reading the saved name and xiaoqu values from the "system"
 * preferences.
 */
package com.drarilia.lingtong.loginregister;

import android.content.Context;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

public class CheckRegisterIsSuccess {
	
	private SharedPreferencesHelper system;
	
	public CheckRegisterIsSuccess(Context context){
		system = new SharedPreferencesHelper(context, "system");
	}
	
	/**
	 * 检查注册是否完成
	 * @return 0:完成
	 * 		  1:姓名未填
	 * 		  2:小区未选
	 */
	public int check(){
		// name is checked first, so a user missing both values gets 1, never 2.
		String name = system.getStringValue("name");
		if(name != null && !name.equals("")){
			String xiaoqu = system.getStringValue("xiaoqu");
			if(xiaoqu != null && !xiaoqu.equals("")){
				return 0;
			}else{
				return 2;
			}
		}else{
			return 1;
		}
	}
}
