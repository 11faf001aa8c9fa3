/*
 * Holds two RSA ciphers built from one public key, for the side that has only the public half.
 * encrypt splits data into 117-byte chunks and decrypt into 128-byte chunks, and each chunk goes
 * through a separate doFinal call whose result is appended to one buffer. Any failure makes either
 * method return null, including ciphers the constructor failed to set.
 */
package com.soldenix.cdolib.security;

import com.soldenix.cdolib.ext.ByteBuffer;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * rsa 算法客户端 加密与解密
 *
 */
public class RSAClientSide
{
	private Cipher cipherEncrypt;
	private Cipher cipherDecrypt;
	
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
			// Runs even when the remainder is zero: 300 bytes give two full chunks plus a 66-byte
			// one, so three 128-byte blocks in all.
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
			e.printStackTrace();
			return null;
		}
	}
	
	public RSAClientSide( byte[] bysPublicKey )
	{
		try
		{
			// Expects the X.509 encoding that RSAServerSide.getPublicKey returns.
			X509EncodedKeySpec pkcs8KeySpec = new X509EncodedKeySpec( bysPublicKey );
			KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
			PublicKey keyPublic = keyFactory.generatePublic( pkcs8KeySpec );

			cipherEncrypt = Cipher.getInstance( "RSA" );
			cipherEncrypt.init( Cipher.ENCRYPT_MODE, keyPublic );

			cipherDecrypt = Cipher.getInstance( "RSA" );
			cipherDecrypt.init( Cipher.DECRYPT_MODE, keyPublic );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
