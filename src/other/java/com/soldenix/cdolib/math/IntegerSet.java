/*
 * Static helpers over int arrays treated as ascending sets: longest run of consecutive integers,
 * intersection, union and difference. Each set operation writes into a scratch buffer sized for
 * the largest possible result, then copies the filled prefix into an array of exact length. And
 * and Or rely on ascending input for their forward-only scans; Dec compares every pair, so it
 * works on any order.
 */
package com.soldenix.cdolib.math;

public class IntegerSet
{
    /**
     * Returns the length of the longest run in which each element is one more than the previous;
     * e.g. {1,2,3,5,6} gives 3. An empty array gives 0 and a single element gives 1.
     */
    public static int MaxFriendCount(int[] naSet)
    {
        int nReturn = 0;
        if (naSet.length == 0)
            return 0;

        nReturn = 1;
        int nCount = nReturn;
        for (int i = 1; i < naSet.length; i++)
        {
            if (naSet[i] == naSet[i - 1] + 1)
            {
                nCount++;
            }
            else
            {
                if (nCount > nReturn)
                {
                    nReturn = nCount;
                }
                nCount = 1;
            }
        }
        // The final run never meets a break inside the loop, so it is compared here.
        if (nCount > nReturn)
        {
            nReturn = nCount;
        }
        return nReturn;
    }

    /*
     * 取交集
     */
    public static int[] And(int[] naSet1, int[] naSet2)
    {
        // An intersection cannot be larger than the smaller input.
        int nBufferItemCount = naSet1.length;

        if (naSet2.length < naSet1.length)
            nBufferItemCount = naSet2.length;

        int naOutput[] = new int[nBufferItemCount];

        int nOutputItemCount = 0;

        int nSourceItemUnitIndex = 0;
        for (int i = 0; i < naSet1.length; i++)
        {
            // The search resumes just past the last match in naSet2, so each element of naSet2 is
            // used once; e.g. {2,4} and {1,2,3,4} give {2,4}.
            for (int j = nSourceItemUnitIndex; j < naSet2.length; j++)
            {
                if (naSet1[i] == naSet2[j])
                {
                    naOutput[nOutputItemCount] = naSet1[i];
                    nOutputItemCount++;
                    nSourceItemUnitIndex = j + 1;
                    break;
                }
            }
        }

        int[] naReturn = new int[nOutputItemCount];
        for (int i = 0; i < nOutputItemCount; i++)
        {
            naReturn[i] = naOutput[i];
        }
        return naReturn;

    }

    /*
     * 取合集
     */
    public static int[] Or(int[] naSet1, int[] naSet2)
    {
        // This size fits the worst case, in which the two sets share no values.
        int naOutput[] = new int[naSet1.length + naSet2.length];
        int nOutputItemCount = 0;

        int nIndex1 = 0;
        int nIndex2 = 0;

        // The merge emits the smaller head, and a shared value only once; e.g. {1,3} and {2,3}
        // give {1,2,3}.
        while ((nIndex1 < naSet1.length) && (nIndex2 < naSet2.length))
        {
            if (naSet1[nIndex1] < naSet2[nIndex2])
            {
                naOutput[nOutputItemCount] = naSet1[nIndex1];
                nOutputItemCount++;
                nIndex1++;

            }
            else
            {
                if (naSet1[nIndex1] == naSet2[nIndex2])
                {
                    naOutput[nOutputItemCount] = naSet1[nIndex1];
                    nOutputItemCount++;
                    nIndex1++;
                    nIndex2++;

                }
                else
                {
                    naOutput[nOutputItemCount] = naSet2[nIndex2];
                    nOutputItemCount++;
                    nIndex2++;
                }
            }
        }

        // The merge stops when one side runs out, so at most one of these tail loops copies
        // anything.
        for (int i = nIndex1; i < naSet1.length; i++)
        {
            naOutput[nOutputItemCount] = naSet1[i];
            nOutputItemCount++;
        }

        for (int i = nIndex2; i < naSet2.length; i++)
        {
            naOutput[nOutputItemCount] = naSet2[i];
            nOutputItemCount++;
        }

        int[] naReturn = new int[nOutputItemCount];
        for (int i = 0; i < nOutputItemCount; i++)
        {
            naReturn[i] = naOutput[i];
        }
        return naReturn;
    }

    /*
     * 取差集
     */
    public static int[] Dec(int[] naSet1, int[] naSet2)
    {
        // A difference never holds more than naSet1.
        int[] naOutput = new int[naSet1.length];
        int nOutputItemCount = 0;

        int nSourceItemUnitIndex = 0;
        for (int i = 0; i < naSet1.length; i++)
        {
            boolean bFound = false;
            // Scans all of naSet2 for each element, so the cost is length1*length2; e.g. {1,2,3}
            // minus {2} gives {1,3}. A duplicate in naSet1 is kept each time it appears if naSet2
            // lacks it.
            for (int j = 0; j < naSet2.length; j++)
            {
                if (naSet1[i] == naSet2[j])
                {
                    bFound = true;
                }
            }
            if (!bFound)
            {
                naOutput[nOutputItemCount] = naSet1[i];
                nOutputItemCount++;
            }
        }

        int[] naReturn = new int[nOutputItemCount];
        for (int i = 0; i < nOutputItemCount; i++)
        {
            naReturn[i] = naOutput[i];
        }
        return naReturn;
    }
}
