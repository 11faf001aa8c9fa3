/*
 * Sends check-to-do requests, transactions and events to one remote node over an LCTCP connection,
 * appending the local node id to each outgoing CDO's "$strRoutePath$" string before handing it to
 * the connection. The constructors chain down to the last one, which sets server, port, data
 * timeout and packet limit, and builds a transaction cache only when an XML resource is named.
 * handleTrans reads that cache first and falls back to handleSockTrans, storing fresh results.
 * start and stop drive the connection together with the FutureExecutor, which handleFutureTrans
 * also uses.
 */
package com.soldenix.cdolib.sockservice;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.StringExt;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.business.IServiceClient;
import com.soldenix.cdolib.cache.TransCache;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.lctcp.LCTCPClient;
import com.soldenix.cdolib.servicebus.FutureExecutor;

import org.apache.log4j.Logger;

public class SockServiceClient implements IServiceClient
{
    private static Logger log = Logger.getLogger(SockServiceClient.class);	
	private String strLocalNodeId;
	private String strRemoteNodeId;
	private MyLCTCPClient lctcpClient = new MyLCTCPClient();
	private TransCache transCache;
	private FutureExecutor futureExecutor;
	
	/**
	 * Every callback is an empty override; the two that must return a Return give null.
	 */
	private class MyLCTCPClient extends LCTCPClient
	{
		@Override
		protected void onConnecting() {
		}

		@Override
		protected void onBeforeLogin(StringExt strUserId,
				StringExt strPassword) {
		}

		@Override
		protected void onLoginResult(Return ret) {
		}

		@Override
		protected void onDisconnected() {
		}

		@Override
		protected Return onCheckToDoReceived(CDO cdoRequest) {
			return null;
		}

		@Override
		protected void onCheckToDoSentResult(CDO cdoRequest, Return ret) {
		}

		@Override
		protected Return onTransReceived(CDO cdoRequest, CDO cdoResponse) {
			return null;
		}

		@Override
		protected void onTransSentResult(CDO cdoRequest, CDO cdoResponse,
				Return ret) {
		}

		@Override
		protected void onEventReceived(CDO cdoEvent) {
		}

		@Override
		protected void onEventSentResult(CDO cdoEvent, Return ret) {
		}

		
	}
	public void setLocalNodeId(String strNodeId)
	{
		this.strLocalNodeId=strNodeId;
	}
	public String getLocalNodeId()
	{
		return strLocalNodeId;
	}
	
	public void setRemoteNodeId(String strRemoteNodeId)
	{
		this.strRemoteNodeId=strRemoteNodeId;
	}
	public String getRemoteNodeId()
	{
		return this.strRemoteNodeId;
	}	
	

	public void setDataTimeout(int nTimeout) {
		lctcpClient.setDataTimeout(nTimeout);
	}

	public int getDataTimeout() {
		return lctcpClient.getDataTimeout();
	}
	
	public int getState() {
		return lctcpClient.getState();
	}
	
	public String getServer() {
		return lctcpClient.getServer();
	}

	public int getPort() {
		return lctcpClient.getPort();
	}
	
	public int getMaxPacketSize() {
		return lctcpClient.getMaxPacketSize();
	}
	
	public void setMaxPacketSize(int nSize) {
		lctcpClient.setMaxPacketSize(nSize);
	}

	/**
	 * The executor is started before the connection and stopped after it in stop, so it is running
	 * whenever the connection is.
	 */
	public Return start(){
		futureExecutor.start();
		Return ret=lctcpClient.start();
		return ret;
	}

	public void  stop()	{
		lctcpClient.stop();
		futureExecutor.stop();
	}
	
	/**
	 * Route stamping: an existing path "A" with local id "B" becomes "A>B"; if the getter throws,
	 * the path starts empty and becomes just "B". The same steps repeat in raiseTrans,
	 * handleSockTrans, raiseEvent and handleEvent.
	 */
	public Return checkToDo(CDO cdoRequest) {
		// The constructor sets the id to "", so stamping is skipped only after
		// setLocalNodeId(null).
		if (strLocalNodeId != null) {
			String strRoutePath = "";
			try {
				strRoutePath = cdoRequest
						.getStringValue("$strRoutePath$");
			} catch (Exception ex) {
			}
			if (strRoutePath.length() > 0) {
				strRoutePath += '>';
			}
			strRoutePath += strLocalNodeId;
			cdoRequest.setStringValue(
					"$strRoutePath$",
					strRoutePath);
		}
		return lctcpClient.sendCheckToDo(cdoRequest);
	}
	
	public Return raiseTrans(CDO cdoRequest)
	{
		
		if(strLocalNodeId!=null)
		{
			String strRoutePath="";
			try
			{
				strRoutePath=cdoRequest.getStringValue("$strRoutePath$");
			}
			catch(Exception ex)
			{
				
			}
			if(strRoutePath.length()>0)
			{
				strRoutePath+='>';
			}
			strRoutePath+=strLocalNodeId;
			cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
		}
		
		
		// raiseTrans goes through toSendTrans, while handleSockTrans below uses sendTrans and
		// fills cdoResponse.
		return lctcpClient.toSendTrans(cdoRequest);
	}
	
	public Return handleSockTrans(CDO cdoRequest,CDO cdoResponse)
	{
		
		if(strLocalNodeId!=null)
		{
			String strRoutePath="";
			try
			{
				strRoutePath=cdoRequest.getStringValue("$strRoutePath$");
			}
			catch(Exception ex)
			{
				
			}
			if(strRoutePath.length()>0)
			{
				strRoutePath+='>';
			}
			strRoutePath+=strLocalNodeId;
			cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
		}
		
		Return ret=lctcpClient.sendTrans(cdoRequest,cdoResponse);

		return ret;
	}

	/**
	 * Cache-first lookup: a non-null cached output is copied into cdoResponse and returned without
	 * touching the connection.
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		CDO cdoTemp=null;
		boolean bNeedCached=false;
		if (transCache != null) {
			try {
				cdoTemp = transCache.getTransOutput(cdoRequest);
				// Caching of the live result is enabled only when the lookup itself did not throw,
				// including a plain miss.
				bNeedCached = true;
			} catch (Exception ex) {
				bNeedCached = false;
			}
		}
		if (cdoTemp != null) {
			return TransCache.cachedToResponse(cdoTemp, cdoResponse);
		} else {
			
			Return ret = handleSockTrans(cdoRequest, cdoResponse);
			// A null result from the connection is passed back as is and never cached.
			if (ret == null) {
				return null;
			}
			if (bNeedCached) {
				// A failure while storing is ignored so the live result is still returned.
				try {					
					transCache.putTransOutput(cdoRequest, cdoResponse,ret);
				} catch (Exception ex) {
				}
			}
			return ret;
		}
	}
	
	public Return raiseEvent(CDO cdoEvent)
	{
		if(strLocalNodeId!=null)
		{
			String strRoutePath="";
			try
			{
				strRoutePath=cdoEvent.getStringValue("$strRoutePath$");
			}
			catch(Exception ex)
			{
				
			}
			if(strRoutePath.length()>0)
			{
				strRoutePath+='>';
			}
			strRoutePath+=strLocalNodeId;
			cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
		}
		
		Return ret=lctcpClient.toSendEvent(cdoEvent);

		return ret;
	}
	
	public Return handleEvent(CDO cdoEvent)
	{
		if(strLocalNodeId!=null)
		{
			String strRoutePath="";
			try
			{
				strRoutePath=cdoEvent.getStringValue("$strRoutePath$");
			}
			catch(Exception ex)
			{
				
			}
			if(strRoutePath.length()>0)
			{
				strRoutePath+='>';
			}
			strRoutePath+=strLocalNodeId;
			cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
		}
		
		Return ret=lctcpClient.sendEvent(cdoEvent);

		
		return ret;
	}
	
	/**
	 * Uses a data timeout of 600 and no cache.
	 */
	public SockServiceClient(String strServer, int nPort)
	{
		this(strServer,nPort,600);
	}
	public SockServiceClient(String strServer, int nPort, int nDataTimeout)
	{
		this(strServer,nPort,nDataTimeout,null,null,null);
	}
	public SockServiceClient(String strServer, int nPort, int nDataTimeout,
			String strCacheConfigXMLResource,String strResourceEncoding)
	{
		this(strServer,nPort,nDataTimeout,strCacheConfigXMLResource,strResourceEncoding,null);
	}
	public SockServiceClient(String strServer, int nPort, int nDataTimeout,
			String strCacheConfigXMLResource,String strResourceEncoding, ClassLoader classLoader)
	{
		// Starts with an empty local id, so every send stamps the route path.
		this.strLocalNodeId="";
		
		this.lctcpClient.setServer(strServer);
		this.lctcpClient.setPort(nPort);
		this.lctcpClient.setDataTimeout(nDataTimeout);
		// Packet limit is set to 999999999 here; setMaxPacketSize can change it later.
		this.lctcpClient.setMaxPacketSize(999999999);
		
		// With a cache resource, a null class loader falls back to this class's loader and a null
		// encoding to "utf-8"; without one, transCache stays null and handleTrans skips the cache.
		if(strCacheConfigXMLResource!=null)
		{
			if(classLoader==null)
			{
				classLoader=this.getClass().getClassLoader();
			}
			if(strResourceEncoding==null)
			{
				strResourceEncoding="utf-8";
			}
			transCache = new TransCache(strCacheConfigXMLResource,strResourceEncoding, classLoader);
		}
		// The executor is obtained from FutureExecutor.getInstance() rather than built here.
		futureExecutor=FutureExecutor.getInstance();
	}
	
	public TransResult handleFutureTrans(CDO cdoRequest)
	{
		// Passes this client to the executor so it can route the request back through this
		// connection.
		return futureExecutor.handleFutureTrans(this, cdoRequest);
	}
}
