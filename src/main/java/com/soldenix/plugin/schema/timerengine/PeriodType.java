/*
 * Describes when a timer period holds. It has nine optional parts, from year down to second, each
 * a PeriodItemType, plus lists of date ranges and time ranges. The class only stores them;
 * matching is done by whatever reads the getters. Parts that are never set stay null, while both
 * lists start empty, so callers test a part for null and a list by its count.
 */
package com.soldenix.plugin.schema.timerengine;

import java.util.ArrayList;

/**
 * A period: each part that is set must match the time; dates and times match when any of
 * theirs does.
 */
public class PeriodType implements java.io.Serializable
{
	private PeriodItemType _year;
	private PeriodItemType _season;
	private PeriodItemType _month;
	private PeriodItemType _day;
	private PeriodItemType _monthLastDay;
	private PeriodItemType _weekDay;
	private PeriodItemType _hour;
	private PeriodItemType _minute;
	private PeriodItemType _second;
	/**
	 * Date ranges are kept in the order addDate was called. getDate(index) throws
	 * IndexOutOfBoundsException outside 0..getDateCount()-1.
	 */
	private ArrayList<Date> _dateList = new ArrayList<Date>();
	/**
	 * Time ranges are kept in the order addTime was called, with the same index rule as the date
	 * list, bounded by getTimeCount().
	 */
	private ArrayList<Time> _timeList = new ArrayList<Time>();

	public PeriodItemType getYear()
	{
		return _year;
	}

	public void setYear(PeriodItemType year)
	{
		_year = year;
	}

	public PeriodItemType getSeason()
	{
		return _season;
	}

	public void setSeason(PeriodItemType season)
	{
		_season = season;
	}

	public PeriodItemType getMonth()
	{
		return _month;
	}

	public void setMonth(PeriodItemType month)
	{
		_month = month;
	}

	public PeriodItemType getDay()
	{
		return _day;
	}

	public void setDay(PeriodItemType day)
	{
		_day = day;
	}

	public PeriodItemType getMonthLastDay()
	{
		return _monthLastDay;
	}

	public void setMonthLastDay(PeriodItemType monthLastDay)
	{
		_monthLastDay = monthLastDay;
	}

	public PeriodItemType getWeekDay()
	{
		return _weekDay;
	}

	public void setWeekDay(PeriodItemType weekDay)
	{
		_weekDay = weekDay;
	}

	public PeriodItemType getHour()
	{
		return _hour;
	}

	public void setHour(PeriodItemType hour)
	{
		_hour = hour;
	}

	public PeriodItemType getMinute()
	{
		return _minute;
	}

	public void setMinute(PeriodItemType minute)
	{
		_minute = minute;
	}

	public PeriodItemType getSecond()
	{
		return _second;
	}

	public void setSecond(PeriodItemType second)
	{
		_second = second;
	}

	public void addDate(Date vDate)
	{
		_dateList.add(vDate);
	}

	public Date getDate(int index)
	{
		return _dateList.get(index);
	}

	public int getDateCount()
	{
		return _dateList.size();
	}

	public void addTime(Time vTime)
	{
		_timeList.add(vTime);
	}

	public Time getTime(int index)
	{
		return _timeList.get(index);
	}

	public int getTimeCount()
	{
		return _timeList.size();
	}
}
