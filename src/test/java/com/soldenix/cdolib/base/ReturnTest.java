/*
 * Tests Return. OK has code 0, valueOf keeps the code and text it is given, a Return survives
 * conversion to a CDO, to XML and back, and a Throwable passed to valueOf supplies the info.
 */
package com.soldenix.cdolib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;

public class ReturnTest
{
	@Test
	public void okIsCodeZeroAndFailuresCarryTheirCode()
	{
		assertEquals(0, Return.OK.getCode());
		Return ret = Return.valueOf(-1, "Invalid request");
		assertEquals(-1, ret.getCode());
		// When valueOf gets only a code and text, the info is the empty string.
		assertEquals("", ret.getInfo());
	}

	@Test
	public void roundTripThroughCDOAndItsXML()
	{
		CDO cdoReturn = Return.valueOf(-2, "Not Logined", "State 1").toCDO();
		// toCDO stores the code under the field name nCode.
		assertEquals(-2, cdoReturn.getIntegerValue("nCode"));

		Return ret = Return.fromCDO(CDO.fromXML(cdoReturn.toXML()));
		assertEquals(-2, ret.getCode());
		assertEquals("Not Logined", ret.getText());
		assertEquals("State 1", ret.getInfo());
	}

	@Test
	public void throwableGivesInfoAndShowsInText()
	{
		Return ret = Return.valueOf(-1, "init error:", new IllegalStateException("no server"));
		assertEquals("no server", ret.getInfo());
		// The exception's class name appears in toString, while only its message goes into the
		// info.
		assertTrue(ret.toString().contains("IllegalStateException"));
	}
}
