package com.soldenix.cdolib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.soldenix.cdolib.base.Utility;

/**
 * MD5 digest of a text's UTF-8 bytes, as 32 lower-case hex digits.
 */
public class MD5 {
	public static String encode(String strText) {
		try {
			byte[] bysDigest = MessageDigest.getInstance("MD5").digest(strText.getBytes(StandardCharsets.UTF_8));
			// The 16-byte digest gives 32 hex digits. They are lower-cased whatever case the
			// helper returns.
			return Utility.bytesToHexString(bysDigest).toLowerCase();
		} catch (Exception e) {
			// Every Java platform must provide MD5, so only a null text reaches this.
			throw new RuntimeException(e);
		}
	}
}
