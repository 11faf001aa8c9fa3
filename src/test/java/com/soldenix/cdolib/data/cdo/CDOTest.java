/*
 * Exercises CDO: typed setters and getters that convert between numeric and string forms, field
 * order, field ids taken from {..} and #..# wrappers, copyFrom and clone. It also runs an XML
 * round trip over many field types, checks the JSON form, and checks the exceptions and null
 * results for bad input.
 */
package com.soldenix.cdolib.data.cdo;

import static org.junit.Assert.*;

import org.junit.Test;

public class CDOTest
{
	@Test
	public void typedValuesConvertAndKeepOrder()
	{
		CDO cdo = CDO.newRequest("User", "get");
		cdo.setIntegerValue("nAge", 18);
		cdo.setDoubleValue("dblRate", 2.5);
		cdo.setStringValue("strServiceName", "Order");
		// An Integer field reads back as a long and as a string, and the double 2.5 read as an
		// integer gives 2.
		assertEquals(18L, cdo.getLongValue("nAge"));
		assertEquals(2, cdo.getIntegerValue("dblRate"));
		assertEquals("18", cdo.getStringValue("nAge"));
		// newRequest puts strServiceName and strTransName first. Setting strServiceName again
		// replaces its value but keeps its position.
		assertArrayEquals(new String[] { "strServiceName", "strTransName", "nAge", "dblRate" },
				cdo.getFieldIds());
		assertEquals("Order", cdo.getStringValue("strServiceName"));
		assertEquals("nId", CDO.getFieldId("{nId}"));
		assertEquals("nId", CDO.getFieldId("#nId#"));

		CDO cdoTo = new CDO();
		cdoTo.setStringValue("strKeep", "k");
		cdoTo.copyFrom(cdo);
		// copyFrom adds the four fields of cdo to the one already in cdoTo, giving 5.
		assertEquals(5, cdoTo.getFieldCount());
		CDO cdoClone = cdo.clone();
		cdoClone.setIntegerValue("nAge", 19);
		// Changing the clone leaves the source at 18.
		assertEquals(18, cdo.getIntegerValue("nAge"));
	}

	@Test
	public void xmlRoundTripKeepsTypes()
	{
		CDO cdoSub = new CDO();
		cdoSub.setLongValue("lId", 7L);
		CDO cdo = new CDO();
		cdo.setBooleanValue("bOk", true);
		cdo.setFloatValue("fValue", 0.1f);
		cdo.setStringValue("strText", "a<b & \"c\"\r\n");
		cdo.setDateTimeValue("dtTime", "2024-01-31 13:45:00");
		cdo.setCDOValue("cdoSub", cdoSub);
		cdo.setObjectValue("nsIds", new int[] { 1, 2 });
		cdo.setCDOArrayValue("cdosItem", new CDO[] { cdoSub, new CDO() });

		String strXML = cdo.toXML();
		assertTrue(strXML.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO>"));
		CDO cdoBack = CDO.fromXML(strXML);
		// Serialising the parsed copy must give identical text. That covers the escaping of <, &,
		// quotes and CR LF in strText, as well as each field's type.
		assertEquals(strXML, cdoBack.toXML());
		// The parsed date-time and int-array fields are pinned at type codes 11 and 104.
		assertEquals(11, cdoBack.getObject("dtTime").getType());
		assertEquals(104, cdoBack.getObject("nsIds").getType());
		assertEquals(0.1f, cdoBack.getFloatValue("fValue"), 0f);
		assertEquals("a<b & \"c\"\r\n", cdoBack.getStringValue("strText"));
		assertEquals(7L, cdoBack.getCDOValue("cdoSub").getLongValue("lId"));
		assertEquals(5, cdoBack.getObject("cdoSub").getCDOValue().getObject("lId").getType());
		assertEquals(7L, cdoBack.getCDOArrayValue("cdosItem")[0].getLongValue("lId"));
		// Index 5 in insertion order (bOk, fValue, strText, dtTime, cdoSub, nsIds) is nsIds, an
		// ArrayField holding the two ints.
		assertEquals(2, ((ArrayField) cdoBack.getFieldAt(5)).getLength());
		// JSON carries just the field name and value, with no type marker.
		assertEquals("{\"lId\":7}", cdoSub.toJSON());
	}

	@Test
	public void errorPaths()
	{
		CDO cdo = new CDO();
		cdo.setStringValue("strName", "x");
		try
		{
			cdo.getObject("strMissing");
			fail();
		}
		catch (NoFieldException e)
		{
			assertEquals("strMissing does not exist", e.getMessage());
		}
		try
		{
			cdo.getIntegerValue("strName");
			fail();
		}
		catch (TypeCastException e)
		{
			assertEquals("strName is not type of java.lang.Number", e.getMessage());
		}
		assertFalse(cdo.exists("strMissing"));
		// fromXML returns null, without throwing, both for text that is not XML and for a root
		// other than CDO.
		assertNull(CDO.fromXML("not xml"));
		assertNull(CDO.fromXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Other/>"));
	}
}
