/*
 * Abstract socket service server. Subclasses supply the connection callbacks and the check,
 * transaction and event handlers, and an inner LCTCPServer subclass forwards network callbacks to
 * them. Each received check, transaction or event raises a "handling" counter before its handler
 * runs. In finally it moves that call to the matching "handled" counter, so the getters report
 * in-flight and finished totals. Exceptions from checkToDo and handleTrans become a Return with
 * code -1 and the exception message, while exceptions from handleEvent are dropped. Port, timeout,
 * packet size and the thread and packet statistics pass straight through to the wrapped server,
 * and start and stop just start and stop it.
 */
package com.soldenix.cdolib.sockservice;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.lctcp.LCTCPServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public abstract class SockServiceServer
{
	public abstract void onConnected(String strClientIP);
	public abstract void onDisconnected(String strClientId, String strClientIP);
	public abstract Return checkToDo(CDO cdoRequest);
	public abstract Return handleTrans(CDO cdoRequest, CDO cdoResponse);
	public abstract void handleEvent(CDO cdoEvent);
	
	private static Logger log = Logger.getLogger(SockServiceServer.class);
	/**
	 * Created with 100 read threads, 10 write threads and 3 timeout-checking threads, as the
	 * constructor's parameter names state.
	 */
	private MyLCTCPServer lctcpServer = new MyLCTCPServer(this, 100, 10, 3);
	private AtomicLong alHandledCheckToDoCount = new AtomicLong();
	private AtomicLong alHandlingCheckToDoCount = new AtomicLong();
	private AtomicLong alHandledTransCount = new AtomicLong();
	private AtomicLong alHandlingTransCount = new AtomicLong();
	private AtomicLong alHandledEventCount = new AtomicLong();
	private AtomicLong alHandlingEventCount = new AtomicLong();
	private boolean bTraceEnabled = false;

	private HashMap<String, TransData> hmTransData = new HashMap<String, TransData>();
	private ReentrantReadWriteLock lockTransData = new ReentrantReadWriteLock();
	
	private class TransData
	{
		private long lTime = 0;
		private long lCount = 0;
	}
	
	/**
	 * Holds the outer server in serviceServer and forwards connect, disconnect and received-data
	 * callbacks to its abstract methods.
	 */
	private class MyLCTCPServer extends LCTCPServer
	{
		private SockServiceServer serviceServer;
		
		public MyLCTCPServer(SockServiceServer lctcpServiceServer, int nReadThreadCount, int nWriteThreadCount, 
				int nTimeoutCheckingThreadCount) 
		{
			super(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount);
			this.serviceServer = lctcpServiceServer;
		}

		protected void onConnected(String strClientIP) 
		{
			serviceServer.onConnected(strClientIP);
		}

		protected void onDisconnected(String strClientId, String strClientIP) 
		{
			serviceServer.onDisconnected(strClientId, strClientIP);
		}

		/**
		 * Every login is accepted with Return.OK, and cdoResponse is left unchanged.
		 */
		protected Return onLoginReceived(CDO cdoRequest, CDO cdoResponse) 
		{
			return Return.OK;
		}

		/**
		 * The handling count goes up before the call. The finally block moves the call from
		 * handling to handled even when the handler throws, so the handled count includes failed
		 * calls.
		 */
		protected Return onCheckToDoReceived(String strUserId, CDO cdoRequest)
		{
			Return ret;
			serviceServer.alHandlingCheckToDoCount.incrementAndGet();
			
			log.debug("CheckToDoReceived: " + cdoRequest);
			
			try
			{
				ret = serviceServer.checkToDo(cdoRequest);
			}
			catch(Exception e)
			{
				// Turning the exception into a code -1 result gives the client an answer and keeps
				// the exception from reaching LCTCPServer.
				ret = Return.valueOf(-1, e.getMessage());
			}
			finally
			{
				serviceServer.alHandlingCheckToDoCount.decrementAndGet();
				serviceServer.alHandledCheckToDoCount.incrementAndGet();
			}
			
			return ret;
		}

		protected void onCheckToDoSentResult(final String strUserId, CDO cdoRequest, Return ret)
		{
		}

		protected Return onTransReceived(final String strUserId, CDO cdoRequest, CDO cdoResponse) 
		{
			long lStartTime = System.currentTimeMillis();
			// ret stays null only if handleTrans throws a Throwable that is not an Exception; the
			// trace check below tests for null before reading its code.
			Return ret = null;
			serviceServer.alHandlingTransCount.incrementAndGet();
			
			log.debug("TransReceived: " + cdoRequest.toXML());
			
			try
			{
				ret = serviceServer.handleTrans(cdoRequest, cdoResponse);
			}
			catch(Exception e)
			{
				ret = Return.valueOf(-1, e.getMessage());
			}
			finally
			{
				serviceServer.alHandlingTransCount.decrementAndGet();
				serviceServer.alHandledTransCount.incrementAndGet();
				
				if(serviceServer.bTraceEnabled && ret != null && ret.getCode() == 0)
				{
					long l = System.currentTimeMillis() - lStartTime;
				}
			}
			
			return ret;
		}

		protected void onTransSentResult(final String strUserId, CDO cdoRequest, CDO cdoResponse, Return ret)
		{
		}
		
		/**
		 * Events have no reply, so the catch just returns and the exception is dropped; the
		 * finally block still updates both event counters before the method exits.
		 */
		protected void onEventReceived(String strUserId, CDO cdoEvent)
		{
			serviceServer.alHandlingEventCount.incrementAndGet();
			log.debug("EventReceived: " + cdoEvent.toXML());
			
			try
			{
				serviceServer.handleEvent(cdoEvent);
			}
			catch(Exception e)
			{
				return;
			}
			finally
			{
				serviceServer.alHandlingEventCount.decrementAndGet();
				serviceServer.alHandledEventCount.incrementAndGet();
			}
		}
		
		protected void onEventSentResult(String strId, CDO cdoRequest, Return ret)
		{
		}
	};
	
	/** 获取服务端口 */
	public int getPort()
	{
		return lctcpServer.getPort();
	}
	
	/** 设置服务端口 */
	public void setPort(int nPort)
	{
		lctcpServer.setPort(nPort);
	}
	
	/** 设置数据处理超时时间 */
	public void setDataTimeout(int nTimeout)
	{
		lctcpServer.setDataTimeout(nTimeout);
	}
	
	/** 获取数据处理超时时间 */
	public int getDataTimeout()
	{
		return lctcpServer.getDataTimeout();
	}
	
	/** 统计已经检查过的交易次数 */
	public long getHandledCheckToDoCount()
	{
		return alHandledCheckToDoCount.get();
	}
	
	/** 统计正在进行检查的交易次数 */
	public long getHandlingCheckToDoCount()
	{
		return alHandlingCheckToDoCount.get();
	}
	
	/** 统计已经执行过的交易次数 */
	public long getHandledTransCount()
	{
		return alHandledTransCount.get();
	}
	
	/** 统计正在进行处理的交易次数 */
	public long getHandlingTransCount()
	{
		return alHandlingTransCount.get();
	}
	
	/** 统计已经执行过的事件次数 */
	public long getHandledEventCount()
	{
		return alHandledEventCount.get();
	}
	
	/** 统计正在处理的事件次数 */
	public long getHandlingEventCount()
	{
		return alHandlingEventCount.get();
	}
	
	/** 统计等待处理的事件次数 */
	public long getWaitingEventCount()
	{
		// The waiting count is tracked by the wrapped server, not by the counters in this class.
		return lctcpServer.getWaitingEventCount();
	}

	/** 判断是否启用TRACE功能 */
	public boolean isTraceEnabled()
	{
		return bTraceEnabled;
	}
	
	/** 设置是否启用TRACE功能 */
	public void enableTrace(boolean bEnabled)
	{
		bTraceEnabled = bEnabled;
	}
	
	public int getMaxPacketSize()
	{
		return lctcpServer.getMaxPacketSize();
	}

	public void setMaxPacketSize(int nSize)
	{
		lctcpServer.setMaxPacketSize(nSize);
	}
	
	public int getClientCount()
	{
		return lctcpServer.getClientCount();
	}
	
	public int getBusyThreadCount1()
	{
		return lctcpServer.getBusyThreadCount1();
	}
	
	public int getBusyThreadCount2()
	{
		return lctcpServer.getBusyThreadCount2();
	}
	
	public int getBusyThreadCount3()
	{
		return lctcpServer.getBusyThreadCount3();
	}
	
	public int getRequestingPacketCount()
	{
		return lctcpServer.getRequestingPacketCount();
	}
	
	public int getToSendPacketCount()
	{
		return lctcpServer.getToSendPacketCount();
	}

	public Return start() 
	{
		Return ret;
		ret = lctcpServer.start();
		return ret;
	}

	public void stop()
	{
		lctcpServer.stop();
	}

	public SockServiceServer()
	{
		// Raises the wrapped server's packet limit to 999999999, the same value the client group
		// gives its clients by default; setMaxPacketSize can change it later.
		lctcpServer.setMaxPacketSize(999999999);
	}
}
