/*
 * Fires service-bus transactions on a schedule loaded from an XML resource. init reads the
 * resource named by the plugin's "Timer.xml" parameter and fills alTimer. manageProc then checks
 * every timer against the current time on each pass. For each timer that passes its include and
 * exclude periods and its minimum interval, it appends that timer's HandleTrans entries to the
 * shared alTrans queue. workProc threads take entries from the head of that queue, build a CDO
 * request from each, and hand it to the service bus. alTrans is guarded by synchronizing on
 * itself, while alTimer is used without a lock.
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

public class TimerEngine extends ThreadTeam implements IActiveService{
	private static Logger logger = Logger.getLogger(TimerEngine.class);
	
	/**
	 * Filled by init and emptied by destroy. manageProc reads it without locking, and checkTimer
	 * updates each Timer's event time in place.
	 */
	private ArrayList<Timer> alTimer = new ArrayList<Timer>();
	/**
	 * FIFO queue shared by the manager thread, which adds at the tail, and the worker threads,
	 * which remove index 0. Every access synchronizes on this list.
	 */
	private ArrayList<HandleTrans> alTrans = new ArrayList<HandleTrans>();
	private String strServiceName;
	@Override
	public final void setServiceName( final String strServiceName ) {
		this.strServiceName = strServiceName;
	}

	@Override
	public final String getServiceName() {
		return this.strServiceName;
	}

	/**
	 * Stored and returned only; nothing else in this class reads the flag.
	 */
	private boolean bIsCustered = false;
	@Override
	public boolean isClusterd() {
		return bIsCustered;
	}

	@Override
	public void setClustered( final boolean bIsClustered ) {
		this.bIsCustered = bIsClustered;
	}

	/**
	 * workProc casts this to ServiceBus, so it must be a ServiceBus instance by the time workers
	 * run.
	 */
	protected IServiceBus serviceBus = null;
	/**
	 * Must be set before init(ClassLoader), which reads the resource name and the encoding from
	 * it.
	 */
	protected IServicePlugin servicePlugin = null;
	protected IService service;
	@Override
	public final void setServiceBus( final IServiceBus serviceBus ) {
		this.serviceBus = serviceBus;
	}
	@Override
	public final void setServicePlugin( final IServicePlugin servicePlugin ) {
		this.servicePlugin = servicePlugin;
	}
	@Override
	public final void setService( final IService service ) {
		this.service = service;
	}
	public final IService getService() {
		return this.service;
	}
	
	protected TimerEngine( final ServiceBus businessService ){}
	/**
	 * Reads the text resource with the given encoding, parses it into the schema TimerEngine, and
	 * replaces alTimer's contents with its timers in order. It returns -1 with a message when the
	 * read yields null or the parse throws; in both cases alTimer keeps its previous timers.
	 */
	private Return init( final String strXMLResource, final String strEncoding, ClassLoader classLoader ){
		if( classLoader == null )
			classLoader = this.getClass().getClassLoader();
		String strXML = Utility.readTextResource(strXMLResource, strEncoding, classLoader);
		if( strXML == null ){
			return Return.valueOf(-1, "Load xml file " + strXMLResource + " failed");
		}
		com.soldenix.plugin.schema.timerengine.TimerEngine engine = null;
		try{
			engine = com.soldenix.plugin.schema.timerengine.TimerEngine.fromXML(strXML);
		}
		catch(Exception e){
			logger.error("Parse xml file " + strXMLResource + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strXMLResource + " failed");
		}
		
		// Cleared only after a successful parse, so a bad file never leaves the engine with an
		// empty list.
		this.alTimer.clear();
		int nCount = engine.getTimerCount();
		for( int i=0; i<nCount; i++ ){
			Timer timer = engine.getTimer(i);
			this.alTimer.add(timer);
		}
		return Return.OK;
	}
	
	/**
	 * True when any item matches. An item with an At value matches only that exact number;
	 * otherwise its Between range matches inclusively at both ends. An empty item list yields
	 * false. For example, items {At 5, Between 10..12} accept 5, 10, 11 and 12 but reject 9.
	 */
	private boolean checkPeriodItem( final int nTimeValue, final PeriodItemType periodItem ){
		int nItemCount = periodItem.getPeriodItemTypeItemCount();
		for( int i=0; i<nItemCount; i++ ){
			if( periodItem.getPeriodItemTypeItem(i).hasAt() ){
				if( periodItem.getPeriodItemTypeItem(i).getAt() == nTimeValue ){
					return true;
				}
			}
			else{
				final Between between = periodItem.getPeriodItemTypeItem(i).getBetween();
				if( between.getFrom() <= nTimeValue
						&& nTimeValue <= between.getTo() ){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Each field present in the period is a separate condition, and all of them must hold. An
	 * absent field imposes nothing, so a period with no fields matches any time.
	 */
	private boolean checkPeriod(final DateTime dtTime, final PeriodType period){
		
		if( period.getYear() != null ){
			final PeriodItemType year = period.getYear();
			if( !checkPeriodItem(dtTime.getYear(), year) )
				return false;
		}
		
		if( period.getSeason() != null ){
			final PeriodItemType season = period.getSeason();
			// With months numbered 1 to 12, this maps them to seasons 1 to 4: (1+2)/3 = 1, (3+2)/3
			// = 1, (4+2)/3 = 2, and (12+2)/3 = 4.
			int nSeason = (dtTime.getMonth()+2)/3;
			if( !checkPeriodItem(nSeason, season) )
				return false;
		}
		
		if( period.getMonth() != null ){
			final PeriodItemType month = period.getMonth();
			if( !checkPeriodItem(dtTime.getMonth(), month) )
				return false;
		}
		
		if( period.getDay() != null ){
			final PeriodItemType day = period.getDay();
			if( !checkPeriodItem(dtTime.getDay(), day) )
				return false;
		}

		// Matches only on the last day of a listed month: the month must pass the item check, and
		// the day must equal that month's day count.
		if( period.getMonthLastDay() != null ){
			final PeriodItemType monthLastDay = period.getMonthLastDay();
			if( !checkPeriodItem(dtTime.getMonth(), monthLastDay) )
				return false;

			if( dtTime.getDay() != dtTime.GetMonthDayCount() )
				return false;
		}
		
		if( period.getWeekDay() != null ){
			final PeriodItemType week = period.getWeekDay();
			if( !checkPeriodItem(dtTime.getWeekDay(), week) )
				return false;
		}
		
		if( period.getHour() != null ){
			final PeriodItemType hour = period.getHour();
			if( !checkPeriodItem(dtTime.getHour(), hour) )
				return false;
		}
		
		if( period.getMinute() != null ){
			final PeriodItemType min = period.getMinute();
			if( !checkPeriodItem(dtTime.getMinute(), min) )
				return false;
		}
		
		if( period.getSecond() != null ){
			final PeriodItemType sec = period.getSecond();
			if( !checkPeriodItem(dtTime.getSecond(), sec) )
				return false;
		}
		
		// The time must fall within at least one entry. From starts as a date-only parse, and a
		// successful "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" parse replaces it. An entry whose
		// date-only parse of From or To throws is skipped.
		if( period.getDateCount() > 0 ){
			boolean bFound = false;
			
			for( int i=0; i<period.getDateCount(); i++ ){
				Date date = period.getDate(i);
				if( date == null )
					continue;
				try{
					DateTime dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd");
					try{
						dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd HH:mm:ss");
					}
					catch(Exception e){
						try{
							dtFrom = DateTime.parse(date.getFrom(), "yyyy-MM-dd HH:mm");
						}
						catch(Exception e2){}
					}
					
					// A date-only To is pushed to the end of its day: 1000*60*60*24-1 = 86,399,999
					// ms after midnight. A successful full-timestamp parse below replaces this
					// value.
					DateTime dtTo = new DateTime(DateTime.parse(date.getTo(), "yyyy-MM-dd").getTime() + 1000*60*60*24-1);
					try{
						dtTo = DateTime.parse(date.getTo(), "yyyy-MM-dd HH:mm:ss");
					}
					catch(Exception e){
						try{
							dtTo = DateTime.parse(date.getTo(), "yyyy-MM-dd HH:mm");
						}
						catch(Exception e2){}
					}

					if( dtTime.getTime() >= dtFrom.getTime()
							&& dtTime.getTime() <= dtTo.getTime() ){
						bFound = true;
						break;
					}
				}
				catch(Exception e){
					continue;
				}
			}
			if( !bFound )
				return false;
		}
		
		// Compares only seconds since midnight (hour*3600 + minute*60 + second), so any date part
		// in From or To is ignored. For example, 08:30:00 to 17:00:00 becomes 30600..61200
		// inclusive. A From later than To matches nothing, so a range cannot wrap past midnight.
		// An entry that fails all three formats is skipped.
		if( period.getTimeCount() > 0 ){
			boolean bFound = false;
			
			for( int i=0; i<period.getTimeCount(); i++ ){
				Time time = period.getTime(i);
				if( time == null )
					continue;
				try{
					
					DateTime dtFrom = null;
					try{
						dtFrom = DateTime.parse(time.getFrom(), "yyyy-MM-dd HH:mm:ss");
					}
					catch(Exception e){
						try{
							dtFrom = DateTime.parse(time.getFrom(), "yyyy-MM-dd HH:mm");
						}
						catch(Exception e2){
							dtFrom = DateTime.parse(time.getFrom(), "HH:mm:ss");
						}
					}
					
					DateTime dtTo = null;
					try{
						dtTo = DateTime.parse(time.getTo(), "yyyy-MM-dd HH:mm:ss");
					}
					catch(Exception e){
						try{
							dtTo = DateTime.parse(time.getTo(), "yyyy-MM-dd HH:mm");
						}
						catch(Exception e2){
							dtTo = DateTime.parse(time.getTo(), "HH:mm:ss");
						}
					}
					
					int nFrom = dtFrom.getHour()*3600 + dtFrom.getMinute()*60 + dtFrom.getSecond();
					int nTo = dtTo.getHour()*3600 + dtTo.getMinute()*60 + dtTo.getSecond();
					int nNow = dtTime.getHour()*3600 + dtTime.getMinute()*60 + dtTime.getSecond();

					if( nNow >= nFrom && nNow <= nTo ){
						bFound = true;
						break;
					}
				}
				catch(Exception e){
					continue;
				}
			}
			if( !bFound )
				return false;
			else
				return true;
		}
		
		return true;
	}
	
	/**
	 * Fires when the include period matches or is absent, the exclude period does not match or is
	 * absent, and at least IntervalSecond seconds have passed since the recorded event time.
	 * Firing stores dtTime as the new event time; with an interval of 0, a timer fires on every
	 * pass in which its periods match.
	 */
	private boolean checkTimer( final DateTime dtTime, final Timer timer ){
		
		if( timer.getInclude() != null 
				&& !checkPeriod(dtTime, timer.getInclude()) )
			return false;

		if( timer.getExclude() != null 
				&& checkPeriod(dtTime, timer.getExclude()) )
			return false;
		
		//enforce the minimum interval since the last firing
		int nIntervalSecond = timer.getIntervalSecond();
		// The long literal keeps the product in long arithmetic; for example, an interval of 60
		// requires 60,000 ms since the last event.
		if( (dtTime.getTime() - timer.getEventTime()) < ( 1000L * nIntervalSecond) )
			return false;
		
		timer.setEventTime(dtTime.getTime());

		return true;
	}
	/**
	 * strServiceName and strTransName come from the action. Each Value is then parsed according to
	 * its type code (0 Boolean through 10 DateTime) into a field whose id comes from
	 * CDO.getFieldId. An unparsable numeric value throws out of this method and out of workProc's
	 * loop.
	 */
	private CDO newRequest(final HandleTrans action){
		CDO cdoActionRequest = new CDO();
		cdoActionRequest.setStringValue("strServiceName", 
				action.getServiceName());
		cdoActionRequest.setStringValue("strTransName", 
				action.getTransName());
		Value[] vs = action.getValue();
		for( int i=0; i<vs.length; i++ ){
			Value value = vs[i];
			switch( value.getType().getType() ){
			case 0://Boolean,
				// Boolean.parseBoolean does not throw; any text other than "true", ignoring case,
				// gives false.
				cdoActionRequest.setBooleanValue(CDO.getFieldId( value.getId() )
						, Boolean.parseBoolean( value.getValue() ));
				break;
			case 1://Byte,
				cdoActionRequest.setByteValue(CDO.getFieldId( value.getId() )
						, Byte.parseByte(value.getValue()));
				break;
			case 2://Short,
				cdoActionRequest.setShortValue(CDO.getFieldId( value.getId() )
						, Short.parseShort(value.getValue()));
				break;
			case 3://Integer,
				cdoActionRequest.setIntegerValue(CDO.getFieldId( value.getId() )
						, Integer.parseInt(value.getValue()));
				break;
			case 4://Long,
				cdoActionRequest.setLongValue(CDO.getFieldId( value.getId() )
						, Long.parseLong(value.getValue()));
				break;
			case 5://Float,
				cdoActionRequest.setFloatValue(CDO.getFieldId( value.getId() )
						, Float.parseFloat(value.getValue()));
				break;
			case 6://Double,
				cdoActionRequest.setDoubleValue(CDO.getFieldId( value.getId() )
						, Double.parseDouble(value.getValue()));
				break;
			case 7://String,
				cdoActionRequest.setStringValue(CDO.getFieldId( value.getId() )
						, value.getValue());
				break;
			case 8://Date,
				cdoActionRequest.setDateValue(CDO.getFieldId( value.getId() )
						, value.getValue());
				break;
			case 9://Time,
				cdoActionRequest.setTimeValue(CDO.getFieldId( value.getId() )
						, value.getValue());
				break;
			case 10://DateTime,
				cdoActionRequest.setDateTimeValue(CDO.getFieldId( value.getId() )
						, value.getValue());
				break;
			// Type codes without a case add no field.
			default:
			}
		}
		
		return cdoActionRequest;
		
	}
	//IActiveService Implemments
	@Override
	public Return init( ClassLoader classLoader ) {
		if( classLoader == null )
			classLoader = this.getClass().getClassLoader();
		final String strTimerXMLResource = servicePlugin.getParameter("Timer.xml", "Timer.xml");
		final String strEncoding = servicePlugin.getParameter("Timer.xml.Encoding", "utf-8");
		return init(strTimerXMLResource, strEncoding, classLoader);
	}

	@Override
	public void destroy() {
		// The manager loop then finds no timers to check, but entries already queued in alTrans
		// remain there.
		this.alTimer.clear();
	}

	public void handleEvent(final CDO cdoEvent ) {}

	@Override
	public Return handleTrans(final CDO cdoRequest, final CDO cdoResponse) {
		// This engine handles no transactions of its own and returns null.
		return null;
	}

	@Override
	public Return checkToDo(CDO cdoRequest) {
		return null;
	}
	@Override
	protected void manageProc() {
		while(!this.abCanExit.get()){
			final DateTime dtNow = DateTime.now();
			for( int i=0; i<this.alTimer.size(); i++ ){
				Timer timer = this.alTimer.get(i);
				if( this.checkTimer(dtNow, timer)){
					int nCount = timer.getHandleTransCount();
					// Only this thread adds to the queue, so one timer's entries stay contiguous
					// and in their declared order.
					synchronized(alTrans){
						for( int j=0; j<nCount; j++ ){
							alTrans.add(timer.getHandleTrans(j));
						}
					}
				}
			}
			this.sleep(10);
		}
	}
	@Override
	protected void workProc(final com.soldenix.cdolib.ext.ThreadGroup.GroupedThread thread ){
		
		// Each worker repeatedly takes the oldest queued entry, builds its request with newRequest
		// and hands it to the service bus. The response CDO and the returned result are not used.
		while(!this.abCanExit.get()){
			HandleTrans trans = null;
			synchronized(alTrans){
				if( alTrans.size() > 0 ){
					// The removal happens under the lock, so two workers never take the same
					// entry.
					trans = alTrans.remove(0);
				}
			}
			// The wait happens after the queue lock is released, so the manager can enqueue and
			// other workers can dequeue meanwhile.
			if( trans == null ){
				this.sleep(10);
				continue;
			}
			//handle trans
			CDO cdoTransRequest = newRequest(trans);
			CDO cdoTransResponse = new CDO();
			((ServiceBus)serviceBus).handleTrans(cdoTransRequest, cdoTransResponse);
		}
	}
}
