/*
 * Encrypts and decrypts with DES using a key that one of the setKey methods must install first.
 * The byte methods build a fresh Cipher on each call and pick the transformation by whether the
 * two-argument setKey has set desKeySpec. The string methods wrap the byte methods: they turn text
 * into UTF-8 bytes and turn ciphertext into the form produced by Utility.bytesToHexString. Every
 * checked failure is rethrown as a RuntimeException.
 */
package com.soldenix.cdolib.security;

import com.soldenix.cdolib.base.Utility;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES算法加密和解密
 */
public class DES
{
    /**
     * 设置key
     * @param bysKey   key的字节
     */
    public void setKey( byte[] bysKey )
    {
        try
        {
            // 从原始密钥数据创建一个DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec( bysKey );

            // 创建一个密匙工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
            SecretKeyFactory skf = SecretKeyFactory.getInstance( "DES" );
            // DESKeySpec reads only the first 8 key bytes and throws if fewer are given, so an
            // 11-byte key such as abcdefghijk uses just abcdefgh.
            m_key = skf.generateSecret( desKey );
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * 设置key
     * @param strKey   key的字串表示
     */
    public void setKey( String strKey )
    {
        try
        {
            byte[] bysKey = strKey.getBytes( "utf-8" );
            setKey( bysKey );
        }
        catch ( Exception e )
        {
            // A key error from setKey(byte[]) arrives here already wrapped, so it leaves as a
            // RuntimeException around another RuntimeException.
            throw new RuntimeException( e );
        }
    }

    /**
     * 设置key,用于des/ecb/PKCS5Padding
     * @param bysKey   key的字节
     * @param bysIV    IV的字节
     */
    public void setKey( byte[] bysKey, byte[] bysIV )
    {
        try
        {
            // 从原始密钥数据创建一个DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec( bysKey );

            // 创建一个密匙工厂，然后用它把DESKeySpec转换成 一个SecretKey对象
            SecretKeyFactory skf = SecretKeyFactory.getInstance( "DES" );
            m_key = skf.generateSecret( desKey );

            // The IV bytes are kept as a DESKeySpec, which also needs at least 8 bytes; the
            // encrypt and decrypt branches test only whether this field is set.
            desKeySpec = new DESKeySpec( bysIV );
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * 加密
     * @param bysInput   任意长度字节数
     * @return   加密后的byte[]
     */
    public byte[] encrypt( byte[] bysInput )
    {
        try
        {
            Cipher cipher = null;
            if ( desKeySpec == null )
            {
                // The plain DES name leaves mode and padding to the provider's defaults, which for
                // the standard JDK provider are ECB and PKCS5 padding.
                cipher = Cipher.getInstance( "DES" );
                cipher.init( Cipher.ENCRYPT_MODE, m_key );
            }
            else
            {
                cipher = Cipher.getInstance( "DES/ECB/PKCS5Padding" );
                cipher.init( Cipher.ENCRYPT_MODE, m_key );
            }

            // PKCS5 padding rounds up to the next multiple of 8 and always adds at least one byte:
            // 15 input bytes give 16, and 16 give 24.
            byte[] bysOutput = cipher.doFinal( bysInput );
            return bysOutput;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * 加密
     * @param strInput   字串
     * @return   加密后的十六进制字串表示
     */
    public String encrypt( String strInput )
    {
        try
        {
            byte[] bysData = encrypt( strInput.getBytes( "utf-8" ) );
            String strData = Utility.bytesToHexString( bysData );
            return strData;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * 解密
     * @param bysInput   任意长度字节数
     * @return   解密后的byte[]
     */
    public byte[] decrypt( byte[] bysInput )
    {
        try
        {
            Cipher cipher = null;
            if ( desKeySpec == null )
            {
                cipher = Cipher.getInstance( "DES" );
                cipher.init( Cipher.DECRYPT_MODE, m_key );
            }
            else
            {
                cipher = Cipher.getInstance( "DES/ECB/PKCS5Padding" );
                cipher.init( Cipher.DECRYPT_MODE, m_key );
            }

            // Input length must be a multiple of 8, and a wrong key or altered data usually fails
            // the padding check; both end up as RuntimeExceptions.
            byte[] bysOutput = cipher.doFinal( bysInput );
            return bysOutput;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * 解密
     * @param strInput   十六进制字串表示
     * @return   解密后的字串
     */
    public String decrypt( String strInput )
    {
        try
        {
            byte[] bysInput = Utility.hexStringToBytes( strInput );
            byte[] bysData = decrypt( bysInput );
            // Assumes the plain bytes were UTF-8 text, matching what encrypt(String) feeds in.
            String strData = new String( bysData, "utf-8" );
            return strData;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * Null until a setKey call succeeds; encrypt and decrypt need it.
     */
    protected SecretKey      m_key      = null;
    protected DESKeySpec     desKeySpec = null;

    ///////////////////////////////////////////////////////////////////////////
    // 测试用例
    ///////////////////////////////////////////////////////////////////////////
    public static void main( String[] args )
    {
        byte[] bysTo = null;
        byte[] bysFrom = null;

        byte[] bysKey = "".getBytes();
        byte[] bysIV = "".getBytes();
        // 15 bytes, so the padded cipher text printed below is 16 bytes.
        bysTo = "123456789012345".getBytes();

        System.out.println( bysTo.length );

        DES des = new DES();
        des.setKey( bysKey );

        bysFrom = des.encrypt( bysTo );
        System.out.println( Utility.bytesToHexString( bysFrom ) );

        bysFrom = des.decrypt( bysFrom );
        System.out.println( new String( bysFrom ) );

        try
        {
            String strKey = "abcdefghijk";
            // 60 ASCII characters, so 60 UTF-8 bytes, which encrypt to 64 bytes.
            String strA = "123456789012345678901234567890123456789012345678901234567890";

            des.setKey( strKey );
            String strB = des.encrypt( strA );
            System.out.println( strB );
            String strC = des.decrypt( strB );
            System.out.println( strC );
        }
        catch ( Exception e )
        {

        }
    }
}
