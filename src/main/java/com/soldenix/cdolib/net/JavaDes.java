/*
 * Declares three static methods implemented in a native library that is loaded when the class is
 * first initialized; each takes byte arrays and int arguments and returns a byte array. main calls
 * the decrypt entry point once with a fixed eight-byte array and a null key argument, then prints
 * the returned bytes as hex.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Utility;

public class JavaDes
{
    static
    {
        // Runs once at class initialization; if the native library cannot be found on the library
        // path, the first use of JavaDes fails with an error.
        System.loadLibrary ("JavaDes");
    }

    public native static byte[] EncryptPINbySoft (int Length, byte[] PIN,
            int PINMode, byte[] AccNo, byte[] ZPK);

    public native static byte[] DecryptPINbySoft (int Length, byte[] PINBlk,
            int PINMode, byte[] AccNo, byte[] ZPK);

    public native static byte[] GenerateMacbySoft (int WKid, int Len, byte[] Data,
            byte[] V0, int Flag, byte[] kname);

    public static void main (String[] args)
    {
        String pin = "12345678";
        byte[] bIV = new byte[8];
        bIV[0] = 0x40;
        bIV[1] = -0x1c;
        bIV[2] = -0x18;
        bIV[3] = 0x47;
        bIV[4] = -0x43;
        bIV[5] = -0x63;
        bIV[6] = 0x04;
        bIV[7] = 0x21;
        String strText = "666666";

        byte[] baRet;

        baRet = JavaDes.DecryptPINbySoft (pin.length (), pin.getBytes (), 2, bIV, null);
        System.out.println (Utility.bytesToHexString (baRet));
    }
}
