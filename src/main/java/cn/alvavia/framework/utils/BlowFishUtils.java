/*
 * Encrypts and decrypts UTF-8 text with Blowfish, using a key made from the UTF-8 bytes of a
 * string and the provider's default mode and padding. Ciphertext travels as lowercase hex, two
 * digits per byte.
 */
package cn.alvavia.framework.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish加解密，密文为十六进制字符串
 */
public class BlowFishUtils {

	private static final String ALGORITHM = "Blowfish";
	private SecretKeySpec keySpec;

	public BlowFishUtils(String key) {
		keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM);
	}

	public String encryptString(String plainText) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// b & 0xff turns byte -1 into 255, written as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String decryptString(String cipherText) throws Exception {
		// Reads hex digit pairs; an odd trailing digit is ignored.
		byte[] data = new byte[cipherText.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
	}

	private Cipher getCipher(int mode) throws Exception {
		// A new cipher is created per call, so no cipher state is shared between calls.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, keySpec);
		return cipher;
	}
}
