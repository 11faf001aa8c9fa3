/*
 * Keeps cache entries in step with service transactions. After a transaction finishes,
 * onTransHandled looks up its service and transaction name, and when the Return code is 0 each
 * configured item writes, deletes or refreshes one cache entry. init must run first: it reads the
 * XML named by the PostfixCacheService.xml plugin parameter, opens a CacheClient per configured
 * server grouped by object name, and records the transaction rules. Each entry operation picks its
 * server through getCacheClient from a numeric id in the request, and builds its key from the
 * object name plus key fields. destroy closes all clients and empties both maps.
 */
package com.soldenix.plugin.postfix;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.CacheClient;
import com.soldenix.cdolib.servicebus.PostfixTransService;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.schema.cacheservice.AddCachedObject;
import com.soldenix.plugin.schema.cacheservice.DeleteCachedObject;
import com.soldenix.plugin.schema.cacheservice.Field;
import com.soldenix.plugin.schema.cacheservice.ModifyCachedObject;
import com.soldenix.plugin.schema.cacheservice.Parameter;
import com.soldenix.plugin.schema.cacheservice.Postfix;
import com.soldenix.plugin.schema.cacheservice.PostfixedTrans;
import com.soldenix.plugin.schema.cacheservice.PostfixedTransItem;
import com.soldenix.plugin.schema.cacheservice.ReadTrans;
import com.soldenix.plugin.schema.cacheservice.Server;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CacheService extends PostfixTransService
{
	private static Logger logger = Logger.getLogger(CacheService.class);
	
	// Picks the server whose cumulative capacity range contains the id
	private CacheClient getCacheClient(String strName, long lId)
	{
		// An object name with no configured servers is a configuration error and throws instead of
		// returning null.
		CacheClient[] mccs = hmMCCs.get(strName);
		if(mccs == null)
			throw new RuntimeException("Memcache config error: " + strName + '.' + lId);
		
		// Running total of capacities in array order, compared strictly. With capacities 1000 and
		// 500, id 999 lands on the first server, 1000 to 1499 on the second, and 1500 or more on
		// none.
		long lCount = 0;
		CacheClient mcc = null;
		for(int i=0;i<mccs.length;i++)
		{
			mcc = mccs[i];
			lCount += mcc.getCapacity();
			if(lCount > lId)
				break;
			// Cleared so that, if the loop ends without breaking, mcc is null and the error below
			// fires.
			mcc = null;
		}
		
		if(mcc == null)
			throw new RuntimeException("Memcache config error: " + strName + '.' + lId);
		
		return mcc;
	}
	
	/**
	 * Caches the transaction's own response object under a key of the form name.key1.key2, or
	 * name.id when no key fields are configured. For name Order and id 42 the key is Order.42. A
	 * failed put is only logged, so the finished transaction is not affected.
	 */
	private void addCachedObject(AddCachedObject add, CDO cdoRequest, CDO cdoResponse)
	{
		// The id both chooses the server and, when there are no key fields, forms the key suffix.
		long lId = cdoRequest.getLongValue(CDO.getFieldId(add.getIdValueId()));
		CacheClient mcc = getCacheClient(add.getName(), lId);
		
		StringBuilder strbObjectKey = new StringBuilder(add.getName());
		strbObjectKey.append('.');
		
		String[] strsKeyId = add.getKeyId();
		// Key field values are read as strings from the request, not the response, and joined with
		// dots.
		if(strsKeyId != null && strsKeyId.length > 0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i > 0)
					strbObjectKey.append('.');
				
				String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
				strbObjectKey.append(strKeyValue);
			}
		}
		else
			strbObjectKey.append(lId);

		String strKey = strbObjectKey.toString();
		boolean bResult = mcc.putCacheValue(strKey, cdoResponse);
		if(!bResult)
			logger.warn("Add cache object " + strKey + " failed");
	}
	
	/**
	 * Removes the entry addressed the same way addCachedObject addresses it. For the delete to hit
	 * the entry that add wrote, the name, id field and key fields must be configured alike.
	 */
	private void deleteCachedObject(DeleteCachedObject delete, CDO cdoRequest, CDO cdoResponse)
	{
		long lId = cdoRequest.getLongValue(CDO.getFieldId(delete.getIdValueId()));
		CacheClient mcc = getCacheClient(delete.getName(), lId);
		
		StringBuilder strbObjectKey = new StringBuilder(delete.getName());
		strbObjectKey.append('.');
		
		String[] strsKeyId = delete.getKeyId();
		if(strsKeyId != null && strsKeyId.length > 0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i > 0)
					strbObjectKey.append('.');
				
				String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
				strbObjectKey.append(strKeyValue);
			}
		}
		else
			strbObjectKey.append(lId);
		
		String strKey = strbObjectKey.toString();
		boolean bResult = mcc.deleteCacheValue(strKey);
		// A failed delete is logged at error level, unlike add and modify, and is not rethrown.
		if(!bResult)
			logger.error("Delete cache object " + strKey + " failed");
	}
	
	/**
	 * Refreshes an entry by running each configured read transaction and caching its response,
	 * using the same key scheme as addCachedObject. The key depends only on the rule and the
	 * original request. So every ReadTrans writes the same key, and the last successful one
	 * determines the stored value.
	 */
	private void modifyCachedObject(ModifyCachedObject modify, CDO cdoRequest, CDO cdoResponse)
	{
		long lId = cdoRequest.getLongValue(CDO.getFieldId(modify.getIdValueId()));
		// The server lookup sits outside the try below, so a bad id or object name throws out to
		// the caller instead of being logged.
		CacheClient mcc = getCacheClient(modify.getName(), lId);
		
		ReadTrans[] transes = modify.getReadTrans();
		
		for(int j=0;j<transes.length;j++)
		{
			// Stays empty in the log message when a failure happens before the key is built.
			String strKey = "";
			try
			{
				ReadTrans trans = transes[j];
				CDO cdoReadRequest = new CDO();
				cdoReadRequest.setStringValue("strServiceName", trans.getServiceName());
				cdoReadRequest.setStringValue("strTransName", trans.getTransName());
				
				Field[] fields = trans.getField();
				for(int i=0;i<fields.length;i++)
				{
					String strValueId = CDO.getFieldId(fields[i].getValueId());

					
					// Each parameter value comes from the original request first and falls back to
					// the original response, so values produced by the transaction can be passed
					// on. A value absent from both is treated as a configuration error.
					ObjectExt objExt = cdoRequest.exists(strValueId) ? cdoRequest.getObject(strValueId) : null;
					if(objExt == null && cdoResponse.exists(strValueId))
						objExt = cdoResponse.getObject(strValueId);
					if(objExt == null)
						throw new RuntimeException("Cache config error: ModifyCachedObject.ReadTrans.Field.ValueId not found:" + strValueId);
					cdoReadRequest.setObjectExt(CDO.getFieldId(fields[i].getId()), objExt);
				}
				
				CDO cdoReadResponse = new CDO();
				// A null Return or nonzero code aborts only this ReadTrans; the catch below logs
				// it and the loop moves to the next one.
				Return ret = ((ServiceBus)serviceBus).handleTransWithoutFix(trans.getServiceName(), cdoReadRequest, cdoReadResponse);
				if(ret == null || ret.getCode() != 0)
					throw new RuntimeException("handleTransWithoutFix failed: ret=" + ret);
				
				StringBuilder strbObjectKey = new StringBuilder(modify.getName());
				strbObjectKey.append('.');
				
				String[] strsKeyId = modify.getKeyId();
				if(strsKeyId != null && strsKeyId.length > 0)
				{
					for(int i=0;i<strsKeyId.length;i++)
					{
						if(i > 0)
							strbObjectKey.append('.');
						
						String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
						strbObjectKey.append(strKeyValue);
					}
				}
				else
					strbObjectKey.append(lId);
				
				strKey = strbObjectKey.toString();
				boolean bResult = mcc.putCacheValue(strKey, cdoReadResponse);
				if(!bResult)
					logger.warn("Modify cache object " + strKey + " failed");
			}
			catch(Exception e)
			{
				// Catching inside each iteration keeps one failed read from stopping the remaining
				// ones.
				logger.warn("Modify cache object " + strKey + " failed:" + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Applies a rule's items in order, and only when the original transaction succeeded. For each
	 * item, only the first non-null of add, delete and modify, checked in that order, is applied.
	 */
	private void handleTrans(PostfixedTrans trans, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		if(ret.getCode() != 0)
			return;
		
		PostfixedTransItem[] items = trans.getPostfixedTransItem();
		for(int i=0;i<items.length;i++)
		{
			AddCachedObject add = items[i].getAddCachedObject();
			if(add != null)
			{
				addCachedObject(add, cdoRequest, cdoResponse);
				continue;
			}
			
			DeleteCachedObject delete = items[i].getDeleteCachedObject();
			if(delete != null)
			{
				deleteCachedObject(delete, cdoRequest, cdoResponse);
				continue;
			}
			
			ModifyCachedObject modify = items[i].getModifyCachedObject();
			if(modify != null)
			{
				modifyCachedObject(modify, cdoRequest, cdoResponse);
				continue;
			}
		}
	}
	
	/**
	 * Parses the configuration, opens every server connection, then registers the transaction
	 * rules. Any failure returns a nonzero Return, and a failure while opening connections also
	 * calls destroy.
	 */
	@Override
	public Return init(ClassLoader classLoader)
	{
		if(classLoader == null)
			classLoader = this.getClass().getClassLoader();
		
		String strCacheServiceXML = servicePlugin.getParameter("PostfixCacheService.xml");
		if(strCacheServiceXML == null)
			return Return.valueOf(-1, "Parameter PostfixCacheService.xml not defined in plugin.xml");
		
		// The encoding defaults to utf-8 when the parameter is missing.
		String strCacheServiceXMLEncoding = servicePlugin.getParameter("PostfixCacheService.xml.Encoding", "utf-8");
		
		logger.info("Loading Postfix CacheService xml " + strCacheServiceXML);
		
		Postfix postfix = null;
		
		String strXML = Utility.readTextResource(strCacheServiceXML, strCacheServiceXMLEncoding, classLoader);
		if(strXML == null)
		{
			logger.error("Read xml file " + strCacheServiceXML + " failed");
			return Return.valueOf(-1, "Read xml file " + strCacheServiceXML + " failed");
		}
		
		try
		{
			postfix = Postfix.fromXML(strXML);
		}
		catch(Exception e)
		{
			logger.error("Parse xml file " + strCacheServiceXML + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strCacheServiceXML + " failed");
		}
		
		Return ret = Return.OK;
		int nCount = postfix.getObjectCount();
		try
		{
			for(int i=0;i<nCount;i++)
			{
				// Fully qualified because the schema type named Object would otherwise clash with
				// java.lang.Object.
				com.soldenix.plugin.schema.cacheservice.Object obj = postfix.getObject(i);
				int nServerCount = obj.getServerCount();
				// Array order is the order getCacheClient uses for capacity ranges, so reordering
				// servers in the XML moves ids between servers.
				CacheClient mccs[] = new CacheClient[nServerCount];
				for(int j=0;j<nServerCount;j++)
				{
					Server server = obj.getServer(j);
					CacheClient mcc = new CacheClient();
					mcc.setDriver(server.getDriver());
					
					HashMap<String, String> hmParameter = new HashMap<String, String>();
					for(Parameter para : server.getParameter())
						hmParameter.put(para.getName(), para.getValue());
					
					ret = mcc.open(server.getHost(), server.getPort(), hmParameter);
					// Returning here still runs the finally block, which sees the nonzero code and
					// calls destroy.
					if(ret.getCode() != 0)
						return ret;
					
					mcc.setCapacity(server.getCapacity());
					
					mccs[j] = mcc;
				}
				
				// A later object with the same name replaces the earlier array in the map.
				hmMCCs.put(obj.getName(), mccs);
			}
		}
		catch(Exception e)
		{
			ret = Return.valueOf(-1, e.getLocalizedMessage());
		}
		finally
		{
			// Both the early return and a caught exception leave ret nonzero, so a failure while
			// opening connections ends in destroy.
			if(ret.getCode() != 0)
			{
				destroy();
			}
		}
		
		if(ret.getCode() != 0)
			return ret;
		
		nCount = postfix.getPostfixedTransCount();
		
		for(int i=0;i<nCount;i++)
		{
			PostfixedTrans trans = postfix.getPostfixedTrans(i);
			String strKey = trans.getServiceName() + '.' + trans.getTransName();
			// Keys are lower-cased here and in onTransHandled, so names match regardless of case.
			// For example, Shop.AddOrder is stored as shop.addorder.
			hmPostfixedTrans.put(strKey.toLowerCase(), trans);
		}

		return Return.OK;
	}

	@Override
	public void destroy()
	{
		// Closes every client in every registered array, then empties both maps, so onTransHandled
		// no longer matches any transaction.
		Iterator<CacheClient[]> iter = hmMCCs.values().iterator();
		while(iter.hasNext())
		{
			CacheClient mccs[] = iter.next();
			for(int i=0;i<mccs.length;i++)
			{
				if(mccs[i] != null)
					mccs[i].close();
			}
		}
		
		hmMCCs.clear();
		hmPostfixedTrans.clear();
	}

	@Override
	public void onTransHandled(CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		// The request's strServiceName and strTransName form the dotted, lower-cased lookup key.
		// Transactions without a rule are ignored.
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = strServiceName + '.' + strTransName;
		
		PostfixedTrans trans = hmPostfixedTrans.get(strKey.toLowerCase());
		if(trans != null)
			handleTrans(trans, cdoRequest, cdoResponse, ret);
	}
	
	/**
	 * Maps each object name to its server array in config order; filled by init and read by
	 * getCacheClient.
	 */
	private HashMap<String, CacheClient[]> hmMCCs = new HashMap<String, CacheClient[]>();
	/**
	 * Maps a lower-cased service.transaction name to its cache rule.
	 */
	private HashMap<String, PostfixedTrans> hmPostfixedTrans = new HashMap<String, PostfixedTrans>();
}
