package com.soldenix.plugin.schema.timerengine;

import java.util.ArrayList;

/**
 * The values one part of a period matches: any of its items.
 */
public class PeriodItemType implements java.io.Serializable
{
	private ArrayList<PeriodItemTypeItem> _periodItemTypeItemList = new ArrayList<PeriodItemTypeItem>();

	public void addPeriodItemTypeItem(PeriodItemTypeItem vPeriodItemTypeItem)
	{
		_periodItemTypeItemList.add(vPeriodItemTypeItem);
	}

	/**
	 * Items are kept in the order added; an index outside 0 to count-1 throws
	 * IndexOutOfBoundsException.
	 */
	public PeriodItemTypeItem getPeriodItemTypeItem(int index)
	{
		return _periodItemTypeItemList.get(index);
	}

	public int getPeriodItemTypeItemCount()
	{
		return _periodItemTypeItemList.size();
	}
}
