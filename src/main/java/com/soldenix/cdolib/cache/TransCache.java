/*
 * Caches service transaction replies either in an in-process LocalCache or in a remote
 * ICacheClient, chosen by start from the parsed TransCacheConfig. start must succeed before
 * getTransOutput or putTransOutput are called, because both read config. Both methods build the
 * same key from the Trans entry for the request's service and transaction, so a reply stored by
 * putTransOutput is found by a later getTransOutput. cachedToResponse then unpacks that stored CDO
 * into a caller's response and Return. get and put route to whichever backend is set, and return
 * null or do nothing when neither is.
 */
package com.soldenix.cdolib.cache;

import com.soldenix.cdolib.base.IActiveObject;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.cache.transcache.Server;
import com.soldenix.cdolib.cache.transcache.Trans;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.data.cdo.ValueField;
import com.soldenix.cdolib.net.ICacheClient;
import com.soldenix.cdolib.net.MemCacheClient;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class TransCache implements IActiveObject
{
	static Logger logger = Logger.getLogger(TransCache.class);
	private String strConfigXML;
	private TransCacheConfig config;
	private String strEncoding;

	private LocalCache localCache;
	private ICacheClient remoteCache;
	private ClassLoader classLoader;

	class CacheItem
	{
		Object objItem;
		long lTime;
		int nLife;
		boolean bAbsolute;
		int nState;

		ReentrantReadWriteLock lock;

		CacheItem(Object objItem, int nLife, boolean bAbsolute)
		{
			this.objItem = objItem;
			this.nLife = nLife;
			this.lTime = System.currentTimeMillis();
			this.bAbsolute = bAbsolute;

			this.nState = 0;
			this.lock = new ReentrantReadWriteLock();
		}
	}// class CacheItem
	
	@Override
	public Return start()
	{
		// A non-null config marks the cache as started, so a second start does nothing. Without an
		// XML resource name nothing is loaded and the object stays inert: get returns null and put
		// does nothing.
		if (null != config)
			return Return.OK;
		
		Return ret = null;
		Server server = null;
		if(null == this.strConfigXML)
		{
			return Return.OK;
		}
		
		this.config = new TransCacheConfig(this.strConfigXML,
				this.strEncoding, classLoader);
		server = this.config.getServer();
		// A config with no server element selects the in-process cache. If that cache fails to
		// start, both fields are cleared so a later start call begins again from scratch.
		if(null == server)
		{
			this.localCache = new LocalCache();
			ret = this.localCache.start();
			if(0 != ret.getCode())
			{
				this.localCache = null;
				this.config = null;
			}
					
			return ret;
		}
			
		// A missing or empty driver name falls back to the memcache client. Otherwise the named
		// class is created reflectively and must implement ICacheClient; if creating or casting it
		// fails, start reports an invalid driver.
		if (null == server.getDriver() || 0 == server.getDriver().length())
		{
			this.remoteCache = new MemCacheClient();
		}
		else
		{
			try
			{
				this.remoteCache = (ICacheClient) Class.forName(
						server.getDriver()).newInstance();
			}
			catch (Exception e)
			{
				this.config = null;
				return Return.valueOf(-1,
						"Invalid driver: " + server.getDriver());
			}
		}
		// The third open argument is passed as null. A non-zero code clears config so start can be
		// called again.
		ret = this.remoteCache.open(server.getHost(), server.getPort(), null);
		if (0 != ret.getCode())
			this.config = null;
		return ret;
	}// public Return start()

	@Override
	public void stop()
	{
		if (null == this.config)
			return;
		// Only one of the two backends is ever set; config is cleared here, so start after
		// stop reopens the backend.
		this.config = null;
		if (null != this.localCache)
		{
			this.localCache.stop();
			this.localCache = null;
		}
		else if (null != this.remoteCache)
		{
			this.remoteCache.close();
			this.remoteCache = null;
		}
	}// public void stop()

	/**
	 * The local cache is checked first; each start call sets up only one of the two backends.
	 */
	public Object get(String strKey)
	{
		if (null != this.localCache)
			return this.localCache.get(strKey);
		else if (null != this.remoteCache)
			return this.remoteCache.getCacheValue(strKey);
		else
			return null;
	}// public Object get(String strKey)

	
	/**
	 * The remote client receives only nLife; bAbsolute affects only the local cache.
	 */
	public void put(String strKey, Object objValue, int nLife, boolean bAbsolute)
	{
		if (null != this.localCache)
		{
			this.localCache.put(strKey, objValue, nLife, bAbsolute);
			return;
		}
		else if (null != this.remoteCache)
		{
			this.remoteCache.putCacheValue(strKey, objValue, nLife);
			return;
		}
	}// public void put(String strKey, Object objValue, int nLife, boolean bAbsolute)

	/**
	 * Returns the CDO stored by putTransOutput, which holds cdoResponse and cdoReturn, or null on
	 * a miss or when the key cannot be built. Throws when the service and transaction pair has no
	 * Trans entry.
	 */
	public CDO getTransOutput(CDO cdoRequest) throws Exception
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = null;
		Trans trans = null;
		CDO cdoCached = null;

		trans = this.config.getConfigItem(strServiceName, strTransName);
		if (null == trans)
		{
			throw new Exception(strServiceName + "." + strTransName
					+ " not configured for cache");
		}

		// The key is the object name followed by each key field's request value, separated by
		// dots. For example, object name Order with key ids nId=7 and strType=A gives Order.7.A.
		// The local cache lowercases keys, so Order.7.A and order.7.a share one entry there.
		StringBuilder strbKey = new StringBuilder(100);
		strbKey.append(trans.getObjectName());
		int nKeyIdCount = trans.getKeyIdCount();
		try
		{
			String strKeyItem;
			for (int i = 0; i < nKeyIdCount; i++)
			{
				strbKey.append('.');
				strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
				strbKey.append(strKeyItem);
			}
			strKey = strbKey.toString();
		}
		catch (Exception e)
		{
			// On failure no key can be built, so this is treated as a cache miss.
			logger.warn("TransCache config error: " + e.getMessage(), e);
			return null;
		}

		cdoCached = (CDO) this.get(strKey);
		return cdoCached;
	}

	public void putTransOutput(CDO cdoRequest, CDO cdoResponse, Return ret)
			throws Exception
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = null;
		Trans trans = null;

		// A failed reply is not cached, so the next call tries again.
		if (ret.getCode() != 0)
			return;
		trans = this.config.getConfigItem(strServiceName, strTransName);
		if (null == trans)
		{
			throw new Exception(strServiceName + "." + strTransName
					+ " not configured for cache");
		}
		
		// This key must be built exactly as in getTransOutput, or stored replies are never found.
		StringBuilder strbKey = new StringBuilder(100);
		strbKey.append(trans.getObjectName());
		int nKeyIdCount = trans.getKeyIdCount();
		try
		{
			String strKeyItem;
			for (int i = 0; i < nKeyIdCount; i++)
			{
				strbKey.append('.');
				strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
				strbKey.append(strKeyItem);
			}
			
			strKey = strbKey.toString();
		}
		catch (Exception e)
		{
			logger.warn("TransCache config error: " + e.getMessage(), e);
			return;
		}
		
		// The reply and its Return are wrapped together so cachedToResponse can restore both.
		CDO cdoCached = new CDO();
		cdoCached.setCDOValue("cdoResponse", cdoResponse);
		cdoCached.setCDOValue("cdoReturn", ret.toCDO());
		
		this.put(strKey, cdoCached, trans.getLife(), trans.getAbsolute());
	}


	/**
	 * Copies every top-level field of the cached reply into cdoResponse, overwriting fields of the
	 * same name. It then rebuilds the Return from the nCode, strText and strInfo fields under
	 * cdoReturn. Any exception during the field copy is rethrown as a RuntimeException.
	 */
	public static Return cachedToResponse(CDO cached, CDO cdoResponse)
	{
		try
		{
			CDO cdoResp = cached.getCDOValue("cdoResponse");
			int nCount = cdoResp.getFieldCount();
			for (int i = 0; i < nCount; i++)
			{
				ValueField field = cdoResp.getFieldAt(i);
				cdoResponse.setObjectExt(field.getName(), field.getObject());
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		CDO cdoReturn = cached.getCDOValue("cdoReturn");
		return new Return(cdoReturn.getIntegerValue("nCode"),
				cdoReturn.getStringValue("strText"),
				cdoReturn.getStringValue("strInfo"));
	}

	public TransCache(String strConfigXML, String strEncoding)
	{
		this(strConfigXML, strEncoding, null);
	}

	/**
	 * A null loader is replaced by this class's loader, which start later passes to
	 * TransCacheConfig to read the resource.
	 */
	public TransCache(String strConfigXML, String strEncoding,
			ClassLoader classLoader)
	{
		this.strConfigXML = strConfigXML;
		this.strEncoding = strEncoding;
		this.classLoader = classLoader;

		if(null == this.classLoader)
			this.classLoader = this.getClass().getClassLoader();
	}

}// public class TransCache implements IActiveObject
