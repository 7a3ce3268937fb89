/*
 * Builds random strings from 62 digits and ASCII letters, each character picked uniformly by one
 * shared java.util.Random; length 0 gives an empty string.
 */
package cn.alvavia.framework.utils;

import java.util.Random;

/**
 * 随机数工具类
 */
public class RandomUtils {

	private static final String MIX_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random RANDOM = new Random();

	/**
	 * 生成指定长度的字母数字混合串
	 */
	public static String generateMixNumber(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(MIX_CHARS.charAt(RANDOM.nextInt(MIX_CHARS.length())));
		}
		return sb.toString();
	}
}
