/*
 * Checks Cab's combination counts, both as a BigInteger and as long values. Then checks the match
 * table that Compare fills into a CabCompareSet, and the intersection, union and difference that
 * IntegerSet works out on sorted int arrays.
 */
package com.soldenix.cdolib.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class CabTest
{
	@Test
	public void countsCombinationsAndMatches()
	{
		// C(80,20) is about 3.5e18, so the static Cab method returns it as a BigInteger.
		assertEquals(new BigInteger("3535316142212174320"), Cab.Cab(80, 20));
		Cab cab = new Cab();
		assertEquals(2035800, Cab.valueOf(30, 7));
		assertEquals(155117520, Cab.valueOf(30, 15));
		// C(60,30) is about 1.18e17, still inside a long, so valueOf can return it exactly.
		assertEquals(118264581564861424L, Cab.valueOf(60, 30));
		// 5 picked numbers of which 2 are drawn, 3 chosen: 1 way with none, 6 with one, 3 with two
		CabCompareSet set = new CabCompareSet();
		// The picked numbers come as a string of two-character fields: 01 to 05. Among the ten
		// 3-number choices from those five, none matches in C(3,3)=1, one matches in 2*C(3,2)=6,
		// and two match in C(3,1)=3.
		assertEquals(0, cab.Compare(2, "0102030405", 3, new int[] {2, 4, 9}, set).getCode());
		assertEquals(3, set.GetCount());
		assertEquals(6, set.GetAt(1).GetCabItemCount());
		assertEquals(3, set.GetAt(2).GetCabItemCount());
		// Adding an entry that is already in the set is refused with -1.
		assertEquals(-1, set.Add(set.GetAt(0)).getCode());
		// "010" cannot be split into whole two-character numbers, so Compare returns -1.
		assertEquals(-1, cab.Compare(2, "010", 1, new int[] {1}, new CabCompareSet()).getCode());
	}

	@Test
	public void intersectsUnitesAndSubtractsSortedSets()
	{
		int[] naSet1 = {1, 2, 3, 7, 8};
		int[] naSet2 = {2, 3, 4, 9};
		// Both inputs are ascending, and each result comes back ascending without duplicates.
		assertArrayEquals(new int[] {2, 3}, IntegerSet.And(naSet1, naSet2));
		assertArrayEquals(new int[] {1, 2, 3, 4, 7, 8, 9}, IntegerSet.Or(naSet1, naSet2));
		assertArrayEquals(new int[] {1, 7, 8}, IntegerSet.Dec(naSet1, naSet2));
		// 3 matches the run 1, 2, 3, which is longer than the run 7, 8.
		assertEquals(3, IntegerSet.MaxFriendCount(naSet1));
	}
}
