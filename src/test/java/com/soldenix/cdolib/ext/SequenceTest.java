/*
 * Checks that LongSequence values rise and carry the node byte in their high digits, and that
 * TextSequence builds prefix, date part and zero-padded counter.
 */
package com.soldenix.cdolib.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceTest
{
	@Test
	public void idsGrowAndCarryNodeAndPrefix()
	{
		LongSequence sequence = new LongSequence((byte) 3);
		long lFirst = sequence.nextValue();
		assertTrue(sequence.nextValue() > lFirst);
		// Dividing by 10^16 leaves the node byte 3.
		assertEquals(3, lFirst / 10000000000000000L);

		// Prefix T, a yyyy date part, separator "-" and pad "0" to width 4 give T-dddd-0001 and
		// then -0002.
		TextSequence text = new TextSequence("T", "yyyy", "-", "0", 4);
		String strFirst = text.getNextValue();
		assertTrue(strFirst, strFirst.matches("T-\\d{4}-0001"));
		assertTrue(text.getNextValue().endsWith("-0002"));
	}
}
