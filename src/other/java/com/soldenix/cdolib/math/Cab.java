/*
 * Computes binomial coefficients (n choose k) and uses them to count how many selections from a
 * source set of numbers share each possible number of values with a target set. Two static lookup
 * tables hold the coefficients. The BigInteger table covers n up to 80 and k up to 20 and is
 * filled when the class loads. The long table covers n and k up to 255 and is filled only by
 * Init(), which the constructor calls, so valueOf and valueOf1 return 0 until Init has run. The
 * Compare methods parse a fixed-width digit string into values, count matches with
 * GetEqualItemCount, and add one CabCompareItem per match count to the output set.
 */
package com.soldenix.cdolib.math;

import com.soldenix.cdolib.base.Return;

import java.math.BigInteger;

public class Cab
{
    /**
     * Indexed [n][k] for n 0..80 and k 0..20; entries with k greater than n hold 1, not 0.
     */
    private static BigInteger[][] bnTable = new BigInteger[81][21];

    static
    {
        for (int i = 0; i < 81; i++)
        {
            for (int k = 0; k < 21; k++)
            {
                // Only k <= n is computed; e.g. bnTable[5][2] = (5*4)/(1*2) = 10.
                if (i >= k)
                    bnTable[i][k] = CabValueBig(i, k);
                else
                    bnTable[i][k] = BigInteger.valueOf(1);
            }
        }

    }

    public static BigInteger Cab(int nA, int nB)
    {
        // There is no bounds check: nA above 80 or nB above 20 throws
        // ArrayIndexOutOfBoundsException.
        return bnTable[nA][nB];
    }

    /**
     * Uses the same falling-product-over-factorial method as CabValueBig, but in int arithmetic;
     * only main calls it.
     */
    private static int CabValue(int nA, int nB)
    {
        int resultA = 1;
        int resultB = 1;
        int result = 1;
        int i, j;
        for (i = nA; i > (nA - nB); i--)
        {
            resultA = resultA * i;
        }
        for (j = 2; j <= nB; j++)
        {
            resultB = resultB * j;
        }
        result = resultA / resultB;
        return result;
    }


    /**
     * Multiplies the nB terms from nA down to nA-nB+1, then divides once by nB!; e.g. (6,2):
     * 6*5=30, 2!=2, result 15. The division is exact because any product of k consecutive integers
     * is divisible by k!.
     */
    private static BigInteger CabValueBig(int nA, int nB)
    {
        BigInteger resultA = BigInteger.valueOf(1);
        BigInteger resultB = BigInteger.valueOf(1);
        BigInteger result = BigInteger.valueOf(1);
        int i, j;
        for (i = nA; i > (nA - nB); i--)
        {
            resultA = resultA.multiply(BigInteger.valueOf(i));
        }
        for (j = 2; j <= nB; j++)
        {
            resultB = resultB.multiply(BigInteger.valueOf(j));
        }
        result = resultA.divide(resultB);
        return result;
    }

    /*
    * 计算两个号码的相对相同号码数
    * return 两个数字有几个位相同
    * 取两个号码的交集
    * */
    public static int GetEqualItemCount(int[] naSourceItemValue, int[] naDestItemValue)
    {
        int nEqualUnitCount = 0;//购买号码相同号码数

        // Two-pointer merge: both arrays must be in ascending order, or matches are missed. It
        // advances the side holding the smaller value, and both sides on a match; e.g. {1,3,5} and
        // {3,4,5} give 2. An empty array gives 0.
        int nSourceItemUnitIndex = 0;
        int nDestItemUnitIndex = 0;
        while ((nSourceItemUnitIndex < naSourceItemValue.length) && (nDestItemUnitIndex < naDestItemValue.length))
        {
            if (naSourceItemValue[nSourceItemUnitIndex] == naDestItemValue[nDestItemUnitIndex])
            {
                nEqualUnitCount++;
                nSourceItemUnitIndex++;
                nDestItemUnitIndex++;
            }
            else
            {
                if (naSourceItemValue[nSourceItemUnitIndex] < naDestItemValue[nDestItemUnitIndex])
                {
                    nSourceItemUnitIndex++;
                }
                else
                {
                    nDestItemUnitIndex++;
                }
            }
        }

        return nEqualUnitCount;
    }

    /**
     * Returns 0 when nA < nB or when either value is 256 or more, and 1 when either value is 0.
     */
    private static long CabValue1(int nA, int nB)
    {
        long lValue = 1;
        if (nA < nB)
            return 0;
        if (nA >= 256 || nB >= 256)
            return 0;
        if ((nA != 0) && (nB != 0))
        {
            // Symmetry C(n,k)=C(n,n-k) shortens both loops; e.g. (10,8) becomes (10,2), giving
            // 10*9/2 = 45.
            if ((nB * 2) > nA)
            {
                nB = nA - nB;
            }

            // All multiplications happen before any division, in BigInteger so the product cannot
            // overflow before the result is narrowed to long.
            BigInteger bnValue = BigInteger.valueOf(1);
            for (int i = 0; i < nB; i++)
            {
                bnValue = bnValue.multiply(BigInteger.valueOf(nA - i));
            }
            // After dividing by 2..m the value equals the product divided by m!, which is always
            // whole, so no step truncates.
            for (int i = 2; i <= nB; i++)
            {
                bnValue = bnValue.divide(BigInteger.valueOf(i));
            }
            lValue = bnValue.longValue();
            return lValue;
        }
        return 1;
    }

    /**
     * Indexed [n][k]; Init fills only k <= n and leaves the rest at 0. The table is static, so
     * every instance and both lookup methods share it.
     */
    private static long[][] m_laCabValue = new long[256][256];

    /**
     * Recomputes the whole lower triangle, 32,896 entries, on every call.
     */
    public static void Init()
    {
        for (int i = 0; i <= 255; i++)
        {
            for (int j = 0; j <= i; j++)
            {
                m_laCabValue[i][j] = CabValue1(i, j);
            }
        }
    }

    public Cab()
    {
        // Each construction refills the shared static table, so creating any instance makes
        // valueOf usable.
        Init();
    }




    public static long valueOf(int nA, int nB)
    {

        // Returns 0 when k > n or k is negative; with k >= 0 a negative nA also returns 0 here. nA
        // above 255 is not caught and throws.
        if (nB > nA || nB < 0)
            return 0;

        return m_laCabValue[nA][nB];
    }

    public long valueOf1(int nA, int nB)
    {
        // Instance twin of valueOf that reads the same shared table.
        if (nB > nA || nB < 0)
            return 0;

        return m_laCabValue[nA][nB];
    }


    /*
 *  按相同号码数输出组合出来的注数
 *  当前号码可以组合有几个和目标的等待的值
 * */
    public Return Compare(int nUnitLength, String strSourceItem, int nValidSourceItemCount,
                          int[] naDestItemValue, CabCompareSet output)
    {
        // An empty target yields a single item: zero matches and one combination.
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
            return Return.valueOf(-1, "Invalid UnitLength", "Compare.Error");
        }

        int nSourceItemLength = strSourceItem.length();
        // The source must split into whole units; e.g. length 6 with unit 2 parses three values.
        // parseInt throws NumberFormatException on a non-numeric unit.
        if (nSourceItemLength % nUnitLength != 0)
        {
            return Return.valueOf(-1, "Invalid SourceItem", "Compare.Error");
        }

        int nSourceItemUnitCount = nSourceItemLength / nUnitLength;

        int naSourceItemValue[] = new int[nSourceItemUnitCount];

        int nIndex = 0;
        for (int i = 0; i < nSourceItemUnitCount; i++)
        {
            naSourceItemValue[i] = Integer.parseInt(strSourceItem.substring(nIndex, nIndex + nUnitLength));
            nIndex += nUnitLength;
        }

        //购买号码相同号码数
        int nEqualUnitCount = GetEqualItemCount(naSourceItemValue, naDestItemValue);

        //最小的相同个数
        int nMaxEqualCount = nEqualUnitCount;
        // A selection of nValidSourceItemCount values cannot match more values than it contains.
        if (nEqualUnitCount > nValidSourceItemCount)
        {
            nMaxEqualCount = nValidSourceItemCount;
        }

        for (int i = 0; i <= nMaxEqualCount; i++)//遍历所有相等号码注数
        {
            CabCompareItem item = new CabCompareItem();
            item.SetEqualCount(i);
            // Count with exactly i matches = C(matching, i) * C(non-matching, remaining picks).
            // E.g. 8 source values, 3 matching, 5 picked, i=2: C(3,2)*C(5,3) = 3*10 = 30. When too
            // few non-matching values remain, valueOf1 yields 0 for that item.
            item.SetCabItemCount(
                    valueOf1(nEqualUnitCount, i) * valueOf1((nSourceItemUnitCount - nEqualUnitCount), (nValidSourceItemCount - i)));
            output.Add(item);
        }
        return Return.OK;
    }

    /*
	 * 固定号码全部中奖后，按相同号码数输出组合出来的注数
	 */
    public static Return Compare(int nUnitLength, String strFixedSourceItem, String strSourceItem,
                                 int nValidSourceItemCount, int[] naDestItemValue, CabCompareSet output)
    {
        // Same flow as the instance Compare, plus a fixed part whose matches are counted
        // separately.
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
            return Return.valueOf(-1, "Invalid UnitLength", "Compare.Error");
        }

        int nSourceItemLength = strSourceItem.length();
        if (nSourceItemLength % nUnitLength != 0)
        {
            return Return.valueOf(-1, "Invalid SourceItem", "Compare.Error");
        }

        // The fixed string must also split into whole units of nUnitLength.
        int nFixedSourceItemLength = strFixedSourceItem.length();
        if (nFixedSourceItemLength % nUnitLength != 0)
        {
            return Return.valueOf(-1, "Invalid FixedSourceItem", "Compare.Error");
        }

        int nFixedSourceItemUnitCount = nFixedSourceItemLength / nUnitLength;
        int[] naFixedSourceItemValue = new int[nFixedSourceItemUnitCount];
        int nIndex = 0;
        for (int i = 0; i < nFixedSourceItemUnitCount; i++)
        {
            String strItem = strFixedSourceItem.substring(nIndex, nIndex + nUnitLength);
            naFixedSourceItemValue[i] = Integer.parseInt(strItem);
            nIndex += nUnitLength;
        }

        int nSourceItemUnitCount = nSourceItemLength / nUnitLength;
        int[] naSourceItemValue = new int[nSourceItemUnitCount];
        nIndex = 0;
        for (int i = 0; i < nSourceItemUnitCount; i++)
        {
            naSourceItemValue[i] = Integer.parseInt(strSourceItem.substring(nIndex, nIndex + nUnitLength));
            nIndex += nUnitLength;
        }
        //复式号码和目标和其他复式号码
        int nFixedEqualUnitCount = GetEqualItemCount(naFixedSourceItemValue, naDestItemValue);

        int nEqualUnitCount = GetEqualItemCount(naSourceItemValue, naDestItemValue);

        // Only the non-fixed source values take part in the choose counts; the fixed matches only
        // shift the reported match count.
        int nMaxEqualCount = nEqualUnitCount;
        if (nEqualUnitCount > nValidSourceItemCount)
        {
            nMaxEqualCount = nValidSourceItemCount;
        }

        for (int i = 0; i <= nMaxEqualCount; i++)
        {
            CabCompareItem item = new CabCompareItem();
            // Offsets each item by the fixed matches; e.g. 2 fixed matches and i=1 give an equal
            // count of 3.
            item.SetEqualCount(i + nFixedEqualUnitCount);

            //计算每种组合的注数
            item.SetCabItemCount(
                    valueOf(nEqualUnitCount, i) * valueOf((nSourceItemUnitCount - nEqualUnitCount), (nValidSourceItemCount - i)));
            output.Add(item);
        }
        return Return.OK;
    }


    /**
     * Prints sample coefficients from each method; Cab(0, 8) reads a k > n entry and prints 1.
     */
    public static void main(String[] args)
    {
        System.out.println("最值=" + Integer.MAX_VALUE);
        System.out.println("最值=" + Long.MAX_VALUE);
        System.out.println("30选7的组合=" + CabValue(30, 7));
        System.out.println("========");
        System.out.println("10选2的组合=" + CabValue(30, 15));
        System.out.println("50选2的组合=" + CabValueBig(80, 20));
        System.out.println("最值=       " + Long.MAX_VALUE);

        System.out.println("========");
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
