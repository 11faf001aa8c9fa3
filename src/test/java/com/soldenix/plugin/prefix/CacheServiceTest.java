/*
 * Checks the cache plugin that runs before a transaction: when memcached holds "PluginUser." plus
 * the id, getUser is answered from that entry and the service never runs; on a miss the service
 * runs and answers. Each test compares PluginBus.getUserCalls before and after to tell which path
 * was taken.
 */
package com.soldenix.plugin.prefix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.CacheClient;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.PluginBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CacheServiceTest
{
	private static ServiceBus bus;
	private static CacheClient cache = new CacheClient();

	@BeforeClass
	public static void start()
	{
		bus = PluginBus.start();
		assertEquals(0, cache.open("127.0.0.1", 11311, null).getCode());
	}

	@AfterClass
	public static void stop()
	{
		cache.close();
		bus.stop();
	}

	@Test
	public void aCachedValueAnswersTheTransInsteadOfTheService()
	{
		long lId = PluginBus.newId();
		CDO cdoCached = new CDO();
		cdoCached.setStringValue("strName", "Cached");
		// The entry is written straight into memcached before the transaction, with a name no user
		// in the map has.
		assertTrue(cache.putCacheValue("PluginUser." + lId, cdoCached));
		// The counter is shared across tests, so each test compares against a snapshot instead of
		// zero.
		int nCalls = PluginBus.getUserCalls.get();
		CDO cdoResponse = new CDO();
		assertEquals(0, bus.handleTrans(PluginBus.request("getUser", lId), cdoResponse).getCode());
		assertEquals("Cached", cdoResponse.getStringValue("strName"));
		// An unchanged count shows the answer came from the cache alone.
		assertEquals(nCalls, PluginBus.getUserCalls.get());
	}

	@Test
	public void aMissLetsTheTransThroughToTheService()
	{
		long lId = PluginBus.newId();
		// A fresh id has no cache entry, so only the map knows this user.
		PluginBus.users.put(lId, "Ann");
		int nCalls = PluginBus.getUserCalls.get();
		CDO cdoResponse = new CDO();
		assertEquals(0, bus.handleTrans(PluginBus.request("getUser", lId), cdoResponse).getCode());
		assertEquals("Ann", cdoResponse.getStringValue("strName"));
		// Exactly one more call shows the miss reached the service once.
		assertEquals(nCalls + 1, PluginBus.getUserCalls.get());
	}
}
