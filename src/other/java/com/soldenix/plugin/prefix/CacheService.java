/*
 * Serves selected transactions from memcached. init reads an XML resource named by the plugin
 * parameter PrefixCacheService.xml, builds per-object arrays of MemCacheClient wrappers over
 * shared MemcachedClient connections, and indexes the configured prefixed transactions by
 * lowercased "service.trans". handleTrans looks up the request's transaction, picks a client by
 * the request's numeric id, builds a cache key and copies every field of the cached CDO into the
 * response. init must run before handleTrans, and destroy shuts down all connections and empties
 * the maps.
 */
package com.soldenix.plugin.prefix;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.MemCacheClient;
import com.soldenix.cdolib.servicebus.PrefixTransService;
import com.soldenix.plugin.schema.cacheservice.Prefix;
import com.soldenix.plugin.schema.cacheservice.PrefixedTrans;
import com.soldenix.plugin.schema.cacheservice.Server;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class CacheService extends PrefixTransService
{
	private static Logger logger=Logger.getLogger(CacheService.class);
	
	/**
	 * Maps each cached object name to its clients, ordered so that each client covers the next
	 * block of ids by its capacity.
	 */
	private HashMap<String,MemCacheClient[]> hmObjectMCCs;
	/**
	 * Holds one connection per "host:port", shared by every object and server entry that names it.
	 */
	private HashMap<String,MemcachedClient> hmHostClients=new HashMap<String,MemcachedClient>();
	private HashMap<String,PrefixedTrans> hmPrefixedTrans;
	private String strNamespace;

	/**
	 * Walks the servers summing capacities and returns the first one whose running total exceeds
	 * lId. With capacities 100 and 200, id 50 goes to the first, 150 goes to the second, and 300
	 * or more finds none and throws.
	 */
	private MemCacheClient getCacheClient(String strName,long lId)
	{
		MemCacheClient[] mccs=hmObjectMCCs.get(strName);
		if(mccs==null)
			throw new RuntimeException("Memcache config error: "+strName+'.'+lId);
		
		long lCount=0;
		MemCacheClient mcc=null;
		for(int i=0;i<mccs.length;i++)
		{
			mcc=mccs[i];
			lCount+=mcc.getCapacity();
			if(lCount>lId)
				break;
			mcc=null;
		}
		
		if(mcc==null)
			throw new RuntimeException("Memcache config error: "+strName+'.'+lId);
		return mcc;
	}
	private Return handleTrans(PrefixedTrans readCache,CDO cdoRequest,CDO cdoResponse)
	{
		long lId=cdoRequest.getLongValue(CDO.getFieldId(readCache.getCachedObject().getIdValueId()));
		MemCacheClient mcc=getCacheClient(readCache.getCachedObject().getName(), lId);
		// The key is the namespace plus the object name plus '.', followed by either the key-field
		// values joined by '.' or the id; namespace "app.", name User and key values x and y give
		// "app.User.x.y".
		StringBuilder strbObjectKey=new StringBuilder(strNamespace+readCache.getCachedObject().getName());
		strbObjectKey.append('.');
		String[] strsKeyId=readCache.getCachedObject().getKeyId();
		if(strsKeyId!=null&&strsKeyId.length>0)
		{
			for(int i=0;i<strsKeyId.length;i++)
			{
				if(i>0)
					strbObjectKey.append('.');
				String strKeyValue=cdoRequest.getStringValue(CDO.getFieldId(strsKeyId[i]));
				strbObjectKey.append(strKeyValue);
			}
		} else {
			//没有指定ｋｅｙ，默认为Ｉｄ
			strbObjectKey.append(lId);
		}
		
		//从Ｃａｃｈｅ中读取数据
		CDO cdo=(CDO)mcc.getCacheValue(strbObjectKey.toString());
		// A cache miss returns null, just as an unknown transaction does in the public
		// handleTrans; a hit ends in Return.OK.
		if(cdo==null)
			return null;
		
		int nFieldCount=cdo.getFieldCount();
		// Copies each field of the cached CDO into the response under the same field id.
		for(int i=0;i<nFieldCount;i++)
		{
			String strFieldId=cdo.getFieldIdAt(i);
			ObjectExt objExt=cdo.getObjectAt(i);
			cdoResponse.setObjectExt(strFieldId, objExt);
		}
		
		return Return.OK;
	}

	public CacheService()
	{
		super();
		hmObjectMCCs=new HashMap<String,MemCacheClient[]>();
		hmPrefixedTrans=new HashMap<String,PrefixedTrans>();
		strNamespace="";
	}
	@Override
	public Return init(ClassLoader classLoader)
	{
		// Falls back to this class's loader so that the XML resource can still be read when the
		// caller passes null.
		if(classLoader==null)
			classLoader=getClass().getClassLoader();
		
		String strCacheServiceXML=servicePlugin.getParameter("PrefixCacheService.xml");
		if(strCacheServiceXML == null)
			return Return.valueOf(-1,
					"Parameter PrefixCacheService.xml not defined in plugin.xml");
		
		String strCacheServiceXMLEncoding=servicePlugin.getParameter("PrefixCacheService.xml.Encoding","utf-8");
		logger.info("Loading Prefix CacheService xml "+strCacheServiceXML);
		String strXML=Utility.readTextResource(strCacheServiceXML,strCacheServiceXMLEncoding, classLoader);
		if(strXML == null)
		{
			logger.error("Read xml file "+strCacheServiceXML+" failed");
			return Return.valueOf(-1,
					"Read xml file "+strCacheServiceXML+" failed");
		}
		Prefix prefix=null;
		try
		{
			prefix=Prefix.fromXML(strXML);
		} catch(Exception e) {
			logger.error("Parse xml file "+strCacheServiceXML+" failed",e);
			return Return.valueOf(-1,
					"Parse xml file "+strCacheServiceXML+" failed");
		}
		Return ret=Return.OK;
		
		//构造所有Memcache对象
		int nCount=prefix.getObjectCount();
		
		try
		{
			for(int i=0;i<nCount;i++)
			{
				com.soldenix.plugin.schema.cacheservice.Object obj=prefix.getObject(i);
				int nServerCount=obj.getServerCount();
				MemCacheClient[] mccs=new MemCacheClient[nServerCount];
				
				for(int j=0;j<nServerCount;j++)
				{
					Server server=obj.getServer(j);
					MemCacheClient mcc=new MemCacheClient();
					
					//打开Memcache客户端连接
					String[] strsHost=Utility.splitString(server.getHost(), '|');
					if(strsHost.length==0)
						return Return.valueOf(-1,"hosts cannot be empty");
		
					MemcachedClient[] clients=new MemcachedClient[strsHost.length];
					for(int k=0;k<strsHost.length;k++)
					{
						// Connections are reused across servers and objects by "host:port", so a
						// host listed twice opens only one client.
						String strKey=strsHost[k]+":"+server.getPort();
						if(!hmHostClients.containsKey(strKey))
						{
							Return re=open(strsHost[k],server.getPort());
							if(re.getCode() != 0) return re;
						}
						clients[k]=hmHostClients.get(strKey);
					}
					mcc.setClients(clients);
					mcc.setCapacity(server.getCapacity());
					
					mccs[j]=mcc;
				}
				hmObjectMCCs.put(obj.getName(), mccs);
			}
		} catch(Exception e) {
			ret=Return.valueOf(-1,e.getLocalizedMessage());
		} finally {
			// After an exception, ret is non-zero, and every connection opened so far is shut down
			// before init returns.
			if(ret.getCode() != 0) destroy();
		}
		if(ret.getCode() != 0) return ret;
		
		nCount=prefix.getPrefixedTransCount();
		for(int i=0;i<nCount;i++)
		{
			PrefixedTrans readCache=prefix.getPrefixedTrans(i);
			
			String strKey=readCache.getServiceName()+'.'+readCache.getTransName();
			// Lowercased so that the lookup in handleTrans, which also lowercases, is
			// case-insensitive.
			hmPrefixedTrans.put(strKey.toLowerCase(), readCache);
		}
		// Adding the trailing '.' here makes every key start with "ns." for a non-empty namespace
		// ns; an empty namespace leaves keys unprefixed.
		if(prefix.getNamespace()!=null&&prefix.getNamespace().length()>0)
		{
			strNamespace=prefix.getNamespace()+".";
		}
		
		return Return.OK;
	}
	@Override
	public void destroy()
	{
		// Shuts down each shared connection, then empties all three maps, so a later handleTrans
		// finds no transaction and returns null.
		Iterator<MemcachedClient> iter = hmHostClients.values().iterator();
		while(iter.hasNext()){
			MemcachedClient mccs = iter.next();
			mccs.shutdown();
		}
		hmHostClients.clear();
		hmObjectMCCs.clear();
		hmPrefixedTrans.clear();
	}

	@Override
	public Return handleTrans(CDO cdoRequest,CDO cdoResponse)
	{
		//检查是否能够支持此事务
		String strServiceName=cdoRequest.getStringValue("strServiceName");
		String strTransName=cdoRequest.getStringValue("strTransName");
		String strKey=strServiceName+'.'+strTransName;
		
		PrefixedTrans trans=hmPrefixedTrans.get(strKey.toLowerCase());
		if(trans!=null)
		{
			return handleTrans(trans,cdoRequest,cdoResponse);
		}
		return null;
	}
	/**
	 * Splits host on '|' again, opens a MemcachedClient for each part on the same port and stores
	 * it under "host:port"; the first failed connection stops the loop and returns code -1.
	 */
	private Return open(String host,int port)
	{
    	String[] strsHost=Utility.splitString(host, '|');
		if(strsHost.length==0)
			return Return.valueOf(-1,"hosts cannot be empty");
    	MemcachedClient client=null;
    	Return ret=Return.OK;
		for(int i=0;i<strsHost.length;i++)
		{
			String strKey=strsHost[i]+":"+port;
			InetSocketAddress isa = new InetSocketAddress(strsHost[i],port);
	    	try{
	    		client = new MemcachedClient(isa);
	    		hmHostClients.put(strKey, client);
	    	}catch(Exception e){
	    		ret=Return.valueOf(-1,
	    		"can not connect to "+host+":"+port,e.getMessage());
	    		break;
	    	}
		}
    	
		return ret;
	}
}
