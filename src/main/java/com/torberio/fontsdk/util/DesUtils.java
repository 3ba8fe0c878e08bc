package com.torberio.fontsdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES（ECB/PKCS5Padding）解密。密钥取字符串 UTF-8 编码的前 8 字节（不足补 0），密文为十六进制串。
 */
public class DesUtils {
	private final Cipher decryptCipher;

	public DesUtils(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		byte[] keyBytes = new byte[8];
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
	}

	public String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decryptCipher.doFinal(data), "UTF-8");
	}
}
