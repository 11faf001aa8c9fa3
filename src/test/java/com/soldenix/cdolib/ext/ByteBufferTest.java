/*
 * Checks that ByteBuffer reads typed values back in write order, grows past its starting capacity
 * and throws when reading past the written data. It also checks that ByteBufferLight and ByteArray
 * keep their bytes and order.
 */
package com.soldenix.cdolib.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteBufferTest
{
	@Test
	public void byteBufferGrowsAndReadsValuesBackInOrder()
	{
		// Capacity 4 is far below the int, long, string and double written next, so the buffer
		// must grow.
		ByteBuffer buffer = new ByteBuffer(4);
		buffer.writeInt(0x01020304);
		buffer.writeLong(-5L);
		buffer.writeString("Grüße");
		buffer.writeDouble(2.5);
		// The same four bytes read little-endian give 0x04030201. The readInt after this still
		// gets 0x01020304, so this call leaves the read position unchanged.
		assertEquals(0x04030201, buffer.readLInt(false));
		assertEquals(0x01020304, buffer.readInt());
		assertEquals(-5L, buffer.readLong());
		assertEquals("Grüße", buffer.readString());
		assertEquals(2.5, buffer.readDouble(), 0);
		// Every written byte has been consumed.
		assertEquals(0, buffer.getReadableSize());
	}

	@Test(expected = RuntimeException.class)
	public void readingMoreThanWasWrittenFails()
	{
		ByteBuffer buffer = new ByteBuffer(8);
		buffer.writeShort((short) 1);
		// Two bytes were written but four are read.
		buffer.readInt();
	}

	@Test
	public void byteBufferLightAndByteArrayKeepTheirBytes() throws Exception
	{
		ByteBufferLight light = new ByteBufferLight(64);
		light.writeInts(new int[] {7, -8});
		light.writeString("abc");
		assertEquals(7, light.readInt());
		assertEquals(-8, light.readInt());
		assertEquals("abc", light.readString());

		ByteArray array = new ByteArray(8);
		array.writeInt(258);
		array.write(new byte[] {1, 2, 3, 4, 5, 6});
		// writeInt is big-endian: 258 is 0x00000102, giving 0, 0, 1, 2. The ten bytes in total
		// exceed the starting size of 8.
		assertArrayEquals(new byte[] {0, 0, 1, 2, 1, 2, 3, 4, 5, 6}, array.readAll());
	}
}
