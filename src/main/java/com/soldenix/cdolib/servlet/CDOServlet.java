/*
 * Serves CDO requests over HTTP: it parses a request CDO from a form parameter or from the raw
 * body, and answers with an XML-serialized CDO that holds a cdoReturn result and, for
 * transactions, a cdoResponse. init reads two optional resource files: a transaction filter, which
 * becomes a lowercase permission map, and a service bus, whose prefix, ordinary and postfix
 * service classes are loaded by reflection. doPost optionally checks the Referer, applies the
 * filter, then dispatches on the cdo-method header. For transactions it tries the prefix services
 * in list order, then the ordinary service named in the request, then the subclass's handleTrans,
 * and finally runs the postfix services. The lists and maps are filled in init and only read while
 * handling requests.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ByteArray;
import com.soldenix.cdolib.servlet.xsd.transfilter.OnRefused;
import com.soldenix.cdolib.servlet.xsd.transfilter.TransFilter;
import com.soldenix.cdolib.servlet.xsd.transfilter.TransFilterChoice;
import com.soldenix.cdolib.servlet.xsd.transfilter.TransFilterChoiceItem;
import com.soldenix.cdolib.webservicebus.OnTrans;
import com.soldenix.cdolib.webservicebus.PostfixService;
import com.soldenix.cdolib.webservicebus.PrefixService;
import com.soldenix.cdolib.webservicebus.Service;
import com.soldenix.cdolib.webservicebus.WebServiceBus;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class CDOServlet extends HttpServlet implements ICDOServlet
{
	/**
	 * Pairs a loaded prefix or postfix service with its routing table; doPost reads a null
	 * hmOnTrans as "apply this service to every transaction".
	 */
	private class ServiceConfig 
	{
		private Object webService;
		/**
		 * Keys are "service.trans" in lowercase; values are method names looked up by reflection
		 * on webService.
		 */
		private HashMap<String, String> hmOnTrans;
	}

	private static Logger log = Logger.getLogger(CDOServlet.class);
	
	/**
	 * Takes the Content-Length from the encoded byte array, not from the string, so multi-byte
	 * UTF-8 characters are counted correctly. Utility.closeStream runs in finally even when the
	 * write fails, and a failed write is logged and rethrown as ServletException.
	 */
	private void outputData(HttpServletResponse response, String strData)
		throws ServletException
	{
		byte[] bysOutput = strData.getBytes(Utility.getCharset("utf-8"));
		response.setContentType("text/xml;charset=utf-8");
		response.setContentLength(bysOutput.length);
		response.setHeader("Content-Length", new StringBuilder().append(bysOutput.length).toString());
		OutputStream os = null;
		try
		{
			os = response.getOutputStream();
			os.write(bysOutput);
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new ServletException(ex);
		}
		finally
		{
			Utility.closeStream(os);
		}
	}

	/**
	 * Every configuration error throws RuntimeException, so the servlet does not start with a
	 * partial setup; super.init's checked exception is wrapped because this override declares
	 * none.
	 */
	public void init(ServletConfig config)
	{
		try
		{
			super.init(config);
		}
		catch (ServletException e)
		{
			throw new RuntimeException(e);
		}
		ClassLoader classLoader = getClass().getClassLoader();
		// A null or empty value leaves the Referer check in doPost switched off.
		strLimitedFromURLRegex = config.getInitParameter("LimitedFromURLRegex");
		String strTransFilterResource = config.getInitParameter("TransFilter.xml");
		if(strTransFilterResource != null)
		{
			if(log.isInfoEnabled()) log.info(new StringBuilder().append("Load trans filter config file ").append(strTransFilterResource).append(" ......").toString());
			// Creating this map is what enables filtering: doPost runs checkTrans only when
			// hmTransFilter is non-null, so without a TransFilter.xml parameter no transaction is
			// filtered.
			hmTransFilter = new HashMap<String, Integer>();
			String strEncoding = config.getInitParameter("TransFilter.xml.Encoding");
			if(strEncoding == null) strEncoding = "utf-8";
			String strXML = Utility.readTextResource(strTransFilterResource, strEncoding, classLoader);
			if(strXML == null)			
			{
				throw new RuntimeException(new StringBuilder().append("Invalid xml file: ").append(strTransFilterResource).toString());
			}
			TransFilter transFilter = null;
			try
			{
				transFilter = TransFilter.fromXML(strXML);
			}
			catch(Exception ex)
			{
				throw new RuntimeException(new StringBuilder().append("Invalid xml file: ").append(strTransFilterResource).toString(), ex);
			}
			
			// A service item maps "svc" and a trans item maps "svc.trans", both lowercased; a
			// later item with the same key overwrites an earlier one, and items with neither part
			// are skipped.
			for(TransFilterChoice choice: transFilter.getTransFilterChoice())
			{
				for(TransFilterChoiceItem item: choice.getTransFilterChoiceItem())
				{
					if(item.getService() != null)
					{
						int nPermission = item.getService().getPermission().getType();
						String strKey = item.getService().getServiceName().toLowerCase();
						hmTransFilter.put(strKey, nPermission);
					}
					else if(item.getTrans() != null)
					{
						int nPermission = item.getTrans().getPermission().getType();
						String strKey = new StringBuilder(item.getTrans().getServiceName().toLowerCase())
						.append('.')
						.append(item.getTrans().getTransName().toLowerCase())
						.toString();
						hmTransFilter.put(strKey, nPermission);
					}
				}
			}
			// The empty key holds the default permission, which checkTrans uses when neither
			// "svc.trans" nor "svc" is present.
			hmTransFilter.put("", transFilter.getDefaultPermission().getType());
			strLocalServiceURL = transFilter.getLocalServiceURL();
			onRefused = transFilter.getOnRefused();
		}
		String strWebServiceBusConfig = config.getInitParameter("WebServiceBus.xml");
		if(strWebServiceBusConfig != null)
		{
			String strEncoding = config.getInitParameter("WebServiceBus.xml.Encoding");
			if(strEncoding == null) strEncoding = "utf-8";
			String strXML = Utility.readTextResource(strWebServiceBusConfig, strEncoding, classLoader);
			if(strXML == null)			
			{
				throw new RuntimeException(new StringBuilder().append("Load webservicbus xml file failed: ").append(strWebServiceBusConfig).toString());
			}
			WebServiceBus serviceBus = null;
			try
			{
				serviceBus = WebServiceBus.fromXML(strXML);
			}
			catch(Exception ex)
			{
				throw new RuntimeException(new StringBuilder().append("Invalid xml file: ").append(strWebServiceBusConfig).toString(), ex);
			}
			
			// Prefix services are kept in config order because doPost tries them in that order and
			// stops at the first non-null Return.
			IPrefixWebService prefixWebService;
			int nCount = serviceBus.getPrefixServiceCount();
			for(int i=0; i<nCount; i++)
			{
				PrefixService service = serviceBus.getPrefixService(i);
				String strServiceName = service.getName();
				String strClassPath = service.getClassPath();
				prefixWebService = null;
				try
				{
					// The class is loaded through the servlet's class loader and built with its
					// no-argument constructor; a missing class, a failed constructor or a failed
					// cast lands in the catch below and aborts init.
					prefixWebService = (IPrefixWebService)Class.forName(strClassPath, true, classLoader).newInstance();
					prefixWebService.setServlet(this);
					prefixWebService.setName(strServiceName);
					ServiceConfig sc = new ServiceConfig();
					sc.webService = prefixWebService;
					OnTrans[] onTransArray = service.getOnTrans();
					// With no OnTrans entries, hmOnTrans stays null and the service handles all
					// transactions through handleTrans.
					if(onTransArray.length > 0)
					{
						sc.hmOnTrans = new HashMap<String, String>();
						for(OnTrans onTrans : onTransArray)
						{
							String strKey = new StringBuilder(onTrans.getServiceName().toLowerCase())
							.append('.')
							.append(onTrans.getTransName().toLowerCase())
							.toString();
							sc.hmOnTrans.put(strKey, onTrans.getMethodName());
						}
					}
					alPrefixWebService.add(sc);
					if(log.isInfoEnabled())log.info(new StringBuilder().append("Init web prefixservice ").append(strServiceName)
							.append(" successfully...............................").toString());
				}
				catch(Exception ex)
				{
					throw new RuntimeException(new StringBuilder().append("Init web prefixservice ").append(strServiceName).append(" failed: ")
							.append(ex.getMessage()).toString(), ex);
				}
			}
			IWebService webService;
			nCount = serviceBus.getServiceCount();
			for(int i=0; i<nCount; i++)
			{
				Service service = serviceBus.getService(i);
				String strServiceName = service.getName();
				String strClassPath = service.getClassPath();
				webService = null;
				try
				{
					webService = (IWebService)Class.forName(strClassPath, true, classLoader).newInstance();
					webService.setServlet(this);
					webService.setName(strServiceName);
					// Ordinary services are keyed by lowercase name, so a later service with the
					// same name replaces the earlier one.
					hmWebService.put(strServiceName.toLowerCase(), webService);
					if(log.isInfoEnabled())log.info(new StringBuilder().append("Init web service ").append(strServiceName)
							.append(" successfully...............................").toString());
				}
				catch(Exception ex)
				{
					throw new RuntimeException(new StringBuilder().append("Init web service ").append(strServiceName).append(" failed: ")
							.append(ex.getMessage()).toString(), ex);
				}
			}
			// Postfix services are set up the same way as prefix services but run after a result
			// exists.
			IPostfixWebService postfixWebService;
			nCount = serviceBus.getPostfixServiceCount();
			for(int i=0; i<nCount; i++)
			{
				PostfixService service = serviceBus.getPostfixService(i);
				String strServiceName = service.getName();
				String strClassPath = service.getClassPath();
				postfixWebService = null;
				try
				{
					postfixWebService = (IPostfixWebService)Class.forName(strClassPath, true, classLoader).newInstance();
					postfixWebService.setServlet(this);
					postfixWebService.setName(strServiceName);
					ServiceConfig sc = new ServiceConfig();
					sc.webService = postfixWebService;
					OnTrans[] onTransArray = service.getOnTrans();
					if(onTransArray.length > 0)
					{
						sc.hmOnTrans = new HashMap<String, String>();
						for(OnTrans onTrans : onTransArray)
						{
							String strKey = new StringBuilder(onTrans.getServiceName().toLowerCase())
							.append('.')
							.append(onTrans.getTransName().toLowerCase())
							.toString();
							sc.hmOnTrans.put(strKey, onTrans.getMethodName());
						}
					}
					alPostfixWebService.add(sc);
					if(log.isInfoEnabled())log.info(new StringBuilder().append("Init web postfixservice ").append(strServiceName)
							.append(" successfully...............................").toString());
				}
				catch(Exception ex)
				{
					throw new RuntimeException(new StringBuilder().append("Init web postfixservice ").append(strServiceName).append(" failed: ")
							.append(ex.getMessage()).toString(), ex);
				}
			}
			if(log.isInfoEnabled()) log.info(new StringBuilder().append("Load webservicebus config file ").append(strWebServiceBusConfig)
					.append(" successfully").toString());
		}
	}

	// The request URL is built from the client's Host header, so the connection must also have
	// come in at the host and port of the local service URL
	private boolean isLocalServiceRequest(HttpServletRequest request)
	{
		try
		{
			// An unparsable strLocalServiceURL or a failed host lookup falls into the catch and
			// yields false.
			URL url = new URL(strLocalServiceURL);
			if(url.getPort() >= 0 && url.getPort() != request.getLocalPort())
			{
				return false;
			}
			// Passes only when the local address the connection arrived on is one of the addresses
			// that the URL host resolves to.
			return Arrays.asList(InetAddress.getAllByName(url.getHost())).contains(InetAddress.getByName(request.getLocalAddr()));
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	/**
	 * Returns Return.OK or a Return with code -1. The lookup order is: local bypass, then
	 * "svc.trans", then "svc", then the "" default. Permission 0 refuses, 1 defers to the
	 * subclass's checkTrans(request, cdoRequest), and any other value allows. For example, service
	 * "Order" and trans "Save" looks up "order.save", then "order", then "".
	 */
	private Return checkTrans(HttpServletRequest request, HttpServletResponse response, CDO cdoRequest)
	{
		Return ret = null;
		StringBuffer strbURL = request.getRequestURL();
		// The bypass needs both the URL prefix match and the connection-endpoint check.
		if(strLocalServiceURL != null 
				&& strLocalServiceURL.length() > 0
				&& strbURL.toString().startsWith(strLocalServiceURL)
				&& isLocalServiceRequest(request))
		{
			ret = Return.OK;
			return ret;
		}
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		// strKey keeps the original case for the refusal text; lookups use the lowercase form, and
		// a null service name makes toLowerCase throw, which doPost turns into ServletException.
		String strKey = new StringBuilder().append(strServiceName).append('.').append(strTransName).toString();
		Integer intValue = hmTransFilter.get(strKey.toLowerCase());
		if(intValue == null)
		{
			intValue = hmTransFilter.get(strServiceName.toLowerCase());
			if(intValue == null)
			{
				intValue = hmTransFilter.get("");
			}
		}
		if(intValue == null)
		{
			throw new RuntimeException("Invalid TransFilter config");
		}
		if(intValue == 0)
		{
			ret = Return.valueOf(-1, new StringBuilder().append("Calling ").append(strKey).append(" is not allowed").toString());
			return ret;
		}
		else if(intValue == 1)
		{
			if(!checkTrans(request, cdoRequest))
			{
				ret = Return.valueOf(-1, new StringBuilder().append("Calling ").append(strKey).append(" is not allowed").toString());
				return ret;
			}
			else
			{
				return Return.OK;
			}
		}
		else
		{
			return Return.OK;
		}
	}

	/**
	 * GET requests go through exactly the same path as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		this.doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException 
	{
		//只允许指定来源的请求
		if(strLimitedFromURLRegex != null && strLimitedFromURLRegex.length() > 0)
		{
			// String.matches must match the whole Referer, and a missing header counts as a
			// mismatch; the refusal is sent as a CDO body with nCode -1, not as an HTTP error
			// status.
			String strReferer = request.getHeader("Referer");
			if(strReferer == null
				|| !strReferer.matches(strLimitedFromURLRegex))
			{
				log.warn(new StringBuilder().append("Invalid CDO request found from ").append(request.getRemoteAddr()).toString());
				
				CDO cdoReturn1 = new CDO();
				cdoReturn1.setIntegerValue("nCode", -1);
				cdoReturn1.setStringValue("strText", "Invalid CDO Request");
				cdoReturn1.setStringValue("strInfo", "");
				
				CDO cdoOutput = new CDO();
				cdoOutput.setCDOValue("cdoReturn", cdoReturn1);
				String strOutput = cdoOutput.toXML();
				outputData(response, strOutput);			
				return;
			}
		}
		String strServiceName = null;
		String strTransName = null;
		CDO cdoRequest = null;
		// A form parameter takes precedence; otherwise the body is read by hand and must itself be
		// "$$CDORequest$$=<url-encoded xml>".
		String strCDORequest = request.getParameter("$$CDORequest$$");
		if(strCDORequest == null)
		{
			ServletInputStream inputStream = request.getInputStream();
			try
			{
				ByteArray baData = new ByteArray(10240);
				byte[] bysData = new byte[1024];
				// Reads in 1024-byte chunks until read returns -1; a zero-length read just loops
				// again.
				while(true)
				{
					int nReadSize = inputStream.read(bysData);
					if(nReadSize < 0) break;
					else if(nReadSize == 0) continue;
					baData.write(bysData, 0, nReadSize);
				}
				bysData = baData.readAll();
				// The request encoding, or utf-8 when none is given, is used both to build the
				// string and to URL-decode it.
				String strEncoding = request.getCharacterEncoding();
				if(strEncoding == null) strEncoding = "utf-8";
				String strData = new String(bysData, strEncoding);
				if(!strData.startsWith("$$CDORequest$$="))
				{
					throw new ServletException(new StringBuilder().append("Invalid CDO request from: ")
							.append(request.getHeader("referer")).append("\r\n")
							.append(strData).toString());
				}
				// 15 is the length of "$$CDORequest$$="; everything after it, including any
				// further "&name=value" text, is URL-decoded as the CDO XML.
				strCDORequest = strData.substring(15);
				strCDORequest = URLDecoder.decode(strCDORequest, strEncoding);
			}
			finally
			{
				Utility.closeStream(inputStream);
			}
			
		}
			
		try
		{
			cdoRequest = CDO.fromXML(strCDORequest);			
			// The request id is stored in the CDO before any filter or handler sees it.
			cdoRequest.setStringValue("$$strRequestId$$", Utility.getRequestId(request));
			strServiceName = cdoRequest.getStringValue("strServiceName");
			strTransName = cdoRequest.getStringValue("strTransName");
		}
		catch(Exception ex)
		{
			log.error(new StringBuilder().append("Invalid CDO request: ").append(ex.getMessage())
					.append("\n").append(strCDORequest)
					.toString(), ex);
			// A parse failure is answered with an nCode -1 body instead of an exception.
			CDO cdoReturn1 = new CDO();
			cdoReturn1.setIntegerValue("nCode", -1);
			cdoReturn1.setStringValue("strText", "Invalid CDO Request");
			cdoReturn1.setStringValue("strInfo", "");
			
			CDO cdoOutput = new CDO();
			cdoOutput.setCDOValue("cdoReturn", cdoReturn1);
			String strOutput = cdoOutput.toXML();
			outputData(response, strOutput);			
			return;
		}
		Return ret = null;
		if(hmTransFilter != null)
		{
			try
			{
				ret = checkTrans(request, response, cdoRequest);
			}
			catch(Exception ex)
			{
				log.error(new StringBuilder().append("error:").append(ex.getMessage()).toString(), ex);
				// Exceptions from checkTrans, including the subclass check, become
				// ServletException.
				throw new ServletException(ex);
			}
			if(ret.getCode() != 0)
			{
				log.warn(new StringBuilder().append("CheckTrans failed: ").append(ret.getText())
						.append(", ").append(cdoRequest.toXML()).toString());
				// A configured onRefused replaces the code, text and info of the refusal, so
				// clients see that reply instead of "Calling ... is not allowed".
				if(onRefused != null)
				{
					ret = Return.valueOf(onRefused.getReturn().getCode(), onRefused.getReturn().getText(), onRefused.getReturn().getInfo());
				}
				// onTransChecked gets false here and true on the next path, so it is called once
				// for each request that parses and gets through the filter step without an
				// exception.
				onTransChecked(request, cdoRequest, false);
				CDO cdoReturn1 = new CDO();
				cdoReturn1.setIntegerValue("nCode", ret.getCode());
				cdoReturn1.setStringValue("strText", ret.getText());
				cdoReturn1.setStringValue("strInfo", ret.getInfo());
				
				CDO cdoOutput = new CDO();
				cdoOutput.setCDOValue("cdoReturn", cdoReturn1);
				String strOutput = cdoOutput.toXML();
				outputData(response, strOutput);
				return;
			}
		}
		ret = Return.OK;
		onTransChecked(request, cdoRequest, true);
		
		String strMethod = request.getHeader("cdo-method");
		// A missing cdo-method header means transaction handling, and all method names are
		// compared case-insensitively.
		if(strMethod == null || strMethod.equalsIgnoreCase("handleTrans"))
		{
			CDO cdoResponse = new CDO();
			// Null means "not handled yet"; each stage below runs only while ret is still null.
			ret = null;
			Method method;
			// A prefix service with hmOnTrans runs only the mapped public method (request,
			// response, CDO, CDO) that returns Return; lookup or invoke failures are logged and
			// leave ret null. Without hmOnTrans, its handleTrans runs for every transaction.
			for(ServiceConfig sc : alPrefixWebService)
			{
				PrefixWebService prefixWebService = (PrefixWebService)sc.webService;
				if(sc.hmOnTrans != null)
				{
					//预处理指定事务
					String strKey = new StringBuilder().append(strServiceName.toLowerCase())
						.append('.').append(strTransName.toLowerCase())
						.toString();
					String strMethodName = sc.hmOnTrans.get(strKey);
					if(log.isDebugEnabled())log.debug(new StringBuilder().append("PrefixWebService started ")
							.append(prefixWebService.strName).append(':').append(strKey).append(" -> ").append(strMethodName).toString());
					if(strMethodName != null)
					{
						method = null;
						try
						{
							method = prefixWebService.getClass().getMethod(strMethodName, new Class[]{HttpServletRequest.class, HttpServletResponse.class, CDO.class, CDO.class});
							ret = (Return)method.invoke(sc.webService, new Object[]{request, response, cdoRequest, cdoResponse});
						}
						catch(Exception ex) 
						{
							log.warn(new StringBuilder().append("PrefixWebService ").append(prefixWebService.strName).append(" invoke method failed: ").append(strMethodName).toString(), ex);
						}
						if(log.isDebugEnabled())log.debug(new StringBuilder().append("PrefixWebService handled ")
								.append(prefixWebService.strName).append(':').append(strKey).append(" -> ").append(strMethodName).toString());
					}
				}
				else
				{
					//预处理所有事务
					if(log.isDebugEnabled())log.debug(new StringBuilder().append("PrefixWebService started ")
							.append(prefixWebService.strName).toString());
					ret = prefixWebService.handleTrans(request, response, cdoRequest, cdoResponse);
					if(log.isDebugEnabled())log.debug(new StringBuilder().append("PrefixWebService handled ")
							.append(prefixWebService.strName).toString());					
				}
				// The first prefix service to return non-null ends the chain, so the ordinary
				// service and the subclass handleTrans are skipped.
				if(ret != null) break;
			}
			if(ret == null)
			{
				// If no service is registered under the lowercase name, the request falls through
				// to the subclass.
				IWebService webService = hmWebService.get(strServiceName.toLowerCase());
				if(webService != null)
				{
					if(log.isDebugEnabled())log.debug(new StringBuilder().append("WebService started ")
							.append(webService.getName()).append(": ").append(cdoRequest.toXML()).toString());
					ret = webService.handleTrans(request, response, cdoRequest, cdoResponse);
					if(log.isDebugEnabled())log.debug(new StringBuilder().append("WebService handled ")
							.append(webService.getName()).append(": ")
							.append(ret)
							.append(" cdoResponse=").append(cdoResponse.toXML())
							.toString());					
				}
			}
			if(ret == null)
			{
				try
				{
					ret = handleTrans(request, response, cdoRequest, cdoResponse);
				}
				catch(Exception ex)
				{
					log.error(new StringBuilder().append("handleTrans ").append(strServiceName).append('.').append(strTransName)
							.append(" error: ").append(ex.getMessage()).toString(), ex);
					throw new ServletException(ex);
				}
			}
			// When every stage returns null, the body is empty and no postfix service runs.
			if(ret == null)
			{
				outputData(response, "");
				return;
			}
			else
			{
				// Postfix services run in config order with the final ret and may still add to
				// cdoResponse before it is serialized; their return values are ignored and their
				// failures are only logged.
				for(ServiceConfig sc : alPostfixWebService)
				{
					PostfixWebService postfixWebService = (PostfixWebService)sc.webService;
					if(sc.hmOnTrans != null)
					{
						//后期处理指定事务
						String strKey = new StringBuilder().append(strServiceName.toLowerCase())
							.append('.').append(strTransName.toLowerCase())
							.toString();
						String strMethodName = sc.hmOnTrans.get(strKey);
						log.debug(new StringBuilder().append("PostfixWebService started ")
								.append(postfixWebService.strName).append(':').append(strKey).append(" -> ").append(strMethodName).toString());
						if(strMethodName != null)
						{
							method = null;
							try
							{
								//以下方法必须公开修饰
								method = postfixWebService.getClass().getMethod(strMethodName, 
										new Class[]{HttpServletRequest.class, HttpServletResponse.class, CDO.class, CDO.class, Return.class});
								method.invoke(postfixWebService, new Object[]{request, response, cdoRequest, cdoResponse, ret});
							}
							catch(Exception ex) 
							{
								log.warn(new StringBuilder().append("PostfixWebService ").append(postfixWebService.strName).append(" invoke method failed: ").append(strMethodName).toString(), ex);
							}
							if(log.isDebugEnabled())log.debug(new StringBuilder().append("PostfixWebService handled ")
									.append(postfixWebService.strName).append(':').append(strKey).append(" -> ").append(strMethodName).toString());
						}
					}
					else
					{
						//后期处理所有事务
						if(log.isDebugEnabled())log.debug(new StringBuilder().append("PostfixWebService started ")
								.append(postfixWebService.strName).append(": ").append(cdoRequest.toXML()).toString());
						try
						{
							postfixWebService.onTransHandled(request, response, cdoRequest, cdoResponse, ret);
							if(log.isDebugEnabled())log.debug(new StringBuilder().append("PostfixWebService handled ")
									.append(postfixWebService.strName).append(" onTransHandled").toString());
						}
						catch(Exception ex)
						{
							log.warn(new StringBuilder().append("PostfixWebService failed ")
									.append(postfixWebService.strName).append(" onTransHandled").toString(), ex);
						}
					}
				}
				
				CDO cdoReturn1 = new CDO();
				cdoReturn1.setIntegerValue("nCode", ret.getCode());
				cdoReturn1.setStringValue("strText", ret.getText());
				cdoReturn1.setStringValue("strInfo", ret.getInfo());
				
				CDO cdoOutput = new CDO();
				cdoOutput.setCDOValue("cdoReturn", cdoReturn1);
				cdoOutput.setCDOValue("cdoResponse", cdoResponse);
				//JSONP支持
				if(cdoRequest.exists("bJSONP"))
				{
					cdoResponse.setStringValue("strCallBack", cdoRequest.getStringValue("strCallBack"));
				}
				String strOutput = cdoOutput.toXML();
				if(cdoRequest.exists("bJSONP"))
				{
					// Escapes the XML for a single-quoted JavaScript string: backslashes go first
					// so the backslashes added later are not doubled, and U+2028/U+2029 are
					// escaped because they end a line in JavaScript source. For example, it's
					// becomes it\'s. The content type stays text/xml.
					strOutput = strOutput.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
							.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
					strOutput = new StringBuilder().append("httpClient.jsonpCallback('").append(strOutput).append("')").toString();
				}
				outputData(response, strOutput);
				return;
			}
		}
		else if(strMethod.equalsIgnoreCase("handleEvent"))
		{
			//事件格式 cdo-method: handleEvent
			try
			{
				// The empty reply is written before handleEvent runs, so the client does not wait
				// for the event; a failed write is only logged.
				outputData(response, "");
			}
			catch(Exception ex)
			{
				log.error(ex);
			}
			
			handleEvent(cdoRequest);			
			return;
		}
		else if(strMethod.equalsIgnoreCase("raiseEvent"))
		{
			//事件格式 cdo-method: raiseEvent
			try
			{
				// As with handleEvent, the client gets an empty reply first and raiseEvent runs
				// afterwards.
				outputData(response, "");
			}
			catch(Exception ex)
			{
				log.error(ex);
			}
			
			raiseEvent(cdoRequest);			
			return;
		}
		else if(strMethod.equalsIgnoreCase("checkToDo"))
		{
			//事件格式 cdo-method: checkToDo
			ret = null;
			try
			{
				// A null result gives an empty body; otherwise only cdoReturn is sent, with no
				// cdoResponse.
				ret = checkToDo(request, cdoRequest);
			}
			catch(Exception ex)
			{
				log.error(new StringBuilder().append("checkToDo ").append(strServiceName).append('.').append(strTransName)
						.append(" error: ").append(ex.getMessage()).toString(), ex);
				throw new ServletException(ex);
			}
			if(ret == null)
			{
				outputData(response, "");
				return;
			}
			else
			{
				CDO cdoReturn1 = new CDO();
				cdoReturn1.setIntegerValue("nCode", ret.getCode());
				cdoReturn1.setStringValue("strText", ret.getText());
				cdoReturn1.setStringValue("strInfo", ret.getInfo());
				
				CDO cdoOutput = new CDO();
				cdoOutput.setCDOValue("cdoReturn", cdoReturn1);
				String strOutput = cdoOutput.toXML();
				outputData(response, strOutput);
				return;
			}
		}
		else
		{
			// Any other cdo-method value is logged and rejected as ServletException.
			log.error(new StringBuilder().append("Invalid cdo-method: ").append(strMethod).toString());
			throw new ServletException(new StringBuilder().append("Invalid cdo-method: ").append(strMethod).toString());
		}
	}
	
	/**
	 * Last stage of the transaction chain; returning null means unhandled, which produces an empty
	 * body.
	 */
	@Override
	public abstract Return handleTrans(HttpServletRequest request, HttpServletResponse response, CDO cdoRequest, CDO cdoResponse);
	public abstract void handleEvent(CDO cdoRequest);
	public abstract void raiseEvent(CDO cdoRequest);
	public abstract Return checkToDo(HttpServletRequest request, CDO cdoRequest);

	/**
	 * Called only for permission 1; returning false refuses the transaction.
	 */
	protected abstract boolean checkTrans(HttpServletRequest request, CDO cdoRequest);
	protected abstract void onTransChecked(HttpServletRequest request, CDO cdoRequest, boolean bPassed);

	/**
	 * Filled in init; doPost iterates it in order for every transaction.
	 */
	private ArrayList<ServiceConfig> alPrefixWebService = new ArrayList<ServiceConfig>();
	private Hashtable<String, IWebService> hmWebService = new Hashtable<String, IWebService>();
	private ArrayList<ServiceConfig> alPostfixWebService = new ArrayList<ServiceConfig>();
	/**
	 * Stays null unless TransFilter.xml is configured, and null disables filtering.
	 */
	private HashMap<String, Integer> hmTransFilter;
	/**
	 * Null or empty disables the local-service bypass in checkTrans.
	 */
	private String strLocalServiceURL;
	private OnRefused onRefused;
	private String strLimitedFromURLRegex;
}
