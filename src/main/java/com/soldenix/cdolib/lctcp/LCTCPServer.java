/*
 * Bridges an NCPServer, which addresses connections by client id, to subclasses that work with
 * user ids and CDO messages. Each payload carries one leading flag byte: 0 marks raw bytes, and
 * any other value marks a serialized CDO whose "$strMessageType$" field selects Trans, CheckToDo
 * or Event handling. A successful login records the client/user pairing in two maps under a
 * read-write lock, and a disconnect removes it. Outgoing sends either return the peer's response
 * directly, or are queued with the request parked in hmSendingRequest under a counter-made data
 * id, to be matched in onDataSentResult. Incoming events are queued in alEvent and handed to
 * onEventReceived by EventProcessor threads, off the thread that called onDataReceived.
 */
package com.soldenix.cdolib.lctcp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ThreadGroup;
import com.soldenix.cdolib.ncp.NCPServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public abstract class LCTCPServer
{
    /**
     * Used for exceptions thrown by onTransReceived and onCheckToDoReceived and for the
     * oversized-response warning in sendTrans.
     */
    private Logger log = Logger.getLogger(this.getClass());

	private MyNCPServer ncpServer;
	private EventProcessor eventProcessor;
	private ArrayList<EventData> alEvent;
	/**
	 * Every send method takes its data id from this counter as a decimal string, so the first id
	 * is "1"; start never resets it, so ids stay distinct across restarts.
	 */
	private AtomicLong alOutputDataId;
	/**
	 * Passed with every outgoing packet and set as the encrypt flag of every reply; the
	 * constructor sets it to 0.
	 */
	private byte byEncryptFlag;

    /**
     * Although the field is named strClientId, onDataReceived fills it with the user id looked up
     * for the sending client, which may be null before login.
     */
    private class EventData
	{
		private String strClientId;
		private CDO cdoEvent;

		private EventData(String strClientId, CDO cdoEvent)
		{
			this.strClientId = strClientId;
			this.cdoEvent = cdoEvent;

		}
	}

	private class MyNCPServer extends NCPServer
	{
		private LCTCPServer lctcpServer;
		/**
		 * The two maps are inverses of each other and are only read or written while holding lock.
		 */
		private HashMap<String, String> hmClientUser;
		private HashMap<String, String> hmUserClient;
		private ReentrantReadWriteLock lock;
		/**
		 * Entries are put by the toSend methods before addData, and removed either when addData
		 * fails or by onDataSentResult; access is guarded by synchronizing on the map itself
		 * rather than on lock.
		 */
		private HashMap<String, Object> hmSendingRequest; //key为strDataId,value可以是CDO对象，也可以是byte[]对象 
		/**
		 * The same instance is placed into every successful reply by returnToCDO.
		 */
		private CDO cdoOK;

		public MyNCPServer(LCTCPServer lctcpServer, int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount, int nDataHandlingThreadCount)
		{
			super(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, nDataHandlingThreadCount);

			this.lctcpServer = lctcpServer;
			lock = new ReentrantReadWriteLock();
			hmClientUser = new HashMap<String, String>();
			hmUserClient = new HashMap<String, String>();
			hmSendingRequest = new HashMap<String, Object>();

			CDO cdoTemp = new CDO();
			cdoTemp.setIntegerValue("nCode", 0);
			cdoTemp.setStringValue("strText", "OK");
			cdoTemp.setStringValue("strInfo", "OK");
			cdoOK = cdoTemp;

			setMaxPacketSize(999999999);
		}

        /**
         * For code 0 the text and info of ret are dropped and the fixed "OK" CDO is used; any
         * other code is serialized as is.
         */
        private CDO returnToCDO(Return ret)
		{
			if (ret.getCode() == 0)
			{
				return cdoOK;
			}
			return ret.toCDO();
        }


		@Override
		protected void onConnected(String strClientId, String strRemoteIPAddress)
		{
			lctcpServer.onConnected(strClientId, strRemoteIPAddress);
		}

		/**
		 * Parses the login token as an XML CDO and writes the XML reply into strbResult, returning
		 * 0 to accept or -1 to refuse. On refusal the subclass's response CDO itself gets a
		 * "cdoReturn" child, whereas on success the reply wraps "cdoReturn" and "cdoResponse" side
		 * by side.
		 */
		@Override
		protected int onLoginRequest(String strClientId, String strToken, StringBuilder strbResult)
		{
			CDO cdoRequest = null;
			CDO cdoResponse = new CDO();
			String strUserId = null;
			String strPassword = null;

			try
			{
				cdoRequest = CDO.fromXML(strToken);
				strUserId = cdoRequest.getStringValue("strUserId");
				strPassword = cdoRequest.getStringValue("strPassword");
			}
			catch (Exception ex)
			{
				Return ret = Return.valueOf(-1, "Invalid request");
				cdoResponse.setCDOValue("cdoReturn", ret.toCDO());
				strbResult.append(cdoResponse.toXML());
				return -1;
			}

			// A null Return from the subclass is reported to the client as "Unsupported trans".
			Return ret = lctcpServer.onLoginReceived(cdoRequest, cdoResponse);
			if (ret == null)
			{
				ret = Return.valueOf(-1, "Unsupported trans");
				cdoResponse.setCDOValue("cdoReturn", ret.toCDO());
				strbResult.append(cdoResponse.toXML());
				return -1;
			}

			if (ret.getCode() != 0)
			{
				cdoResponse.setCDOValue("cdoReturn", ret.toCDO());
				strbResult.append(cdoResponse.toXML());
				return -1;
			}

			CDO cdoOutput = new CDO();
			cdoOutput.setCDOValue("cdoReturn", returnToCDO(ret));
			cdoOutput.setCDOValue("cdoResponse", cdoResponse);

			strbResult.append(cdoOutput.toXML());

			// The mapping is stored only after success. A second login for the same user
			// overwrites hmUserClient, so later sends go to the newest client, while the older
			// client's hmClientUser entry stays until it disconnects.
			lock.writeLock().lock();
			try
			{
				hmClientUser.put(strClientId, strUserId);
				hmUserClient.put(strUserId, strClientId);
			}
			finally
			{
				lock.writeLock().unlock();
			}

			return 0;
		}

		@Override
		protected void onLogined(String strClientId, String strToken, String strResponse)
		{

		}

		@Override
		protected void onLogouted(String strClientId)
		{

		}

        @Override
        protected void onDisconnected(String strClientId, String strClientIP)
        {
			String strUserId = null;
			// Both maps change under one write-lock hold so readers never see one side updated
			// without the other.
			lock.writeLock().lock();
			try
			{
				strUserId = hmClientUser.get(strClientId);
				hmClientUser.remove(strClientId);
				// only drop the user mapping if it still points to this client
				if (strUserId != null && strClientId != null && strClientId.equals(hmUserClient.get(strUserId)))
				{
					hmUserClient.remove(strUserId);
				}
			}
			finally
			{
				lock.writeLock().unlock();
			}
            // The subclass is told after the maps are updated and outside the lock.
            lctcpServer.onDisconnected(strClientId, strClientIP);
        }

		@Override
        protected byte[] onDataReceived(String strClientId, byte[] bysData, ByteExt byResponseEncryptFlag)
        {
			// Set before any early return so every reply uses the server's current flag.
			byResponseEncryptFlag.setValue(lctcpServer.byEncryptFlag);

			String strUserId = null;
			lock.readLock().lock();
			try
			{
				// Null when the client has not logged in; that null is passed on to the subclass
				// handlers.
				strUserId = hmClientUser.get(strClientId);
			}
			finally
			{
				lock.readLock().unlock();
			}

			if (bysData == null || bysData.length == 0)
			{
				return null;
			}

			// Strips the flag byte; a one-byte packet leaves an empty payload.
			byte[] bysUsedData = new byte[bysData.length-1];
			System.arraycopy(bysData, 1, bysUsedData, 0, bysUsedData.length);

			// Only flag 0 is raw; any other flag value is decoded as a CDO.
			if (bysData[0] == 0)
			{
				return lctcpServer.onDataReceived(strUserId, bysUsedData);
			}

			CDO cdoRequest = null;
			Return ret = null;

			try
			{
				cdoRequest = Utility.bytesToCDO(bysUsedData);
				// The type comparison ignores case. Types other than the three below, and any
				// exception while decoding, yield a null reply.
				String strMessageType = cdoRequest.getStringValue("$strMessageType$");
				if (strMessageType.equalsIgnoreCase("Trans"))
				{
					CDO cdoResponse = new CDO();
					try
					{
						// A handler exception becomes code -1 carrying the exception message, so
						// the client still gets a reply.
						ret = lctcpServer.onTransReceived(strUserId, cdoRequest, cdoResponse);
					}
					catch(Exception ex)
					{
						log.error("onTransReceived Exception: "+ex.getMessage(), ex);
						ret = Return.valueOf(-1, ex.getMessage());
					}
					// A null Return from the handler means no reply is sent back.
					if (ret == null)
					{
						return null;
					}

					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue("cdoReturn", returnToCDO(ret));
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);

					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);

					return bysOutput;
				}
				else if (strMessageType.equalsIgnoreCase("Event"))
				{
					// The event is queued and one waiting EventProcessor thread is woken; the
					// sender gets no reply data.
					EventData eventData = new EventData(strUserId, cdoRequest);
					synchronized (lctcpServer.alEvent)
					{
						lctcpServer.alEvent.add(eventData);
						lctcpServer.alEvent.notify();
					}
					return null;
				}
				else if (strMessageType.equalsIgnoreCase("CheckToDo"))
				{
					// onCheckToDoReceived is given no response object, so this reply always
					// carries an empty "cdoResponse".
					CDO cdoResponse = new CDO();
					try
					{
						ret = lctcpServer.onCheckToDoReceived(strUserId, cdoRequest);
					}
					catch(Exception ex)
					{
						log.error("onCheckToDoReceived Exception: "+ex.getMessage(), ex);
						ret = Return.valueOf(-1, ex.getMessage());
					}
					if (ret == null)
					{
						return null;
					}

					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue("cdoReturn", returnToCDO(ret));
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);

					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);

					return bysOutput;
				}

				return null;
			}
			catch (Exception ex)
			{
				return null;
			}
        }

		/**
		 * Matches a finished queued send to its parked request by data id and reports it to the
		 * subclass callback for that request's kind. Ids not registered by a toSend method find
		 * nothing and return quietly.
		 */
		@Override
        protected void onDataSentResult(String strClientId, String strDataId, byte[] bysData, Return ret, byte[] bysRespData)
        {
			String strUserId = null;
			lock.readLock().lock();
			try
			{
				strUserId = hmClientUser.get(strClientId);
			}
			finally
			{
				lock.readLock().unlock();
			}

			Object objRequest = null;
			synchronized (hmSendingRequest)
			{
				// Removing rather than reading ensures each parked request is reported at most
				// once.
				objRequest = hmSendingRequest.remove(strDataId);
			}
			if (objRequest == null)
			{
				return;
			}

			// A byte[] value comes from toSendData and is the caller's payload without the flag
			// byte.
			if (objRequest instanceof byte[])
			{
				byte[] bysRequest = (byte[])objRequest;
				lctcpServer.onDataSentResult(strUserId, bysRequest, bysRespData, ret);
				return;
			}

			CDO cdoRequest = (CDO)objRequest;
			String strMessageType = cdoRequest.getStringValue("$strMessageType$");
			if (strMessageType == null)
			{
				return;
			}

			// With no response bytes the transport result is reported; otherwise the peer's own
			// "cdoReturn" decides the outcome.
			if (strMessageType.equalsIgnoreCase("CheckToDo"))
			{
				if (bysRespData == null)
				{
					lctcpServer.onCheckToDoSentResult(strUserId, cdoRequest, ret);
					return;
				}
				if (bysRespData.length == 0)
				{
					lctcpServer.onCheckToDoSentResult(strUserId, cdoRequest, ret);
					return;
				}

				CDO cdoResult = null;
				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}
				catch (Exception ex)
				{
				}

				if (cdoResult == null)
				{
					lctcpServer.onCheckToDoSentResult(strUserId, cdoRequest, Return.valueOf(-1, "Invalid response"));
					return;
				}

				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);

				lctcpServer.onCheckToDoSentResult(strUserId, cdoRequest, retReturn);
			}
			else if (strMessageType.equalsIgnoreCase("Trans"))
			{
				// A null response reports a null Return, whereas an empty one reports the
				// transport result ret.
				if (bysRespData == null)
				{
					lctcpServer.onTransSentResult(strUserId, cdoRequest, null, null);
					return;
				}
				if (bysRespData.length == 0)
				{
					lctcpServer.onTransSentResult(strUserId, cdoRequest, null, ret);
					return;
				}

				CDO cdoResult = null;
				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}
				catch (Exception ex)
				{
				}

				if (cdoResult == null)
				{
					lctcpServer.onTransSentResult(strUserId, cdoRequest, null, Return.valueOf(-1, "Invalid response"));
					return;
				}

				// The peer's reply is expected in the same layout onDataReceived builds:
				// "cdoReturn" plus "cdoResponse".
				CDO cdoResponse = cdoResult.getCDOValue("cdoResponse");
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);

				lctcpServer.onTransSentResult(strUserId, cdoRequest, cdoResponse, retReturn);
			}
			else if (strMessageType.equalsIgnoreCase("Event"))
			{
				// Event results ignore any response bytes and pass only the transport result.
				lctcpServer.onEventSentResult(strUserId, cdoRequest, ret);
			}
        }

		/**
		 * Translates the user id to its current client id before queuing; a user with no logged-in
		 * client gives a null client id to the base call.
		 */
		@Override
		public Return addData(String strUserId, String strDataId, byte[] bysData, byte byEncryptFlag)
		{
			String strClientId = null;
			lock.readLock().lock();
			try
			{
				strClientId = hmUserClient.get(strUserId);
			}
			finally
			{
				lock.readLock().unlock();
			}

			return super.addData(strClientId, strDataId, bysData, byEncryptFlag);
		}

		/**
		 * Same user-to-client translation as addData, then returns whatever bytes the base call
		 * produces as the response.
		 */
		@Override
		public byte[] sendData(String strUserId, String strDataId, byte[] bysData, byte byEncryptFlag, Return ret)
		{
			String strClientId = null;
			lock.readLock().lock();
			try
			{
				strClientId = hmUserClient.get(strUserId);
			}
			finally
			{
				lock.readLock().unlock();
			}

			byte[] bysResponse = super.sendData(strClientId, strDataId, bysData, byEncryptFlag, ret);

			return bysResponse;
		}

		@Override
		public Return start()
		{
			return super.start();
		}

		/**
		 * The maps are cleared after the base server stops, so parked requests are dropped without
		 * any sent-result callback.
		 */
		@Override
		public void stop()
		{
			super.stop();
			hmSendingRequest.clear();
			hmClientUser.clear();
			hmUserClient.clear();
		}
	}

	private class EventProcessor extends ThreadGroup
	{
		private LCTCPServer lctcpServer;

		private EventProcessor(LCTCPServer server)
		{
			lctcpServer = server;
		}

		/**
		 * Each worker loops until bCanExit is set, taking events from the head of alEvent in
		 * arrival order.
		 */
		@Override
		protected void workProc(GroupedThread thread)
		{
			while (!bCanExit)
			{
				EventData eventData = null;

				synchronized (lctcpServer.alEvent)
				{
					if (lctcpServer.alEvent.size() == 0)
					{
						try
						{
							// The one-second cap lets the loop recheck bCanExit even when no event
							// ever arrives; an empty queue after waking goes round again.
							lctcpServer.alEvent.wait(1000);
						}
						catch (Exception ex)
						{
						}

						if (lctcpServer.alEvent.size() == 0)
						{
							continue;
						}
					}
					eventData = lctcpServer.alEvent.remove(0);
				}

				try
				{
					// Exceptions from the subclass are swallowed so one failing event does not end
					// the worker thread.
					lctcpServer.onEventReceived(eventData.strClientId, eventData.cdoEvent);
				}
				catch (Exception ex1)
				{
				}
			}
		}

	}

	public void setPort(int nPort)
	{
		ncpServer.setPort(nPort);
	}

	public int getPort()
	{
		return ncpServer.getPort();
	}

	public byte getEncryptFlag()
	{
		return byEncryptFlag;
	}

	/**
	 * Read at each send and each reply, so a change applies to packets built afterwards.
	 */
	public void setEncryptFlag(byte byEncryptFlag)
	{
		this.byEncryptFlag = byEncryptFlag;
	}

	public void setDataTimeout(int nTimeout)
	{
		ncpServer.setDataTimeout(nTimeout);
	}

	public int getDataTimeout()
	{
		return ncpServer.getDataTimeout();
	}

	public int getConnectionTimeout()
	{
		return ncpServer.getConnectionTimeout();
	}

	public void setConnectionTimeout(int nTimeout)
	{
		ncpServer.setConnectionTimeout(nTimeout);
	}
	
	/**
	 * Counts events received but not yet taken by an EventProcessor thread.
	 */
	public int getWaitingEventCount()
	{
		int nCount = 0;
		
		synchronized (alEvent)
		{
			nCount = alEvent.size();
		}
		
		return nCount;
	}

	public int getMaxPacketSize()
	{
		return ncpServer.getMaxPacketSize();
		
	}
	
	public void setMaxPacketSize(int nSize)
	{
		ncpServer.setMaxPacketSize(nSize);
	}
	
	public int getClientCount()
	{
		return ncpServer.getClientCount();
	}

	public int getBusyThreadCount1()
	{
		return ncpServer.getBusyThreadCount1();
	}

	public int getBusyThreadCount2()
	{
		return ncpServer.getBusyThreadCount2();
	}
	
	public int getBusyThreadCount3()
	{
		return ncpServer.getBusyThreadCount3();
	}
	
	public int getBusyThreadCount4()
	{
		return ncpServer.getBusyThreadCount4();
	}
	
	public int getRequestingPacketCount()
	{
		return ncpServer.getRequestingPacketCount();
	}
	
	public int getToSendPacketCount()
	{
		return ncpServer.getToSendPacketCount();
	}
	/**
	 * 
	 * @param nReadThreadCount 读取线程的个数
	 * @param nWriteThreadCount 写入线程的个数
	 * @param nTimeoutCheckingThreadCount 连接超时检查线程的个数
	 * @param nDataHandlingThreadCount 数据处理线程的个数
	 */
	public LCTCPServer(int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount, int nDataHandlingThreadCount)
	{
		// Sets a connection timeout of 10 and a data timeout of 60*10 = 600, in whatever units
		// NCPServer uses; both can be changed through the setters.
		ncpServer = new MyNCPServer(this, nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, nDataHandlingThreadCount);
		byEncryptFlag = 0;
		alEvent = new ArrayList<EventData>();
		alOutputDataId = new AtomicLong(0);
		ncpServer.setConnectionTimeout(10);
		ncpServer.setDataTimeout(60*10);
		eventProcessor = new EventProcessor(this);
	}

	/**
	 * Discards events left from an earlier run, and starts the event workers before the network so
	 * queued events always have a consumer; if the network fails to start, the workers are stopped
	 * again and that failure is returned.
	 */
	public Return start()
	{
		alEvent.clear();

		Return ret = eventProcessor.start();
		if (ret.getCode() != 0)
		{
			return ret;
		}

		ret = ncpServer.start();
		if (ret.getCode() != 0)
		{
			eventProcessor.stop();
		}

		return ret;
	}

	/**
	 * The network stops first, so no new events are queued while the workers shut down.
	 */
	public void stop()
	{
		ncpServer.stop();
		eventProcessor.stop();
	}

	/**
	 * Stamps the message type onto the caller's CDO, which is therefore modified, and prefixes
	 * flag 1. A null or empty response returns the transport result untouched; otherwise the
	 * peer's "cdoReturn" fields are copied into ret.
	 */
	public Return sendCheckToDo(String strUserId, CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		byte[] bysResponse = ncpServer.sendData(strUserId, strDataId, bysDataToSend, byEncryptFlag, ret);
		if (bysResponse == null)
		{
			return ret;
		}
		if (bysResponse.length == 0)
		{
			return ret;
		}

		CDO cdoResult = new CDO();
		try
		{
			Utility.bytesToCDO(bysResponse, cdoResult);
		}
		catch (Exception ex)
		{
			return Return.valueOf(-1, "Invalid response");
		}

		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");

		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));

		return ret;
	}

	/**
	 * The request is parked before addData so the result callback can find it even if it fires at
	 * once; on a failed queue it is removed again. The outcome later arrives through
	 * onCheckToDoSentResult.
	 */
	public Return toSendCheckToDo(String strUserId, CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpServer.hmSendingRequest)
		{
			ncpServer.hmSendingRequest.put(strDataId, cdoRequest);
		}

		Return ret = ncpServer.addData(strUserId, strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized(ncpServer.hmSendingRequest)
			{
				ncpServer.hmSendingRequest.remove(strDataId);
			}
		}

		return ret;
	}

	/**
	 * Like sendCheckToDo, but a null response with code 0 returns null, and the peer's
	 * "cdoResponse" is copied into the caller's cdoResponse.
	 */
	public Return sendTrans(String strUserId, CDO cdoRequest, CDO cdoResponse)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		byte[] bysResponse = ncpServer.sendData(strUserId, strDataId, bysDataToSend, byEncryptFlag, ret);
		if (bysResponse == null)
		{
			return ret.getCode() == 0 ? null : ret;
		}
		if (bysResponse.length == 0)
		{
			return ret;
		}

		CDO cdoResult = new CDO();
		try
		{
			Utility.bytesToCDO(bysResponse, cdoResult);
		}
		catch (Exception ex)
		{
			return Return.valueOf(-1, "Invalid response");
		}

		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
		CDO cdoResp = cdoResult.getCDOValue("cdoResponse");

		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));

		cdoResponse.copyFrom(cdoResp);

		if (bysResponse.length >= 10240)
		{
			String strServiceName = null;
			String strTransName = null;

			try
			{
				strServiceName = cdoRequest.getStringValue("strServiceName");
				strTransName = cdoRequest.getStringValue("strTransName");
			}
			catch (Exception ex)
			{
				//Do nothing
			}

			// Level is the response size in 10240-byte units, capped at 10: 25000 bytes gives
			// 25000/10240 = 2, while 200000 bytes gives 19, logged as 10.
			int nLevel = bysResponse.length / 10240;
			if(nLevel > 10)
			{
				nLevel = 10;
			}
			
			log.warn(new StringBuilder(String.valueOf(strServiceName)).append('.').append(strTransName).append(" has too large ").append(nLevel).
					append(" level response, ").append(bysResponse.length).append(" bytes").toString());
		}

		return ret;
	}

	public Return toSendTrans(String strUserId, CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpServer.hmSendingRequest)
		{
			ncpServer.hmSendingRequest.put(strDataId, cdoRequest);
		}

		Return ret = ncpServer.addData(strUserId, strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized(ncpServer.hmSendingRequest)
			{
				ncpServer.hmSendingRequest.remove(strDataId);
			}
		}

		return ret;
	}

	/**
	 * Waits for the send through sendData but ignores the response bytes, returning only the
	 * transport result.
	 */
	public Return sendEvent(String strUserId, CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		ncpServer.sendData(strUserId, strDataId, bysDataToSend, byEncryptFlag, ret);
		return ret;
	}

	public Return toSendEvent(String strUserId, CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());

		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1; //表示文本数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpServer.hmSendingRequest)
		{
			ncpServer.hmSendingRequest.put(strDataId, cdoEvent);
		}

		Return ret = ncpServer.addData(strUserId, strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized(ncpServer.hmSendingRequest)
			{
				ncpServer.hmSendingRequest.remove(strDataId);
			}
		}

		return ret;
	}

	/**
	 * Prefixes flag 0 so the peer treats the payload as raw; ret is filled by the base send.
	 */
	public byte[] sendData(String strUserId, byte[] bysData, Return ret)
	{
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 0; //表示二进制数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		byte[] bysResponse = ncpServer.sendData(strUserId, strDataId, bysDataToSend, byEncryptFlag, ret);
		return bysResponse;
	}

	/**
	 * Parks the caller's original array, not the prefixed copy, so onDataSentResult hands back the
	 * payload without the flag byte.
	 */
	public Return toSendData(String strUserId, byte[] bysData)
	{
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 0; //表示二进制数据
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpServer.hmSendingRequest)
		{
			ncpServer.hmSendingRequest.put(strDataId, bysData);
		}

		Return ret = ncpServer.addData(strUserId, strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized(ncpServer.hmSendingRequest)
			{
				ncpServer.hmSendingRequest.remove(strDataId);
			}
		}

		return ret;
	}


	/**
	 * The strUserId given to the handlers below comes from the client/user map and is null for a
	 * client that has not logged in.
	 */
	protected abstract void onConnected(String strClientId, String strRemoteIPAddress);
    protected abstract void onDisconnected(String strClientId, String strClientIP);
	protected abstract Return onLoginReceived(CDO cdoRequest, CDO cdoResponse);
	protected abstract Return onCheckToDoReceived(String strUserId, CDO cdoRequest);
	protected abstract void onCheckToDoSentResult(String strUserId, CDO cdoRequest, Return ret);
	protected abstract Return onTransReceived(String strUserId, CDO cdoRequest, CDO cdoReponse);
	protected abstract void onTransSentResult(String strUserId, CDO cdoRequest, CDO cdoReponse, Return ret);
	protected abstract void onEventReceived(String strUserId, CDO cdoEvent);
	protected abstract void onEventSentResult(String strUserId, CDO cdoEvent, Return ret);
	/**
	 * By default queued raw-data results are ignored.
	 */
	protected void onDataSentResult(String strUserId, byte[] bysRequest, byte[] bysResponse, Return ret)
	{
		//Do nothing
	}

	/**
	 * Returns null, the value this class also returns wherever it builds no reply.
	 */
	protected byte[] onDataReceived(String strUserId, byte[] bysData)
	{
		return null;
	}
}
