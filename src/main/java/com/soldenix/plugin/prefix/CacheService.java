/*
 * Serves configured transactions from a cache. init reads the XML resource named by the plugin
 * parameter PrefixCacheService.xml, opens the cache clients listed for each object, and records
 * which service and transaction pairs go to the cache. The public handleTrans matches the
 * request's names, picks a client by the request's id, builds a string key and copies the cached
 * CDO's fields into the response. init fills both maps and destroy empties them, so nothing is
 * served before a successful init.
 */
package com.soldenix.plugin.prefix;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.CacheClient;
import com.soldenix.cdolib.servicebus.PrefixTransService;
import com.soldenix.plugin.schema.cacheservice.Parameter;
import com.soldenix.plugin.schema.cacheservice.Prefix;
import com.soldenix.plugin.schema.cacheservice.PrefixedTrans;
import com.soldenix.plugin.schema.cacheservice.Server;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CacheService extends PrefixTransService
{
	private static Logger logger = Logger.getLogger(CacheService.class) ;
	
	/**
	 * Treats each client's capacity as a run of ids, taken in array order, and returns the first
	 * client whose running total exceeds the id. With capacities 100 and 200, id 50 goes to the
	 * first client and id 100 goes to the second (100 is not greater than 100, but 300 is). Id 300
	 * or above matches no client and throws.
	 */
	private CacheClient getCacheClient(String strName,long lId)
	{
		CacheClient[] mccs = hmMCCs.get(strName) ;
		if(mccs == null)
			throw new RuntimeException("Memcache config error: " + strName + '.' + lId) ;
		CacheClient mcc = null ;
		long lCount = 0 ;
		for(int i=0;i<mccs.length;i++)
		{
			mcc = mccs[i] ;
			lCount += mcc.getCapacity() ;
			if(lCount > lId)
				break ;
			// Cleared so that, when the loop runs out, mcc is null rather than the last client.
			mcc = null ;
		}
		if(mcc == null)
			throw new RuntimeException("Memcache config error: " + strName + '.' + lId) ;
		return mcc ;
	}
	private Return handleTrans(PrefixedTrans readCache,CDO cdoRequest,CDO cdoResponse)
	{
		long lId = cdoRequest.getLongValue(CDO.getFieldId(readCache.getCachedObject().getIdValueId())) ;
		CacheClient mcc = getCacheClient(readCache.getCachedObject().getName(),lId) ;
		StringBuilder strbObjectKey = new StringBuilder(readCache.getCachedObject().getName()) ;
		strbObjectKey.append('.') ;
		String[] strsKeyId = readCache.getCachedObject().getKeyId() ;
		// With key ids, the key is the object name followed by each key field's string value,
		// joined by dots: name User with values x and y gives User.x.y. Without key ids it is the
		// name plus the id, such as User.42.
		if(strsKeyId != null && strsKeyId.length > 0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i > 0)
				{
					strbObjectKey.append('.') ;
				}
				String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i])) ;
				strbObjectKey.append(strKeyValue) ;
			}
		}
		else
		{
			strbObjectKey.append(lId) ;
		}
		// A cache miss returns null, so the request counts as not handled.
		CDO cdo = (CDO)mcc.getCacheValue(strbObjectKey.toString()) ;
		if(cdo == null)
			return null ;
		int nFieldCount = cdo.getFieldCount() ;
		for(int i = 0;i<nFieldCount;i++)
		{
			String strFieldId = cdo.getFieldIdAt(i) ;
			ObjectExt objExt = cdo.getObjectAt(i) ;
			cdoResponse.setObjectExt(strFieldId, objExt) ;
		}
		return Return.OK ;
	}
	@Override
	public Return init(ClassLoader classLoader)
	{
		if(classLoader == null)
			classLoader = this.getClass().getClassLoader() ;
		String strCacheServiceXML = servicePlugin.getParameter("PrefixCacheService.xml") ;
		if(strCacheServiceXML == null)
			return Return.valueOf(-1,"Parameter PrefixCacheService.xml not defined in plugin.xml") ;
		String strCacheServiceXMLEncoding = servicePlugin.getParameter("PrefixCacheService.xml.Encoding","utf-8") ;
		logger.info("Loading Prefix CacheService xml " + strCacheServiceXML) ;
		String strXML = Utility.readTextResource(strCacheServiceXML, strCacheServiceXMLEncoding, classLoader) ;
		if(strXML == null)
		{
			logger.error("Read xml file " +strCacheServiceXML + " failed") ;
			return Return.valueOf(-1,"Read xml file " + strCacheServiceXML + " failed") ;
		}
		Prefix prefix = null ;
		try
		{
			prefix = Prefix.fromXML(strXML) ;
		}
		catch(Exception e)
		{
			logger.error("Parse xml file " +strCacheServiceXML + " failed",e) ;
			return Return.valueOf(-1,"Parse xml file " + strCacheServiceXML + " failed") ;
		}
		Return ret = Return.OK ;
		int nCount = prefix.getObjectCount() ;
		try
		{
			for(int i = 0;i<nCount;i++)
			{
				com.soldenix.plugin.schema.cacheservice.Object obj = prefix.getObject(i) ;
				int nServerCount = obj.getServerCount() ;
				CacheClient[] mccs = new CacheClient[nServerCount] ;
				for(int j=0;j<nServerCount;j++)
				{
					Server server = obj.getServer(j) ;
					CacheClient mcc = new CacheClient() ;
					mcc.setDriver(server.getDriver()) ;
					HashMap<String,String> hmParameter = new HashMap<String,String>() ;
					for(Parameter para:server.getParameter())
					{
						hmParameter.put(para.getName(), para.getValue()) ;
					}
					// A client that fails to open ends init with its Return, but the finally block
					// still runs destroy first.
					ret = mcc.open(server.getHost(), server.getPort(), hmParameter) ;
					if(ret.getCode() != 0)
						return ret ;
					mcc.setCapacity(server.getCapacity()) ;
					mccs[j] = mcc ;
				}
				hmMCCs.put(obj.getName(), mccs) ;
			}
		}
		catch(Exception e)
		{
			ret = Return.valueOf(-1,e.getLocalizedMessage()) ;
		}
		finally
		{
			// On a failed open or an exception while building clients, destroy empties both maps,
			// so no partial set stays registered.
			if(ret.getCode() != 0)
			{
				destroy() ;
			}
		}
		if(ret.getCode() != 0)
			return ret ;
		nCount = prefix.getPrefixedTransCount() ;
		for(int i = 0;i<nCount;i++)
		{
			PrefixedTrans readCache = prefix.getPrefixedTrans(i) ;
			String strKey = readCache.getServiceName() + '.' + readCache.getTransName() ;
			// Keys are lowercased here and at lookup, so names match whatever their case. A later
			// entry with the same key replaces an earlier one.
			hmPrefixedTrans.put(strKey.toLowerCase(), readCache) ;
		}
		return Return.OK ;
	}
	@Override
	public void destroy() 
	{
		Iterator<CacheClient[]> iter = hmMCCs.values().iterator() ;
		while(iter.hasNext())
		{
			CacheClient[] mccs = iter.next() ;
			for(int i=0;i<mccs.length;i++)
			{
				if(mccs[i] != null)
				{
					mccs[i].close() ;
				}
			}
		}
		hmMCCs.clear() ;
		hmPrefixedTrans.clear() ;
	}
	@Override
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName") ;
		String strTransName = cdoRequest.getStringValue("strTransName") ;
		String strKey = strServiceName + "." + strTransName ;
		PrefixedTrans trans = hmPrefixedTrans.get(strKey.toLowerCase()) ;
		if(trans != null)
		{
			return handleTrans(trans, cdoRequest, cdoResponse) ;
		}
		// Null means this service does not handle the transaction.
		return null ;
	}	
	/**
	 * Object name to its clients, in the order whose capacities set the id ranges.
	 */
	private HashMap<String,CacheClient[]> hmMCCs = new HashMap<String,CacheClient[]>() ;
	private HashMap<String,PrefixedTrans> hmPrefixedTrans = new HashMap<String,PrefixedTrans>() ;
}
