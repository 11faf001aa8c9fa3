package com.soldenix.plugin.postfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
	/**
	 * A client of its own on the same memcached, opened once for the class and closed before the
	 * bus stops.
	 */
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
	public void cachedValuesAreAddedModifiedAndDeletedAfterTheirTrans()
	{
		long lId = PluginBus.newId();
		PluginBus.users.put(lId, "Ann");
		assertEquals(0, bus.handleTrans(PluginBus.request("getUser", lId), new CDO()).getCode());
		// For id 5 the key would be "PluginUser.5"; the stored value is a CDO holding strName.
		assertEquals("Ann", ((CDO)cache.getCacheValue("PluginUser." + lId)).getStringValue("strName"));

		// the re-read takes lUserId from the request and lSavedId from the response
		CDO cdoRequest = PluginBus.request("setUser", lId);
		cdoRequest.setStringValue("strName", "Ben");
		assertEquals(0, bus.handleTrans(cdoRequest, new CDO()).getCode());
		// The entry now holds the new name, so setUser replaced it rather than leaving the old
		// one.
		assertEquals("Ben", ((CDO)cache.getCacheValue("PluginUser." + lId)).getStringValue("strName"));

		assertEquals(0, bus.handleTrans(PluginBus.request("deleteUser", lId), new CDO()).getCode());
		// After deleteUser the key is gone, so the read returns null.
		assertNull(cache.getCacheValue("PluginUser." + lId));
	}
}
