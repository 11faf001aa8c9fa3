package com.soldenix.cdolib.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A point in time in milliseconds since 1970, read in the default time zone.
 */
public class DateTime
{
	private final long lTime;

	public DateTime(long lTime)
	{
		this.lTime = lTime;
	}

	public DateTime(Date date)
	{
		this(date.getTime());
	}

	public static DateTime now()
	{
		return new DateTime(System.currentTimeMillis());
	}

	/**
	 * Parses text in a SimpleDateFormat pattern; text after the pattern is ignored, and a field out
	 * of range (such as month 13) throws. A pattern without a date gives a time on 1970-01-01.
	 */
	public static DateTime parse(String strText, String strFormat) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat(strFormat);
		format.setLenient(false);
		return new DateTime(format.parse(strText));
	}

	private Calendar getCalendar()
	{
		// A new Calendar on each call uses the default time zone and locale in force at that
		// moment, so fields follow later zone changes.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lTime);
		return calendar;
	}

	public int getYear()
	{
		return getCalendar().get(Calendar.YEAR);
	}

	// 1 to 12
	public int getMonth()
	{
		return getCalendar().get(Calendar.MONTH) + 1;
	}

	public int getDay()
	{
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	public int getHour()
	{
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute()
	{
		return getCalendar().get(Calendar.MINUTE);
	}

	public int getSecond()
	{
		return getCalendar().get(Calendar.SECOND);
	}

	// Monday 1 to Sunday 7
	public int getWeekDay()
	{
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7; adding 5, taking mod 7 and adding 1 maps Sunday
		// (1) to 7 and Monday (2) to 1.
		return (getCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	// Number of days in this month
	public int GetMonthDayCount()
	{
		return getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public long getTime()
	{
		return lTime;
	}

	public String toString(String strFormat)
	{
		// SimpleDateFormat is not thread-safe, so one is made per call instead of being shared.
		return new SimpleDateFormat(strFormat).format(new Date(lTime));
	}

	// "yyyy-MM-dd HH:mm:ss"
	@Override
	public String toString()
	{
		return toString("yyyy-MM-dd HH:mm:ss");
	}
}
