/*
 * Holds one Compare result row: a match count and the number of selections giving it, both
 * starting at 0.
 */
package com.soldenix.cdolib.math;

public class CabCompareItem
{
	public int GetEqualCount()
	{
		return m_nEqualCount;
	}

	public void SetEqualCount(int nEqualCount)
	{
		m_nEqualCount = nEqualCount;
	}

	public long GetCabItemCount()
	{
		return m_nCabItemCount;
	}

	public void SetCabItemCount(long nCabItemCount)
	{
		m_nCabItemCount = nCabItemCount;
	}

	public CabCompareItem()
	{
	}

	protected int m_nEqualCount = 0;
	protected long m_nCabItemCount = 0;
}
