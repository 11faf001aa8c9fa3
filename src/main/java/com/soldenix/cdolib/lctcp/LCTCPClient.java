/*
 * Layers a typed message protocol over one NCPClient connection. Each outgoing payload gets a
 * one-byte prefix: 0 marks raw bytes, 1 marks a CDO tagged in "$strMessageType$" as "CheckToDo",
 * "Trans" or "Event". Incoming data goes through MyNCPClient.onDataReceived to the abstract hooks,
 * except events, which are queued in alEvent and handed to onEventReceived on the EventProcessor
 * thread. Blocking send methods decode the reply themselves. The "to" variants queue the data,
 * record the request in hmSendingRequest under its data id, and report the outcome later through
 * onDataSentResult.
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

public abstract class LCTCPClient
{
	/**
	 * Holds one received event CDO while it waits in alEvent for the processor thread.
	 */
	private class EventData
	{
		private CDO cdoEvent;

		private EventData(CDO cdoEvent)
		{
			this.cdoEvent = cdoEvent;
		}
	}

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
			// Runs until the inherited abCanExit flag is set, taking one queued event per pass.
			while(!abCanExit.get())
			{
				EventData eventData = null;

				synchronized(lctcpClient.alEvent)
				{
					if(lctcpClient.alEvent.size() == 0)
					{
						// Waits at most one second, so the exit flag is rechecked even when no
						// event arrives; the notify in onDataReceived wakes it sooner.
						try{lctcpClient.alEvent.wait(1000);}
						catch(Exception ex){}

						// The wait can end on timeout or spuriously, so the size is tested again;
						// continue goes back to the exit check.
						if(lctcpClient.alEvent.size() == 0)
							continue;
					}//end-if

					// Takes the oldest event first. The handler below runs outside the lock, so a
					// slow handler does not block the network thread that adds events.
					eventData = lctcpClient.alEvent.remove(0);
				}//end-synchronized

				try
				{
					// Exceptions from the handler are swallowed so one bad event cannot end the
					// processor thread.
					lctcpClient.onEventReceived(eventData.cdoEvent);
				}//end-try
				catch(Exception ex){}
			}//end-while
		}//end-threadProc
	}

	private class MyNCPClient extends NCPClient
	{
		private LCTCPClient lctcpClient;

		/**
		 * Maps a data id to the original request of a queued send: the caller's byte[] for raw
		 * data, the CDO otherwise. Every access synchronizes on the map itself.
		 */
		private HashMap<String, Object> hmSendingRequest;

		@Override
		protected void onConnecting()
		{
			lctcpClient.onConnecting();
		}//end-onConnecting

		@Override
		protected void onConnected()
		{
		}//end-onConnected

		@Override
		protected String onBeforeLogin()
		{
			StringExt strUserId, strPassword;

			try
			{
				strUserId = new StringExt();
				strPassword = new StringExt();
				CDO cdoToken;

				// The subclass fills the two StringExt holders; their values go to the server as
				// an XML CDO token. Any exception yields null instead of a token.
				lctcpClient.onBeforeLogin(
					strUserId,
					strPassword);

				cdoToken = new CDO();
				cdoToken.setStringValue("strUserId", strUserId.getValue());
				cdoToken.setStringValue("strPassword", strPassword.getValue());

				return cdoToken.toXML();
			}//end-try
			catch(Exception ex)
			{
				return null;
			}//end-catch
		}//end-onBeforeLogin

		@Override
		protected int onLoginResult(
			String strResult)
		{
			CDO cdoResult = CDO.fromXML(strResult);

			Return ret = new Return();

			try
			{
				// Copies nCode, strText and strInfo from the server's cdoReturn; a missing or
				// malformed cdoReturn gives code -1 with the raw result in the text.
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				ret.setCode(cdoReturn.getIntegerValue("nCode"));
				ret.setText(cdoReturn.getStringValue("strText"));
				ret.setInfo(cdoReturn.getStringValue("strInfo"));
			}//end-try
			catch(Exception e)
			{
				ret.setCode(-1);
				ret.setText("Invalid result: " + strResult);
				ret.setInfo("Exception");
			}//end-catch

			try
			{
				lctcpClient.onLoginResult(ret);
			}//end-try
			catch(Exception ex)
			{}

			// The subclass is notified first and its exceptions are ignored, so NCPClient always
			// gets the code back.
			return ret.getCode();
		}//end-onLoginResult

		@Override
		protected void onLogouted()
		{
		}//end-onLogouted

		@Override
		protected void onDisconnected()
		{
			try
			{
				lctcpClient.onDisconnected();
			}//end-try
			catch(Exception ex)
			{}
		}//end-onDisconnected

		@Override
		protected byte[] onDataReceived(
			byte[] bysData,
			ByteExt byResponseEncryptFlag)
		{
			// Replies are sent with whatever encryption flag the client holds at this moment.
			byResponseEncryptFlag.setValue(lctcpClient.byEncryptFlag);

			// Drops the one-byte type prefix, e.g. a 5-byte packet [1,a,b,c,d] leaves the 4-byte
			// CDO body [a,b,c,d].
			byte[] bysUsedData = new byte[bysData.length - 1];

			System.arraycopy(
				bysData,
				1,
				bysUsedData,
				0,
				bysUsedData.length);

			// first byte: 0 = raw data, otherwise a CDO message
			if(bysData[0] == 0)
			{
				return lctcpClient.onDataReceived(bysUsedData);
			}//end-if

			CDO cdoRequest = null;
			Return ret = null;

			try
			{

				// Messages are dispatched by "$strMessageType$", compared case-insensitively.
				// Unknown types and any exception return null, so no response payload is produced.
				cdoRequest = Utility.bytesToCDO(bysUsedData);

				String strMessageType = cdoRequest.getStringValue("$strMessageType$");

				if(strMessageType.equalsIgnoreCase("Trans"))
				{
					CDO cdoResponse = new CDO();

					// The subclass fills the empty cdoResponse and returns a status. A null status
					// sends nothing back; otherwise the reply is a CDO carrying cdoReturn and
					// cdoResponse.
					ret = lctcpClient.onTransReceived(cdoRequest, cdoResponse);
					if(ret == null)
						return null;

					CDO cdoOutput = new CDO();

					cdoOutput.setCDOValue("cdoReturn", ret.toCDO());
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);

					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);

					return bysOutput;
				}//end-if

				if(strMessageType.equalsIgnoreCase("Event"))
				{
					EventData eventData;

					// Events get no reply payload; they are queued, and notify wakes the processor
					// thread if it is waiting.
					eventData = new EventData(cdoRequest);
					synchronized(lctcpClient.alEvent)
					{
						lctcpClient.alEvent.add(eventData);
						lctcpClient.alEvent.notify();
					}//end-synchronized

					return null;
				}//end-if

				if(strMessageType.equalsIgnoreCase("CheckToDo"))
				{
					CDO cdoResponse = new CDO();

					// Same reply shape as Trans, but cdoResponse stays an empty CDO because the
					// hook has no response to fill.
					ret = lctcpClient.onCheckToDoReceived(cdoRequest);
					if(ret == null)
						return null;

					CDO cdoOutput = new CDO();

					cdoOutput.setCDOValue("cdoReturn", ret.toCDO());
					cdoOutput.setCDOValue("cdoResponse", cdoResponse);

					byte[] bysOutput = Utility.cdoToBytes(cdoOutput);

					return bysOutput;
				}//end-if

				return null;
			}//end-try
			catch(Exception ex)
			{
				return null;
			}//end-catch
		}//end-onDataReceived

		@Override
		protected void onDataSentResult(
			String strDataId,
			byte[] bysData,
			Return ret,
			byte[] bysRespData)
		{
			// Removing the entry reports each id at most once. Blocking sends never register, so
			// their ids find nothing here and are ignored.
			Object objRequest = null;

			synchronized(hmSendingRequest)
			{
				objRequest = hmSendingRequest.remove(strDataId);
			}//end-synchronized

			if(objRequest == null)
				return;

			if(objRequest instanceof byte[])
			{
				// Raw sends get back the bytes the caller passed, without the prefix byte.
				byte[] bysRequest = (byte[])objRequest;

				lctcpClient.onDataSentResult(
					bysRequest,
					bysRespData,
					ret);

				return;
			}//end-if

			CDO cdoRequest = (CDO)objRequest;

			String strMessageType = cdoRequest.getStringValue("$strMessageType$");

			if(strMessageType == null)
				return;

			if(strMessageType.equalsIgnoreCase("CheckToDo"))
			{
				// A null response counts as success, an empty one passes on the transport result,
				// and otherwise the server's cdoReturn is decoded, the same as in sendCheckToDo.
				if(bysRespData == null)
				{
					lctcpClient.onCheckToDoSentResult(
						cdoRequest,
						Return.OK);
					return;
				}//end-if

				if(bysRespData.length == 0)
				{
					lctcpClient.onCheckToDoSentResult(
						cdoRequest,
						ret);
					return;
				}//end-if

				CDO cdoResult = null;

				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}//end-try
				catch(Exception ex)
				{}

				if(cdoResult == null)
				{
					lctcpClient.onCheckToDoSentResult(
						cdoRequest,
						Return.valueOf(-1, "Invalid response"));
					return;
				}//end-if

				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);
				lctcpClient.onCheckToDoSentResult(
					cdoRequest,
					retReturn);
				return;
			}//end-if

			if(strMessageType.equalsIgnoreCase("Trans"))
			{
				// A null response reports null for both response and status; an empty one reports
				// the transport result with no response CDO.
				if(bysRespData == null)
				{
					lctcpClient.onTransSentResult(
						cdoRequest,
						null,
						null);
					return;
				}//end-if

				if(bysRespData.length == 0)
				{
					lctcpClient.onTransSentResult(
						cdoRequest,
						null,
						ret);
					return;
				}//end-if

				CDO cdoResult = null;

				try
				{
					cdoResult = Utility.bytesToCDO(bysRespData);
				}//end-try
				catch(Exception ex)
				{}

				if(cdoResult == null)
				{
					lctcpClient.onTransSentResult(
						cdoRequest,
						null,
						Return.valueOf(-1, "Invalid response"));
					return;
				}//end-if

				CDO cdoResponse = cdoResult.getCDOValue("cdoResponse");
				CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
				Return retReturn = Return.fromCDO(cdoReturn);
				lctcpClient.onTransSentResult(
					cdoRequest,
					cdoResponse,
					retReturn);
				return;
			}//end-if

			if(strMessageType.equalsIgnoreCase("Event"))
			{
				// Events are only given the transport result; any response bytes are not examined.
				lctcpClient.onEventSentResult(cdoRequest, ret);
				return;
			}//end-if
		}//end-onDataSentResult

		private MyNCPClient(
			LCTCPClient lctcpClient)
		{
			this.lctcpClient = lctcpClient;

			hmSendingRequest = new HashMap<String, Object>();

			// Raises the packet limit in the constructor; setMaxPacketSize on the outer class can
			// change it later.
			setMaxPacketSize(999999999);
		}//end-MyNCPClient
	}

	protected abstract void onConnecting();

	protected abstract void onBeforeLogin(
		StringExt strUserId,
		StringExt strPassword);

	protected abstract void onLoginResult(
		Return ret);

	protected abstract void onDisconnected();

	/**
	 * The returned status is sent back to the peer; returning null suppresses the reply.
	 */
	protected abstract Return onCheckToDoReceived(
		CDO cdoRequest);

	protected abstract void onCheckToDoSentResult(
		CDO cdoRequest,
		Return ret);

	/**
	 * cdoResponse arrives as a new empty CDO for the implementation to fill.
	 */
	protected abstract Return onTransReceived(
		CDO cdoRequest,
		CDO cdoResponse);

	protected abstract void onTransSentResult(
		CDO cdoRequest,
		CDO cdoResponse,
		Return ret);

	/**
	 * Default ignores results of toSendData; override to observe them.
	 */
	protected void onDataSentResult(
		byte[] bysRequest,
		byte[] bysResponse,
		Return ret)
	{
	}//end-onDataSentResult

	/**
	 * Handles messages with prefix 0. The returned bytes go back to NCPClient as the reply; the
	 * default returns null.
	 */
	protected byte[] onDataReceived(
		byte[] bysData)
	{
		return null;
	}//end-onDataReceived

	protected abstract void onEventReceived(
		CDO cdoEvent);

	protected abstract void onEventSentResult(
		CDO cdoEvent,
		Return ret);

	/**
	 * Used only by sendTrans to warn about large responses.
	 */
	private Logger log = Logger.getLogger(getClass());

	private MyNCPClient ncpClient = new MyNCPClient(this);

	/**
	 * Source of data ids: each send takes the next value as a decimal string, so the first id is
	 * "1".
	 */
	private AtomicLong alOutputDataId = new AtomicLong();

	private ArrayList<EventData> alEvent = new ArrayList<EventData>();
	private EventProcessor eventProcessor = new EventProcessor(this);

	/**
	 * Passed with every outgoing packet and every reply; it stays 0 until setEncryptFlag is
	 * called.
	 */
	private byte byEncryptFlag;

	public void setServer(String strServer){ncpClient.setServer(strServer);}
	public String getServer(){return ncpClient.getServer();}

	public void setPort(int nPort){ncpClient.setPort(nPort);}
	public int getPort(){return ncpClient.getPort();}

	public byte getEncryptFlag(){return byEncryptFlag;}
	public void setEncryptFlag(byte byEncryptFlag){this.byEncryptFlag = byEncryptFlag;}

	public void setDataTimeout(int nTimeout){ncpClient.setDataTimeout(nTimeout);}
	public int getDataTimeout(){return ncpClient.getDataTimeout();}

	public int getState(){return ncpClient.getState();}
	public int getMaxPacketSize(){return ncpClient.getMaxPacketSize();}
	public void setMaxPacketSize(int nSize){ncpClient.setMaxPacketSize(nSize);}

	/**
	 * Clears events left from an earlier run, then starts the processor before the connection so
	 * events received just after connecting have a consumer. A code of 0 means success; if the
	 * connection fails to start, the processor is stopped again.
	 */
	public Return start()
	{
		alEvent.clear();

		Return ret = eventProcessor.start();
		if(ret.getCode() != 0)
			return ret;

		ret = ncpClient.start();

		if(ret.getCode() != 0)
			eventProcessor.stop();

		return ret;
	}//end-start

	public void stop()
	{	
		// The connection stops first, so no new events are queued while the processor shuts down;
		// events still queued stay until the next start clears them.
		ncpClient.stop();
		eventProcessor.stop();
	}//end-stop

	public Return sendCheckToDo(
		CDO cdoRequest)
	{
		// Writes the type tag into the caller's CDO, so the caller's object is changed.
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		// Prefix 1 marks a CDO message for the peer's onDataReceived.
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		byte[] bysResponse = ncpClient.sendData(
			strDataId,
			bysDataToSend,
			byEncryptFlag,
			ret);

		// A null response means success here, matching the queued path in onDataSentResult.
		if(bysResponse == null)
			return Return.OK;

		if(bysResponse.length == 0)
			return ret;

		CDO cdoResult = new CDO();

		try
		{
			Utility.bytesToCDO(
				bysResponse,
				cdoResult);
		}//end-try
		catch(Exception ex)
		{
			return Return.valueOf(-1, "Invalid response");
		}//end-catch

		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));
		return ret;
	}//end-sendCheckToDo

	public Return toSendCheckToDo(
		CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "CheckToDo");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		// The request is registered before addData, so a result callback that comes right away can
		// find it. It is removed again if queuing fails, since no callback will follow.
		synchronized(ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoRequest);
		}//end-synchronized

		Return ret = ncpClient.addData(
			strDataId,
			bysDataToSend,
			byEncryptFlag);

		if(ret.getCode() != 0)
		{
			synchronized(ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}//end-synchronized
		}//end-if

		return ret;
	}//end-toSendCheckToDo

	public Return sendTrans(
		CDO cdoRequest,
		CDO cdoResponse)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		byte[] bysResponse = ncpClient.sendData(
			strDataId,
			bysDataToSend,
			byEncryptFlag,
			ret);

		// Unlike sendCheckToDo, a null response returns null, not Return.OK.
		if(bysResponse == null)
			return null;

		if(bysResponse.length == 0)
			return ret;

		CDO cdoResult = new CDO();

		try
		{
			Utility.bytesToCDO(
				bysResponse,
				cdoResult);
		}//end-try
		catch(Exception ex)
		{
			return Return.valueOf(-1, "Invalid response");
		}//end-catch

		CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
		CDO cdoResp = cdoResult.getCDOValue("cdoResponse");

		ret.setCode(cdoReturn.getIntegerValue("nCode"));
		ret.setText(cdoReturn.getStringValue("strText"));
		ret.setInfo(cdoReturn.getStringValue("strInfo"));

		// Copies the server's cdoResponse into the caller's object, so the caller keeps its own
		// reference.
		cdoResponse.copyFrom(cdoResp);

		if(bysResponse.length >= 10240)
		{
			String strServiceName = "";
			String strTransName = "";
			try{strServiceName = cdoRequest.getStringValue("strServiceName");}
			catch(Exception e){}
			try{strTransName = cdoRequest.getStringValue("strTransName");}
			catch(Exception e){}

			// Warning level is one per 10240 bytes, capped at 10: 35000 bytes gives level 3, while
			// 200000 bytes gives 19, capped to 10.
			int nLevel = bysResponse.length / 10240;
			if(nLevel > 10)
				nLevel = 10;

			log.warn(strServiceName + '.' + strTransName + " has too large " + nLevel + " level response, " + bysResponse.length + " bytes");
		}//end-if

		return ret;
	}//end-sendTrans

	public Return toSendTrans(
		CDO cdoRequest)
	{
		cdoRequest.setStringValue("$strMessageType$", "Trans");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoRequest);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoRequest);
		}//end-synchronized

		Return ret = ncpClient.addData(
			strDataId,
			bysDataToSend,
			byEncryptFlag);

		if(ret.getCode() != 0)
		{
			synchronized(ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}//end-synchronized
		}//end-if

		return ret;
	}//end-toSendTrans

	public Return sendEvent(
		CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		Return ret = new Return();
		// Any response bytes are discarded; only the transport result in ret is returned.
		ncpClient.sendData(
			strDataId,
			bysDataToSend,
			byEncryptFlag,
			ret);

		return ret;
	}//end-sendEvent

	public Return toSendEvent(
		CDO cdoEvent)
	{
		cdoEvent.setStringValue("$strMessageType$", "Event");

		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysData = Utility.cdoToBytes(cdoEvent);
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 1;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpClient.hmSendingRequest)
		{
			ncpClient.hmSendingRequest.put(strDataId, cdoEvent);
		}//end-synchronized

		Return ret = ncpClient.addData(
			strDataId,
			bysDataToSend,
			byEncryptFlag);

		if(ret.getCode() != 0)
		{
			synchronized(ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}//end-synchronized
		}//end-if

		return ret;
	}//end-toSendEvent

	public byte[] sendData(
		byte[] bysData,
		Return ret)
	{
		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		// Prefix 0 marks raw data, which the peer hands to onDataReceived(byte[]).
		bysDataToSend[0] = 0;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		byte[] bysResponse = ncpClient.sendData(
			strDataId,
			bysDataToSend,
			byEncryptFlag,
			ret);

		return bysResponse;
	}//end-sendData

	public Return toSendData(
		byte[] bysData)
	{
		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysDataToSend = new byte[bysData.length + 1];
	
		bysDataToSend[0] = 0;

		System.arraycopy(bysData, 0, bysDataToSend, 1, bysData.length);

		synchronized(ncpClient.hmSendingRequest)
		{
			// Stores the unprefixed bytes so onDataSentResult hands back exactly what the caller
			// passed.
			ncpClient.hmSendingRequest.put(strDataId, bysData);
		}//end-synchronized

		Return ret = ncpClient.addData(
			strDataId,
			bysDataToSend,
			byEncryptFlag);

		if(ret.getCode() != 0)
		{
			synchronized(ncpClient.hmSendingRequest)
			{
				ncpClient.hmSendingRequest.remove(strDataId);
			}//end-synchronized
		}//end-if

		return ret;
	}//end-toSendData

	/**
	 * Sets the default connection and data timeouts on the inner client; setDataTimeout can change
	 * the latter before start.
	 */
	public LCTCPClient()
	{
		ncpClient.setConnectionTimeout(10);
		ncpClient.setDataTimeout(600);
	}//end-LCTCPClient
}
