/*
 * Keeps CabCompareItem rows in insertion order in a LinkedList, at most one row per equal count.
 * Add, GetAt and the delete methods are synchronized. Add rejects a null item or a repeated equal
 * count with a -1 Return and stores nothing, and GetAt returns null outside the list.
 */
package com.soldenix.cdolib.math;

import com.soldenix.cdolib.base.Return;

import java.util.LinkedList;

public class CabCompareSet
{

	public int GetCount()
	{
		return m_set.size();
	}

	public CabCompareSet()
	{
		m_set = new LinkedList();
	}

	public synchronized Return Add(CabCompareItem item)
	{
		if (item == null)
		{
			return Return.valueOf(-1, "no OpenWinNumber ",
					"OpenWin.Error");
		}
		// Each check walks the whole list, so adding n rows costs quadratic time.
		for (int i = 0; i < m_set.size(); i++)
		{
			CabCompareItem itemExist = (CabCompareItem) m_set.get(i);
			if (itemExist.GetEqualCount() == item.GetEqualCount())
			{
				return Return.valueOf(-1, "no OpenWinNumber ",
						"OpenWin.Error");
			}
		}
		m_set.add(item);
		return Return.OK;
	}

	public synchronized CabCompareItem GetAt(int nIndex)
	{
		if (nIndex < m_set.size() && nIndex >= 0)
		{
			CabCompareItem item = (CabCompareItem) m_set.get(nIndex);
			return item;
		}
		return null;

	}

	public synchronized void DeleteAt(int nIndex)
	{
		if (nIndex >= m_set.size())
		{
			return;
		}
		m_set.remove(nIndex);
		return;

	}

	public synchronized void DeleteAll()
	{
		while (m_set.size() > 0)
		{
			m_set.remove(0);
		}
		return;

	}

	protected LinkedList m_set;

}
