/*
 * Null-tolerant string checks on precompiled patterns: replaceBlank removes tabs, CR and LF but
 * keeps spaces and maps null to ""; isNumeric accepts only one or more ASCII digits.
 */
package com.drarilia.lingtong.util;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern BLANK = Pattern.compile("\t|\r|\n");
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

	/** 去掉制表符和换行 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return BLANK.matcher(str).replaceAll("");
	}

	/** 是否全是数字 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
