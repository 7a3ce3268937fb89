/*
 * Delegates to java.util.Base64; decoding uses the MIME decoder, which skips line separators, so
 * output of either encoder mode decodes.
 */
package cn.alvavia.framework.utils;

/**
 * Base64编解码
 */
public class Base64 {

	/**
	 * @param lineSep 是否按MIME规则换行
	 */
	public static byte[] encodeToByte(byte[] data, boolean lineSep) {
		return lineSep ? java.util.Base64.getMimeEncoder().encode(data) : java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
