package com.soldenix.plugin.schema.timerengine;

import java.util.ArrayList;

/**
 * One timer: when it fires (include, exclude, intervalSecond) and the trans it sends.
 * eventTime is the time of the last fire, kept here at run time.
 */
public class Timer implements java.io.Serializable
{
	private PeriodType _include;
	private PeriodType _exclude;
	/**
	 * Defaults to 0 when unset; nothing here checks that it is positive.
	 */
	private int _intervalSecond;
	/**
	 * Starts at 0 until setEventTime stores a fire time.
	 */
	private long _eventTime;
	/**
	 * Trans are kept in the order added; getHandleTrans throws IndexOutOfBoundsException outside 0
	 * to count-1.
	 */
	private ArrayList<HandleTrans> _handleTransList = new ArrayList<HandleTrans>();

	public PeriodType getInclude()
	{
		return _include;
	}

	public void setInclude(PeriodType include)
	{
		_include = include;
	}

	public PeriodType getExclude()
	{
		return _exclude;
	}

	public void setExclude(PeriodType exclude)
	{
		_exclude = exclude;
	}

	public int getIntervalSecond()
	{
		return _intervalSecond;
	}

	public void setIntervalSecond(int intervalSecond)
	{
		_intervalSecond = intervalSecond;
	}

	public long getEventTime()
	{
		return _eventTime;
	}

	public void setEventTime(long eventTime)
	{
		_eventTime = eventTime;
	}

	public void addHandleTrans(HandleTrans vHandleTrans)
	{
		_handleTransList.add(vHandleTrans);
	}

	public HandleTrans getHandleTrans(int index)
	{
		return _handleTransList.get(index);
	}

	public int getHandleTransCount()
	{
		return _handleTransList.size();
	}
}
