package com.soldenix.cdolib.bdcp;

/**
 * One big data transfer being received: made from the apply, it counts the block bytes that
 * have come in and keeps the apply's attached data for a cancel.
 */
class BigDataReceiver
{
    String strDataId;
    long lDataSize;
    byte[] bysAttachedData;
    long lReceivedSize = 0;

    /**
     * lReceivedSize is not taken from the caller, so every new receiver starts counting from zero.
     */
    BigDataReceiver(String strDataId, long lDataSize, byte[] bysAttachedData)
    {
        this.strDataId = strDataId;
        this.lDataSize = lDataSize;
        this.bysAttachedData = bysAttachedData;
    }
}
