package com.torberio.fontsdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB/PKCS5Padding) decryption. The key is the first 8 bytes of the string in UTF-8 (padded
 * with 0), the cipher text a hex string.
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
