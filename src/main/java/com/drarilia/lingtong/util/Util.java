/*
 * isPhoneNumber matches the whole string: 1, then 3 to 9, then nine digits; null is false.
 */
package com.drarilia.lingtong.util;

import java.util.regex.Pattern;

public class Util {
	private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");

	/** 是否是 11 位手机号 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
