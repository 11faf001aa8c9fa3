/*
 * Caches values in a Redis cluster through JedisCluster, implementing ICacheClient. One of the
 * open overloads must run first to build the shared client that put, get and delete use, and close
 * shuts that client down and drops it. CDO values are stored as their XML text and turned back
 * into a CDO on read when the text starts with the expected XML prefix. Every other object is
 * stored as its toString text and read back as a String.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisClient implements ICacheClient
{
    static Logger logger = Logger.getLogger(JedisClient.class);

	private JedisCluster 	client;

	public JedisClient()
	{
	}

	@Override
	public Return open(String strHosts, int nPort, Map<String, String> mapParameter)
	{
		// Every '|'-separated host gets the same port, blank entries are skipped and the set drops
		// duplicates, so " a | b |a" with 7000 yields a:7000 and b:7000.
		String strsHost[] = Utility.splitString(strHosts, '|');
		Set<HostAndPort> setISA = new HashSet<HostAndPort>();
		for (int i = 0; i < strsHost.length; i++)
		{
			strsHost[i] = strsHost[i].trim();
			if (strsHost[i].length() == 0)
			{
				continue;
			}
			HostAndPort hp = new HostAndPort(strsHost[i], nPort);
			setISA.add(hp);

		}

		Return ret = Return.OK;
		try
		{
			// Only cluster construction is guarded: a failure becomes a code -1 Return carrying
			// the exception message, and the field keeps whatever client it held before.
			this.client = new JedisCluster(setISA);
		}
		catch (Exception e)
		{
			ret = Return.valueOf(-1, "Can not connect to " + strHosts + ":" + nPort, e.getMessage());
		}

		return ret;
	}

	public Return open(String strHosts, Map<String, String> mapParameter)
	{
		String strsHost[] = Utility.splitString(strHosts, '|');
		Set<HostAndPort> setISA = new HashSet<HostAndPort>();
		for (int i = 0; i < strsHost.length; i++)
		{
			strsHost[i] = strsHost[i].trim();
			if (strsHost[i].length() == 0)
			{
				continue;
			}

			// Each entry is host or host:port, with 6379 when no port is given, so "a:7001|b"
			// yields a:7001 and b:6379; a non-numeric port throws NumberFormatException here,
			// before the try, so it leaves open as an exception rather than a Return.
			String[] strsHostPort = Utility.splitString(strsHost[i], ':');
			String strHost = strsHostPort[0].trim();
			int nPort = 6379;
			if (strsHostPort.length >= 2)
			{
				nPort = Integer.parseInt(strsHostPort[1].trim());
			}

			HostAndPort hp = new HostAndPort(strHost, nPort);
			setISA.add(hp);
		}

		Return ret = Return.OK;
		try
		{
			this.client = new JedisCluster(setISA);
		}
		catch (Exception e)
		{
			ret = Return.valueOf(-1, "Can not connect to " + strHosts, e.getMessage());
		}

		return ret;
	}

	@Override
	public void close()
	{
		try
		{
		    client.close();
		}
		catch (IOException e)
		{
		    logger.error("JedisTaskQueue close to fail!!!");
		}
		// Cleared even when close throws, so the instance has to be opened again before further
		// use.
		client = null;
	}

	@Override
	public boolean putCacheValue(String strCacheKey, Object obj, int nExpireTime)
	{
		String strObject = null;
		if (obj instanceof CDO)
		{
			strObject = ((CDO) obj).toXML();
		}
		else
		{
			strObject = obj.toString();

		}

		try
		{
			// nExpireTime is in milliseconds and is truncated to whole seconds: 10000000 becomes
			// 10000 s, while anything under 1000 becomes 0, which Redis rejects for SETEX, so the
			// call returns false.
			client.setex(strCacheKey, nExpireTime / 1000, strObject);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public Object getCacheValue(String strCacheKey)
	{
        if (strCacheKey == null)
        {
            return null;
        }
        String strObject = client.get(strCacheKey);
        // Only text starting with this exact declaration and root tag is parsed back into a CDO;
        // anything else, including a missing key (null), is returned as stored.
        if (strObject != null && strObject.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO>"))
        {
            return CDO.fromXML(strObject);
        }

        return strObject;
	}

	@Override
	public boolean deleteCacheValue(String strCacheKey)
	{
        try
        {
            // Success means the command ran, not that the key existed, so deleting a missing key
            // still returns true.
            client.del(strCacheKey);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
	}

	public static void main(String[] strsArgs)
	{
		JedisClient mcc = new JedisClient();

		// The cluster nodes come from the setting redis.cluster, by default the node .ci/run starts here.
		Return ret = mcc.open(System.getProperty("redis.cluster", "localhost:7311"), null);

		if (ret.getCode() != 0)
		{
			return;
		}

		// 10000000 ms is stored as 10000 s, far longer than the timed loop below.
		mcc.putCacheValue("1", "This is a test", 10000000);
		long lStartTime = System.currentTimeMillis();
		for (int i = 0; i < 10000; i++)
		{
			Object obj = mcc.getCacheValue("1");
			if (obj == null)
			{
				Utility.printLog("Error");
			}
		}

		// Elapsed milliseconds for 10000 sequential reads of the same key.
		long lDelay = System.currentTimeMillis() - lStartTime;

		mcc.close();

		Utility.printLog(lDelay);
	}
}
