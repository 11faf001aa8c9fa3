/*
 * Static helpers over int arrays treated as ascending sets: longest run of consecutive values,
 * intersection, union and difference. Each set operation fills a buffer sized for its largest
 * possible result, then copies the filled part into an exactly sized array. And and Or depend on
 * ascending input; Dec compares every pair, so order does not matter.
 */
package com.soldenix.cdolib.math;

public class IntegerSet
{
	//查找有序整数数组中最大的连号
	public static int MaxFriendCount(int[] naSet)
	{
		if(naSet.length == 0) return 0;
		int nReturn = 1 ;
		int nCount = 1;
		// For {1, 2, 3, 5, 6}, the run reaches 3, then 5 breaks it and records 3, and 6 ends a run
		// of 2. The check after the loop catches a run that ends at the last element, as in {1, 5,
		// 6, 7}.
		for(int i = 1 ; i< naSet.length; i++)
		{
			if(naSet[i] == naSet[i-1]+1 )
			{
				nCount++;
			}
			else
			{
				if(nCount > nReturn) nReturn = nCount;
				nCount = 1;
			}
		}
		if(nCount > nReturn) nReturn = nCount;
		
		return nReturn;
	}
	//交集
	public static int[] And(int naSet1[],int naSet2[])
	{
		int nBufferItemCount = naSet1.length;
		if(naSet2.length < naSet1.length) nBufferItemCount = naSet2.length;
		int [] naOutput = new int[nBufferItemCount];
		int nOutputItemCount = 0;
		int nSourceItemUnitIndex = 0;
		for(int i= 0; i< naSet1.length ; i++)
		{
			// Each search resumes just past the previous match, so each naSet2 element is used at
			// most once: {2, 2} and {2} give {2}.
			for(int j= nSourceItemUnitIndex; j< naSet2.length ; j++)
			{
				if(naSet1[i] == naSet2[j])
				{
					naOutput[nOutputItemCount] = naSet1[i];
					nOutputItemCount++;
					nSourceItemUnitIndex = j + 1;
					break;
				}
			}
		}
		int [] naReturn = new int[nOutputItemCount];
		for(int i= 0; i< nOutputItemCount ; i++)
		{
			naReturn[i] = naOutput[i];
		}

		return naReturn;
	}
	//并集
	public static int[] Or(int naSet1[],int naSet2[])
	{
		int nBufferItemCount = naSet1.length + naSet2.length;
		
		int [] naOutput = new int[nBufferItemCount];
		int nOutputItemCount = 0;
		int nIndex1 =0;
		int nIndex2 =0;
		while(nIndex1 < naSet1.length&&nIndex2 < naSet2.length){
			if(naSet1[nIndex1] < naSet2[nIndex2]){
				naOutput[nOutputItemCount] = naSet1[nIndex1];
				nOutputItemCount++;
				nIndex1++;
			} else if(naSet1[nIndex1] == naSet2[nIndex2]){				
				naOutput[nOutputItemCount] = naSet1[nIndex1];
				nOutputItemCount++;
				nIndex1++;nIndex2++;				
			}else {				
				naOutput[nOutputItemCount] = naSet2[nIndex2];
				nOutputItemCount++;
				nIndex2++;
			}
		}
		// At most one of the two arrays has elements left, and they are copied in order.
		for(int i=nIndex1;i<naSet1.length;++i){			
			naOutput[nOutputItemCount] = naSet1[i];
			nOutputItemCount++;
		}
		for(int i=nIndex2;i<naSet2.length;++i){
			naOutput[nOutputItemCount] = naSet2[i];
			nOutputItemCount++;
		}

		int [] naReturn = new int[nOutputItemCount];
		for(int i= 0; i< nOutputItemCount ; i++)
		{
			naReturn[i] = naOutput[i];
		}

		return naReturn;
	}
	//差集
	public static int[] Dec(int naSet1[],int naSet2[])
	{
		int nBufferItemCount = naSet1.length;
		
		int [] naOutput = new int[nBufferItemCount];
		int nOutputItemCount = 0;
		int nSourceItemUnitIndex = 0;
		for(int i= 0; i< naSet1.length ; i++)
		{
			boolean bFound = false ;
			// The scan goes on after a match, but only the flag is used. Each naSet1 value missing
			// from naSet2 is kept in order, duplicates included.
			for(int j= 0; j< naSet2.length ; j++)
			{
				if(naSet1[i] == naSet2[j])
				{
					bFound = true;	
				}
			}
			if(bFound == false)
			{
				naOutput[nOutputItemCount] = naSet1[i];
				nOutputItemCount++;
			}
		}
		int [] naReturn = new int[nOutputItemCount];
		for(int i= 0; i< nOutputItemCount ; i++)
		{
			naReturn[i] = naOutput[i];
		}

		return naReturn;
	}
}
