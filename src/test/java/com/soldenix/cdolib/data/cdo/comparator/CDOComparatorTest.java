/*
 * Checks that CDOComparator orders CDOs by a named long field, and that it throws for a field
 * holding a nested CDO.
 */
package com.soldenix.cdolib.data.cdo.comparator;

import static org.junit.Assert.assertEquals;

import com.soldenix.cdolib.data.cdo.CDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CDOComparatorTest
{
	@Test
	public void sortsCDOsByTheirKeyField()
	{
		List<CDO> list = new ArrayList<CDO>();
		// Starting order 30, -2, 7 must sort to -2, 7, 30; only the two ends are asserted.
		for (long lValue : new long[] {30, -2, 7})
		{
			CDO cdo = new CDO();
			cdo.setLongValue("lKey", lValue);
			list.add(cdo);
		}
		Collections.sort(list, new CDOComparator("lKey"));
		assertEquals(-2, list.get(0).getLongValue("lKey"));
		assertEquals(30, list.get(2).getLongValue("lKey"));
	}

	@Test(expected = RuntimeException.class)
	public void aCDOKeyCannotBeCompared()
	{
		CDO cdo = new CDO();
		cdo.setCDOValue("cdoKey", new CDO());
		// Comparing a CDO with itself is enough here, since a nested-CDO key throws before any
		// result.
		new CDOComparator("cdoKey").compare(cdo, cdo);
	}
}
