/*
 * Formats the server's second-count timestamps and the current time as China-locale text, computes
 * day gaps and builds relative labels for lists. Every timestamp conversion goes through
 * secondsToDate. When it returns null, each caller falls back in its own way: it returns the text
 * unchanged, returns null, or tries to parse date text.
 */
package com.drarilia.lingtong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务器返回的时间是 Unix 秒数的字符串；本地的日期文字是 yyyy-MM-dd HH:mm:ss。
 */
public class DateUtil {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 秒数字符串转 Date，不是数字时返回 null */
	private static Date secondsToDate(String seconds) {
		if (seconds == null) {
			return null;
		}
		try {
			// Converts seconds to milliseconds after trimming spaces: " 60 " becomes 60,000 ms
			// after the epoch.
			return new Date(Long.parseLong(seconds.trim()) * 1000L);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 秒数 → yyyy-MM-dd HH:mm:ss；不是秒数的文字原样返回 */
	public static String timestampToDate(String seconds) {
		Date date = secondsToDate(seconds);
		return date == null ? seconds : format("yyyy-MM-dd HH:mm:ss", date);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** 今天 yyyy-MM-dd */
	public static String getStringDateShort() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 当前秒数 */
	public static long getSystemSecond() {
		return System.currentTimeMillis() / 1000;
	}

	/** 秒数 → yyyy-MM-dd HH:mm */
	public static String timeDate(String seconds) {
		Date date = secondsToDate(seconds);
		return date == null ? null : format("yyyy-MM-dd HH:mm", date);
	}

	/** 秒数 → HH:mm */
	public static String timeOnly(String seconds) {
		Date date = secondsToDate(seconds);
		return date == null ? null : format("HH:mm", date);
	}

	/** 秒数 → yyyy-MM-dd */
	public static String dateOnly(String seconds) {
		Date date = secondsToDate(seconds);
		return date == null ? null : format("yyyy-MM-dd", date);
	}

	/** 两个日期（yyyy-MM-dd 开头）相差的天数：sj1 - sj2；无法解析时为 0 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Both strings parse to midnight of their day, so dividing the millisecond gap by a
			// day's milliseconds gives whole days. An earlier sj1 gives a negative count.
			return (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * 列表里显示的时间：刚刚、x分钟前、x小时前、昨天 HH:mm、今年的 MM-dd HH:mm，更早的 yyyy-MM-dd。
	 * 接受秒数，也接受 yyyy-MM-dd HH:mm(:ss) 文字；都不是时原样返回。
	 */
	public static String friendlyDate(String date) {
		Date time = secondsToDate(date);
		if (time == null) {
			try {
				// Parsing reads only the prefix the pattern needs, so a trailing ":ss" is ignored.
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date);
			} catch (ParseException e) {
				return date;
			}
		}
		long diff = System.currentTimeMillis() - time.getTime();
		// For example, a difference of 150,000 ms gives "2分钟前". A future time has a negative diff
		// and skips these checks and the same-day one.
		if (0 <= diff && diff < 60 * 1000L) {
			return "刚刚";
		} else if (0 <= diff && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		if (0 <= diff && now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			// Reached only after at least one hour, so an earlier time today reads e.g. "3小时前".
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Moving now back one day turns the same-day test into a yesterday test, which also works
		// across a year boundary.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format("HH:mm", time);
		}
		// A fresh Calendar is needed because now was shifted a day back.
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}
}
