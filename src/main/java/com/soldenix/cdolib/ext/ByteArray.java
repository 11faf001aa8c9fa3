/*
 * Append-only byte accumulator. Writes copy into a backing array that grows whenever the space
 * after the write index is too small. readAll returns a copy of everything written so far without
 * consuming it. Integers pass through a shared 4-byte scratch array in big-endian order.
 */
package com.soldenix.cdolib.ext;

public class ByteArray 
{
	private byte[] bysDataType;
	private byte[] bysBuffer;	
	private int nWriteIndex;
	public synchronized int write(byte[] bysData, int nIndex, int nSize)
	{
		int nTailSize = bysBuffer.length - nWriteIndex;
		if(nTailSize < nSize)
		{
			// Growth is exact, with no spare room: with 10 bytes written and 3 more needed, the
			// new array holds 13.
			byte[] bysTemp = new byte[nWriteIndex + nSize];
			System.arraycopy(bysBuffer, 0, bysTemp, 0, nWriteIndex);
			bysBuffer = bysTemp;
		}
		
		System.arraycopy(bysData, nIndex, bysBuffer, nWriteIndex, nSize);
		nWriteIndex += nSize;
		return nSize;
	}

	public synchronized void writeInt(int nValue)
	{
		bysDataType[0] = (byte)((nValue >>> 24) & 0xFF);
		bysDataType[1] = (byte)((nValue >>> 16) & 0xFF);
		bysDataType[2] = (byte)((nValue >>>  8) & 0xFF);
		bysDataType[3] = (byte)((nValue >>>  0) & 0xFF);
		write(bysDataType, 0, 4);
	}
	
	public synchronized void writeByte(byte byValue)
	{
		bysDataType[0] = byValue;		
		write(bysDataType, 0, 1);
	}
	public int write(byte[] bysData)
	{
		return write(bysData, 0, bysData.length);
	}
	
	public int writeAll(byte[] bysData)
	{
		// Resetting the index makes this overwrite earlier content, and the current capacity is
		// kept.
		nWriteIndex = 0;
		return write(bysData, 0, bysData.length);
	}	
	public synchronized byte[] readAll()
	{
		byte[] bysData = new byte[nWriteIndex];
		System.arraycopy(bysBuffer, 0, bysData, 0, nWriteIndex);
		return bysData;
	}
	public ByteArray(int nBufferSize)
	{
		bysDataType = new byte[4];
		bysBuffer = new byte[nBufferSize];
		nWriteIndex = 0;
	}	
}
