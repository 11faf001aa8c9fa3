package com.soldenix.cdolib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digest of a text (its UTF-8 bytes), given as 32 lower-case hex digits
 */
public class MD5
{
    public static String encode( String strData )
    {
        try
        {
            byte[] bysDigest = MessageDigest.getInstance( "MD5" ).digest( strData.getBytes( StandardCharsets.UTF_8 ) );
            StringBuilder strbHex = new StringBuilder();
            for ( byte by : bysDigest )
            {
                strbHex.append( String.format( "%02x", by & 0xff ) );
            }
            return strbHex.toString();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }
}
