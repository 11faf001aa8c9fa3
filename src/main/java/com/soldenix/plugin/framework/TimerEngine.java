/*
 * Schedules service-bus transactions from timer rules read from an XML resource. init fills
 * alTimer. The manager thread in manageProc repeatedly takes the current time, tests each timer
 * against its include and exclude periods and its minimum interval, and appends the timer's
 * HandleTrans entries to the shared queue alTrans. Worker threads in workProc take entries from
 * the front of that queue, build a request CDO for each through newRequest and pass it to the
 * service bus. alTrans is the only state shared between manager and workers, and every access to
 * it is synchronized on the list; both loops run until bCanExit is set.
 */
package com.soldenix.plugin.framework;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ThreadTeam;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.schema.timerengine.Between;
import com.soldenix.plugin.schema.timerengine.Date;
import com.soldenix.plugin.schema.timerengine.HandleTrans;
import com.soldenix.plugin.schema.timerengine.PeriodItemType;
import com.soldenix.plugin.schema.timerengine.PeriodType;
import com.soldenix.plugin.schema.timerengine.Time;
import com.soldenix.plugin.schema.timerengine.Timer;
import com.soldenix.plugin.schema.timerengine.Value;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TimerEngine extends ThreadTeam implements IActiveService
{
	private static final Logger logger = Logger.getLogger(TimerEngine.class);

	/**
	 * Filled by init and read only by the manager loop; checkTimer also writes each timer's
	 * eventTime, so a timer carries its own last-fire time.
	 */
	private ArrayList<Timer> alTimer = new ArrayList<Timer>();

	/**
	 * FIFO queue of pending transactions; manageProc appends and workProc removes from index 0,
	 * always while holding the list's monitor.
	 */
	private ArrayList<HandleTrans> alTrans = new ArrayList<HandleTrans>();

	private String strServiceName;// 插件所属的服务名
	@Override
	public final void setServiceName(String strServiceName)
	{
		this.strServiceName = strServiceName;
	}

	public final String getServiceName()
	{
		return this.strServiceName;
	}
	
	protected IServiceBus serviceBus = null;
	protected IServicePlugin servicePlugin = null;
	@Override
	public final void setServiceBus(IServiceBus serviceBus)
	{
		this.serviceBus = serviceBus;
	}
	@Override
	public final void setServicePlugin(IServicePlugin servicePlugin)
	{
		this.servicePlugin = servicePlugin;
	}

	protected IService service;
	@Override
	public final void setService(IService service)
	{
		this.service = service;
	}
	
	public final IService getService()
	{
		return service;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it when scheduling.
	 */
	private boolean bIsCustered = false;
	@Override
	public boolean isClusterd()
	{
		return bIsCustered;
	}
	@Override
	public void setClustered(boolean bIsClustered)
    {
		this.bIsCustered = bIsClustered;
    }

	public Return init(String strXMLResource, String strEncoding, ClassLoader classLoader)
	{
		if (classLoader == null)
			classLoader = getClass().getClassLoader();

		String strXML = Utility.readTextResource(strXMLResource, strEncoding, classLoader);
		if (strXML == null)
		{
			return Return.valueOf(-1, "Load xml file " + strXMLResource + " failed");
		}

		com.soldenix.plugin.schema.timerengine.TimerEngine engine = null;
		try
		{
			engine = com.soldenix.plugin.schema.timerengine.TimerEngine.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse xml file " + strXMLResource + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strXMLResource + " failed");
		}

		// Clearing first makes a repeated init replace the timer set instead of appending
		// duplicates; on a read or parse failure the old timers are left as they were.
		this.alTimer.clear();

		int nCount = engine.getTimerCount();
		for (int i = 0; i < nCount; i++)
		{
			Timer timer = engine.getTimer(i);
			alTimer.add(timer);
		}
		return Return.OK;
	}

	/**
	 * Returns true if any item matches, either by an exact "at" value or by an inclusive from..to
	 * range; for example, hour 12 matches a between of 9..17, and an item list with no entries
	 * never matches.
	 */
	private boolean checkPeriodItem(int nTimeValue, PeriodItemType periodItem)
	{
		int nItemCount = periodItem.getPeriodItemTypeItemCount();
		for (int i = 0; i < nItemCount; i++)
		{
			if (periodItem.getPeriodItemTypeItem(i).hasAt())
			{
				if (periodItem.getPeriodItemTypeItem(i).getAt() == nTimeValue)
					return true;
			}
			else
			{
				Between between = periodItem.getPeriodItemTypeItem(i).getBetween();
				if (between.getFrom() <= nTimeValue && nTimeValue <= between.getTo())
					return true;
			}
		}
		return false;
	}

	/**
	 * Every condition that is present must hold, so they combine as AND; a null field imposes no
	 * constraint, and a period with nothing set matches every time.
	 */
	private boolean checkPeriod(DateTime dtTime, PeriodType period)
	{
		if (period.getYear() != null)
		{
			PeriodItemType year = period.getYear();
			if (!checkPeriodItem(dtTime.getYear(), year))
				return false;
		}

		if (period.getSeason() != null)
		{
			PeriodItemType season = period.getSeason();
			// Integer division maps the month to a quarter: month 1 gives 3/3 = 1, month 5 gives
			// 7/3 = 2, and month 12 gives 14/3 = 4.
			int nSeason = (dtTime.getMonth() + 2) / 3;
			if (!checkPeriodItem(nSeason, season))
				return false;
		}

		if (period.getMonth() != null)
		{
			PeriodItemType month = period.getMonth();
			if (!checkPeriodItem(dtTime.getMonth(), month))
				return false;
		}

		if (period.getDay() != null)
		{
			PeriodItemType day = period.getDay();
			if (!checkPeriodItem(dtTime.getDay(), day))
				return false;
		}

		if (period.getMonthLastDay() != null)
		{
			PeriodItemType monthLastDay = period.getMonthLastDay();
			// monthLastDay is checked against the month list, and it also requires today to be
			// that month's final day.
			if (!checkPeriodItem(dtTime.getMonth(), monthLastDay))
				return false;
			if (dtTime.getDay() != dtTime.GetMonthDayCount())
				return false;
		}

		if (period.getWeekDay() != null)
		{
			PeriodItemType week = period.getWeekDay();
			if (!checkPeriodItem(dtTime.getWeekDay(), week))
				return false;
		}

		if (period.getHour() != null)
		{
			PeriodItemType hour = period.getHour();
			if (!checkPeriodItem(dtTime.getHour(), hour))
				return false;
		}

		if (period.getMinute() != null)
		{
			PeriodItemType min = period.getMinute();
			if (!checkPeriodItem(dtTime.getMinute(), min))
				return false;
		}

		if (period.getSecond() != null)
		{
			PeriodItemType sec = period.getSecond();
			if (!checkPeriodItem(dtTime.getSecond(), sec))
				return false;
		}

		// 处理日期条件
		if (period.getDateCount() > 0)
		{
			// Date entries combine as OR: the period passes if the time falls inside at least one
			// entry's range, and an entry that fails to parse is skipped.
			boolean bFound = false;
			for (int i = 0; i < period.getDateCount(); i++)
			{
				Date date = period.getDate(i);
				if (date == null)
					continue;
				try
				{
					// If the from value fails the date-only pattern, the outer catch skips the
					// entry; otherwise the longer patterns, when they parse, replace this
					// date-only result.
					DateTime dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd");
					try
					{
						dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd HH:mm:ss");
					}
					catch (Exception e)
					{
						try
						{
							dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd HH:mm");
						}
						catch (Exception e1)
						{
						}
					}

					// A date-only "to" is stretched by 86399999 ms, one millisecond short of 24
					// hours, so "2001-05-03" covers that whole day through 23:59:59.999.
					DateTime dtTo = new DateTime(DateTime.parse(date.getTo(), "yyyy-MM-dd").getTime() + 86399999);
					try
					{
						dtTo = DateTime.parse(date.getTo(), "yyyy-MM-dd HH:mm:ss");
					}
					catch (Exception e)
					{
						try
						{
							dtTo = DateTime.parse(date.getTo(), "yyyy-MM-dd HH:mm");
						}
						catch (Exception e1)
						{
						}
					}

					if (dtTime.getTime() >= dtFrom.getTime() && dtTime.getTime() <= dtTo.getTime())
					{
						bFound = true;
						break;
					}
				}
				catch (Exception e)
				{
					continue;
				}
			}
			if (!bFound)
				return false;
		}

		// 处理时间条件
		if (period.getTimeCount() > 0)
		{
			// Time entries also combine as OR, but they compare only the time of day; each bound
			// tries three patterns, and if the last one fails the entry is skipped.
			boolean bFound = false;
			for (int i = 0; i < period.getTimeCount(); i++)
			{
				Time time = period.getTime(i);
				if (time == null)
					continue;
				try
				{
					DateTime dtFrom = null;
					try
					{
						dtFrom = DateTime.parse(time.getFrom(), "yyyy-MM-dd HH:mm:ss");
					}
					catch (Exception e)
					{
						try
						{
							dtFrom = DateTime.parse(time.getFrom(), "yyyy-MM-dd HH:mm");
						}
						catch (Exception e1)
						{
							dtFrom = DateTime.parse(time.getFrom(), "HH:mm:ss");
						}
					}

					DateTime dtTo = null;
					try
					{
						dtTo = DateTime.parse(time.getTo(), "yyyy-MM-dd HH:mm:ss");
					}
					catch (Exception e)
					{
						try
						{
							dtTo = DateTime.parse(time.getTo(), "yyyy-MM-dd HH:mm");
						}
						catch (Exception e1)
						{
							dtTo = DateTime.parse(time.getTo(), "HH:mm:ss");
						}
					}

					// Times become seconds since midnight, for example 08:30:00 gives 8*3600 +
					// 30*60 = 30600; with nFrom greater than nTo no time can satisfy the test
					// below.
					int nFrom = dtFrom.getHour() * 3600 + dtFrom.getMinute() * 60 + dtFrom.getSecond();
					int nTo = dtTo.getHour() * 3600 + dtTo.getMinute() * 60 + dtTo.getSecond();
					int nNow = dtTime.getHour() * 3600 + dtTime.getMinute() * 60 + dtTime.getSecond();
					if (nNow >= nFrom && nNow <= nTo)
					{
						bFound = true;
						break;
					}
				}
				catch (Exception e)
				{
					continue;
				}
			}
			if (!bFound)
				return false;
		}

		return true;
	}

	/**
	 * The timer fires only if the include period matches, the exclude period does not, and at
	 * least intervalSecond seconds have passed since eventTime. On success it records the current
	 * time, so each successful call starts a new interval.
	 */
	private boolean checkTimer(DateTime dtTime, Timer timer)
	{
		if (timer.getInclude() != null)
		{
			if (!checkPeriod(dtTime, timer.getInclude()))
				return false;
		}

		if (timer.getExclude() != null)
		{
			if (checkPeriod(dtTime, timer.getExclude()))
				return false;
		}

		int nIntervalSecond = timer.getIntervalSecond();

		// The long literal makes the multiplication happen in long arithmetic; with an interval of
		// 60 and a last fire 59 s ago, the gap of 59000 ms is below 60000 and the timer waits.
		if (dtTime.getTime() - timer.getEventTime() < nIntervalSecond * 1000L)
			return false;

		timer.setEventTime(dtTime.getTime());
		return true;
	}

	/**
	 * Builds a request carrying the target service and transaction names and one typed field per
	 * configured Value.
	 */
	private CDO newRequest(HandleTrans action)
	{
		CDO cdoActionRequest = new CDO();
		cdoActionRequest.setStringValue("strServiceName", action.getServiceName());
		cdoActionRequest.setStringValue("strTransName", action.getTransName());

		Value[] vs = action.getValue();
		for (int i = 0; i < vs.length; i++)
		{
			Value value = vs[i];
			// Type codes name CDO field kinds; unknown codes are skipped silently. A bad number
			// string throws from the parse call.
			switch (value.getType().getType())
			{
			// 布尔类型
			case 0:
				cdoActionRequest.setBooleanValue(CDO.getFieldId(value.getId()), Boolean.parseBoolean(value.getValue()));
				break;
			// 字节类型
			case 1:
				cdoActionRequest.setByteValue(CDO.getFieldId(value.getId()), Byte.parseByte(value.getValue()));
				break;
			// 短整数类型
			case 2:
				cdoActionRequest.setShortValue(CDO.getFieldId(value.getId()), Short.parseShort(value.getValue()));
				break;
			// 整数类型
			case 3:
				cdoActionRequest.setIntegerValue(CDO.getFieldId(value.getId()), Integer.parseInt(value.getValue()));
				break;
			// 长整数类型
			case 4:
				cdoActionRequest.setLongValue(CDO.getFieldId(value.getId()), Long.parseLong(value.getValue()));
				break;
			// 精度数据类型
			case 5:
				cdoActionRequest.setFloatValue(CDO.getFieldId(value.getId()), Float.parseFloat(value.getValue()));
				break;
			// 双精度数据类型
			case 6:
				cdoActionRequest.setDoubleValue(CDO.getFieldId(value.getId()), Double.parseDouble(value.getValue()));
				break;
			// 字符串类型
			case 7:
				cdoActionRequest.setStringValue(CDO.getFieldId(value.getId()), value.getValue());
				break;
			// 日期类型
			case 8:
				cdoActionRequest.setDateValue(CDO.getFieldId(value.getId()), value.getValue());
				break;
			// 时间类型
			case 9:
				cdoActionRequest.setTimeValue(CDO.getFieldId(value.getId()), value.getValue());
				break;
			// 日期时间类型
			case 10:
				cdoActionRequest.setDateTimeValue(CDO.getFieldId(value.getId()), value.getValue());
				break;
			}
		}
		return cdoActionRequest;
	}

	@Override
	public Return init(ClassLoader classLoader)
	{
		if(classLoader == null)
			classLoader = getClass().getClassLoader();
		
		// The resource name and encoding come from plugin parameters, with defaults "Timer.xml"
		// and "utf-8"; servicePlugin must be set through setServicePlugin before this call.
		String strTimerXMLResource = servicePlugin.getParameter("Timer.xml", "Timer.xml");
		String strEncoding = servicePlugin.getParameter("Timer.xml.Encoding", "utf-8");
		return init(strTimerXMLResource, strEncoding, classLoader);
	}

	/**
	 * Only the timer list is emptied; transactions already waiting in alTrans stay queued.
	 */
	public void destroy()
	{
		alTimer.clear();
	}

	public void handleEvent(CDO cdoEvent)
	{
	}

	/**
	 * Direct transaction calls are not handled here; the result is null rather than a Return.
	 */
	@Override
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
	{
		return null;
	}

	@Override
	public Return checkToDo(CDO cdoRequest)
    {
	    return null;
    }

	protected void manageProc()
	{
		// Every pass re-tests all timers against the same dtNow. A timer whose period still
		// matches on a later pass can fire again, and only the intervalSecond check in checkTimer
		// limits such repeats.
		while (!bCanExit)
		{
			DateTime dtNow = DateTime.now();
			for (int i = 0; i < alTimer.size(); i++)
			{
				Timer timer = (Timer) alTimer.get(i);
				if (checkTimer(dtNow, timer))
				{
					int nCount = timer.getHandleTransCount();
					// the queue is shared with the worker threads
					synchronized (alTrans)
					{
						for (int j = 0; j < nCount; j++)
						{
							// Entries are queued in configuration order, and the same HandleTrans
							// object is queued again each time the timer fires.
							alTrans.add(timer.getHandleTrans(j));
						}
					}
				}
			}

			sleep(10);
		}
	}

	protected void workProc(com.soldenix.cdolib.ext.ThreadGroup.GroupedThread thread)
	{
		while (!bCanExit)
		{
			HandleTrans trans = null;
			synchronized (alTrans)
			{
				if (alTrans.size() > 0)
				{
					// Taking index 0 keeps the queue first-in, first-out across all worker
					// threads.
					trans = alTrans.remove(0);
				}
			}
			if (trans == null)
			{
				// The sleep runs after alTrans is unlocked, so the manager can add work during it.
				sleep(10);
				continue;
			}

			// The request is built outside the lock, so other workers can dequeue meanwhile. A
			// number that does not parse in newRequest throws out of workProc.
			CDO cdoTransRequest = newRequest(trans);
			// The response is not read afterwards; serviceBus must be a ServiceBus instance for
			// the cast below to succeed.
			CDO cdoTransResponse = new CDO();
			((com.soldenix.cdolib.servicebus.ServiceBus) serviceBus).handleTrans(cdoTransRequest,
					cdoTransResponse);
		}
	}
}
