/*
 * Checks JedisClient as a cache for strings and CDO objects, and checks JedisTaskQueue and
 * JedisSingleQueue as task queues. Both queue types run through the same head and tail sequence in
 * checkQueue. Against a port with no listener, writes fail instead of throwing.
 */
package com.soldenix.cdolib.net;

import static org.junit.Assert.*;

import com.soldenix.cdolib.data.cdo.CDO;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Needs the servers .ci/run starts: a Redis cluster node on 127.0.0.1:7311 (all slots) and the
 * plain Redis on 127.0.0.1:6379.
 */
public class RedisTest
{
	static final String CLUSTER = "127.0.0.1:7311";

	/**
	 * The socket is closed on return, so the port is free and expected to have no listener.
	 */
	static int downPort() throws Exception
	{
		try (ServerSocket sock = new ServerSocket(0))
		{
			return sock.getLocalPort();
		}
	}

	@Test
	public void clusterCacheKeepsStringsAndCDOs()
	{
		JedisClient client = new JedisClient();
		assertEquals(0, client.open(CLUSTER, null).getCode());
		CDO cdo = new CDO();
		cdo.setStringValue("strName", "Anna");
		assertTrue(client.putCacheValue("net.cdo", cdo, 60000));
		assertTrue(client.putCacheValue("net.str", "text", 60000));
		// The stored CDO comes back as a CDO with its field intact.
		assertEquals("Anna", ((CDO)client.getCacheValue("net.cdo")).getStringValue("strName"));
		assertEquals("text", client.getCacheValue("net.str"));
		assertTrue(client.deleteCacheValue("net.str"));
		assertNull(client.getCacheValue("net.str"));
		client.close();
	}

	@Test
	public void clusterCacheDown() throws Exception
	{
		JedisClient client = new JedisClient();
		// The result of open is ignored here. The test checks only that a later put reports false.
		client.open("127.0.0.1", downPort(), null);
		assertFalse(client.putCacheValue("net.str", "text", 60000));
	}

	static void checkQueue(ITaskQueue queue, String strHosts)
	{
		queue.setHostAndPorts(strHosts);
		assertEquals(0, queue.open().getCode());
		// nanoTime makes the queue name unique, so tasks left over from an earlier run cannot
		// change the counts.
		String strName = "net.queue." + System.nanoTime();
		// addTaskAtTail and addTaskAtHead return the queue length after the insert: 1 and then 2.
		assertEquals(1, queue.addTaskAtTail(strName, "b"));
		assertEquals(2, queue.addTaskAtHead(strName, "a"));
		assertEquals(2, queue.getTaskCount(strName));
		// "a" was pushed at the head, so it comes off before "b".
		assertEquals("a", queue.removeTaskFromHead(strName));
		assertEquals("b", queue.removeTaskFromHead(strName));
		// An empty queue gives null.
		assertNull(queue.removeTaskFromHead(strName));
		queue.close();
	}

	@Test
	public void clusterQueue()
	{
		checkQueue(new JedisTaskQueue(), CLUSTER);
	}

	@Test
	public void singleQueue() throws Exception
	{
		checkQueue(new JedisSingleQueue(), "127.0.0.1:6379");
		JedisSingleQueue queue = new JedisSingleQueue();
		queue.setHostAndPorts("127.0.0.1:" + downPort());
		queue.open();
		// With no server behind the port, the add reports -1.
		assertEquals(-1, queue.addTaskAtTail("net.queue", "a"));
		queue.close();
	}
}
