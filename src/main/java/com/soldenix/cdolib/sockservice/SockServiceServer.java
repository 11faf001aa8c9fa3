/*
 * Abstract TCP service server that gives the transport to an inner LCTCPServer subclass and turns
 * that subclass's callbacks into calls on the abstract methods a subclass implements. Connect and
 * disconnect events go straight through, and logins are always accepted. Check-to-do, transaction
 * and event calls are wrapped so that atomic counters track how many are in progress and how many
 * have finished. Exceptions from checkToDo and handleTrans become a Return with code -1, while
 * exceptions from handleEvent are dropped. Port, timeouts, packet size, start, stop and the
 * monitoring figures are all delegated to the inner server, which the constructor creates first.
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
	private static Logger log = Logger.getLogger(SockServiceServer.class);
	
	// 内部服务端类
	private class MyLCTCPServer extends LCTCPServer
	{
		/**
		 * Outer instance that receives every forwarded callback; the constructor passes it in
		 * explicitly rather than relying on the implicit outer reference.
		 */
		private SockServiceServer serviceServer;
		
		public MyLCTCPServer(SockServiceServer lctcpServiceServer, int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount, int nDataHandlingThreadCount)
		{
			super(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, nDataHandlingThreadCount);
			this.serviceServer = lctcpServiceServer;
		}

		@Override
		protected void onConnected(String strClientId, String strClientIP)
		{
			// Passes the client id and IP unchanged to the subclass; the same holds for
			// onDisconnected below.
			serviceServer.onConnected(strClientId, strClientIP);
		}

		@Override
		protected void onDisconnected(String strClientId, String strClientIP)
		{
			serviceServer.onDisconnected(strClientId, strClientIP);
		}

		@Override
		protected Return onLoginReceived(CDO cdoRequest, CDO cdoResponse)
		{
			// Every login succeeds: no request field is checked and cdoResponse is left as it
			// arrived.
			return Return.OK;
		}

		@Override
		protected Return onCheckToDoReceived(String strUserId, CDO cdoRequest)
		{
			// Raised before the subclass runs so that getHandlingCheckToDoCount includes this call
			// while checkToDo is executing; the finally block undoes it.
			serviceServer.alHandlingCheckToDoCount.incrementAndGet();
			log.info("CheckToDoReceived: "+cdoRequest);
			try
			{
				Return ret = serviceServer.checkToDo(cdoRequest);
				return ret;
			}
			catch(Exception e)
			{
				// Only Exception is caught here, so the LCTCP layer gets a result instead of a
				// throw; the message of the exception becomes the Return text.
				return Return.valueOf(-1, e.getMessage());
			}
			finally
			{
				// The finally block runs on success and on failure, so failed calls are also
				// counted as handled. For example, two overlapping calls raise the in-progress
				// count to 2; once both end, it is back to 0 and the handled count has grown by 2.
				serviceServer.alHandlingCheckToDoCount.decrementAndGet();
				serviceServer.alHandledCheckToDoCount.incrementAndGet();
			}
		}

		/**
		 * Nothing happens after a check-to-do result is sent; the same holds for onTransSentResult
		 * and onEventSentResult.
		 */
		@Override
		protected void onCheckToDoSentResult(String strUserId, CDO cdoRequest, Return ret)
		{
		}

		@Override
		protected Return onTransReceived(String strUserId, CDO cdoRequest, CDO cdoResponse)
		{
			long lStartTime = System.currentTimeMillis();
			serviceServer.alHandlingTransCount.incrementAndGet();
			// ret stays null when handleTrans throws, so the finally block can tell a returned
			// result from an exception.
			Return ret = null;
			try
			{
				ret = serviceServer.handleTrans(cdoRequest, cdoResponse);
				return ret;
			}
			catch(Exception e)
			{
				// Same conversion as for check-to-do: any Exception becomes code -1 carrying its
				// message.
				return Return.valueOf(-1, e.getMessage());
			}
			finally
			{
				// Same pairing as for check-to-do: the in-progress count drops back and the
				// handled count rises whether handleTrans returned or threw.
				serviceServer.alHandlingTransCount.decrementAndGet();
				serviceServer.alHandledTransCount.incrementAndGet();
				
				if (serviceServer.bTraceEnabled)
				{
					if (ret != null && ret.getCode() == 0)
					{
						long lTime = System.currentTimeMillis() - lStartTime;
					}
				}
			}
		}

		@Override
		protected void onTransSentResult(String strUserId, CDO cdoRequest, CDO cdoResponse, Return ret)
		{
		}

		@Override
		protected void onEventReceived(String strUserId, CDO cdoEvent)
		{
			serviceServer.alHandlingEventCount.incrementAndGet();
			// The event is written to the log in its XML form before the subclass sees it.
			log.info("EventReceived: "+cdoEvent.toXML());
			try
			{
				serviceServer.handleEvent(cdoEvent);
			}
			catch(Exception e)
			{
				// 事件处理异常被忽略
			}
			finally
			{
				// Balances the increment made at entry; a swallowed exception still counts the
				// event as handled.
				serviceServer.alHandlingEventCount.decrementAndGet();
				serviceServer.alHandledEventCount.incrementAndGet();
			}
		}

		@Override
		protected void onEventSentResult(String strUserId, CDO cdoEvent, Return ret)
		{
		}
	}

	private class TransData
	{
		private long lTime = 0;
		private long lCount = 0;
	}
	
	private MyLCTCPServer							lctcpServer;				// LCTCP服务端封装
	private AtomicLong								alHandledCheckToDoCount;	// 已处理事务检查数
	private AtomicLong								alHandlingCheckToDoCount;	// 正在处理事务检查数
	private AtomicLong								alHandledTransCount;		// 已处理事务数
	private AtomicLong								alHandlingTransCount;		// 正在处理事务数
	private AtomicLong								alHandledEventCount;		// 已处理事件数
	private AtomicLong								alHandlingEventCount;		// 正在处理事件数
	private boolean 								bTraceEnabled;				// 是否追踪调用日志
	private HashMap<String, SockServiceServer.TransData>	hmTransData;
	private ReentrantReadWriteLock					lockTransData;
	
	/**
	 * 获取服务端端口号
	 * @return
	 * @cdo.attribute-type setting
	 */
	public int getPort()
	{
		// None of the settings or monitor values below are stored here; each get or set reads or
		// writes the wrapped LCTCP server.
		return lctcpServer.getPort();
	}
	
	/**
	 * 设置服务端端口号（启动服务前设置有效）
	 * @param nPort
	 * @cdo.attribute-type setting
	 */
	public void setPort(int nPort)
	{
		lctcpServer.setPort(nPort);
	}
	
	/**
	 * 设置客户端数据处理超时时间（秒）
	 * @param nTimeout
	 * @cdo.attribute-type setting
	 */
	public void setDataTimeout(int nTimeout)
	{
		lctcpServer.setDataTimeout(nTimeout);
	}

	/**
	 * 获取客户端数据处理超时时间（秒）
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getDataTimeout()
	{
		return lctcpServer.getDataTimeout();
	}
	
	/**
	 * 获取新连接空闲超时时间（秒）
	 * @return
	 * @cdo.attribute-type setting
	 */
	public int getConnectionTimeout()
	{
		return lctcpServer.getConnectionTimeout();
	}
	
	/**
	 * 设置新连接空闲超时时间（秒）
	 * @param nTimeout
	 * @cdo.attribute-type settings
	 */
	public void setConnectionTimeout(int nTimeout)
	{
		lctcpServer.setConnectionTimeout(nTimeout);
	}
	
	/**
	 * 已处理事务检查数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandledCheckToDoCount()
	{
		// Each counter is read on its own without a lock, so values read from several counters
		// form no joint snapshot.
		return alHandledCheckToDoCount.get();
	}
	
	/**
	 * 正在处理事务检查数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandlingCheckToDoCount()
	{
		return alHandlingCheckToDoCount.get();
	}
	
	/**
	 * 已处理事务数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandledTransCount()
	{
		return alHandledTransCount.get();
	}
	
	/**
	 * 正在处理事务数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandlingTransCount()
	{
		return alHandlingTransCount.get();
	}
	
	/**
	 * 已处理事件数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandledEventCount()
	{
		return alHandledEventCount.get();
	}
	
	/**
	 * 正在处理事件数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getHandlingEventCount()
	{
		return alHandlingEventCount.get();
	}
	
	/**
	 * 等待处理事件数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public long getWaitingEventCount()
	{
		return lctcpServer.getWaitingEventCount();
	}
	
	public boolean isTraceEnabled()
	{
		// The flag is read in the finally block of onTransReceived for each transaction.
		return bTraceEnabled;
	}
	
	public void enableTrace(boolean bEnabled)
	{
		bTraceEnabled = bEnabled;
	}
	
	/**
	 * 获取最大数据包尺寸
	 * @return
	 * @cdo.attribute-type setting
	 */
	public int getMaxPacketSize()
	{
		return lctcpServer.getMaxPacketSize();
	}

	/**
	 * 设置最大数据包尺寸
	 * @param nSize
	 * @cdo.attribute-type setting
	 */
	public void setMaxPacketSize(int nSize)
	{
		lctcpServer.setMaxPacketSize(nSize);
	}
	
	/**
	 * 获取已连接客户端数量
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getClientCount()
	{
		return lctcpServer.getClientCount();
	}
	
	/**
	 * 读数据线程繁忙数目
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getBusyThreadCount1()
	{
		return lctcpServer.getBusyThreadCount1();
	}
	
	/**
	 * 写数据线程繁忙数目
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getBusyThreadCount2()
	{
		return lctcpServer.getBusyThreadCount2();
	}
	
	/**
	 * 超时检测线程繁忙数目
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getBusyThreadCount3()
	{
		return lctcpServer.getBusyThreadCount3();
	}
	
	/**
	 * 数据处理线程繁忙数目
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getBusyThreadCount4()
	{
		return lctcpServer.getBusyThreadCount4();
	}
	
	/**
	 * 待处理数据包数量
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getRequestingPacketCount()
	{
		return lctcpServer.getRequestingPacketCount();
	}
	
	/**
	 * 待发送数据包数量
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getToSendPacketCount()
	{
		return lctcpServer.getToSendPacketCount();
	}
	
	/**
	 * 启动服务
	 * @return
	 * @cdo.function-type installation
	 */
	public Return start()
	{
		// The LCTCP server's Return is handed back unchanged.
		Return ret = lctcpServer.start();
		return ret;
	}
	
	/**
	 * 停止服务
	 * @cdo.function-type uninstallation
	 */
	public void stop()
	{
		lctcpServer.stop();
	}
	
	/**
	 * Called through MyLCTCPServer with the ids the LCTCP server reports, for each connect and,
	 * below, each disconnect.
	 */
	public abstract void onConnected(String strClientId, String strClientIP);
	
	public abstract void onDisconnected(String strClientId, String strClientIP);
	
	/**
	 * 检查事务
	 * @param cdoRequest
	 * @return
	 */
	public abstract Return checkToDo(CDO cdoRequest);
	
	/**
	 * 请求事务
	 * @param cdoRequest
	 * @param cdoResponse
	 * @return
	 */
	public abstract Return handleTrans(CDO cdoRequest, CDO cdoResponse);

	/**
	 * 触发事件
	 * @param cdoEvent
	 */
	public abstract void handleEvent(CDO cdoEvent);
	
	/**
	 * The four thread counts are passed in order, without checks, to the LCTCPServer constructor.
	 */
	public SockServiceServer(int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount, int nDataHandlingThreadCount)
	{
		// Created first because every delegating getter and setter dereferences lctcpServer;
		// passing this routes all callbacks to this instance.
		lctcpServer = new MyLCTCPServer(this, nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, nDataHandlingThreadCount);
		// All six counters start at zero.
		alHandledCheckToDoCount = new AtomicLong();
		alHandlingCheckToDoCount = new AtomicLong();
		alHandledTransCount = new AtomicLong();
		alHandlingTransCount = new AtomicLong();
		alHandledEventCount = new AtomicLong();
		alHandlingEventCount = new AtomicLong();
		bTraceEnabled = false;
		hmTransData = new HashMap<String, TransData>();
		lockTransData = new ReentrantReadWriteLock();
		// Overrides the LCTCP server's own packet-size default; setMaxPacketSize can change it
		// again before start.
		lctcpServer.setMaxPacketSize(999999999);
	}

	public SockServiceServer()
	{
		// Uses 10 read, 10 write, 3 timeout-checking and 1000 data-handling threads, in the
		// parameter order of the four-argument constructor.
		this(10, 10, 3, 1000);
	}
}
