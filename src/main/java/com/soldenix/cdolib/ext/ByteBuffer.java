/*
 * FIFO byte queue over one array: the bytes between the read index and the write index are the
 * unread data. write appends raw bytes, compacting or reallocating as needed, and the typed
 * writers encode big-endian values through an 8-byte scratch array. Readers take bytes from the
 * read index and can leave it in place to peek. Typed readers come in big-endian and L-prefixed
 * little-endian forms, and each throws RuntimeException when too few bytes are unread. Strings are
 * framed as a 4-byte big-endian length followed by UTF-8 bytes, and the instance methods that
 * touch the indices or the scratch array directly are synchronized.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Utility;

public class ByteBuffer 
{
	/**
	 * Scratch space shared by the typed readers and writers; synchronization keeps concurrent
	 * calls from mixing bytes in it.
	 */
	private byte[] bysDataType = new byte[8];
	private byte[] bysBuffer;
	private int nReadIndex;
	private int nWriteIndex;	
	/**
	 * Capacity that clear reallocates to.
	 */
	private int nBufferSize;
	public synchronized int write(byte[] bysData, int nIndex, int nSize)
	{
		//检查剩余的buffer空间
		int nLeftSize = nReadIndex + bysBuffer.length - nWriteIndex;		
		// Free space counts both the consumed prefix and the tail. If the unread bytes plus the
		// new ones do not fit, the code builds an array of exactly that size, with the unread
		// bytes at the front and the data appended. For example, with length 8, read 2, write 7
		// and nSize 5, only 3 bytes are free, so a 10-byte array results with write index 10.
		if(nLeftSize < nSize)
		{
			byte[] bysTemp = new byte[nWriteIndex - nReadIndex + nSize];
			System.arraycopy(bysBuffer, nReadIndex, bysTemp, 0, nWriteIndex - nReadIndex);
			System.arraycopy(bysData, nIndex, bysTemp, nWriteIndex - nReadIndex, nSize);
			bysBuffer = bysTemp;
			nWriteIndex = nWriteIndex - nReadIndex + nSize;
			nReadIndex = 0;
		}
		
		int nTailSize = bysBuffer.length - nWriteIndex;
		// Enough room overall but not after the write index, so the unread bytes shift to the
		// front. For example, with length 8, read 5, write 7 and nSize 4, the tail holds 1, so 2
		// bytes move to offsets 0..1, write becomes 2, and 6 bytes are then writable.
		if(nTailSize < nSize)
		{
			if(nReadIndex > 0)
			{
				if(nWriteIndex > nReadIndex)
				{
					System.arraycopy(bysBuffer, nReadIndex, bysBuffer, 0, nWriteIndex - nReadIndex);
					nWriteIndex = nWriteIndex - nReadIndex;
					nReadIndex = 0;
				}else
				{
					// Nothing is unread, so both indices simply restart at 0.
					nWriteIndex = 0;
					nReadIndex = 0;
				}
			}
		}
		
		int nCanWriteSize = bysBuffer.length - nWriteIndex;
		
		// No room at the tail, so nothing is copied.
		if(nCanWriteSize == 0)
			return 0;
		
		if(nSize < nCanWriteSize)
			nCanWriteSize = nSize;
		
		System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex, nCanWriteSize);
		nWriteIndex += nCanWriteSize;
		
		// Returns the write index after the copy, not the number of bytes copied.
		return nWriteIndex;
	}

	/**
	 * Most significant byte first: 0x0102030405060708L is stored as 01 02 03 04 05 06 07 08.
	 * writeInt, writeShort, writeFloat and writeDouble use the same order.
	 */
	public final synchronized void writeLong(long lValue)
	{		
		bysDataType[0] = (byte)((lValue >>> 56) & 0xFF);
		bysDataType[1] = (byte)((lValue >>> 48) & 0xFF);
		bysDataType[2] = (byte)((lValue >>> 40) & 0xFF);
		bysDataType[3] = (byte)((lValue >>> 32) & 0xFF);		
		bysDataType[4] = (byte)((lValue >>> 24) & 0xFF);
		bysDataType[5] = (byte)((lValue >>> 16) & 0xFF);
		bysDataType[6] = (byte)((lValue >>>  8) & 0xFF);
		bysDataType[7] = (byte)((lValue >>>  0) & 0xFF);		
		write(bysDataType, 0, 8);
	}
	
	public final synchronized void writeInt(int nValue)
	{		
		bysDataType[0] = (byte)((nValue >>> 24) & 0xFF);
		bysDataType[1] = (byte)((nValue >>> 16) & 0xFF);
		bysDataType[2] = (byte)((nValue >>>  8) & 0xFF);
		bysDataType[3] = (byte)((nValue >>>  0) & 0xFF);
		write(bysDataType, 0, 4);
	}
	
	public final synchronized void writeShort(short shValue)
	{		
		bysDataType[0] = (byte)((shValue >>>  8) & 0xFF);
		bysDataType[1] = (byte)((shValue >>>  0) & 0xFF);
		write(bysDataType, 0, 2);
	}
	
	public final synchronized void writeByte(byte byValue)
	{
		// Lets write compact or grow the array as needed, and throws only if nothing was stored.
		bysDataType[0] = byValue;		
		if(write(bysDataType, 0, 1) == 0)
			throw new RuntimeException("There is no enough buffer");
	}
	
	public final synchronized void writeFloat(float fValue)
	{	
		// floatToIntBits maps every NaN to one canonical pattern, so NaN payloads do not survive a
		// round trip.
		int nValue = Float.floatToIntBits(fValue);
		bysDataType[0] = (byte)((nValue >>> 24) & 0xFF);
		bysDataType[1] = (byte)((nValue >>> 16) & 0xFF);
		bysDataType[2] = (byte)((nValue >>>  8) & 0xFF);
		bysDataType[3] = (byte)((nValue >>>  0) & 0xFF);
		write(bysDataType, 0, 4);
	}		
	public final synchronized void writeDouble(double dblValue)
	{
		// Stores the raw IEEE 754 bits in the same byte order as writeLong.
		long lValue = Double.doubleToLongBits(dblValue);		
		bysDataType[0] = (byte)((lValue >>> 56) & 0xFF);
		bysDataType[1] = (byte)((lValue >>> 48) & 0xFF);
		bysDataType[2] = (byte)((lValue >> 40)  & 0xFF);
		bysDataType[3] = (byte)((lValue >>> 32) & 0xFF);
		bysDataType[4] = (byte)((lValue >>> 24) & 0xFF);
		bysDataType[5] = (byte)((lValue >>> 16) & 0xFF);
		bysDataType[6] = (byte)((lValue >>>  8) & 0xFF);
		bysDataType[7] = (byte)((lValue >>>  0) & 0xFF);		
		write(bysDataType, 0, 8);
	}	
	
	public final int write(byte[] bysData)
	{
		return write(bysData, 0, bysData.length);
	}

	
	
	/**
	 * Copies min(nSize, unread) bytes from the read index into bysData at nIndex and returns that
	 * count, or 0 when the buffer is empty. With bRemove false the indices stay untouched, which
	 * lets a caller peek.
	 */
	public synchronized int read(byte[] bysData, int nIndex, int nSize, boolean bRemove)
	{
		int nCanReadSize = nWriteIndex - nReadIndex;

		if(nCanReadSize == 0)
			return 0;
		
		if(nSize < nCanReadSize)
			nCanReadSize = nSize;
		System.arraycopy(bysBuffer, nReadIndex, bysData, nIndex, nCanReadSize);
		if(bRemove)
		{
			nReadIndex += nCanReadSize;
			// Once everything is consumed, both indices return to 0, so later writes start at the
			// front without compaction.
			if(nReadIndex == nWriteIndex)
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
	
	public final synchronized int getReadableSize()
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
		
	public final synchronized short readShort(boolean bRemove)
	{		
		// The length check comes first because read could otherwise copy fewer bytes and leave
		// stale scratch bytes to be decoded.
		if(nWriteIndex - nReadIndex < 2)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 2, bRemove);		
		
		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		// The cast keeps the low 16 bits, so bytes FF FE give -2.
		short  shValue = (short) ((ch1 << 8) + (ch2 << 0));
		return shValue;
	}
	
	public final synchronized short readLShort(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 2)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 2, bRemove);		
		
		// Little-endian: byte 0 is the low byte, so 34 12 decodes to 0x1234.
		int ch1 = bysDataType[1] & 0xFF;
		int ch2 = bysDataType[0] & 0xFF;
		short  shValue = (short) ((ch1 << 8) + (ch2 << 0));
		return shValue;
	}
	
	public final short readShort()
	{
		return readShort(true);
	}
	
	public final short readLShort()
	{
		return readLShort(true);
	}
	
	public final synchronized int readInt(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 4)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 4, bRemove);		
		
		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		int ch3 = bysDataType[2] & 0xFF;
		int ch4 = bysDataType[3] & 0xFF;		
		// Plain int arithmetic: 0xFF << 24 lands in the sign bit, so bytes FF FF FF FF give -1.
		int nValue = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);		
		return nValue;
	}
	
	public final synchronized int readLInt(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 4)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 4, bRemove);		
		
		int ch1 = bysDataType[3] & 0xFF;
		int ch2 = bysDataType[2] & 0xFF;
		int ch3 = bysDataType[1] & 0xFF;
		int ch4 = bysDataType[0] & 0xFF;		
		int nValue = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);		
		return nValue;
	}	
	
	public final synchronized double readDouble(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 8)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 8, bRemove);
						 		
		int ch0 = bysDataType[0] & 0xFF;
		int ch1 = bysDataType[1] & 0xFF;
		int ch2 = bysDataType[2] & 0xFF;
		int ch3 = bysDataType[3] & 0xFF;		
		
		int ch4 = bysDataType[4] & 0xFF;
		int ch5 = bysDataType[5] & 0xFF;
		int ch6 = bysDataType[6] & 0xFF;
		int ch7 = bysDataType[7] & 0xFF;
		
		// Only the top half starts as long. The low four terms join a group that begins with a
		// long, and ch5 << 16 is at most 0xFF0000, so no int term turns negative before widening.
		long lValue =  ((long) ch0 << 56)
				     + ((long) ch1 << 48)
					 + ((long) ch2 << 40)
					 + ((long) ch3 << 32)
					 + (((long) ch4 << 24)
				     +  (ch5 << 16)
					 +  (ch6 << 8)
					 +  (ch7	 << 0));
		double dblValue = Double.longBitsToDouble(lValue);
		return dblValue;
	}
	
	public final synchronized double readLDouble(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 8)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 8, bRemove);
						 		
		// Bytes are taken in reverse order, so this decodes the little-endian form of what
		// readDouble reads.
		int ch0 = bysDataType[7] & 0xFF;
		int ch1 = bysDataType[6] & 0xFF;
		int ch2 = bysDataType[5] & 0xFF;
		int ch3 = bysDataType[4] & 0xFF;		
		
		int ch4 = bysDataType[3] & 0xFF;
		int ch5 = bysDataType[2] & 0xFF;
		int ch6 = bysDataType[1] & 0xFF;
		int ch7 = bysDataType[0] & 0xFF;
		
		long lValue =  ((long) ch0 << 56)
				     + ((long) ch1 << 48)
					 + ((long) ch2 << 40)
					 + ((long) ch3 << 32)
					 + (((long) ch4 << 24)
				     +  (ch5 << 16)
					 +  (ch6 << 8)
					 +  (ch7	 << 0));
		double dblValue = Double.longBitsToDouble(lValue);
		return dblValue;
	}
	
	public final double readDouble()
	{
		return readDouble(true);
	}
	
	public final double readLDouble()
	{
		return readLDouble(true);
	}
	
	public final synchronized float readFloat(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 4)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 4, bRemove);		
		
		int ch1 = bysDataType[0] & 0xFF;
		int ch2 = bysDataType[1] & 0xFF;
		int ch3 = bysDataType[2] & 0xFF;
		int ch4 = bysDataType[3] & 0xFF;		
		int nValue = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
		float fValue = Float.intBitsToFloat(nValue);		
		return fValue;
	}
	
	public final synchronized float readLFloat(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 4)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 4, bRemove);		
		
		int ch1 = bysDataType[3] & 0xFF;
		int ch2 = bysDataType[2] & 0xFF;
		int ch3 = bysDataType[1] & 0xFF;
		int ch4 = bysDataType[0] & 0xFF;		
		int nValue = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
		float fValue = Float.intBitsToFloat(nValue);		
		return fValue;
	}

	public final float readFloat()
	{
		return readFloat(true);
	}

	public final float readLFloat()
	{
		return readLFloat(true);
	}	
	
	public final int readInt()
	{
		return readInt(true);
	}
	
	public final int readLInt()
	{
		return readLInt(true);
	}
	
	public final synchronized long readLong(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 8)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 8, bRemove);		
		
		int ch0 = bysDataType[0] & 0xFF;
		int ch1 = bysDataType[1] & 0xFF;
		int ch2 = bysDataType[2] & 0xFF;
		int ch3 = bysDataType[3] & 0xFF;		
		
		int ch4 = bysDataType[4] & 0xFF;
		int ch5 = bysDataType[5] & 0xFF;
		int ch6 = bysDataType[6] & 0xFF;
		int ch7 = bysDataType[7] & 0xFF;
		long lValue =  ((long) ch0 << 56)
						+ ((long) ch1 << 48)
						+ ((long) ch2 << 40)
						+ ((long) ch3 << 32)
						+ (((long) ch4 << 24)
					    +  (ch5 << 16)
						+  (ch6 << 8)
						+  (ch7	 << 0));
		
		return lValue;
	}
	
	public final synchronized long readLLong(boolean bRemove)
	{		
		if(nWriteIndex - nReadIndex < 8)
			throw new RuntimeException("There is no enough data");
		
		read(bysDataType, 0, 8, bRemove);		
		
		int ch0 = bysDataType[7] & 0xFF;
		int ch1 = bysDataType[6] & 0xFF;
		int ch2 = bysDataType[5] & 0xFF;
		int ch3 = bysDataType[4] & 0xFF;		
		
		int ch4 = bysDataType[3] & 0xFF;
		int ch5 = bysDataType[2] & 0xFF;
		int ch6 = bysDataType[1] & 0xFF;
		int ch7 = bysDataType[0] & 0xFF;
		long lValue =  ((long) ch0 << 56)
						+ ((long) ch1 << 48)
						+ ((long) ch2 << 40)
						+ ((long) ch3 << 32)
						+ (((long) ch4 << 24)
					    +  (ch5 << 16)
						+  (ch6 << 8)
						+  (ch7	 << 0));
		
		return lValue;
	}
	
	
	public final long readLong()
	{
		return readLong(true);
	}
	
	public final long readLLong()
	{
		return readLLong(true);
	}
			
	public final byte readByte()
	{
		return readByte(true);
	}	
	public final synchronized byte readByte(boolean bRemove)
	{
		if(nWriteIndex - nReadIndex < 1)
			throw new RuntimeException("There is no enough data");		
		read(bysDataType, 0, 1, bRemove);
		byte byValue = bysDataType[0];
		
		return byValue;
	}	
	public final synchronized byte[] readAll(boolean bRemove)
	{
		// Sized to exactly the unread count, so the returned array is filled completely.
		int nSize = nWriteIndex - nReadIndex;
		byte[] bysData = new byte[nSize];
		read(bysData, bRemove);
		return bysData;
	}
	
	public final synchronized byte[] readAll()
	{
		int nSize = nWriteIndex - nReadIndex;
		byte[] bysData = new byte[nSize];
		read(bysData);
		return bysData;
	}
	
	public final synchronized byte[] readBytes(int nSize, boolean bRemove)
	{
		// If fewer than nSize bytes are unread, only those are copied and the rest of the array
		// stays zero, with no exception.
		byte[] bysData = new byte[nSize];
		read(bysData, bRemove);
		return bysData;
	}
	
	public final synchronized byte[] readBytes(int nSize)
	{
		byte[] bysData = new byte[nSize];
		read(bysData);
		return bysData;
	}
	
	public final synchronized void writeString(String strValue)
	{
		// The prefix is the UTF-8 byte count, not the char count: "é" is written with length 2.
		byte[] bysValue = strValue.getBytes(Utility.UTF_8);
		writeInt(bysValue.length);		
		write(bysValue);
	}
	
	public final synchronized String readString()
	{
		int nLength = readInt();
		// Checking the decoded length against the unread bytes stops readBytes from returning a
		// zero-padded array. When the check fails, the 4 length bytes have already been consumed.
		if(nLength < 0 || nLength > nWriteIndex - nReadIndex)
			throw new RuntimeException("There is no enough data");
		byte[] bysString = readBytes(nLength);
		
		try
		{
			return new String(bysString, Utility.UTF_8);
		}catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public final synchronized void clear()
	{
		// Replaces the storage with a fresh array of the construction size rather than only
		// resetting the indices.
		bysDataType = new byte[8];
		bysBuffer = new byte[nBufferSize];
		nReadIndex = 0;
		nWriteIndex = 0;		
	}
	
	public ByteBuffer(int nBufferSize)
	{
		bysBuffer = new byte[nBufferSize];
		nReadIndex = 0;
		nWriteIndex = 0;
		this.nBufferSize = nBufferSize;
	}
	
	public ByteBuffer(byte[] bysData)
	{
		// The caller's array becomes the storage with all of it unread, so in-place writes and
		// compaction change that array until a reallocation or clear replaces it.
		bysBuffer = bysData;
		nReadIndex = 0;
		nWriteIndex = bysData.length;
		nBufferSize = bysData.length;
	}
}
