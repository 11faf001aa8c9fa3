/*
 * Round-trips the same 300 bytes through DES, through RSA in both directions and through Base64,
 * and expects the exact input back each time.
 */
package com.soldenix.cdolib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

public class SecurityTest
{
	/**
	 * 300 bytes are longer than one cipher block. The last byte, -1, has its high bit set and must
	 * survive as well.
	 */
	private static final byte[] DATA = new byte[300];

	static
	{
		Arrays.fill(DATA, (byte) 'x');
		DATA[299] = -1;
	}

	@Test
	public void desRoundTrips()
	{
		DES des = new DES();
		des.setKey("8bytekey");
		String strCipher = des.encrypt("Hello DES");
		assertNotEquals("Hello DES", strCipher);
		assertEquals("Hello DES", des.decrypt(strCipher));
		// The second form takes the key and an initialisation vector as bytes.
		des.setKey("8bytekey".getBytes(), "initvect".getBytes());
		assertArrayEquals(DATA, des.decrypt(des.encrypt(DATA)));
	}

	@Test
	public void rsaRoundTripsInBlocksBothWays()
	{
		RSAServerSide server = new RSAServerSide();
		RSAClientSide client = new RSAClientSide(server.getPublicKey());
		// The client encrypts with the server's public key and the server decrypts. Then the
		// server encrypts and the client decrypts.
		assertArrayEquals(DATA, server.decrypt(client.encrypt(DATA)));
		assertArrayEquals(DATA, client.decrypt(server.encrypt(DATA)));
	}

	@Test
	public void base64RoundTripsOverLineBreaks()
	{
		String strText = Base64.encrypt(DATA);
		// 300 bytes become 400 Base64 characters, broken after the first 76. decrypt must skip
		// that line break.
		assertEquals('\n', strText.charAt(76));
		assertArrayEquals(DATA, Base64.decrypt(strText));
	}
}
