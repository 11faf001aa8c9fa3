/*
 * Writes each cache value to every server listed in open and reads it back from the first server
 * that answers without an exception. open creates one ICacheClient per host, either from the
 * configured driver class or as a MemCacheClient, and opens each one. All other methods use the
 * array that open fills, so open must succeed first. A write is all-or-nothing through rollback.
 * Delete and close are sent to every client.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 缓存类，将缓存值写入多个缓存服务器
 */
public class CacheClient 
{
	static Logger logger = Logger.getLogger(CacheClient.class);
	/**
	 * The two-argument putCacheValue passes this as the expire time.
	 */
	public static int FOREVER = 2000000;
	/**
	 * 缓存容量
	 */
	public void setCapacity( long lCapacity )
	{
		this.lCapacity = lCapacity;
	}
	public long getCapacity()
	{
		return this.lCapacity;
	}
	/**
	 * 设置驱动程序，缺省为com.soldenix.cdolib.net.MemCacheClient
	 * @param strDriver
	 */
	public void setDriver( String strDriver )
	{
		this.strDriver = strDriver;
	}
	public String getDriver()
	{
		return this.strDriver;
	}
	/**
	 * 打开缓存服务器连接，多个服务器以'|'分隔
	 */
	public Return open( String strHosts, int nPort, Map<String,String> mapParameter )
	{
		// For example, "a|b" gives two hosts and two clients, all using the same port and
		// parameters.
		String[] strsHost = Utility.splitString(strHosts,'|');
		if ( strsHost.length == 0 )
			return Return.valueOf(-1,"Hosts cannot be empty");
		Return ret = Return.OK;
		this.clients = new ICacheClient[strsHost.length];
		for( int i=0; i<strsHost.length; i++ )
		{
			try
			{
				if ( strDriver != null && strDriver.length() > 0 )
				{
					// The driver class needs a public no-argument constructor and must implement
					// ICacheClient; otherwise the exception is handled by the catch below.
					this.clients[i] = (ICacheClient)Class.forName(strDriver).newInstance();
				}
				else
				{
					this.clients[i] = new MemCacheClient();
				}
				ret = this.clients[i].open(strsHost[i], nPort, mapParameter);
				if ( ret.getCode() != 0 )
				{
					// A non-zero open code is turned into an exception so one catch handles every
					// failure.
					throw new RuntimeException(ret.getText());
				}
			}
			catch( Exception ex )
			{
				// Only clients 0 to i-1 are closed; if the third host fails, the first two are
				// closed.
				ret = Return.valueOf(-1, "can not connect to " + strsHost[i] + ":" + nPort,ex.getMessage());
				// 关闭已经打开的连接
				for( int j=0; j<i; j++ )
				{
					this.clients[j].close();
				}
				return ret;
			}
		}
		return ret;
	}
	/**
	 * 放置缓存值
	 * @param strCacheKey KEY值
	 * @param obj 对象体
	 * @param nExpireTime 过期时间
	 * @return
	 */
	public boolean putCacheValue( String strCacheKey, Object obj, int nExpireTime )
	{
		for( int i=0; i<this.clients.length; i++ )
		{
			// With three servers, if the second rejects the write, the key is deleted from the
			// first, the third is never written, and false is returned.
			boolean bResult = this.clients[i].putCacheValue(strCacheKey, obj, nExpireTime);
			if ( bResult == false )
			{
				// 如果装载失败要回滚已经成功写入的记录
				for( int j=0; j<i; j++ )
				{
					this.clients[j].deleteCacheValue(strCacheKey);
				}
				return false;
			}
		}
		return true;
	}
	/**
	 * 放置缓存值
	 * @param strCacheKey KEY值
	 * @param obj 对象体
	 * @return
	 */
	public boolean putCacheValue( String strCacheKey, Object obj )
	{
		return this.putCacheValue(strCacheKey, obj, CacheClient.FOREVER);
	}
	/**
	 * 获取缓存对象
	 * @param strCacheKey 缓存KEY值
	 * @return
	 */
	public Object getCacheValue( String strCacheKey )
	{
		for( int i=0; i<this.clients.length; i++ )
		{
			try
			{
				// The first client that returns normally decides the result, even when that result
				// is null; only an exception moves on to the next server.
				return this.clients[i].getCacheValue(strCacheKey);
			}
			catch( Exception ex )
			{
				// 读取失败时尝试下一个服务器
			}
		}
		return null;
	}
	/**
	 * 删除缓存值
	 * @param strCacheKey 缓存KEY值
	 * @return
	 */
	public boolean deleteCacheValue( String strCacheKey )
	{
		for( int i=0; i<this.clients.length; i++ )
		{
			// Per-client results are not checked, so this always returns true.
			this.clients[i].deleteCacheValue(strCacheKey);
		}
		return true;
	}
	/**
	 * 关闭缓存服务器连接
	 */
	public void close()
	{
		for( int i=0; i<this.clients.length; i++ )
		{
			this.clients[i].close();
		}
	}
	
	private ICacheClient[] clients;		// 缓存服务器客户端

	private long lCapacity;
	private String strDriver;
	
}
