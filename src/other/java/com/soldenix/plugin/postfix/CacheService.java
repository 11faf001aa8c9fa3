/*
 * Keeps memcached entries in step with transactions, as set out in an XML file. init opens one
 * MemcachedClient per distinct host:port, groups them into MemCacheClient arrays per cached-object
 * name, each with a capacity, and indexes postfixed transactions under lowercased "service.trans"
 * keys. After a successful transaction, onTransHandled finds its configuration and each item
 * stores the response under a key, deletes that key, or refreshes it by running read transactions
 * and storing their responses. A numeric id read from the request picks the MemCacheClient by
 * cumulative capacity and, when no key fields are set, also completes the key. destroy shuts down
 * every connection and empties all three maps.
 */
package com.soldenix.plugin.postfix;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.MemCacheClient;
import com.soldenix.cdolib.servicebus.PostfixTransService;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.schema.cacheservice.AddCachedObject;
import com.soldenix.plugin.schema.cacheservice.DeleteCachedObject;
import com.soldenix.plugin.schema.cacheservice.Field;
import com.soldenix.plugin.schema.cacheservice.ModifyCachedObject;
import com.soldenix.plugin.schema.cacheservice.Postfix;
import com.soldenix.plugin.schema.cacheservice.PostfixedTrans;
import com.soldenix.plugin.schema.cacheservice.PostfixedTransItem;
import com.soldenix.plugin.schema.cacheservice.ReadTrans;
import com.soldenix.plugin.schema.cacheservice.Server;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class CacheService extends PostfixTransService
{
	private static Logger logger=Logger.getLogger(CacheService.class);
	/**
	 * Maps a cached-object name to its MemCacheClients, in the order the servers appear in the
	 * XML, each covering a range of ids sized by its capacity.
	 */
	private HashMap<String,MemCacheClient[]> hmObjectMCCs;
	/**
	 * Keyed by "host:port", so objects whose servers share a host reuse one MemcachedClient.
	 */
	private HashMap<String,MemcachedClient> hmHostClients;
	private HashMap<String,PostfixedTrans> hmPostfixedTrans;
	/**
	 * Either empty or the configured namespace plus a trailing dot, put in front of every cache
	 * key.
	 */
	private String strNamespace;
	//构造方法
	public CacheService()
	{
		hmHostClients = new HashMap<String,MemcachedClient>();
		hmObjectMCCs = new HashMap<String,MemCacheClient[]>();
		hmPostfixedTrans = new HashMap<String,PostfixedTrans>();		
		strNamespace="";
	}
	//打开链接
	private Return open(String host, int port)
	{
		String[] strsHost=Utility.splitString(host, '|');
		if(strsHost.length==0)
		{
			return Return.valueOf(-1,"hosts cannot be empty");			
		}
		
		Return ret=Return.OK;
		for(int i=0;i<strsHost.length;i++)
		{
			MemcachedClient client=null;
			String strKey=strsHost[i]+":"+port;
			
			InetSocketAddress isa = new InetSocketAddress(strsHost[i], port);
			try
			{
				client = new MemcachedClient(new InetSocketAddress[] { isa });
				
				hmHostClients.put(strKey, client);
			}
			catch(Exception e)
			{
				ret = Return.valueOf(-1,"can not connect to "+host+":"+port,e.getMessage());
				break;
			}
		}
		return ret;
	}	
	/**
	 * 根据cacheName和业务ID，获得cache对象
	 * @param strName
	 * @param lId
	 * @return
	 */
	private MemCacheClient getCacheClient(String strName, long lId)
	{
		MemCacheClient[] mccs=hmObjectMCCs.get(strName);
		if(mccs==null)
		{
			throw new RuntimeException("Memcache config error: "+strName+'.'+lId);
		}
		else
		{
			long lCount=0;
			MemCacheClient mcc = null;			
			for(int i=0;i<mccs.length;i++)
			{
				mcc=mccs[i];
				lCount+=mcc.getCapacity();
				if(lCount>lId)
				{
					break;
				}
				// Cleared each time so that running off the end of the loop leaves null and
				// reaches the exception below.
				mcc=null;
			}
			if(mcc==null)
			{
				throw new RuntimeException("Memcache config error: "+strName+'.'+lId);
			}
			return mcc;
		}
	}
	/**
	 * 将数据放入cache
	 * @param add
	 * @param cdoRequest
	 * @param cdoResponse
	 */
	private void addCachedObject(AddCachedObject add,CDO cdoRequest,CDO cdoResponse)
	{
		// The key is the namespace, the object name, a dot, then either the configured key fields'
		// string values joined by dots or the id. With namespace "app.", name "user" and key
		// fields holding "x" and "y" it is "app.user.x.y"; with no key fields and id 42 it is
		// "app.user.42".
		long lId=cdoRequest.getLongValue(CDO.getFieldId(add.getIdValueId()));
		MemCacheClient mcc = getCacheClient(add.getName(), lId);
		StringBuilder strbObjectKey=new StringBuilder(strNamespace+add.getName());
		
		strbObjectKey.append('.');
		String[] strsKeyId = add.getKeyId();
		if (strsKeyId!=null && strsKeyId.length>0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i>0)
				{
					strbObjectKey.append('.');
				}
				String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
				strbObjectKey.append(strKeyValue);
			}
		}
		else
		{
			strbObjectKey.append(lId);
		}
		String strKey=strbObjectKey.toString();
		boolean bResult=false;
		// The expiry in seconds is passed only when the configuration sets one; otherwise the
		// two-argument put is used.
		if(add.hasExpireSecond())
		{
			bResult=mcc.putCacheValue(strKey, cdoResponse, add.getExpireSecond());
		}
		else
		{
			bResult=mcc.putCacheValue(strKey, cdoResponse);
		}
		// A failed store is only logged; the transaction's own result is not changed.
		if(!bResult)
		{
			logger.warn("Add cache object "+strKey+" failed");
		}
	}
	/**
	 * 将数据从cache中删除
	 * @param delete
	 * @param cdoRequest
	 * @param cdoResponse
	 */
	private void deleteCachedObject(DeleteCachedObject delete,CDO cdoRequest,CDO cdoResponse)
	{
		// Builds the same key as addCachedObject, so a delete configured with the same name and
		// key fields removes what an add stored.
		long lId=cdoRequest.getLongValue(CDO.getFieldId(delete.getIdValueId()));
		MemCacheClient mcc = getCacheClient(delete.getName(), lId);
		StringBuilder strbObjectKey=new StringBuilder(strNamespace+delete.getName());
		
		strbObjectKey.append('.');
		String[] strsKeyId = delete.getKeyId();
		if (strsKeyId!=null && strsKeyId.length>0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i>0)
				{
					strbObjectKey.append('.');
				}
				String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
				strbObjectKey.append(strKeyValue);
			}
		}
		else
		{
			strbObjectKey.append(lId);
		}
		String strKey=strbObjectKey.toString();
		boolean bResult=mcc.deleteCacheValue(strKey);
		if(!bResult)
		{
			logger.error("Delete cache object "+strKey+" failed");
		}
	}
	/**
	 * 将数据从cache中更新
	 * @param modify
	 * @param cdoRequest
	 * @param cdoResponse
	 */
	private void modifyCachedObject(ModifyCachedObject modify,CDO cdoRequest,CDO cdoResponse)
	{
		long lId=cdoRequest.getLongValue(CDO.getFieldId(modify.getIdValueId()));
		MemCacheClient mcc = getCacheClient(modify.getName(), lId);
		
		ReadTrans[] transes = modify.getReadTrans();
		// Each read transaction runs inside its own try block, so one failure is logged and the
		// next still runs. All of them write the same key, so of several successful reads the last
		// one's response stays in the cache.
		for (int j = 0; j < transes.length; j++)
		{
			String strKey="";
			try
			{
				ReadTrans trans=transes[j];
				CDO cdoReadRequest=new CDO();
				
				cdoReadRequest.setStringValue("strServiceName", trans.getServiceName());
				cdoReadRequest.setStringValue("strTransName", trans.getTransName());
				Field[] fields = trans.getField();
				for(int i=0;i<fields.length;i++)
				{
					String strValueId = CDO.getFieldId(fields[i].getValueId());
					// Request fields are looked up before response fields; a field found in
					// neither aborts this read transaction with a configuration error.
					ObjectExt objExt=cdoRequest.getObject(strValueId);
					if(objExt==null)
					{
						objExt=cdoResponse.getObject(strValueId);
					}					
					if(objExt==null)
					{
						throw new RuntimeException("Cache config error: ModifyCachedObject.ReadTrans.Field.ValueId not found:"+strValueId);
					}
					cdoReadRequest.setObjectExt(CDO.getFieldId(fields[i].getId()), objExt);
				}
				CDO cdoReadResponse=new CDO();
				Return ret=((ServiceBus)serviceBus).handleTransWithoutFix( trans.getServiceName(), cdoReadRequest, cdoReadResponse);
				// A null or non-zero result aborts this read, leaving the cached entry as it was.
				if(ret==null || ret.getCode()!=0)
				{
					throw new RuntimeException("handleTransWithoutFix failed: ret="+ret);
				}
				StringBuilder strbObjectKey=new StringBuilder(strNamespace+modify.getName());
				
				strbObjectKey.append('.');
				String[] strsKeyId = modify.getKeyId();
				if (strsKeyId!=null && strsKeyId.length>0)
				{
					for(int i=0;i<strsKeyId.length;i++)
					{
						if(i>0)
						{
							strbObjectKey.append('.');
						}
						String strKeyValue = cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
						strbObjectKey.append(strKeyValue);
					}
				}
				else
				{
					strbObjectKey.append(lId);
				}
				strKey=strbObjectKey.toString();
				boolean bResult=mcc.putCacheValue(strKey, cdoReadResponse);
				if(!bResult)
				{
					logger.warn("Modify cache object "+strKey+" failed");
				}
			}
			catch (Exception e)
			{
				// If the failure came before the key was built, strKey is still empty in this
				// message.
				logger.warn("Modify cache object "+strKey+" failed:"+e.getMessage());				
			}
		}
	}
	
	/**
	 * 根据修饰配置处理cache
	 * @param trans
	 * @param cdoRequest
	 * @param cdoResponse
	 * @param ret
	 */
	private void handleTrans(PostfixedTrans trans,CDO cdoRequest,CDO cdoResponse,Return ret)
	{
		// Nothing is cached for a transaction that failed.
		if(ret.getCode()!=0)
		{
			return;
		}
		PostfixedTransItem[] items = trans.getPostfixedTransItem();
		// Each item uses the first of add, delete or modify that it holds. An exception from
		// getCacheClient or from reading the id leaves this method, so later items do not run.
		for(int i=0;i<items.length;i++)
		{
			AddCachedObject add=items[i].getAddCachedObject();
			if(add != null)
			{
				addCachedObject(add,cdoRequest,cdoResponse);
			}
			else
			{
				DeleteCachedObject delete=items[i].getDeleteCachedObject();
				if(delete != null)
				{
					deleteCachedObject(delete,cdoRequest,cdoResponse);
				}
				else
				{
					ModifyCachedObject modify = items[i].getModifyCachedObject();
					if (modify != null)
					{
						modifyCachedObject(modify, cdoRequest, cdoResponse);						
					}
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#onTransHandled(com.soldenix.cdolib.data.cdo.CDO, com.soldenix.cdolib.data.cdo.CDO, com.soldenix.cdolib.base.Return)
	 */
	@Override
	public void onTransHandled(CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		String strServiceName=cdoRequest.getStringValue("strServiceName");
		String strTransName=cdoRequest.getStringValue("strTransName");
		String strKey=strServiceName+'.'+strTransName;
		
		PostfixedTrans trans=hmPostfixedTrans.get(strKey.toLowerCase());
		if(trans!=null)
		{
			handleTrans(trans, cdoRequest, cdoResponse, ret);
		}		
	}
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#init(java.lang.ClassLoader)
	 */
	@Override
	public Return init(ClassLoader classLoader)
	{
		if(classLoader==null)
		{
			classLoader=this.getClass().getClassLoader();
		}
		// The XML file name must be given as a plugin parameter; its encoding is optional and
		// defaults to utf-8.
		String strCacheServiceXML = servicePlugin.getParameter("PostfixCacheService.xml");
		if(strCacheServiceXML==null)
		{
			return Return.valueOf(-1,"Parameter PostfixCacheService.xml not defined in plugin.xml");
		}
		String strCacheServiceXMLEncoding=servicePlugin.getParameter("PostfixCacheService.xml.Encoding","utf-8");
		logger.info("Loading Postfix CacheService xml "+strCacheServiceXML);
		
		Postfix postfix = null;
		String strXML =Utility.readTextResource(strCacheServiceXML, strCacheServiceXMLEncoding, classLoader);
		if(strXML==null)
		{
			logger.error("Read xml file "+strCacheServiceXML+" failed");
			return Return.valueOf(-1,"Read xml file "+strCacheServiceXML+" failed");
		}
		
		try
		{
			postfix=Postfix.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse xml file "+strCacheServiceXML+" failed",e);
			return Return.valueOf(-1,"Parse xml file "+strCacheServiceXML+" failed");
		}
		
		com.soldenix.plugin.schema.cacheservice.Object obj;
		Server server;
		Return ret=Return.OK;
		
		int nCount = postfix.getObjectCount();

		MemcachedClient[] clients;
		MemCacheClient[] mccs;
		MemCacheClient mcc;
		
		try
		{
			for (int i = 0; i < nCount; i++)
			{
				obj = postfix.getObject(i);
				int nServerCount = obj.getServerCount();
				// One MemCacheClient per Server element; its place in the array sets which id
				// range it serves in getCacheClient.
				mccs = new MemCacheClient[nServerCount];
				for (int j = 0; j < nServerCount; j++)
				{
					server = obj.getServer(j);
					mcc = new MemCacheClient();
					String strsHost[]=Utility.splitString(server.getHost(), '|');
					if (strsHost.length==0)
					{
						return Return.valueOf(-1, "hosts cannot be empty");
					}
					clients = new MemcachedClient[strsHost.length];
					for (int k = 0; k < strsHost.length; k++)
					{
						String strKey=strsHost[k]+":"+server.getPort();
						// A connection is opened only for a host:port not seen before, so several
						// objects can share the same client.
						if(!hmHostClients.containsKey(strKey))
						{
							Return re=open(strsHost[k], server.getPort());
							if(re.getCode()!=0)
							{
								return re;
							}
						}
						clients[k]=hmHostClients.get(strKey);
					}
					mcc.setClients(clients);
					mcc.setCapacity(server.getCapacity());
					mccs[j] = mcc;
				}
				// A later object with the same name replaces the earlier one's clients, while
				// their connections stay in hmHostClients.
				hmObjectMCCs.put(obj.getName(), mccs);
			}
		}
		catch (Exception e)
		{
			ret=Return.valueOf(-1,e.getLocalizedMessage());
		}
		finally
		{
			// After an exception, destroy closes every connection opened so far and empties the
			// maps before the error is returned.
			if (ret.getCode()!=0)
			{
				destroy();
			}
		}
		
		if(ret.getCode()!=0)
		{
			return ret;
		}
		PostfixedTrans trans;
		String strKey;
		
		nCount = postfix.getPostfixedTransCount();
		for(int i=0;i<nCount;i++)
		{
			trans = postfix.getPostfixedTrans(i);
			strKey=trans.getServiceName()+'.'+trans.getTransName();
			hmPostfixedTrans.put(strKey.toLowerCase(), trans);
		}
		// The namespace gets its dot here so that key building only has to put strNamespace in
		// front of the object name.
		if(postfix.getNamespace()!=null && postfix.getNamespace().length()>0)
		{
			strNamespace=postfix.getNamespace()+".";
		}
		return Return.OK;
	}
	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#destroy()
	 */
	@Override
	public void destroy()
	{
		// Each distinct host:port client is shut down exactly once, even when several objects
		// share it, since the map holds it under one key.
		MemcachedClient mccs;
		Iterator<MemcachedClient> iter = hmHostClients.values().iterator();
		while(iter.hasNext())
		{
			mccs = iter.next();
			mccs.shutdown();
		}
		hmHostClients.clear();
		hmObjectMCCs.clear();
		hmPostfixedTrans.clear();
	}
}
