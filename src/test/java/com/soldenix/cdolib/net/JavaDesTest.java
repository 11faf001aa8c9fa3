/*
 * Compares JavaDes's PIN block and MAC results with the JDK's DESede cipher computing the same
 * values directly.
 */
package com.soldenix.cdolib.net;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Runs the stand-in native library stubs/javades (built by .ci/run into target/native) and checks
 * its results against the JDK's DESede.
 */
public class JavaDesTest
{
	static final HexFormat HEX = HexFormat.of().withUpperCase();
	/**
	 * The double-length key that JavaDes takes.
	 */
	static final byte[] KEY = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
	/**
	 * The same key with its first 8 bytes repeated as the third part, which is the three-part form
	 * the JDK's DESede needs.
	 */
	static final SecretKeySpec KEY3 = new SecretKeySpec(HEX.parseHex("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede");

	@Test
	public void pinBlockRoundTrip() throws Exception
	{
		byte[] bysAccNo = "6222021234567890123".getBytes();
		byte[] bysBlock = JavaDes.EncryptPINbySoft(6, "123456".getBytes(), 1, bysAccNo, KEY);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY3);
		// 06123456FFFFFFFF xor 0000123456789012
		assertArrayEquals(cipher.doFinal(HEX.parseHex("06122662A9876FED")), bysBlock);
		assertEquals("123456", new String(JavaDes.DecryptPINbySoft(8, bysBlock, 1, bysAccNo, KEY)));
		// A 5-byte key is not a valid key length, and EncryptPINbySoft returns null.
		assertNull(JavaDes.EncryptPINbySoft(6, "123456".getBytes(), 1, bysAccNo, new byte[5]));
	}

	@Test
	public void mac() throws Exception
	{
		byte[] bysData = "0123456789ABCDEFGHIJ".getBytes();
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY3, new IvParameterSpec(new byte[8]));
		// The 20 data bytes are zero-padded to 24, which is three cipher blocks. CBC runs with an
		// all-zero IV.
		byte[] bysCBC = cipher.doFinal(Arrays.copyOf(bysData, 24));
		// The expected MAC is the last CBC block, bytes 16 to 24.
		assertArrayEquals(Arrays.copyOfRange(bysCBC, 16, 24), JavaDes.GenerateMacbySoft(0, 20, bysData, null, 0, KEY));
	}
}
