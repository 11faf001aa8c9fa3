/*
 * Implements IServiceClient over HTTP through one HttpClient, which start opens and stop closes.
 * Each call serializes its CDO to XML and sends it to strURL with a "cdo-method" header naming the
 * operation. If the XML is short, it goes as a GET query; otherwise it goes as a POST form body.
 * When a local node id is set, it is appended to the request's "$strRoutePath$" before sending.
 * handleTrans and checkToDo parse the XML reply, and handleTrans also puts the same optional local
 * cache in front of the remote call as the bus client.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.cache.LocalCache;
import com.soldenix.cdolib.cache.LocalCacheConfig;
import com.soldenix.cdolib.cache.localcache.Trans;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.HttpClient;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class HttpServiceClient implements IServiceClient
{
	private static Logger logger = Logger.getLogger(HttpServiceClient.class);
	/**
	 * When non-null, this id is appended to every outgoing route path; when null, route tagging is
	 * skipped.
	 */
	private String strLocalNodeId;
	/**
	 * Only stored and returned; no request uses it.
	 */
	private String strRemoteNodeId;
	private String strURL;
	/**
	 * Charset for URL-encoding the request XML in handleTrans and checkToDo; raiseEvent always
	 * uses "utf-8".
	 */
	private String strURLEncoding;
	private HttpClient httpClient;
	/**
	 * Null unless the cache-config constructor was used.
	 */
	private LocalCacheConfig lcConfig;
	
	@Override
	public void setLocalNodeId(String strNodeId) {
		this.strLocalNodeId = strNodeId;
	}

	@Override
	public String getLocalNodeId() {
		return this.strLocalNodeId;
	}

	@Override
	public void setRemoteNodeId(String strRemoteNodeId) {
		this.strRemoteNodeId = strRemoteNodeId;
	}

	@Override
	public String getRemoteNodeId() {
		return this.strRemoteNodeId;
	}

	public String getURL() {
		return strURL;
	}
	
	public String getURLEncoding() {
		return strURLEncoding;
	}

	@Override
	public Return start() {
		httpClient.open();
		return Return.OK;
	}

	@Override
	public void stop() {
		httpClient.close();
	}

	@Override
	public Return handleTrans(
		CDO cdoRequest,
		CDO cdoResponse)
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		
		String strKey = null;
		Trans trans = null;
		CDO cdoTemp = null;
		if(lcConfig != null) {
			trans = lcConfig.getConfigItem(strServiceName,strTransName);
			if(trans != null) {
				// Cache key is the object name followed by each configured key field's request
				// value, joined with dots, e.g. "Order.A1".
				StringBuilder strbKey = new StringBuilder(100);
				strbKey.append(trans.getObjectName());
				int nKeyIdCount = trans.getKeyIdCount();
				try {
					for(int i = 0; i < nKeyIdCount; i++) {
						strbKey.append('.');
						String strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
						strbKey.append(strKeyItem);
					}
					
					strKey = strbKey.toString();
					cdoTemp = (CDO)LocalCache.getInstance().get(strKey);
				}
				catch(Exception e) {
					logger.warn("LocalCache config error: " + e.getMessage(),e);
				}
			}
		}
		
		if(cdoTemp == null) {
			// Route path grows by one hop per node, e.g. "n1" becomes "n1>n2". If reading the
			// field throws, the path starts empty and becomes just the local id.
			if(this.strLocalNodeId != null) {
				String strRoutePath = "";
				try {
					strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
				}
				catch(Exception e) {
				}
			
				if(strRoutePath.length() > 0)
					strRoutePath += ">";
				strRoutePath += this.strLocalNodeId;
			
				cdoRequest.setStringValue("$strRoutePath$",strRoutePath);
			}
			
			String strResponse = null;
			try {
				String strRequest = cdoRequest.toXML();
				String strURL = null;
				// Only XML under 1024 characters is given a GET URL. The full URL is checked again
				// below because encoding and the base URL can push it past 1024, which falls back
				// to POST.
				if(strRequest.length() < 1024) {
					strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
						+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,this.strURLEncoding);
				}
			
				HashMap<String,String> hmHeader = new HashMap<String,String>();
				hmHeader.put("cdo-method","handleTrans");
				
				if(strURL != null && strURL.length() < 1024) {
					strResponse = httpClient.getForText(strURL,hmHeader);
				}
				else {
					// POST carries the same three parameters as a form body to the base URL.
					strResponse = httpClient.postForText(this.strURL,
						"strServiceName=" + strServiceName + "&strTransName=" + strTransName
						+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,this.strURLEncoding),
						hmHeader);
				}
			}
			catch(Exception ex) {
				// Encoding or transport errors are logged and yield null, the same as an empty
				// reply.
				logger.error(ex.getMessage(),ex);
				return null;
			}
			
			// An empty reply body returns null rather than an error Return.
			if(strResponse.length() == 0)
				return null;
			
			// A null parse result becomes code -1 with the text "Invalid response".
			cdoTemp = CDO.fromXML(strResponse);
			if(cdoTemp == null)
				return Return.valueOf(-1,"Invalid response");
			
			if(strKey != null) {
				// The whole reply CDO is cached, holding both "cdoResponse" and "cdoReturn".
				LocalCache.getInstance().put(strKey,cdoTemp,trans.getLife(),trans.getAbsolute());
			}
		}
		
		// Cache hits and fresh replies both end here. A reply whose "cdoResponse" cannot be read
		// or copied returns code -1 with the exception message.
		try {
			CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
			cdoResponse.copyFrom(cdoResp);
		}
		catch(Exception e) {
			return Return.valueOf(-1,e.getMessage());
		}
		
		CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
		return new Return(cdoReturn.getIntegerValue("nCode"),
				cdoReturn.getStringValue("strText"),
				cdoReturn.getStringValue("strInfo"));
	}

	/**
	 * Routes and sends the event like handleTrans, but ignores the reply body and uses "utf-8"
	 * regardless of strURLEncoding. It returns OK once sent, or -1 with the error message.
	 */
	@Override
	public Return raiseEvent(CDO cdoEvent)
	{
		String strServiceName = cdoEvent.getStringValue("strServiceName");
		String strTransName = cdoEvent.getStringValue("strTransName");
		
		if(this.strLocalNodeId != null) {
			String strRoutePath = "";
			try {
				strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
			}
			catch(Exception e) {
			}
		
			if(strRoutePath.length() > 0)
				strRoutePath += ">";
			strRoutePath += this.strLocalNodeId;
		
			cdoEvent.setStringValue("$strRoutePath$",strRoutePath);
		}
		
		try {
			String strRequest = cdoEvent.toXML();
			String strURL = null;
			if(strRequest.length() < 1024) {
				strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
					+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,"utf-8");
			}
		
			HashMap<String,String> hmHeader = new HashMap<String,String>();
			hmHeader.put("cdo-method","raiseEvent");
			
			if(strURL != null && strURL.length() < 1024) {
				httpClient.getForText(strURL,hmHeader);
			}
			else {
				httpClient.postForText(this.strURL,
					"strServiceName=" + strServiceName + "&strTransName=" + strTransName
					+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,"utf-8"),
					hmHeader);
			}
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
			return Return.valueOf(-1,ex.getMessage());
		}

		return Return.OK;
	}

	/**
	 * Sends nothing and returns null.
	 */
	@Override
	@Deprecated
	public Return raiseTrans(CDO cdoRequest) {
		return null;
	}

	/**
	 * Uses the same route tagging and GET/POST choice as handleTrans, with no cache, and reads
	 * only "cdoReturn" from the reply. A transport failure gives -1 here, not null.
	 */
	@Override
	public Return checkToDo(CDO cdoRequest) {
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		
		if(this.strLocalNodeId != null) {
			String strRoutePath = "";
			try {
				strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
			}
			catch(Exception e) {
			}
		
			if(strRoutePath.length() > 0)
				strRoutePath += ">";
			strRoutePath += this.strLocalNodeId;
		
			cdoRequest.setStringValue("$strRoutePath$",strRoutePath);
		}
		
		String strResponse = null;
		try {
			String strRequest = cdoRequest.toXML();
			String strURL = null;
			if(strRequest.length() < 1024) {
				strURL = this.strURL + "?strServiceName=" + strServiceName + "&strTransName=" + strTransName
					+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,this.strURLEncoding);
			}
		
			HashMap<String,String> hmHeader = new HashMap<String,String>();
			hmHeader.put("cdo-method","checkToDo");
			
			if(strURL != null && strURL.length() < 1024) {
				strResponse = httpClient.getForText(strURL,hmHeader);
			}
			else {
				strResponse = httpClient.postForText(this.strURL,
					"strServiceName=" + strServiceName + "&strTransName=" + strTransName
					+ "&$$CDORequest$$=" + URLEncoder.encode(strRequest,this.strURLEncoding),
					hmHeader);
			}
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
			return Return.valueOf(-1,ex.getMessage());
		}
		
		if(strResponse.length() == 0)
			return null;
			
		CDO cdoTemp = CDO.fromXML(strResponse);
		if(cdoTemp == null)
			return Return.valueOf(-1,"Invalid response");
		
		CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
		return new Return(cdoReturn.getIntegerValue("nCode"),
			cdoReturn.getStringValue("strText"),
			cdoReturn.getStringValue("strInfo"));
	}
	
	/**
	 * Empty base URL, "utf-8" encoding, and no cache config.
	 */
	public HttpServiceClient()
	{
		this.strURL = "";
		this.strURLEncoding = "utf-8";
		this.httpClient = new HttpClient();
	}

	public HttpServiceClient(String strURL,String strURLEncoding)
	{
		this.strURL = strURL;
		this.strURLEncoding = strURLEncoding;
		this.httpClient = new HttpClient();
	}

	public HttpServiceClient(String strURL,String strURLEncoding,
			String strCacheConfigXMLResource,
			String strResourceEncoding,
			ClassLoader classLoader)
	{
		// A null loader falls back to this class's loader for finding the cache XML resource.
		if(classLoader == null)
			classLoader = getClass().getClassLoader();

		this.strURL = strURL;
		this.strURLEncoding = strURLEncoding;
		this.httpClient = new HttpClient();
		lcConfig = new LocalCacheConfig(
			strCacheConfigXMLResource,
			strResourceEncoding,
			classLoader);
	}
}
