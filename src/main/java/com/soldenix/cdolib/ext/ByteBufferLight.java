/*
 * Keeps a growable byte queue in one array: bytes between the read index and the write index are
 * readable, writes append at the write index, and reads consume from the read index. Typed writers
 * encode shorts, ints, longs, floats, doubles and length-prefixed UTF-8 strings big-endian, either
 * straight into the array when the tail has room or through write, which compacts or grows it.
 * Typed readers check the readable count, decode through an eight-byte scratch array, and can peek
 * instead of consuming. Instances share that scratch array across calls and take no locks.
 */
package com.soldenix.cdolib.ext;

public class ByteBufferLight
{
    /**
     * Scratch space for one primitive being encoded or decoded; eight bytes fits the widest types,
     * long and double. Its contents only mean something right after the call that filled it.
     */
    private byte[] bysDataType = new byte[8];
    /**
     * Bytes in [nReadIndex, nWriteIndex) are readable, bytes before nReadIndex are consumed and
     * may be reclaimed by write, and bytes from nWriteIndex on are free.
     */
    private byte[] bysBuffer;
    /**
     * nBufferSize keeps the construction capacity so clear() can return to it after write has
     * grown the array.
     */
    private int nReadIndex, nWriteIndex, nBufferSize;



    /*
     * 返回写入后的写索引
     *	0 没有可写空间
     */
    public int write(byte[] bysData, int nIndex, int nSize)
    {
        // Fast path: copy straight to the tail. System.arraycopy checks every bound before
        // copying, so when the tail is too small it throws without touching the buffer, and the
        // slower path below starts with the indices unchanged.
        try {
            System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex, nSize);
            nWriteIndex += nSize;
            return nWriteIndex;
        } catch (IndexOutOfBoundsException e) {
        }

        // Free space counts both the consumed prefix before nReadIndex and the tail after
        // nWriteIndex.
        int nLeftSize = nReadIndex + bysBuffer.length - nWriteIndex;

        if (nLeftSize < nSize) {
            // Too little space even after compaction, so allocate twice the readable size plus the
            // incoming size and move the readable bytes to the front. Example: length 16, read 4,
            // write 14 and nSize 8 leave 6 free. A 36-byte array then receives the 10 readable
            // bytes and write becomes 10. The 8 new bytes land after them and 18 is returned.
            byte[] bysTemp = new byte[(nWriteIndex - nReadIndex + nSize) << 1];

            System.arraycopy(bysBuffer, nReadIndex, bysTemp, 0, nWriteIndex - nReadIndex);

            bysBuffer = bysTemp;
            nWriteIndex -= nReadIndex;
            nReadIndex = 0;
        } else {
            int nTailSize = bysBuffer.length - nWriteIndex;

            // Enough space in total but not at the tail, so slide the readable bytes down to index
            // 0 within the same array. Example: length 16, read 6, write 14 and nSize 5 move 8
            // bytes, write becomes 8, and 13 is returned.
            if (nTailSize < nSize && nReadIndex > 0) {
                if (nWriteIndex > nReadIndex) {
                    System.arraycopy(bysBuffer, nReadIndex, bysBuffer, 0, nWriteIndex - nReadIndex);
                    nWriteIndex -= nReadIndex;
                    nReadIndex = 0;
                } else {
                    // Nothing unread remains, so both indices restart at 0 without copying.
                    nWriteIndex = 0;
                    nReadIndex = 0;
                }
            }
        }

        // The tail is recomputed after any growth or compaction. The return value is the new write
        // index, not the count copied, and 0 reports a buffer with no tail space.
        int nCanWriteSize = bysBuffer.length - nWriteIndex;

        if (nCanWriteSize == 0) {
            return 0;
        }

        // Copy at most nSize bytes; fewer only if the tail is still shorter.
        if (nSize < nCanWriteSize) {
            nCanWriteSize = nSize;
        }

        System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex, nCanWriteSize);

        nWriteIndex += nCanWriteSize;

        return nWriteIndex;
    }

    public final void writeLong(long	lValue)
    {
        // When eight bytes fit at the tail, encode in place, most significant byte first, and skip
        // both the scratch copy and the write call.
        if (nWriteIndex + 8 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 56) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 48) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 40) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 32) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 24) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 16) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 8) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 0) & 0xFF);
            ++nWriteIndex;
            return;
        }

        // Otherwise stage the bytes in bysDataType and let write compact or grow the buffer; the
        // index write returns is ignored.
        bysDataType[0] = (byte) ((lValue >> 56) & 0xFF);
        bysDataType[1] = (byte) ((lValue >> 48) & 0xFF);
        bysDataType[2] = (byte) ((lValue >> 40) & 0xFF);
        bysDataType[3] = (byte) ((lValue >> 32) & 0xFF);
        bysDataType[4] = (byte) ((lValue >> 24) & 0xFF);
        bysDataType[5] = (byte) ((lValue >> 16) & 0xFF);
        bysDataType[6] = (byte) ((lValue >> 8) & 0xFF);
        bysDataType[7] = (byte) ((lValue >> 0) & 0xFF);

        write(bysDataType, 0, 8);
    }

    public final void writeLongs(long[] lsValue)
    {
        // Encodes every value big-endian into one temporary array of length*8 bytes, so write
        // compacts or grows at most once. An empty array writes nothing.
        byte[] bysValue = new byte[lsValue.length << 3];
        int nIndex = 0;
        for (long lValue : lsValue) {
            bysValue[nIndex] = (byte) ((lValue >> 56) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 48) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 40) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 32) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 24) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 16) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 8) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 0) & 0xFF);
            ++nIndex;
        }

        write(bysValue, 0, nIndex);
    }

    public final void writeInt(int nValue)
    {
        // Same in-place or fallback split as writeLong, using four big-endian bytes.
        if (nWriteIndex + 4 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 24) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 16) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 8) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 0) & 0xFF);
            ++nWriteIndex;
            return;
        }

        bysDataType[0] = (byte) ((nValue >> 24) & 0xFF);
        bysDataType[1] = (byte) ((nValue >> 16) & 0xFF);
        bysDataType[2] = (byte) ((nValue >> 8) & 0xFF);
        bysDataType[3] = (byte) ((nValue >> 0) & 0xFF);

        write(bysDataType, 0, 4);
    }

    public final void writeInts(int[] nsValue)
    {
        // Four bytes per value and one write for the whole array. No element count is stored, so a
        // reader must already know how many ints follow.
        byte[] bysValue = new byte[nsValue.length << 2];
        int nIndex = 0;
        for (int nValue : nsValue) {
            bysValue[nIndex] = (byte) ((nValue >> 24) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 16) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 8) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 0) & 0xFF);
            ++nIndex;
        }

        write(bysValue, 0, nIndex);
    }

    public final void writeShort(short	shValue)
    {
        // Two bytes, high byte first; the fallback goes through the scratch array and write as in
        // writeLong.
        if (nWriteIndex + 2 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((shValue >> 8) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((shValue >> 0) & 0xFF);
            ++nWriteIndex;
            return;
        }

        bysDataType[0] = (byte) ((shValue >> 8) & 0xFF);
        bysDataType[1] = (byte) ((shValue >> 0) & 0xFF);
        write(bysDataType, 0, 2);
    }

    /**
     * Same name as the single-value writer but takes an array; it packs two bytes per element into
     * one write.
     */
    public final void writeShort(short[] ssValue)
    {
        byte[] bysValue = new byte[ssValue.length << 1];
        int nIndex = 0;
        for (short sValue : ssValue) {
            bysValue[nIndex] = (byte) ((sValue >> 8) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((sValue >> 0) & 0xFF);
            ++nIndex;
        }
        write(bysValue, 0, nIndex);
    }

    public final void writeByte(byte byValue)
    {
        // A single byte needs only one free slot at the tail; otherwise it goes through write like
        // the wider types.
        if (nWriteIndex < bysBuffer.length) {
            bysBuffer[nWriteIndex++] = byValue;
            return;
        }

        bysDataType[0] = byValue;
        write(bysDataType, 0, 1);
    }

    public final void writeFloat(float fValue)
    {
        // floatToIntBits gives the IEEE 754 bit pattern, with every NaN collapsed to one canonical
        // pattern. The bits are then written exactly as writeInt writes them, and readFloat
        // reverses this with intBitsToFloat.
        int nValue = Float.floatToIntBits(fValue);

        if (nWriteIndex + 4 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 24) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 16) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 8) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((nValue >> 0) & 0xFF);
            ++nWriteIndex;
            return;
        }

        bysDataType[0] = (byte) ((nValue >> 24) & 0xFF);
        bysDataType[1] = (byte) ((nValue >> 16) & 0xFF);
        bysDataType[2] = (byte) ((nValue >> 8) & 0xFF);
        bysDataType[3] = (byte) ((nValue >> 0) & 0xFF);

        write(bysDataType, 0, 4);
    }

    public final void writeFloats(float[] fsValue)
    {
        byte[] bysValue = new byte[fsValue.length << 2];
        int nIndex = 0;
        for (float fValue : fsValue) {
            int nValue = Float.floatToIntBits(fValue);
            bysValue[nIndex] = (byte) ((nValue >> 24) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 16) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 8) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((nValue >> 0) & 0xFF);
            ++nIndex;
        }

        write(bysValue, 0, nIndex);
    }


    public final void writeDouble(double dblValue)
    {
        // Stored as the eight-byte big-endian bit pattern from doubleToLongBits, which matches the
        // layout readDouble decodes.
        long lValue = Double.doubleToLongBits(dblValue);

        if (nWriteIndex + 8 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 56) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 48) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 40) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 32) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 24) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 16) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 8) & 0xFF);
            ++nWriteIndex;
            bysBuffer[nWriteIndex] = (byte) ((lValue >> 0) & 0xFF);
            ++nWriteIndex;
            return;
        }

        bysDataType[0] = (byte) ((lValue >> 56) & 0xFF);
        bysDataType[1] = (byte) ((lValue >> 48) & 0xFF);
        bysDataType[2] = (byte) ((lValue >> 40) & 0xFF);
        bysDataType[3] = (byte) ((lValue >> 32) & 0xFF);
        bysDataType[4] = (byte) ((lValue >> 24) & 0xFF);
        bysDataType[5] = (byte) ((lValue >> 16) & 0xFF);
        bysDataType[6] = (byte) ((lValue >> 8) & 0xFF);
        bysDataType[7] = (byte) ((lValue >> 0) & 0xFF);

        write(bysDataType, 0, 8);
    }
    public final void writeDoubles(double[] dblsValue)
    {
        // Eight bytes per element in one temporary array and one write, as in writeLongs.
        byte[] bysValue = new byte[dblsValue.length << 3];
        int nIndex = 0;
        for (double dblValue : dblsValue) {
            long lValue = Double.doubleToLongBits(dblValue);

            bysValue[nIndex] = (byte) ((lValue >> 56) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 48) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 40) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 32) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 24) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 16) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 8) & 0xFF);
            ++nIndex;
            bysValue[nIndex] = (byte) ((lValue >> 0) & 0xFF);
            ++nIndex;
        }

        write(bysValue, 0, nIndex);
    }

    public final void writeString(String strValue) throws Exception
    {
        // Writes a four-byte byte count and then the UTF-8 bytes. The prefix counts bytes, not
        // characters, so "é" is written as length 2 followed by two bytes. readString consumes the
        // same layout.
        byte[] bysValue = strValue.getBytes("utf-8");
        writeInt(bysValue.length);
        write(bysValue, 0, bysValue.length);
    }
    public final void writeStrings(String[] strsValue) throws Exception
    {
        // Each string gets its own length prefix, but no count of strings is written, so the
        // reader must already know how many to read.
        for (String strValue : strsValue) {
            byte[] bysValue = strValue.getBytes("utf-8");
            writeInt(bysValue.length);
            write(bysValue, 0, bysValue.length);
        }
    }
    public final int write(byte[] bysData)
    {
        return write(bysData, 0, bysData.length);
    }

    /*
     * bRemove true 移除已经读取数据
     *			false 不移除已经读取数据
     */
    public int read(byte[] bysData, int nIndex, int nSize, boolean bRemove)
    {
        // Copies up to nSize readable bytes into bysData at nIndex and returns how many were
        // copied, or 0 when nothing is readable. With bRemove false the indices stay put, so the
        // same bytes can be read again.
        int nCanReadSize = nWriteIndex - nReadIndex;

        if (nCanReadSize == 0) {
            return 0;
        }

        if (nSize < nCanReadSize) {
            nCanReadSize = nSize;
        }

        System.arraycopy(bysBuffer, nReadIndex, bysData, nIndex, nCanReadSize);

        if (bRemove) {
            nReadIndex += nCanReadSize;

            // Once everything is consumed both indices reset to 0, so later writes start at the
            // front and need no compaction.
            if (nReadIndex == nWriteIndex) {
                nReadIndex = nWriteIndex = 0;
            }
        }

        return nCanReadSize;
    }
    public final int read(byte[] bysData, int nIndex, int nSize)
    {
        return read(bysData, nIndex, nSize, true);
    }

    public final int getReadableSize()
    {
        return nWriteIndex - nReadIndex;
    }

    public final int read(byte[] bysData, boolean bRemove)
    {
        return read(bysData, 0, bysData.length, bRemove);
    }
    public final int read(byte[] bysData)
    {
        return read(bysData, true);
    }

    public final short readShort(boolean bRemove)
    {
        // Each typed reader checks the readable count first and throws rather than decode a
        // partial value. With bRemove false it only peeks.
        if (nWriteIndex - nReadIndex < 2) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 2, bRemove);
        int ch1 = bysDataType[0] & 0xFF;
        int ch2 = bysDataType[1] & 0xFF;
        // The short cast keeps the sign, so bytes 0xFF 0xFE decode to -2.
        return (short) ((ch1 << 8) | (ch2 << 0));
    }
    public final short readShort()
    {
        return readShort(true);
    }

    public final int readInt(boolean bRemove)
    {
        if (nWriteIndex - nReadIndex < 4) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 4, bRemove);
        int ch1 = bysDataType[0] & 0xFF;
        int ch2 = bysDataType[1] & 0xFF;
        int ch3 = bysDataType[2] & 0xFF;
        int ch4 = bysDataType[3] & 0xFF;
        return ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
    }

    public final double readDouble(boolean bRemove)
    {
        if (nWriteIndex - nReadIndex < 8) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 8, bRemove);
        int ch0 = bysDataType[0] & 0xFF;
        int ch1 = bysDataType[1] & 0xFF;
        int ch2 = bysDataType[2] & 0xFF;
        int ch3 = bysDataType[3] & 0xFF;
        int ch4 = bysDataType[4] & 0xFF;
        int ch5 = bysDataType[5] & 0xFF;
        int ch6 = bysDataType[6] & 0xFF;
        int ch7 = bysDataType[7] & 0xFF;
        // Each byte is widened to long before shifting. Shifting an int by 56 would shift by only
        // 24, because int shift counts use just the low five bits.
        long lValue = ((long) ch0 << 56)
                | ((long) ch1 << 48)
                | ((long) ch2 << 40)
                | ((long) ch3 << 32)
                | ((long) ch4 << 24)
                | ((long) ch5 << 16)
                | ((long) ch6 << 8)
                | ((long) ch7 << 0);
        return Double.longBitsToDouble(lValue);
    }
    public final double readDouble()
    {
        return readDouble(true);
    }

    public final float readFloat(boolean bRemove)
    {
        if (nWriteIndex - nReadIndex < 4) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 4, bRemove);
        int ch1 = bysDataType[0] & 0xFF;
        int ch2 = bysDataType[1] & 0xFF;
        int ch3 = bysDataType[2] & 0xFF;
        int ch4 = bysDataType[3] & 0xFF;
        int nValue = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
        return Float.intBitsToFloat(nValue);
    }
    public final float readFloat()
    {
        return readFloat(true);
    }

    public final int readInt()
    {
        return readInt(true);
    }

    public final long readLong(boolean bRemove)
    {
        if (nWriteIndex - nReadIndex < 8) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 8, bRemove);
        // Bytes are held as long so the shifts below act on all 64 bits.
        long ch0 = (bysDataType[0] & 0xFF);
        long ch1 = (bysDataType[1] & 0xFF);
        long ch2 = (bysDataType[2] & 0xFF);
        long ch3 = (bysDataType[3] & 0xFF);
        long ch4 = (bysDataType[4] & 0xFF);
        long ch5 = (bysDataType[5] & 0xFF);
        long ch6 = (bysDataType[6] & 0xFF);
        long ch7 = (bysDataType[7] & 0xFF);
        long lValue = (ch0 << 56)
                | (ch1 << 48)
                | (ch2 << 40)
                | (ch3 << 32)
                | (ch4 << 24)
                | (ch5 << 16)
                | (ch6 << 8)
                | (ch7 << 0);
        return lValue;
    }
    public final long readLong()
    {
        return readLong(true);
    }

    public final byte readByte()
    {
        return readByte(true);
    }
    public final byte readByte(boolean bRemove)
    {
        if (nWriteIndex - nReadIndex < 1) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysDataType, 0, 1, bRemove);
        byte byValue = bysDataType[0];
        return byValue;
    }
    public final byte[] readAll(boolean bRemove)
    {
        int nSize = nWriteIndex - nReadIndex;
        // The result is sized to exactly the readable count, so the read fills it completely; an
        // empty buffer yields a zero-length array.
        byte[] bysData = new byte[nSize];

        read(bysData, bRemove);

        return bysData;
    }
    public final byte[] readAll()
    {
        int nSize = nWriteIndex - nReadIndex;
        byte[] bysData = new byte[nSize];
        read(bysData);
        return bysData;
    }

    public final byte[] readBytes(int nSize, boolean bRemove)
    {
        // Always returns an array of length nSize. If fewer bytes are readable, the read copies
        // what exists and the rest stays zero, because the count returned by read is discarded.
        byte[] bysData = new byte[nSize];
        read(bysData, bRemove);
        return bysData;
    }

    public final byte[] readBytes(int nSize)
    {
        byte[] bysData = new byte[nSize];
        read(bysData);
        return bysData;
    }

    public final String readString() throws Exception
    {
        // Reads the four-byte length prefix, then that many bytes, and decodes them as UTF-8; both
        // steps consume data.
        int nLength = readInt();
        byte[] bysString = readBytes(nLength);
        return new String(bysString, "utf-8");
    }

    public final void clear()
    {
        // Drops the current array, including any growth by write, and allocates a zeroed one of
        // the construction size. Any readable data is lost.
        bysDataType = new byte[8];
        bysBuffer = new byte[nBufferSize];
        nReadIndex = nWriteIndex = 0;
    }

    public ByteBufferLight(int nBufferSize)
    {
        // Starts empty with the given capacity; a capacity of 0 works because the first non-empty
        // write grows the array.
        bysBuffer = new byte[nBufferSize];
        nReadIndex = nWriteIndex = 0;
        this.nBufferSize = nBufferSize;
    }
    public ByteBufferLight(byte[] bysData)
    {
        // The caller's array becomes the backing store without copying, and every byte in it is
        // readable. It stays shared until a write grows the buffer into a new array, and
        // compaction in write moves bytes within it.
        bysBuffer = bysData;
        nReadIndex = 0;
        nWriteIndex = bysData.length;
        nBufferSize = bysData.length;
    }

}
