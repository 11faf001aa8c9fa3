/*
 * Creates a fresh RSA key pair for each instance, keeps both halves, and publishes the public half
 * as encoded bytes through getPublicKey. Both ciphers use the private key. encrypt produces data
 * that an RSAClientSide holding the public key can decrypt, and decrypt reverses that class's
 * encrypt. Chunking matches that class, 117 plain bytes per 128-byte block, and failures return
 * null.
 */
package com.soldenix.cdolib.security;

import com.soldenix.cdolib.ext.ByteBuffer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * rsa 算法服务端加密与解密
 *
 */
public class RSAServerSide
{
	private Cipher cipherEncrypt;
	private Cipher cipherDecrypt;

	private PrivateKey keyPrivate;
	private PublicKey keyPublic;

	public byte[] getPublicKey()
	{
		return keyPublic.getEncoded();
	}

	public byte[] encrypt( byte[] bysData )
	{
		ByteBuffer bbBuffer = new ByteBuffer( ( bysData.length + 116 ) / 117 * 128 );
		try
		{
			int nBlockCount = bysData.length / 117;
			for ( int i = 0; i < nBlockCount; i++ )
			{
				byte[] result = cipherEncrypt.doFinal( bysData, i * 117, 117 );
				bbBuffer.write( result );
			}
			byte[] result = cipherEncrypt.doFinal( bysData, nBlockCount * 117, bysData.length % 117 );
			bbBuffer.write( result );
			return bbBuffer.readAll();
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	public byte[] decrypt( byte[] bysData )
	{
		// An upper bound: 256 input bytes give two blocks and room for 234 plain bytes; a trailing
		// partial block is decrypted only if present.
		ByteBuffer bbBuffer = new ByteBuffer( ( bysData.length + 127 ) / 128 * 117 );
		try
		{
			int nBlockCount = bysData.length / 128;
			for ( int i = 0; i < nBlockCount; i++ )
			{
				byte[] result = cipherDecrypt.doFinal( bysData, i * 128, 128 );
				bbBuffer.write( result );
			}
			if ( bysData.length % 128 > 0 )
			{
				byte[] result = cipherDecrypt.doFinal( bysData, nBlockCount * 128, bysData.length % 128 );
				bbBuffer.write( result );
			}
			return bbBuffer.readAll();
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	public RSAServerSide()
	{
		// Failures here are swallowed, leaving the keys and ciphers null.
		try
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
			// 1024-bit keys: the blocks are 117 bytes of data and 128 of cipher text
			kpg.initialize( 1024 );
			KeyPair keyPair = kpg.generateKeyPair();
			
			keyPrivate = keyPair.getPrivate();
			keyPublic = keyPair.getPublic();

			cipherEncrypt = Cipher.getInstance( "RSA" );
			cipherEncrypt.init( Cipher.ENCRYPT_MODE, keyPrivate );

			cipherDecrypt = Cipher.getInstance( "RSA" );
			cipherDecrypt.init( Cipher.DECRYPT_MODE, keyPrivate );
		}
		catch ( Exception e )
		{
		}
	}
}
