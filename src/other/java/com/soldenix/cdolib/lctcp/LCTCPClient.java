/*
 * Wraps an NCPClient connection so that serialized CDO messages and raw byte payloads can share
 * one link. Every outgoing payload gets a one-byte prefix: 1 for a CDO tagged with
 * "$strMessageType$" (CheckToDo, Trans or Event), or 0 for raw bytes. Incoming data is dispatched
 * on the same prefix and tag. The send* methods block in ncpClient.sendData and decode the reply.
 * The toSend* methods queue through addData and record the request in hmSendingRequest under a
 * counter-based id, so onDataSentResult can route the result to the matching abstract callback.
 * Received events are queued in alEvent and handled on a separate EventProcessor thread, which
 * start launches and stop ends.
 */
package com.soldenix.cdolib.lctcp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.StringExt;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ncp.NCPClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Subclasses implement the abstract callbacks. onEventReceived runs on the EventProcessor thread;
 * the other callbacks are invoked from the MyNCPClient overrides.
 */
public abstract class LCTCPClient
{
	/**
	 * Used only by sendTrans, to warn about large responses.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Holds one received Event CDO while it waits in alEvent.
	 */
	private class EventData
	{
		private CDO cdoEvent;
		private EventData(CDO cdoEvent)
		{
			this.cdoEvent = cdoEvent;
		}
	}
	
	/**
	 * Worker that drains alEvent in arrival order and passes each event to onEventReceived.
	 */
	private class EventProcessor extends ThreadExt
	{
		private LCTCPClient lctcpClient;
		private EventProcessor(LCTCPClient lctcpClient)
		{
			this.lctcpClient = lctcpClient;
		}
		@Override
		protected void threadProc()
		{
			// Loops until the inherited bCanExit flag turns true.
			while (bCanExit == false)
			{
				EventData eventData = null;
				synchronized (lctcpClient.alEvent)
				{
					if (lctcpClient.alEvent.size() == 0)
					{
						try
						{
							// The wait lasts at most 1000 ms, so the exit flag is rechecked at
							// least once a second even when no events arrive. The notify in
							// onDataReceived wakes it sooner. Interruptions are ignored.
							lctcpClient.alEvent.wait(1000);
						}
						catch (Exception e)
						{
						}
						// The wait may time out or wake with nothing queued. In that case continue
						// releases the lock and returns to the exit check.
						if (lctcpClient.alEvent.size() == 0)
						{
							continue;
						}
					}
					// Taking from the head keeps events in the order they were added.
					eventData = lctcpClient.alEvent.remove(0);
				}
				try
				{
					// The handler runs outside the lock, so a slow handler does not block the
					// network side from queuing more events. Its exceptions are swallowed so one
					// failing event cannot end the thread.
					lctcpClient.onEventReceived(eventData.cdoEvent);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Adapter that forwards NCPClient callbacks to the owning LCTCPClient and translates the
	 * prefixed wire format.
	 */
	private class MyNCPClient extends NCPClient
	{
		private LCTCPClient lctcpClient;
		/**
		 * Pending asynchronous sends keyed by data id. Each value is the request CDO, or the
		 * unprefixed byte array passed to toSendData. Access is guarded by synchronizing on the
		 * map itself.
		 */
		private HashMap<String, Object> hmSendingRequest;
		@Override
		protected void onConnecting()
		{
			lctcpClient.onConnecting();
		}
		@Override
		protected void onConnected()
		{
		}
		@Override
		protected String onBeforeLogin()
		{
			// Builds the login token as XML holding strUserId and strPassword filled in by the
			// subclass. Any exception, including one thrown by the subclass, yields a null token.
			try
			{
				StringExt strUserId = new StringExt();
				StringExt strPassword = new StringExt();
				lctcpClient.onBeforeLogin(strUserId, strPassword);
				CDO cdoToken = new CDO();
				cdoToken.setStringValue("strUserId", strUserId.getValue());
				cdoToken.setStringValue("strPassword", strPassword.getValue());
				return cdoToken.toXML();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		@Override
		protected int onLoginResult(String strResult)
		{
			// A result without a readable cdoReturn becomes code -1 with the raw text in strText.
			// The subclass is notified either way, and the code is handed back to NCPClient.
			CDO cdoResult = CDO.fromXML(strResult);
			Return ret = new Return();
			try
			{
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				ret.setCode(cdoReturn.getIntegerValue("nCode"));
				ret.setText(cdoReturn.getStringValue("strText"));
				ret.setInfo(cdoReturn.getStringValue("strInfo"));
			}
			catch (Exception e)
			{
				ret.setCode(-1);
				ret.setText("Invalid result: " + strResult);
				ret.setInfo("Exception");
			}
			try
			{
				lctcpClient.onLoginResult(ret);
			}
			catch (Exception e)
			{
			}
			return ret.getCode();
		}
		@Override
		protected void onLogouted()
		{
		}
		@Override
		protected void onDisconnected()
		{
			try
			{
				lctcpClient.onDisconnected();
			}
			catch (Exception e)
			{
			}
		}
		@Override
		protected byte[] onDataReceived(byte[] bysData, ByteExt byResponseEncryptFlag)
		{
			// Replies use the encrypt flag that is current when the data arrives.
			byResponseEncryptFlag.setValue(lctcpClient.byEncryptFlag);
			// bysData must hold at least the prefix byte; the rest is copied out without it.
			byte[] bysUsedData = new byte[bysData.length - 1];
			System.arraycopy(bysData, 1, bysUsedData, 0, bysUsedData.length);
			// 首字节为0表示原始数据，否则为CDO消息
			if (bysData[0] == 0)
			{
				return lctcpClient.onDataReceived(bysUsedData);
			}
			// For prefix 1 the payload is a CDO, and the branch is chosen by its
			// "$strMessageType$" value, compared case-insensitively.
			CDO cdoRequest = null;
			Return ret = null;
			try
			{
				cdoRequest = Utility.bytesToCDO(bysUsedData);
				String strMessageType = cdoRequest.getStringValue("$strMessageType$");
				if (strMessageType.equalsIgnoreCase("Trans"))
				{
					CDO cdoResponse = new CDO();
					// The subclass fills cdoResponse. The reply is packed as cdoReturn plus
					// cdoResponse, the same layout that sendTrans and the async Trans path decode.
					ret = lctcpClient.onTransReceived(cdoRequest, cdoResponse);
					if (ret == null)
					{
						return null;
					}
					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue("cdoReturn", ret.toCDO());
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);
					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);
					return bysOutput;
				}
				else if (strMessageType.equalsIgnoreCase("Event"))
				{
					// Events get no reply. They are queued and notify wakes EventProcessor, so the
					// subclass handler runs off this thread.
					EventData eventData = new EventData(cdoRequest);
					synchronized (lctcpClient.alEvent)
					{
						lctcpClient.alEvent.add(eventData);
						lctcpClient.alEvent.notify();
					}
					return null;
				}
				else if (strMessageType.equalsIgnoreCase("CheckToDo"))
				{
					// The CheckToDo handler receives only the request, so the cdoResponse sent
					// back stays empty.
					CDO cdoResponse = new CDO();
					ret = lctcpClient.onCheckToDoReceived(cdoRequest);
					if (ret == null)
					{
						return null;
					}
					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue("cdoReturn", ret.toCDO());
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);
					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);
					return bysOutput;
				}
				else
				{
					// Unknown message types, and any parse or handler exception below, produce
					// null.
					return null;
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}
		@Override
		protected void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysRespData)
		{
			// Ids never registered, such as those from the synchronous send methods, find nothing
			// here and return early. Removing the entry makes each id complete at most once.
			Object objRequest = null;
			synchronized (hmSendingRequest)
			{
				objRequest = hmSendingRequest.remove(strDataId);
			}
			if (objRequest == null)
			{
				return;
			}
			// Raw sends hand the caller's original unprefixed array back to onDataSentResult.
			if (objRequest instanceof byte[] == true)
			{
				byte[] bysRequest = (byte[])objRequest;
				lctcpClient.onDataSentResult(bysRequest, bysRespData, ret);
				return;
			}
			CDO cdoRequest = (CDO)objRequest;
			String strMessageType = cdoRequest.getStringValue("$strMessageType$");
			if (strMessageType == null)
			{
				return;
			}
			if (strMessageType.equalsIgnoreCase("CheckToDo"))
			{
				// Mirrors sendCheckToDo: a null response counts as Return.OK, an empty one passes
				// the transport ret through, and undecodable bytes become -1 "Invalid response".
				if (bysRespData == null)
				{
					lctcpClient.onCheckToDoSentResult(cdoRequest, Return.OK);
					return;
				}
				if (bysRespData.length == 0)
				{
					lctcpClient.onCheckToDoSentResult(cdoRequest, ret);
					return;
				}
				CDO cdoResult = null;
				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}
				catch (Exception e)
				{
				}
				if (cdoResult == null)
				{
					lctcpClient.onCheckToDoSentResult(cdoRequest, Return.valueOf(-1, "Invalid response"));
					return;
				}
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);
				lctcpClient.onCheckToDoSentResult(cdoRequest, retReturn);
			}
			else if (strMessageType.equalsIgnoreCase("Trans"))
			{
				if (bysRespData == null)
				{
					// A null response reports both response and result as null, matching sendTrans
					// returning null.
					lctcpClient.onTransSentResult(cdoRequest, null, null);
					return;
				}
				if (bysRespData.length == 0)
				{
					lctcpClient.onTransSentResult(cdoRequest, null, ret);
					return;
				}
				CDO cdoResult = null;
				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}
				catch (Exception e)
				{
				}
				if (cdoResult == null)
				{
					lctcpClient.onTransSentResult(cdoRequest, null, Return.valueOf(-1, "Invalid response"));
					return;
				}
				CDO cdoResponse = cdoResult.getCDOValue("cdoResponse");
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);
				lctcpClient.onTransSentResult(cdoRequest, cdoResponse, retReturn);
			}
			else if (strMessageType.equalsIgnoreCase("Event"))
			{
				// For events, only the transport result is reported; any response bytes are
				// ignored.
				lctcpClient.onEventSentResult(cdoRequest, ret);
			}
		}
		private MyNCPClient(LCTCPClient lctcpClient)
		{
			this.lctcpClient = lctcpClient;
			hmSendingRequest = new HashMap<String, Object>();
			// Raises the packet limit at construction; setMaxPacketSize can still change it later.
			setMaxPacketSize(999999999);
		}
	}
	
	/*
	 * 参数
	 */
	// 想要连接的服务器地址
	public void setServer(String strServer)
	{
		ncpClient.setServer(strServer);
	}
	// 服务器地址
	public String getServer()
	{
		return ncpClient.getServer();
	}
	// 想要连接的端口号
	public void setPort(int nPort)
	{
		ncpClient.setPort(nPort);
	}
	// 端口号
	public int getPort()
	{
		return ncpClient.getPort();
	}
	// 加密标志
	public byte getEncryptFlag()
	{
		return byEncryptFlag;
	}
	/**
	 * Applied to every outgoing send and to replies built in onDataReceived.
	 */
	public void setEncryptFlag(byte byEncryptFlag)
	{
		this.byEncryptFlag = byEncryptFlag;
	}
	// 数据交互超时时长
	public void setDataTimeout(int nTimeout)
	{
		ncpClient.setDataTimeout(nTimeout);
	}
	// 获得数据交互超时时长
	public int getDataTimeout()
	{
		return ncpClient.getDataTimeout();
	}
	public int getState()
	{
		return ncpClient.getState();
	}
	// 每个数据包允许的最大长度
	public int getMaxPacketSize()
	{
		return ncpClient.getMaxPacketSize();
	}
	// 每个数据包允许的最大长度
	public void setMaxPacketSize(int nSize)
	{
		ncpClient.setMaxPacketSize(nSize);
	}
	
	/*
	 * 同步操作
	 */
	// 开始
	public Return start()
	{
		// Clearing drops events left from an earlier run. The processor starts before the
		// connection, so events arriving right after connecting already have a consumer.
		alEvent.clear();
		Return ret = eventProcessor.start();
		if (ret.getCode() != 0)
		{
			return ret;
		}
		ret = ncpClient.start();
		if (ret.getCode() != 0)
		{
			// If connecting fails, the processor is stopped so no worker thread is left running.
			eventProcessor.stop();
		}
		return ret;
	}
	// 结束
	public void stop()
	{
		// The connection is closed first, so no new events are queued while the processor shuts
		// down. Leftover events stay until the next start clears them.
		ncpClient.stop();
		eventProcessor.stop();
	}
	// 发送CheckToDo请求
	public Return sendCheckToDo(CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");
		// Ids come from one atomic counter shared by all send methods, so each send on this
		// instance gets a distinct id.
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		// Prefix 1 tells the receiver's onDataReceived that a CDO follows.
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		Return ret = new Return();
		byte[] bysResponse = ncpClient.sendData(strDataId, bysDataToSend, byEncryptFlag, ret);
		// A null response is reported as Return.OK; an empty array means ret already holds the
		// transport error.
		if (bysResponse == null)
		{
			return Return.OK;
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
		catch (Exception e)
		{
			return Return.valueOf(-1, "Invalid response");
		}
		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
		// The server's cdoReturn fields overwrite the transport result in ret.
		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));
		return ret;
	}
	
	/*
	 * 异步程序设计模型下的接口
	 */
	// 发送CheckToDo请求
	public Return toSendCheckToDo(CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		// The request is registered before addData, so a completion that arrives immediately still
		// finds it. The entry is withdrawn if queuing fails.
		synchronized (ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoRequest);
		}
		Return ret = ncpClient.addData(strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized (ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}
		}
		return ret;
	}
	protected abstract void onCheckToDoSentResult(CDO cdoRequest, Return ret);
	
	/*
	 * 同步程序设计模型下的接口
	 */
	// 发送Trans请求
	public Return sendTrans(CDO cdoRequest, CDO cdoResponse)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		Return ret = new Return();
		byte[] bysResponse = ncpClient.sendData(strDataId, bysDataToSend, byEncryptFlag, ret);
		if (bysResponse == null)
		{
			// Callers must handle a null Return when no response came back.
			return null;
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
		catch (Exception e)
		{
			return Return.valueOf(-1, "Invalid response");
		}
		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
		CDO cdoResp = cdoResult.getCDOValue("cdoResponse");
		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));
		// The decoded response is copied into the caller-supplied cdoResponse.
		cdoResponse.copyFrom(cdoResp);
		// Warns for responses of 10240 bytes or more. The level is the length divided by 10240,
		// capped at 10: 35000 bytes gives 3, and 200000 bytes gives 19, which is capped to 10.
		if (bysResponse.length >= 10 * 1024)
		{
			String strServiceName = "";
			String strTransName = "";
			try
			{
				strServiceName = cdoRequest.getStringValue("strServiceName");
			}
			catch (Exception e)
			{}
			try
			{
				strTransName = cdoRequest.getStringValue("strTransName");
			}
			catch (Exception e)
			{}
			int nLevel = bysResponse.length / (10 * 1024);
			if (nLevel > 10)
			{
				nLevel = 10;
			}
			log.warn(
					new StringBuilder(String.valueOf(strServiceName)).append('.').append(strTransName)
							.append(" has too large ").append(nLevel).append(" level response, ")
							.append(bysResponse.length).append(" bytes").toString());
		}
		return ret;
	}
	
	/*
	 * 异步程序设计模型下的接口
	 */
	// 发送Trans请求
	public Return toSendTrans(CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		synchronized (ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoRequest);
		}
		Return ret = ncpClient.addData(strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized (ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}
		}
		return ret;
	}
	protected abstract void onTransSentResult(CDO cdoRequest, CDO cdoResponse, Return ret);
	
	// 发送Event
	public Return sendEvent(CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		Return ret = new Return();
		// The response bytes are discarded; only the transport result is returned.
		ncpClient.sendData(strDataId, bysDataToSend, byEncryptFlag, ret);
		return ret;
	}
	
	/*
	 * 异步程序设计模型下的接口
	 */
	// 发送Event
	public Return toSendEvent(CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 1;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		synchronized (ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoEvent);
		}
		Return ret = ncpClient.addData(strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized (ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}
		}
		return ret;
	}
	protected abstract void onEventSentResult(CDO cdoEvent, Return ret);
	
	/*
	 * 同步程序设计模型下的接口
	 */
	// 发送其他数据
	public byte[] sendData(byte[] bysData, Return ret)
	{
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysDataToSend = new byte[bysData.length + 1];
		// Prefix 0 marks a raw payload, which the receiver passes to onDataReceived unchanged.
		bysDataToSend[0] = 0;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		byte[] bysResponse = ncpClient.sendData(strDataId, bysDataToSend, byEncryptFlag, ret);
		return bysResponse;
	}
	
	/*
	 * 异步程序设计模型下的接口
	 */
	// 发送其他数据
	public Return toSendData(byte[] bysData)
	{
		String strDataId = String.valueOf(alOutputDataId.incrementAndGet());
		byte[] bysDataToSend = new byte[bysData.length + 1];
		bysDataToSend[0] = 0;
		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);
		synchronized (ncpClient.hmSendingRequest)
		{
			// Storing the unprefixed array lets onDataSentResult return exactly what the caller
			// passed in.
			ncpClient.hmSendingRequest.put(strDataId, bysData);
		}
		Return ret = ncpClient.addData(strDataId, bysDataToSend, byEncryptFlag);
		if (ret.getCode() != 0)
		{
			synchronized (ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}
		}
		return ret;
	}
	
	// 正在连接服务器
	protected abstract void onConnecting();
	
	/*
	 * 登录前的准备
	 */
	protected abstract void onBeforeLogin(StringExt strUserId, StringExt strPassword);
	
	protected abstract void onLoginResult(Return ret);
	
	// 断开连接
	protected abstract void onDisconnected();
	
	protected abstract Return onCheckToDoReceived(CDO cdoRequest);
	
	protected abstract Return onTransReceived(CDO cdoRequest, CDO cdoResponse);
	
	/**
	 * Default does nothing; override it to receive results of toSendData.
	 */
	protected void onDataSentResult(byte[] bysRequest, byte[] bysResponse, Return ret)
	{
	}
	
	/**
	 * The returned bytes are used as the reply to raw data; the default returns null.
	 */
	protected byte[] onDataReceived(byte[] bysData)
	{
		return null;
	}
	
	protected abstract void onEventReceived(CDO cdoEvent);
	
	/**
	 * The instance initializer runs before this body, so ncpClient already exists here.
	 */
	public LCTCPClient()
	{
		ncpClient.setConnectionTimeout(10);
		ncpClient.setDataTimeout(600);
	}
	
	private MyNCPClient ncpClient;
	private AtomicLong alOutputDataId;
	/**
	 * Shared between the network callback that adds to it and EventProcessor that removes from it.
	 * Its own monitor serves both as the lock and for wait/notify.
	 */
	private ArrayList<EventData> alEvent;
	private EventProcessor eventProcessor;
	private byte byEncryptFlag;
	{
		// Each instance gets its own connection, id counter, event queue and worker.
		ncpClient = new MyNCPClient(this);
		alOutputDataId = new AtomicLong();
		alEvent = new ArrayList<EventData>();
		eventProcessor = new EventProcessor(this);
	}
}
