/*
 * Parses one nested Filter XML, which is an AND of an age bound, an OR group and a NOT REGEXP. It
 * checks CDOs against the filter and checks its SQL-like toString. It also checks that toXML
 * parses back to the same text and that an unknown operator makes fromXML throw.
 */
package com.soldenix.cdolib.data.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;

public class FilterTest
{
	private static final String XML = "<Filter><AND>"
			+ "<FilterItem FieldId='nAge' FieldType='Integer' Operator='&gt;=' FieldValue='18'/>"
			+ "<Filter><OR><FilterItem FieldId='strName' FieldType='String' Operator='=' FieldValue=\"O'Neil\"/>"
			+ "<FilterItem FieldId='nPhone' FieldType='Long' Operator='IS NOT' FieldValue='NULL'/></OR></Filter>"
			+ "<FilterItem FieldId='strName' FieldType='String' Operator='NOT REGEXP' FieldValue='x.*'/>"
			+ "</AND></Filter>";

	private static CDO person(int nAge, String strName)
	{
		CDO cdo = new CDO();
		cdo.setIntegerValue("nAge", nAge);
		cdo.setStringValue("strName", strName);
		return cdo;
	}

	@Test
	public void readsChecksAndRendersAFilter() throws Exception
	{
		Filter filter = Filter.fromXML(XML);
		assertTrue(filter.check(person(20, "O'Neil")));
		// The nested Filter renders inside parentheses between the outer AND terms.
		assertEquals("nAge>=18 AND (strName='O''Neil' OR nPhone IS NOT NULL) AND strName NOT REGEXP 'x.*'",
				filter.toString());
		assertEquals(filter.toString(), Filter.fromXML(filter.toXML()).toString());
	}

	@Test
	public void aCDOFailsOnAnyFalseItem() throws Exception
	{
		Filter filter = Filter.fromXML(XML);
		// Age 17 fails the first item. Smith at 30 passes it but fails the OR, because the name
		// differs and nPhone is absent.
		assertFalse(filter.check(person(17, "O'Neil")));
		assertFalse(filter.check(person(30, "Smith")));
		CDO cdo = person(30, "Smith");
		cdo.setLongValue("nPhone", 5550100L);
		// With nPhone present the OR holds, and Smith does not match x.*, so all three AND terms
		// pass.
		assertTrue(filter.check(cdo));
	}

	@Test(expected = Exception.class)
	public void anUnknownOperatorIsRefused() throws Exception
	{
		Filter.fromXML("<Filter><FilterItem FieldId='n' FieldType='Integer' Operator='~' FieldValue='1'/></Filter>");
	}
}
