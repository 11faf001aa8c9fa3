/*
 * Checks PropertySet: case-insensitive names, JDBC value types read back in other forms, null
 * handling, removal and count, and an exception for a missing name.
 */
package com.soldenix.cdolib.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class PropertySetTest
{
	@Test
	public void namesIgnoreCaseAndJdbcValuesAreNormalised() throws Exception
	{
		PropertySet set = new PropertySet();
		set.setProperty("amount", new BigDecimal("12.70"));
		set.setProperty("created", new Timestamp(86400000L));
		set.setString("Name", "Ann");
		set.setNull("note");
		// The BigDecimal 12.70 read as a long gives 12.
		assertEquals(12L, set.getLong("AMOUNT"));
		// The Timestamp comes back as a date-time with the same millisecond value.
		assertEquals(86400000L, set.getDateTime("Created").getTime());
		assertEquals("Ann", set.getString("name"));
		assertTrue(set.isNull("note"));
		assertFalse(set.isNull("NAME"));
		set.removeProperty("name");
		assertFalse(set.isExisted("Name"));
		// Four properties set minus one removed gives 3; the null property still counts.
		assertEquals(3, set.getCount());
		assertNull(set.getString("note"));
	}

	@Test(expected = Exception.class)
	public void aMissingPropertyThrows() throws Exception
	{
		// A missing name throws instead of yielding a default.
		new PropertySet().getInt("nothing");
	}
}
