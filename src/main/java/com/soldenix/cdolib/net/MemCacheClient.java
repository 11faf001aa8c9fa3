/*
 * Caches values on a set of memcached servers by keeping one spymemcached client per server, so
 * each server holds its own full copy rather than a share of the keys. open connects to every
 * listed server that answers and fails only when none does. put writes to every connected server,
 * get reads from one connected server picked by the clock, and delete removes the key everywhere.
 * close shuts every client down and empties the shared client list.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Future;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemCacheClient implements ICacheClient
{
	private static Logger		log		= Logger.getLogger(MemCacheClient.class);
	/**
	 * Holds one client per server, each built with a single address; open adds to it and close
	 * clears it.
	 */
	private ArrayList<MemcachedClient>	alClient	= new ArrayList<MemcachedClient>();

	public MemCacheClient()
	{
	}

	@Override
	public Return open(String strHosts, int nPort, Map<String,String> mapParameter)
	{
		// Every '|'-separated host uses the same port and blank entries are skipped, so "a|b" with
		// 11211 yields a:11211 and b:11211.
		String strsHost[] = Utility.splitString(strHosts, '|');
		ArrayList<InetSocketAddress> alISA = new ArrayList<InetSocketAddress>();
		for (int i = 0; i < strsHost.length; i++)
		{
			strsHost[i] = strsHost[i].trim();
			if (strsHost[i].length() == 0)
			{
				continue;
			}
			InetSocketAddress isa = new InetSocketAddress(strsHost[i], nPort);
			alISA.add(isa);
		}

		for (int i = 0; i < alISA.size(); i++)
		{
			InetSocketAddress addr = alISA.get(i);
			try
			{
				// An unreachable server is logged and skipped, so open succeeds as long as at
				// least one server connects.
				MemcachedClient client = connect(addr);
				alClient.add(client);
			}
			catch (Exception e)
			{
				log.warn("Can not connect to " + addr.getHostName() + ":" + addr.getPort() + ", " + e.getMessage());
			}
		}
		if (alClient.size() == 0)
		{
			return Return.valueOf(-1, "Can not connect to " + strHosts + ":" + nPort);
		}

		return Return.OK;
	}

	@Override
	public Return open(String strHostPorts, Map<String,String> mapParameter)
	{
		String strsHost[] = Utility.splitString(strHostPorts, '|');
		ArrayList<InetSocketAddress> alISA = new ArrayList<InetSocketAddress>();
		for (int i = 0; i < strsHost.length; i++)
		{
			strsHost[i] = strsHost[i].trim();
			if (strsHost[i].length() == 0)
			{
				continue;
			}

			// Entries are host or host:port with 11211 as the default, so
			// "localhost:11213|localhost" gives ports 11213 and 11211; a non-numeric port throws
			// out of open.
			String[] strsHostPort = Utility.splitString(strsHost[i], ':');
			String strHost = strsHostPort[0].trim();
			int nPort = 11211;
			if (strsHostPort.length >= 2)
			{
				nPort = Integer.parseInt(strsHostPort[1].trim());
			}

			InetSocketAddress isa = new InetSocketAddress(strHost, nPort);
			alISA.add(isa);
		}

		for (int i = 0; i < alISA.size(); i++)
		{
			InetSocketAddress addr = alISA.get(i);
			try
			{
				MemcachedClient client = connect(addr);
				alClient.add(client);
			}
			catch (Exception e)
			{
				log.warn("Can not connect to " + addr.getHostName() + ":" + addr.getPort() + ", " + e.getMessage());
			}
		}
		if (alClient.size() == 0)
		{
			return Return.valueOf(-1, "Can not connect to " + strHostPorts);
		}

		return Return.OK;
	}

	/**
	 * spymemcached connects in the background; a server not connected within a second counts as
	 * unreachable, so open leaves it out and put, get and delete find the others connected.
	 */
	private static MemcachedClient connect(InetSocketAddress addr) throws IOException
	{
		MemcachedClient client = new MemcachedClient(new InetSocketAddress[] { addr });
		// Polls every 10 ms and stops as soon as the server is available, so a reachable server
		// costs only the time it takes to connect.
		for (int i = 0; i < 100 && client.getAvailableServers().size() == 0; i++)
		{
			ThreadExt.sleep(10);
		}
		if (client.getAvailableServers().size() == 0)
		{
			// The client is shut down before throwing so that its background I/O stops for a
			// server that open leaves out.
			client.shutdown();
			throw new IOException("not connected");
		}
		return client;
	}

	@Override
	public void close()
	{
		int nSize = alClient.size();
		for (int i = 0; i < nSize; i++)
		{
			alClient.get(i).shutdown();
		}
		alClient.clear();
	}

	@Override
	public boolean putCacheValue(String strCacheKey, Object obj, int nExpireTime)
	{
		int nSize = alClient.size();
		ArrayList<Future<Boolean>> alResult = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < nSize; i++)
		{
			MemcachedClient client = alClient.get(i);
			// Clients whose server has dropped since open are skipped instead of being sent the
			// write.
			if (client.getAvailableServers().size() == 0)
			{
				continue;
			}
			// Expiry is given in milliseconds and truncated to seconds, e.g. 10000000 becomes
			// 10000.
			alResult.add(client.set(strCacheKey, nExpireTime / 1000, obj));
		}
		nSize = alResult.size();
		boolean bResult = false;
		for (int i = 0; i < nSize; i++)
		{
			Future<Boolean> fb = alResult.get(i);
			try
			{
				// Succeeds as soon as one server confirms the write. Futures that throw are
				// ignored, so when no server is connected, or none confirms, the result is false.
				if (fb.get())
				{
					bResult = true;
					break;
				}
			}
			catch (Exception e)
			{
			}
		}

		return bResult;
	}

	@Override
	public Object getCacheValue(String strCacheKey)
	{
		if (strCacheKey == null)
		{
			return null;
		}

		int nSize = alClient.size();
		int nCount = 0;
		// The start index rotates with the clock to spread reads: with 2 clients, an odd
		// millisecond starts at index 1 and an even one at 0. It assumes open has added at least
		// one client.
		int nIndex = (int) (System.currentTimeMillis() % nSize);
		Object objResult = null;
		while (nCount < nSize)
		{
			// Wraps around so that each client is tried at most once, starting from the rotated
			// index.
			if (nIndex >= nSize)
			{
				nIndex = 0;
			}

			MemcachedClient client = alClient.get(nIndex);
			if (client.getAvailableServers().size() == 0)
			{
				nIndex++;
				nCount++;
				continue;
			}

			try
			{
				// The first connected client that answers ends the search, even when it returns
				// null for a missing key. Only exceptions move on to the next client, and null
				// comes back when every client fails.
				objResult = client.get(strCacheKey);
				break;
			}
			catch (Exception e)
			{
				nIndex++;
				nCount++;
				continue;
			}

		}

		return objResult;
	}

	@Override
	public boolean deleteCacheValue(String strCacheKey)
	{
		int nSize = alClient.size();
		ArrayList<Future<Boolean>> alResult = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < nSize; i++)
		{
			MemcachedClient client = alClient.get(i);
			if (client.getAvailableServers().size() == 0)
			{
				continue;
			}
			alResult.add(client.delete(strCacheKey));
		}

		nSize = alResult.size();
		// Starts true and turns false only when a server reports the key was not deleted, e.g. one
		// server never had it. Exceptions are ignored, so with no connected servers the result is
		// true.
		boolean bResult = true;
		for (int i = 0; i < nSize; i++)
		{
			Future<Boolean> fb = alResult.get(i);
			try
			{
				if (!fb.get())
				{
					bResult = false;
					break;
				}
			}
			catch (Exception e)
			{
			}
		}

		return bResult;
	}

	public static void main(String[] strsArgs)
	{
		MemCacheClient mcc = new MemCacheClient();

		Return ret = mcc.open("localhost:11213|localhost:11211", null);

		if (ret.getCode() != 0)
		{
			return;
		}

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

		long lDelay = System.currentTimeMillis() - lStartTime;

		mcc.close();

		Utility.printLog(lDelay);
	}
}
