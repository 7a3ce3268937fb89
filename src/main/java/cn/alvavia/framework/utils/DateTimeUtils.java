/*
 * Formats and parses dates with the patterns yyyy-MM-dd HH:mm:ss and yyyy-MM-dd, creating a new
 * SimpleDateFormat on every call.
 */
package cn.alvavia.framework.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DateTimeUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 解析yyyy-MM-dd HH:mm:ss或yyyy-MM-dd格式的日期，失败返回null
	 */
	public static Date parseDate(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		for (String pattern : new String[] { DEFAULT_PATTERN, DATE_PATTERN }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects a month of 13, and the full-length check rejects
			// trailing text; a date-only string fails the first pattern, then matches the second
			// as midnight.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(str, position);
			if (date != null && position.getIndex() == str.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * 两个时间相差的整秒数(a - b)
	 */
	public static long diffDateForSecond(Date a, Date b) {
		// Integer division truncates toward zero, so -1500 ms gives -1.
		return (a.getTime() - b.getTime()) / 1000;
	}
}
