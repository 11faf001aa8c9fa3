/*
 * Computes binomial coefficients C(n, k) and uses them to count how many ways a chosen number of
 * units can be picked from a fixed-width digit string so that a given number of those units also
 * appear in a destination array. Two lookup tables hold the coefficients: a BigInteger one for n
 * up to 80 and k up to 20, filled when the class loads, and a long one for n up to 255, filled
 * only by Init or the constructor. Compare parses the source, counts matches with
 * GetEqualItemCount, and adds one CabCompareItem per match count to a CabCompareSet.
 */
package com.soldenix.cdolib.math;

import com.soldenix.cdolib.base.Return;

import java.math.BigInteger;

public class Cab
{
	/**
	 * Indexed [n][k]; Cab accepts n from 0 to 80 and k from 0 to 20, and anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static   BigInteger bnTable[][] = new BigInteger[81][21];

	static
	{
		for (int i = 0 ; i < 81 ; i++)
		{
			for (int k = 0 ; k < 21 ; k++)
			{
				if (i >= k)
				{
					bnTable[i][k] = CabValueBig(i, k);

				}
				else
				{
					// Entries with k above n hold 1, not 0, so Cab(0, 8) returns 1, while valueOf
					// returns 0 for that case.
					bnTable[i][k] = BigInteger.valueOf(1);
				}
			}
		}
	}

	public static BigInteger Cab(int nA, int nB)
	{
		return bnTable[nA][nB];
	}

	/**
	 * 排列组合C(nA,nB)=A(nA,nB)/A(nB,nB)
	 */
	private static int CabValue(int nA, int nB)
	{
		int resultA = 1;
		int resultB = 1;
		int result = 1;

		// resultA is the falling product nA*(nA-1)*...*(nA-nB+1) and resultB is nB!; for C(5, 2)
		// that is 20 / 2 = 10.
		for (int i = nA; i > nA - nB; i--)
		{
			resultA *= i;
		}
		for (int j = 2; j <= nB; j++)
		{
			resultB *= j;
		}

		result = resultA / resultB;
		return result;
	}

	/**
	 * Same method as CabValue but in BigInteger, so no entry of the table is cut off; with nB = 0
	 * both loops are skipped and the result is 1.
	 */
	private static BigInteger CabValueBig(int nA, int nB)
	{
		BigInteger resultA = BigInteger.valueOf(1);
		BigInteger resultB = BigInteger.valueOf(1);
		BigInteger result = BigInteger.valueOf(1);

		for (int i = nA; i > nA - nB; i--)
		{
			resultA = resultA.multiply(BigInteger.valueOf(i));
		}
		for (int j = 2; j <= nB; j++)
		{
			resultB = resultB.multiply(BigInteger.valueOf(j));
		}

		result = resultA.divide(resultB);
		return result;
	}

	/**
	 * Two-pointer merge over arrays that must both be ascending: the smaller side advances and a
	 * match advances both. For {1, 3, 5} and {3, 4, 5} the matches are 3 and 5, so it returns 2.
	 */
	public static int GetEqualItemCount(int naSourceItemValue[],
			int naDestItemValue[])
	{
		int nEqualUnitCount = 0;
		int nSourceItemUnitIndex = 0;
		int nDestItemUnitIndex = 0;

		while (nSourceItemUnitIndex < naSourceItemValue.length &&
				nDestItemUnitIndex < naDestItemValue.length)
		{
			if (naSourceItemValue[nSourceItemUnitIndex] ==
					naDestItemValue[nDestItemUnitIndex])
			{
				nEqualUnitCount++;
				nSourceItemUnitIndex++;
				nDestItemUnitIndex++;
				continue;
			}
			else if (naSourceItemValue[nSourceItemUnitIndex] < naDestItemValue[nDestItemUnitIndex])
			{
				nSourceItemUnitIndex++;
				continue;
			}
			else
			{
				nDestItemUnitIndex++;
				continue;
			}
		}
		return nEqualUnitCount;
	}

	// 用于计算C(A,B)
	private static long CabValue1(int nA, int nB)
	{
		long lValue = 1;
		// Returns 0 when either argument reaches 256, which is the size of m_laCabValue.
		if (nA < nB || nA >= 256 || nB >= 256)
		{
			return 0;
		}
		if (nA == 0 || nB == 0)
		{
			return 1;
		}
		// C(n, k) = C(n, n - k) keeps the loop to at most n / 2 steps; C(5, 3) is computed as C(5,
		// 2).
		if (nB * 2 > nA)
		{
			nB = nA - nB;
		}
		for (int i = 0; i < nB; i++)
		{
			// Divides as it goes: each step gives C(nA, i + 1), and taking out the common factor
			// first keeps the product within that result.
			long lGcd = BigInteger.valueOf(lValue).gcd(BigInteger.valueOf(i + 1)).longValue();
			// For C(6, 2): i = 0 gives 6, and at i = 1 gcd(6, 2) = 2, so 6 / 2 * (5 / (2 / 2)) =
			// 15.
			lValue = lValue / lGcd * ((nA - i) / ((i + 1) / lGcd));
		}
		return lValue;
	}

	/**
	 * Static and shared by all instances; it holds zeros until Init runs, so valueOf returns 0
	 * before that.
	 */
	private static long[][] m_laCabValue = new long[256][256];

	/**
	 * Fills only entries with j <= i, and valueOf handles k > n before it indexes the table.
	 */
	public static void Init()
	{
		for (int i = 0; i <= 255; ++i)
		{
			for (int j = 0; j <= i; ++j)
			{
				m_laCabValue[i][j] = CabValue1(i, j);
			}

		}
	}

	/**
	 * Each new Cab refills the shared table, so valueOf1 works right after construction.
	 */
	public Cab()
	{
		Init();
	}

	/**
	 * nA must be below 256 or the lookup throws. A negative nB, or one above nA, gives 0, which
	 * zeroes a Compare row when too few non-matching units remain.
	 */
	public static long valueOf(int nA, int nB)
	{
		if (nB > nA || nB < 0)
		{
			return 0;
		}
		else
		{
			return m_laCabValue[nA][nB];
		}
	}

	public long valueOf1(int nA, int nB)
	{
		if (nB > nA || nB < 0)
		{
			return 0;
		}
		else
		{
			return m_laCabValue[nA][nB];
		}
	}

	public Return Compare(int nUnitLength, String strSourceItem,
			int nValidSourceItemCount, int naDestItemValue[],
			CabCompareSet output)
	{
		// With an empty destination, a single row (zero matches, one way) is returned before any
		// argument is checked.
		if (naDestItemValue.length == 0)
		{
			CabCompareItem item = new CabCompareItem();
			item.SetEqualCount(0);
			item.SetCabItemCount(1);
			output.Add(item);
			return Return.OK;
		}

		if (nUnitLength <= 0)
		{
			return Return.valueOf(-1, "Invalid UnitLength",
					"Compare.Error");
		}
		int nSourceItemLength = strSourceItem.length();

		if (nSourceItemLength % nUnitLength != 0)
		{
			return Return.valueOf(-1, "Invalid SourceItem",
					"Compare.Error");
		}

		int nSourceItemUnitCount = nSourceItemLength / nUnitLength;

		int naSourceItemValue[] = new int[nSourceItemUnitCount];

		int nIndex = 0;
		// Splits the source into nUnitLength-character pieces parsed as decimal ints; with length
		// 2, "010203" gives {1, 2, 3}. A non-numeric piece makes Integer.parseInt throw
		// NumberFormatException.
		for (int i = 0; i < nSourceItemUnitCount; i++)
		{
			naSourceItemValue[i] = Integer.parseInt(strSourceItem.substring(
					nIndex, nIndex + nUnitLength));
			nIndex += nUnitLength;

		}
		int nEqualUnitCount = GetEqualItemCount(naSourceItemValue,
				naDestItemValue);

		int nMaxEqualCount = nEqualUnitCount;
		if (nEqualUnitCount > nValidSourceItemCount)
		{
			nMaxEqualCount = nValidSourceItemCount;
		}

		// Row i is C(matches, i) * C(non-matches, valid - i). Units 1..6, dest {2, 4, 7} and valid
		// 3 give 2 matches and rows 4, 12 and 4, totalling C(6, 3) = 20.
		for (int i = 0; i <= nMaxEqualCount; i++)
		{
			CabCompareItem item = new CabCompareItem();
			item.SetEqualCount(i);
			item.SetCabItemCount(valueOf1(nEqualUnitCount, i) *
					valueOf1(nSourceItemUnitCount - nEqualUnitCount,
							nValidSourceItemCount - i));

			// Add's result is ignored, so a row whose equal count is already in output is not
			// stored.
			output.Add(item);

		}

		return Return.OK;
	}

	public static Return Compare(int nUnitLength, String strFixedSourceItem,
			String strSourceItem,
			int nValidSourceItemCount, int naDestItemValue[],
			CabCompareSet output)
	{
		if (naDestItemValue.length == 0)
		{
			CabCompareItem item = new CabCompareItem();
			item.SetEqualCount(0);
			item.SetCabItemCount(1);
			output.Add(item);
			return Return.OK;
		}

		if (nUnitLength <= 0)
		{
			return Return.valueOf(-1, "Invalid UnitLength",
					"Compare.Error");
		}
		int nSourceItemLength = strSourceItem.length();
		if (nSourceItemLength % nUnitLength != 0)
		{
			return Return.valueOf(-1, "Invalid SourceItem",
					"Compare.Error");
		}

		int nFixedSourceItemLength = strFixedSourceItem.length();
		if (nFixedSourceItemLength % nUnitLength != 0)
		{
			return Return.valueOf(-1, "Invalid FixedSourceItem",
					"Compare.Error");
		}

		int nFixedSourceItemUnitCount = nFixedSourceItemLength / nUnitLength;

		int naFixedSourceItemValue[] = new int[nFixedSourceItemUnitCount];

		int nIndex = 0;
		for (int i = 0; i < nFixedSourceItemUnitCount; i++)
		{
			String strItem = strFixedSourceItem.substring(nIndex, nIndex + nUnitLength);
			naFixedSourceItemValue[i] = Integer.parseInt(strItem);
			nIndex += nUnitLength;
		}

		int nSourceItemUnitCount = nSourceItemLength / nUnitLength;

		int naSourceItemValue[] = new int[nSourceItemUnitCount];
		nIndex = 0;
		for (int i = 0; i < nSourceItemUnitCount; i++)
		{
			naSourceItemValue[i] = Integer.parseInt(strSourceItem.substring(
					nIndex, nIndex + nUnitLength));
			nIndex += nUnitLength;

		}

		// Fixed-part matches only shift every row's equal count. The counts come from the variable
		// source through the static valueOf, so Init must have run first.
		int nFixedEqualUnitCount = GetEqualItemCount(naFixedSourceItemValue,
				naDestItemValue);

		int nEqualUnitCount = GetEqualItemCount(naSourceItemValue,
				naDestItemValue);

		int nMaxEqualCount = nEqualUnitCount;
		if (nEqualUnitCount > nValidSourceItemCount)
		{
			nMaxEqualCount = nValidSourceItemCount;
		}

		for (int i = 0; i <= nMaxEqualCount; i++)
		{
			CabCompareItem item = new CabCompareItem();
			item.SetEqualCount(i + nFixedEqualUnitCount);
			item.SetCabItemCount
					(valueOf(nEqualUnitCount, i) *
							valueOf(nSourceItemUnitCount - nEqualUnitCount,
									nValidSourceItemCount - i));
			output.Add(item);

		}

		return Return.OK;

	}

	public static void main(String[] args)
	{
		System.out.println("最值=" + Integer.MAX_VALUE);
		System.out.println("最值=" + Long.MAX_VALUE);

		// 溢出
		System.out.println("30选7的组合=" + CabValue(30, 7));
		System.out.println("========");
		System.out.println("10选2的组合=" + CabValue(30, 15));
		System.out.println("50选2的组合=" + CabValueBig(80, 20));
		System.out.println("最值=       " + Long.MAX_VALUE);
		System.out.println("========");

		// 不溢出
		System.out.println("50选2的组合=" + Cab(80, 20));

		System.out.println("50选2的组合=" + Cab(30, 7));

		System.out.println("30选7的组合=" + CabValue(30, 7));
		System.out.println("50选2的组合=" + Cab(11, 7));

		System.out.println("0选0的组合=" + Cab(0, 0));
		System.out.println("0选0的组合=" + Cab(80, 20));
		System.out.println("0选0的组合=" + Cab(7, 0));
		System.out.println("0选0的组合=" + Cab(0, 8));

		System.out.println("0选0的组合=" + Cab(30, 7).toString());

		int x = Cab(10, 1).intValue();
		System.out.println("==x=" + x);

		for (int i = 8; i < 16; i++)
		{
			System.out.println("************i=" + i);
			System.out.println("50选2的组合=" + Cab(i, 7));
			System.out.println("30选7的组合=" + CabValue(i, 7));

		}

	}

}
