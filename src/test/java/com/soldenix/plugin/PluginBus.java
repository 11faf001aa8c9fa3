/*
 * Shared fixture for the plugin tests: start() brings up a ServiceBus from plugin/PluginBus.xml,
 * and request() builds UserService requests for it. UserService's transactions read and write the
 * static collections below, and the tests inspect them to see what the plugins made the bus do.
 * These statics live for the whole JVM, so each test class either clears what it reads or works
 * with an id from newId().
 */
package com.soldenix.plugin;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.Service;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.cdolib.servicebus.TransService;

/**
 * The bus of the plugin tests (plugin/PluginBus.xml: the cache, trigger and timer plugins around
 * UserService, with memcached on 127.0.0.1:11311 as .ci/run starts it).
 */
public class PluginBus
{
	/**
	 * User names keyed by lUserId; bus threads and test threads both use it, so it is a concurrent
	 * map.
	 */
	public static final Map<Long, String> users = new ConcurrentHashMap<Long, String>();
	/**
	 * Counts every getUser call, found user or not, so the cache tests can tell whether the
	 * service itself ran.
	 */
	public static final AtomicInteger getUserCalls = new AtomicInteger();
	/**
	 * Every recorded request and event lands here; a blocking queue lets tests wait with a timeout
	 * for entries that arrive later.
	 */
	public static final BlockingQueue<CDO> recorded = new LinkedBlockingQueue<CDO>();
	public static final List<CDO> ticks = new CopyOnWriteArrayList<CDO>();
	/**
	 * Seeded from the clock times 100, so with a clock of 1,700,000,000,000 ms the first id is
	 * 170,000,000,000,001, beyond ids handed out in earlier runs.
	 */
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() * 100);

	public static class UserService extends TransService
	{
		public Return getUser(CDO req, CDO resp)
		{
			getUserCalls.incrementAndGet();
			String strName = users.get(req.getLongValue("lUserId"));
			// An unknown id gives -1 and leaves the response empty.
			if(strName == null)
				return Return.valueOf(-1, "No such user");
			resp.setStringValue("strName", strName);
			return Return.OK;
		}

		public Return setUser(CDO req, CDO resp)
		{
			users.put(req.getLongValue("lUserId"), req.getStringValue("strName"));
			// The saved id goes back as lSavedId so rules run after the transaction can read it
			// from the response.
			resp.setLongValue("lSavedId", req.getLongValue("lUserId"));
			return Return.OK;
		}

		public Return addUser(CDO req, CDO resp)
		{
			// addUser is setUser under another transaction name.
			return setUser(req, resp);
		}

		public Return deleteUser(CDO req, CDO resp)
		{
			users.remove(req.getLongValue("lUserId"));
			return Return.OK;
		}

		public Return fail(CDO req, CDO resp)
		{
			// Always fails with -1, letting tests check what plugins do after a failed
			// transaction.
			return Return.valueOf(-1, "Failed");
		}

		public Return record(CDO req, CDO resp)
		{
			// The request object itself is queued, not a copy.
			recorded.add(req);
			return Return.OK;
		}

		public Return tick(CDO req, CDO resp)
		{
			ticks.add(req);
			return Return.OK;
		}

		public void handleEvent(CDO cdoEvent)
		{
			// Events go into the same queue as recorded requests, so a test sees both in arrival
			// order.
			recorded.add(cdoEvent);
		}
	}

	public static ServiceBus start()
	{
		ServiceBus bus = new ServiceBus();
		// The test class loader makes plugin/PluginBus.xml resolve from the test classpath.
		assertEquals(0, bus.init("plugin/PluginBus.xml", "utf-8", PluginBus.class.getClassLoader()).getCode());
		assertEquals(0, bus.start().getCode());
		return bus;
	}

	public static CDO request(String strTransName, long lUserId)
	{
		CDO cdoRequest = Service.newRequest("UserService", strTransName);
		cdoRequest.setLongValue("lUserId", lUserId);
		return cdoRequest;
	}

	/**
	 * A user id no earlier run used, so memcached holds nothing for it.
	 */
	public static long newId()
	{
		// Each call returns the next value of the seeded counter.
		return nextId.incrementAndGet();
	}
}
