/*
 * String checks and zero padding; isDate delegates to DateTimeUtils.parseDate, so it accepts
 * exactly what that parser accepts.
 */
package cn.alvavia.framework.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]+(\\.[0-9]+)?");
	private static final Pattern DOUBLE_PATTERN = Pattern.compile("[+-]?[0-9]+(\\.[0-9]+)?");

	/**
	 * 判断字符串为null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 判断是否有任一字符串为空
	 */
	public static boolean hasEmpty(String... strs) {
		// A null array counts as empty; calling with no arguments at all gives false.
		if (strs == null) {
			return true;
		}
		for (String str : strs) {
			if (isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为无符号十进制数(数字，最多一个小数点)
	 */
	public static boolean isNumeric(String str) {
		// 12.5 matches, while .5, 1. and -1 do not; isDouble also allows a leading + or -.
		return str != null && NUMERIC_PATTERN.matcher(str).matches();
	}

	/**
	 * 判断是否为十进制数(可带正负号)
	 */
	public static boolean isDouble(String str) {
		return str != null && DOUBLE_PATTERN.matcher(str).matches();
	}

	/**
	 * 判断是否为日期(yyyy-MM-dd HH:mm:ss或yyyy-MM-dd)
	 */
	public static boolean isDate(String str) {
		return DateTimeUtils.parseDate(str) != null;
	}

	/**
	 * 左补零到指定长度
	 */
	public static String appendLeftZero(long value, int length) {
		// 42 with length 5 gives 00042; longer values are not cut.
		StringBuilder sb = new StringBuilder(Long.toString(value));
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * 右补零到指定长度，超长时截断
	 */
	public static String appendRightZero(String value, int length) {
		// Null counts as empty: 12 with length 4 gives 1200, and 12345 with length 3 gives 123.
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < length) {
			sb.append('0');
		}
		return sb.substring(0, length);
	}
}
