package com.soldenix.cdolib.security;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of a text's UTF-8 bytes, written as Base64 without line breaks. The key's
 * UTF-8 bytes are zero-padded to 16, 24 or 32 bytes (cut at 32), the IV's to 16 (cut at 16).
 */
public class AES {
	private SecretKeySpec key;
	private IvParameterSpec iv;

	/**
	 * This must run before encode or decode. Until then key and IV are null, and cipher fails with
	 * a RuntimeException.
	 */
	public void init(String strKey, String strIV) {
		byte[] bysKey = strKey.getBytes(StandardCharsets.UTF_8);
		// The key is zero-padded up to the next AES size and cut at 32: a 20-byte key becomes 24
		// bytes, and a 40-byte key keeps only its first 32.
		key = new SecretKeySpec(Arrays.copyOf(bysKey, bysKey.length <= 16 ? 16 : bysKey.length <= 24 ? 24 : 32), "AES");
		// A 10-byte IV is zero-padded to 16 bytes, and a longer one keeps only its first 16.
		iv = new IvParameterSpec(Arrays.copyOf(strIV.getBytes(StandardCharsets.UTF_8), 16));
	}

	public String encode(String strText) {
		return java.util.Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, strText.getBytes(StandardCharsets.UTF_8)));
	}

	// Throws when strText is not a text encode made with the same key and IV
	public String decode(String strText) {
		return new String(cipher(Cipher.DECRYPT_MODE, java.util.Base64.getDecoder().decode(strText)), StandardCharsets.UTF_8);
	}

	private byte[] cipher(int nMode, byte[] bysData) {
		try {
			// A new Cipher is made for each call, so calls never share cipher state.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(nMode, key, iv);
			return cipher.doFinal(bysData);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
