/*
 * Encodes bytes as Base64 text and decodes it back, using the JDK's MIME codec.
 */
package com.soldenix.cdolib.security;

public class Base64
{
    /**
     * Output is split into lines of at most 76 characters joined by a single newline, with no
     * trailing separator.
     */
    private static java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'});
    private static java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();

    public static String encrypt( byte[] bysData )
    {
        return encoder.encodeToString( bysData );
    }

    public static byte[] decrypt( String strData )
    {
        byte[] bysData = null;
        try
        {
            bysData = decoder.decode( strData );
            return bysData;
        }
        catch ( Exception e )
        {
            throw new RuntimeException( e );
        }
    }
}
