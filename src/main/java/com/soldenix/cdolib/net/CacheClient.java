/*
 * Spreads cache operations over several back-end clients, one per host in a semicolon-separated
 * list. open builds the clients array, making each client from the class named by the driver
 * setting or a MemCacheClient by default, and closes the ones already opened if a later host
 * fails. Writes go to every client and are deleted again from the earlier ones if one fails. Reads
 * return the first answer that does not throw, and deletes and close go to every client. open has
 * to succeed before the other calls, which all walk the clients array.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.util.Map;

import org.apache.log4j.Logger;

public class CacheClient
{
    static Logger logger = Logger.getLogger(CacheClient.class);
    /**
     * 3600 * 24 * 1000 = 86,400,000, passed as the expiry by the two-argument putCacheValue.
     */
    public static int FOREVER = 3600 * 24 * 1000;
	
	private ICacheClient[] clients;
	
	private long lCapacity;
	/**
	 * Class name of the ICacheClient to build; null or empty picks MemCacheClient. Read by open,
	 * so it must be set before that call.
	 */
	private String strDriver; 
	
	public void setCapacity(long lCapacity)
	{
		this.lCapacity = lCapacity;
	}
	
	public long getCapacity()
	{
		return this.lCapacity;
	}
	
	public void setDriver(String strDriver)
	{
		this.strDriver = strDriver;
	}
	
	public String getDriver()
	{
		return this.strDriver;
	}
	
	public Return open(String strHosts, int nPort, Map<String, String> mapParameter)
	{
		String[] strsHost = Utility.splitString(strHosts, ';');
		if(strsHost.length == 0)
		{
			return Return.valueOf(-1, "Hosts cannot be empty");
		}
		Return ret = Return.OK; 
		this.clients = new ICacheClient[strsHost.length];
		int i = 0;
		for(i=0;i<strsHost.length;i++)
		{
			try
			{
				if(strDriver == null || strDriver.length() <= 0)
				{
					this.clients[i] = new MemCacheClient();
				}
				else
				{
					// Needs a public no-argument constructor; a missing class, or one that is not
					// an ICacheClient, ends up in the catch below.
					this.clients[i] = (ICacheClient)Class.forName(strDriver).newInstance();
				}
				ret = this.clients[i].open(strsHost[i], nPort, mapParameter);
				if(ret.getCode() != 0)
				{
					// Turns a failed open into an exception so it takes the same cleanup path as a
					// failed construction.
					throw new  RuntimeException(ret.getText());
				}
			}
			catch(Exception e)
			{
				ret = Return.valueOf(-1, "can not connect to " + strsHost[i] + ":" + nPort, e.getMessage());
				// Closes the clients for hosts before i, e.g. a failure on the third host closes
				// the first two.
				for(int j=0;j<i;j++)
				{
					this.clients[j].close();
				}
				return ret;
			}
		}
		return ret;
	}
	
	public Return open(String strHosts, Map<String, String> mapParameter)
	{
		String[] strsHost = Utility.splitString(strHosts, ';');
		if(strsHost.length == 0)
		{
			return Return.valueOf(-1, "Hosts cannot be empty");
		}
		Return ret = Return.OK;
		this.clients = new ICacheClient[strsHost.length];
		int i = 0;
		for(i=0;i<strsHost.length;i++)
		{
			try
			{
				if(strDriver == null || strDriver.length() <= 0)
				{
					this.clients[i] = new MemCacheClient();
				}
				else
				{
					this.clients[i] = (ICacheClient)Class.forName(strDriver).newInstance();
				}
				// Same steps as the port form; only the error text differs, giving the host
				// without a port.
				ret = this.clients[i].open(strsHost[i], mapParameter);
				if(ret.getCode() != 0)
				{
					throw new  RuntimeException(ret.getText());
				}
			}
			catch(Exception e)
			{
				ret = Return.valueOf(-1, "can not connect to " + strsHost[i], e.getMessage());
				for(int j=0;j<i;j++)
				{
					this.clients[j].close();
				}
				return ret;
			}
		}
		return ret;
	}
	public boolean putCacheValue(String strCacheKey, Object obj, int nExpireTime)
	{
	    int i;
	    boolean bResult;
	    for(i=0;i<this.clients.length;i++)
	    {
	        bResult = this.clients[i].putCacheValue(strCacheKey, obj, nExpireTime);
	        // For a write to two clients where the second fails, the key is deleted from the first
	        // and false is returned.
	        if(bResult == false)
	        {
	            //rollback
	            for(int j=0;j<i;j++)
	            {
	                this.clients[j].deleteCacheValue(strCacheKey);
	            }
	            return false;
	        }
	    }
	    return true;
	}
	
	public boolean putCacheValue(String strCacheKey, Object obj)
	{
	    return this.putCacheValue(strCacheKey, obj, CacheClient.FOREVER);
	}

	public Object getCacheValue(String strCacheKey)
	{
	    for(int i=0;i<this.clients.length;i++)
	    {
	        try
	        {
	            // The first client that does not throw decides the result, a null from it
	            // included; later clients are tried only after an exception.
	            return this.clients[i].getCacheValue(strCacheKey);
	        }
	        catch(Exception e)
	        {
	            //ignore
	        }
	    }
		// Reached only when every client threw, or when the array is empty.
		return null;
	}
	public boolean deleteCacheValue(String strCacheKey)
	{
	    for(int i=0;i<this.clients.length;i++)
	    {
	        // The result of each delete is ignored, so this always reports true.
	        this.clients[i].deleteCacheValue(strCacheKey);
	    }
		return true;
	}
	
	public void close()
	{
		for(int i=0;i<this.clients.length;i++)
		{
			this.clients[i].close();
		}
	}
}
