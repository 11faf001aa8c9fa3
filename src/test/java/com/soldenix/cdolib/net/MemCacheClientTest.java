/*
 * Checks that MemCacheClient writes to and deletes from every listed memcached host, and that
 * CacheClient works the same way over its default driver and over the Redis driver. A port with no
 * listener gives -1 on open.
 */
package com.soldenix.cdolib.net;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Needs the two memcached servers .ci/run starts on 127.0.0.1:11311 and 11312, and for the Redis
 * driver the cluster node on 127.0.0.1:7311.
 */
public class MemCacheClientTest
{
	/**
	 * Hosts are separated by '|' for MemCacheClient.
	 */
	static final String HOSTS = "127.0.0.1:11311|127.0.0.1:11312";

	@Test
	public void writesToEveryHost()
	{
		MemCacheClient client = new MemCacheClient();
		assertEquals(0, client.open(HOSTS, null).getCode());
		assertTrue(client.putCacheValue("net.mem", "text", 60000));
		MemCacheClient client2 = new MemCacheClient();
		// client2 opens only the second host, so finding the value there shows the write reached
		// that host too.
		assertEquals(0, client2.open("127.0.0.1", 11312, null).getCode());
		assertEquals("text", client2.getCacheValue("net.mem"));
		assertTrue(client.deleteCacheValue("net.mem"));
		// The delete also reaches the second host.
		assertNull(client2.getCacheValue("net.mem"));
		client.close();
		client2.close();
	}

	@Test
	public void cacheClientOverDrivers()
	{
		CacheClient client = new CacheClient();
		// CacheClient separates the same hosts with ';'.
		assertEquals(0, client.open(HOSTS.replace('|', ';'), null).getCode());
		assertTrue(client.putCacheValue("net.cc", "text"));
		assertEquals("text", client.getCacheValue("net.cc"));
		client.deleteCacheValue("net.cc");
		assertNull(client.getCacheValue("net.cc"));
		client.close();
		// After close, the same CacheClient is switched to the Redis driver by class name and
		// opened again.
		client.setDriver(JedisClient.class.getName());
		assertEquals(0, client.open("127.0.0.1", 7311, null).getCode());
		assertTrue(client.putCacheValue("net.cc", "text"));
		assertEquals("text", client.getCacheValue("net.cc"));
		client.deleteCacheValue("net.cc");
		client.close();
	}

	@Test
	public void serverDown() throws Exception
	{
		// downPort returns a port that was bound only briefly and then released, so nothing
		// listens there and open fails with -1.
		assertEquals(-1, new CacheClient().open("127.0.0.1", RedisTest.downPort(), null).getCode());
	}
}
