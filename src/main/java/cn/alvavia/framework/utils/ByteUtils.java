package cn.alvavia.framework.utils;

/**
 * 字节数组工具类
 */
public class ByteUtils {

	/**
	 * 截取字节数组
	 * @param src 源数组
	 * @param begin 开始位置
	 * @param count 长度
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// Throws if begin plus count runs past src; count 0 gives an empty array.
		byte[] result = new byte[count];
		System.arraycopy(src, begin, result, 0, count);
		return result;
	}
}
