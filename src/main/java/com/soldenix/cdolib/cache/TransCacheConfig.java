/*
 * Loads transaction cache settings from a text resource and parses them with the
 * transcache.TransCache XML binding. Each Trans is indexed by its lowercased service and
 * transaction names, so lookups ignore case. The server element is stored as parsed. When loading
 * fails the constructor only logs, leaving an empty index and a null server, which
 * TransCache.start treats as a request for the local cache.
 */
package com.soldenix.cdolib.cache;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.cache.transcache.Server;
import com.soldenix.cdolib.cache.transcache.Trans;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TransCacheConfig
{
	private static Logger logger = Logger.getLogger(TransCacheConfig.class);

	private HashMap<String, Trans> hmTrans;
	private Server server;

	public Server getServer()
	{
		return this.server;
	}

	private Return init(String strXMLResource, String strEncoding,
			ClassLoader classLoader)
	{
		if (null == classLoader)
			classLoader = this.getClass().getClassLoader();
		
		String strXML = Utility.readTextResource(strXMLResource, strEncoding,
				classLoader);
		if (null == strXML)
		{
			return Return.valueOf(-1, "resource file " + strXMLResource
					+ " not found");
		}
		com.soldenix.cdolib.cache.transcache.TransCache cacheconfig = null;
		try
		{
			cacheconfig = com.soldenix.cdolib.cache.transcache.TransCache.fromXML(strXML);
		}
		catch (Exception e)
		{
			return Return.valueOf(-1, "Invalid xml file " + strXMLResource
					+ "," + e.getMessage());
		}
		if (null == cacheconfig)
		{
			return Return.valueOf(-1, "Invalid xml file " + strXMLResource);
		}

		Trans trans = null;
		int nCount = cacheconfig.getTransCount();
		for (int i = 0; i < nCount; i++)
		{
			trans = cacheconfig.getTrans(i);
			{
				// Keys have the form service.trans in lower case; a later entry with the same pair
				// replaces an earlier one.
				String strTransId = trans.getServiceName().toLowerCase() + '.'
						+ trans.getTransName().toLowerCase();

				this.hmTrans.put(strTransId, trans);
			}
		}
		this.server = cacheconfig.getServer();
		return Return.OK;
	}// private Return init(String strXMLResource, String strEncoding, ClassLoader classLoader)

	/**
	 * Both names are lowercased to match the keys built in init, so OrderSvc and QUERY find an
	 * entry stored as ordersvc.query. Returns null when nothing matches.
	 */
	public Trans getConfigItem(String strServiceName, String strTransName)
	{
		return (Trans) this.hmTrans.get(strServiceName.toLowerCase() + '.'
				+ strTransName.toLowerCase());
	}

	public TransCacheConfig(String strXML, String strEncoding)
	{
		this(strXML, strEncoding, null);
	}

	/**
	 * The first argument is the resource name that init reads, not XML text. The map is created
	 * before init, so lookups after a failed load return null instead of failing.
	 */
	public TransCacheConfig(String strXML, String strEncoding,
			ClassLoader classLoader)
	{
		if (null == classLoader)
			classLoader = this.getClass().getClassLoader();
		this.hmTrans = new HashMap<String, Trans>();
		Return ret = init(strXML, strEncoding, classLoader);
		if (0 != ret.getCode())
		{
			logger.warn("Load transcache config file failed: " + ret.getText());
			return;
		}
		logger
				.info("Load transcache config file " + strXML
						+ " successfully");
	}// TransCacheConfig(String strXML, String strEncoding, ClassLoader classLoader)
}// public class TransCacheConfig
