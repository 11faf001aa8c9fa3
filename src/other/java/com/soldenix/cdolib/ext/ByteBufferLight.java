/*
 * A growable byte buffer with a read cursor and a write cursor over one backing array. Primitives
 * are stored big-endian, and strings are stored as a 4-byte length followed by UTF-8 bytes. Typed
 * writers store bytes straight into the array when the tail has room. Otherwise they stage the
 * bytes in an 8-byte scratch array and go through write, which compacts or reallocates. Typed
 * readers check the readable count, copy through read into the same scratch array and reassemble
 * the value. Passing bRemove as false peeks without moving the read cursor.
 */
package com.soldenix.cdolib.ext;

public class ByteBufferLight
{

	/**
	 * Scratch space for one encoded primitive, at most 8 bytes. Every typed write and read shares
	 * it, so its contents are only meaningful until the next typed call.
	 */
	private byte bysDataType[] = new byte[8];
	/**
	 * Unread data always lies in this array from nReadIndex up to, but not including, nWriteIndex.
	 * write and clear may replace the array with a new one.
	 */
	private byte[] bysBuffer;
	private int nReadIndex;
	private int nWriteIndex;
	/**
	 * Capacity that clear reallocates to. It is set only by the constructors, so growth done by
	 * write is not remembered here.
	 */
	private int nBufferSize;

	/**
	 * Returns the new write index, not the number of bytes copied. A plain copy is tried first,
	 * and room is made only when that copy throws IndexOutOfBoundsException.
	 */
	public int write(byte[] bysData, int nIndex, int nSize)
	{
		try
		{
			System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex, nSize);
			nWriteIndex += nSize;
			return nWriteIndex;

		}
		catch (IndexOutOfBoundsException e)
		{

			// Free space counts both the unused tail and the already-read head, which is capacity
			// minus unread bytes. For example, length 16 with read 4 and write 14 gives 16+4-14 =
			// 6.
			int nLeftSize = nReadIndex + bysBuffer.length - nWriteIndex;
			if (nLeftSize < nSize)// if left size is insufficient ,I'll
									// reallocate
			{
				// The new array is twice the unread plus incoming size, with unread data moved to
				// offset 0. For example, 10 unread bytes and 8 incoming bytes give a 36-byte array
				// with write index 10.
				byte[] bysTemp = new byte[((nWriteIndex - nReadIndex + nSize) << 1)];
				System.arraycopy(bysBuffer, nReadIndex, bysTemp, 0,
						(nWriteIndex - nReadIndex));
				bysBuffer = bysTemp;
				nWriteIndex -= nReadIndex;
				nReadIndex = 0;
			}
			else
			{
				// Total room is sufficient but the tail alone is too short, so the consumed head
				// has to be reclaimed by moving unread bytes to the front.
				int nTailSize = bysBuffer.length - nWriteIndex;
				if (nTailSize < nSize)
				{

					if (nReadIndex > 0)// has elements offset by nReadIndex
					{
						if (nWriteIndex > nReadIndex)// the elements will be
														// moved
						{
							System.arraycopy(bysBuffer, nReadIndex, bysBuffer,
									0, nWriteIndex - nReadIndex);
							nWriteIndex -= nReadIndex;
							nReadIndex = 0;
						}
						else
						// all the elements have been read, so only the
						// indices are reset
						{
							nWriteIndex = 0;
							nReadIndex = 0;
						}
					}
				}
			}
			// After the growth or compaction above, the full nSize fits. If nothing fits, 0 is
			// returned instead of an index.
			int nCanWriteSize = bysBuffer.length - nWriteIndex;
			if (nCanWriteSize == 0)
				return 0;

			if (nSize < nCanWriteSize)
				nCanWriteSize = nSize;
			System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex,
					nCanWriteSize);
			nWriteIndex += nCanWriteSize;

			return nWriteIndex;
		}

	}

	/**
	 * Most significant byte first, so 0x0102030405060708L is stored as 01 02 03 04 05 06 07 08.
	 * The inline path skips write only when all 8 bytes fit at the tail.
	 */
	public final void writeLong(long lValue)
	{
		if (nWriteIndex + 8 <= bysBuffer.length)
		{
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

		}
		else
		{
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
	}

	/**
	 * All values are encoded into one temporary array of length*8 and appended with a single
	 * write, so the buffer grows at most once. No element count is written, so the reader must
	 * know how many values to read.
	 */
	public final void writeLongs(long[] lsValue)
	{
		byte[] bysValue = new byte[lsValue.length << 3];
		int nIndex = 0;
		for (long lValue : lsValue)
		{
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

	/**
	 * Same layout as writeLong with 4 bytes, so 258 becomes 00 00 01 02. Bytes go through write
	 * when fewer than 4 fit at the tail.
	 */
	public final void writeInt(int nValue)
	{
		if (nWriteIndex + 4 <= bysBuffer.length)
		{
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 24) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 16) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 8) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 0) & 0xFF);
			++nWriteIndex;

		}
		else
		{
			bysDataType[0] = (byte) ((nValue >> 24) & 0xFF);
			bysDataType[1] = (byte) ((nValue >> 16) & 0xFF);
			bysDataType[2] = (byte) ((nValue >> 8) & 0xFF);
			bysDataType[3] = (byte) ((nValue >> 0) & 0xFF);
			write(bysDataType, 0, 4);
		}
	}

	/**
	 * One temporary array of length*4 and a single write. No element count is stored.
	 */
	public final void writeInts(int[] nsValue)
	{
		byte[] bysValue = new byte[nsValue.length << 2];
		int nIndex = 0;
		for (int nValue : nsValue)
		{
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

	/**
	 * Two bytes, high byte first, so (short) -2 is stored as FF FE.
	 */
	public final void writeShort(short shValue)
	{
		if (nWriteIndex + 2 <= bysBuffer.length)
		{
			bysBuffer[nWriteIndex] = (byte) ((shValue >> 8) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((shValue >> 0) & 0xFF);
			++nWriteIndex;
		}
		else
		{
			bysDataType[0] = (byte) ((shValue >> 8) & 0xFF);
			bysDataType[1] = (byte) ((shValue >> 0) & 0xFF);
			write(bysDataType, 0, 2);
		}
	}

	/**
	 * Encodes each element as two big-endian bytes into one array and appends it in one call, with
	 * no count prefix.
	 */
	public final void writeShort(short[] ssValue)
	{
		byte[] bysValue = new byte[ssValue.length << 1];
		int nIndex = 0;
		for (short sValue : ssValue)
		{
			bysValue[nIndex] = (byte) ((sValue >> 8) & 0xFF);
			++nIndex;
			bysValue[nIndex] = (byte) ((sValue >> 0) & 0xFF);
			++nIndex;
		}
		write(bysValue, 0, nIndex);
	}

	/**
	 * Takes the write path only when the tail is completely full, which lets write compact or grow
	 * the array.
	 */
	public final void writeByte(byte byValue)
	{
		if (nWriteIndex < bysBuffer.length)
		{
			bysBuffer[nWriteIndex] = byValue;
			++nWriteIndex;
		}
		else
		{
			bysDataType[0] = byValue;
			write(bysDataType, 0, 1);
		}
	}

	public final void writeFloat(float fValue)
	{
		// The IEEE bit pattern is written exactly like an int, so readFloat reverses it with
		// intBitsToFloat. For example, 1.0f becomes 3F 80 00 00.
		int nValue = Float.floatToIntBits(fValue);
		if (nWriteIndex + 4 <= bysBuffer.length)
		{
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 24) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 16) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 8) & 0xFF);
			++nWriteIndex;
			bysBuffer[nWriteIndex] = (byte) ((nValue >> 0) & 0xFF);
			++nWriteIndex;

		}
		else
		{
			bysDataType[0] = (byte) ((nValue >> 24) & 0xFF);
			bysDataType[1] = (byte) ((nValue >> 16) & 0xFF);
			bysDataType[2] = (byte) ((nValue >> 8) & 0xFF);
			bysDataType[3] = (byte) ((nValue >> 0) & 0xFF);
			write(bysDataType, 0, 4);
		}
	}

	/**
	 * Each float's bits are encoded into one array of length*4 and written once.
	 */
	public final void writeFloats(float[] fsValue)
	{
		byte[] bysValue = new byte[fsValue.length << 2];
		int nIndex = 0;
		for (float fValue : fsValue)
		{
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

	// write a double value
	public final void writeDouble(double dblValue)
	{
		// Raw IEEE bits use the same 8-byte layout as writeLong, so readDouble reverses it with
		// longBitsToDouble.
		long lValue = Double.doubleToLongBits(dblValue);
		if (nWriteIndex + 8 <= bysBuffer.length)
		{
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

		}
		else
		{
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
	}

	/**
	 * Encodes every double's bits into one array of length*8 before a single write.
	 */
	public final void writeDoubles(double[] dblsValue)
	{
		byte[] bysValue = new byte[dblsValue.length << 3];
		int nIndex = 0;
		for (double dblValue : dblsValue)
		{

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

	/**
	 * The prefix is the UTF-8 byte count, not the char count, so "é" is written as 00 00 00 02
	 * followed by two bytes. readString expects exactly this layout.
	 */
	public final void writeString(String strValue) throws Exception
	{
		byte[] bysValue = strValue.getBytes("utf-8");
		writeInt(bysValue.length);
		write(bysValue, 0, bysValue.length);
	}

	/**
	 * Each element gets its own length prefix, but the number of strings is not written.
	 */
	public final void writeStrings(String[] strsValue) throws Exception
	{
		byte[] bysValue;
		for (String strValue : strsValue)
		{
			bysValue = strValue.getBytes("utf-8");
			writeInt(bysValue.length);
			write(bysValue, 0, bysValue.length);
		}

	}

	/**
	 * Appends the whole array and returns the new write index.
	 */
	public final int write(byte[] bysData)
	{
		return write(bysData, 0, bysData.length);

	}

	/**
	 * Copies at most nSize bytes and returns how many were copied, or 0 when nothing is readable.
	 * When a removing read drains everything, both cursors return to 0, so later writes start at
	 * the front without compaction.
	 */
	public int read(byte[] bysData, int nIndex, int nSize, boolean bRemove)
	{
		int nCanReadSize = nWriteIndex - nReadIndex;
		if (nCanReadSize == 0)
			return 0;

		if (nSize < nCanReadSize)
			nCanReadSize = nSize;

		System.arraycopy(bysBuffer, nReadIndex, bysData, nIndex, nCanReadSize);
		if (bRemove)
		{
			nReadIndex += nCanReadSize;
			if (nReadIndex == nWriteIndex)
			{
				nReadIndex = 0;
				nWriteIndex = 0;

			}
		}
		return nCanReadSize;

	}

	public final int read(byte[] bysData, int nIndex, int nSize)

	{
		return read(bysData, nIndex, nSize, true);
	}

	/**
	 * Bytes still available between the two cursors.
	 */
	public final int getReadableSize()
	{
		return (nWriteIndex - nReadIndex);

	}

	/**
	 * Fills as much of bysData as there is readable data, starting at offset 0.
	 */
	public final int read(byte[] bysData, boolean bRemove)
	{
		return read(bysData, 0, bysData.length, bRemove);
	}

	public final int read(byte[] bysData)
	{
		return read(bysData, true);
	}

	/**
	 * Each byte is masked with 0xFF so sign extension cannot smear ones over the other byte, and
	 * the cast restores the sign. For example, FF FE gives 0xFFFE, which casts to -2.
	 */
	public final short readShort(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 2)
			throw new RuntimeException("There is no enough data");
		read(bysDataType, 0, 2, bRemove);
		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		short shValue = (short) ((ch1 << 8) | (ch2 << 0));
		return shValue;
	}

	public final short readShort()
	{
		return readShort(true);
	}

	/**
	 * Throws when fewer than 4 bytes are readable, so it never returns a partial value. Bytes are
	 * combined high byte first.
	 */
	public final int readInt(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 4)
			throw new RuntimeException("There is no enough data");

		read(bysDataType, 0, 4, bRemove);

		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		int ch3 = bysDataType[2] & 0xFF;
		int ch4 = bysDataType[3] & 0xFF;

		int nValue = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
		return nValue;
	}

	/**
	 * Reassembles a long big-endian and converts it back with longBitsToDouble.
	 */
	public final double readDouble(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 8)
			throw new RuntimeException("There is no enough data");

		read(bysDataType, 0, 8, bRemove);

		// The bytes are widened to long before shifting because an int shift by 56 would use a
		// distance of 56 mod 32 = 24.
		long ch0 = bysDataType[0] & 0xFF;
		long ch1 = bysDataType[1] & 0xFF;
		long ch2 = bysDataType[2] & 0xFF;
		long ch3 = bysDataType[3] & 0xFF;
		long ch4 = bysDataType[4] & 0xFF;
		long ch5 = bysDataType[5] & 0xFF;
		long ch6 = bysDataType[6] & 0xFF;
		long ch7 = bysDataType[7] & 0xFF;

		long lValue = ((ch0 << 56) | (ch1 << 48) | (ch2 << 40) | (ch3 << 32)
				| (ch4 << 24) | (ch5 << 16) | (ch6 << 8) | (ch7 << 0));
		double dblValue = Double.longBitsToDouble(lValue);
		return dblValue;
	}

	public final double readDouble()
	{
		return readDouble(true);
	}

	/**
	 * Reads 4 bytes as an int and then reinterprets them as IEEE float bits.
	 */
	public final float readFloat(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 4)
			throw new RuntimeException("There is no enough data");

		read(bysDataType, 0, 4, bRemove);

		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		int ch3 = bysDataType[2] & 0xFF;
		int ch4 = bysDataType[3] & 0xFF;

		int nValue = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
		float fValue = Float.intBitsToFloat(nValue);
		return fValue;

	}

	public final float readFloat()

	{
		return readFloat(true);
	}

	public final int readInt()
	{
		return readInt(true);

	}

	/**
	 * The length check comes before the read, so a short buffer leaves the cursors untouched.
	 */
	public final long readLong(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 8)
			throw new RuntimeException("There is no enough data");

		read(bysDataType, 0, 8, bRemove);

		long ch0 = bysDataType[0] & 0xFF;
		long ch1 = bysDataType[1] & 0xFF;
		long ch2 = bysDataType[2] & 0xFF;
		long ch3 = bysDataType[3] & 0xFF;
		long ch4 = bysDataType[4] & 0xFF;
		long ch5 = bysDataType[5] & 0xFF;
		long ch6 = bysDataType[6] & 0xFF;
		long ch7 = bysDataType[7] & 0xFF;
		long lValue = ((ch0 << 56) | (ch1 << 48) | (ch2 << 40) | (ch3 << 32)
				| (ch4 << 24) | (ch5 << 16) | (ch6 << 8) | (ch7 << 0));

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

	/**
	 * Returns the stored signed byte unmasked.
	 */
	public final byte readByte(boolean bRemove)
	{
		if ((nWriteIndex - nReadIndex) < 1)
			throw new RuntimeException("There is no enough data");
		read(bysDataType, 0, 1, bRemove);
		byte byValue = bysDataType[0];
		return byValue;
	}

	/**
	 * The array is sized to the readable count, so it is empty when nothing is readable.
	 */
	public final byte[] readAll(boolean bRemove)
	{

		int nSize = nWriteIndex - nReadIndex;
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

	/**
	 * The array always has nSize elements. When fewer bytes are readable, the remaining elements
	 * stay zero because the count returned by read is not used.
	 */
	public final byte[] readBytes(int nSize, boolean bRemove)
	{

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

	/**
	 * readInt removes the 4-byte prefix before the length check, so a rejected length, negative or
	 * larger than what remains, leaves the prefix consumed.
	 */
	public final String readString() throws Exception
	{
		int nLength = readInt();
		if (nLength < 0 || nLength > (nWriteIndex - nReadIndex))
			throw new RuntimeException("There is no enough data");

		byte[] bysString = readBytes(nLength);
		return new String(bysString, "utf-8");
	}

	/**
	 * Discards all data and replaces the backing array with a fresh one of the constructor size,
	 * dropping any larger array that write allocated.
	 */
	public final void clear()
	{
		bysDataType = new byte[8];
		bysBuffer = new byte[nBufferSize];
		this.nReadIndex = 0;
		this.nWriteIndex = 0;
	}

	/**
	 * Creates an empty buffer with both cursors at 0.
	 */
	public ByteBufferLight(int nBufferSize)
	{
		bysBuffer = new byte[nBufferSize];
		nReadIndex = 0;
		nWriteIndex = 0;
		this.nBufferSize = nBufferSize;
	}

	/**
	 * The caller's array is used directly as fully written data, so everything is readable at
	 * once. Later writes after some reads may compact bytes inside that same array before any
	 * reallocation.
	 */
	public ByteBufferLight(byte[] bysData)
	{
		bysBuffer = bysData;
		nReadIndex = 0;
		nWriteIndex = bysData.length;
		nBufferSize = bysData.length;
	}


}
