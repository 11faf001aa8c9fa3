package com.soldenix.cdolib.security;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64
{
    private static BASE64Encoder encoder = new BASE64Encoder();
    private static BASE64Decoder decoder = new BASE64Decoder();

    public static String encrypt( byte[] bysData )
    {
        return encoder.encode( bysData );
    }

    public static byte[] decrypt( String strData )
    {
        byte[] bysData = null;
        try
        {
            bysData = decoder.decodeBuffer( strData );
            return bysData;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }
}
