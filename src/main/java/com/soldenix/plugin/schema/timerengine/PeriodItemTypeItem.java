package com.soldenix.plugin.schema.timerengine;

/**
 * One value (at) or one inclusive range (between) of a period part.
 */
public class PeriodItemTypeItem implements java.io.Serializable
{
	private int _at;
	/**
	 * Needed because _at defaults to 0. Only setAt marks an at as present, and nothing clears it.
	 */
	private boolean _has_at;
	private Between _between;

	public boolean hasAt()
	{
		return _has_at;
	}

	public int getAt()
	{
		return _at;
	}

	public void setAt(int at)
	{
		_at = at;
		_has_at = true;
	}

	public Between getBetween()
	{
		return _between;
	}

	public void setBetween(Between between)
	{
		_between = between;
	}
}
