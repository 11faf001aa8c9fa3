/*
 * Checks the trigger plugin: after addUser succeeds, the bus runs further UserService calls and
 * events, each of which ends up in PluginBus.recorded. The handled transaction and event are
 * already queued when handleTrans returns, while the raised ones may arrive later and in either
 * order. A failing transaction must queue nothing.
 */
package com.soldenix.plugin.postfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.PluginBus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TriggerServiceTest
{
	private static ServiceBus bus;

	@BeforeClass
	public static void start()
	{
		bus = PluginBus.start();
	}

	@AfterClass
	public static void stop()
	{
		bus.stop();
	}

	@Before
	public void clear()
	{
		// The queue is static and shared, so it is emptied before each test.
		PluginBus.recorded.clear();
	}

	@Test
	public void afterItsTransTheTriggerHandlesAndRaisesTransAndEvents() throws Exception
	{
		long lId = PluginBus.newId();
		CDO cdoRequest = PluginBus.request("addUser", lId);
		cdoRequest.setStringValue("strName", "Ann");
		assertEquals(0, bus.handleTrans(cdoRequest, new CDO()).getCode());

		// poll() without a timeout returns null if the queue is empty, so this also checks that
		// the handled transaction ran before handleTrans returned.
		CDO cdoHandled = PluginBus.recorded.poll();
		assertEquals("handleTrans", cdoHandled.getStringValue("strWhat"));
		// lId must equal the lUserId of the addUser request, and lSource the fixed value
		// 9000000000.
		assertEquals(lId, cdoHandled.getLongValue("lId"));
		assertEquals(9000000000L, cdoHandled.getLongValue("lSource"));
		assertEquals("handleEvent", PluginBus.recorded.poll().getStringValue("strWhat"));
		HashSet<String> hsRaised = new HashSet<String>();
		// The raised transaction and event come later in any order, so each is awaited up to 3 s
		// and compared as a set.
		for(int i = 0; i < 2; i++)
			hsRaised.add(PluginBus.recorded.poll(3, TimeUnit.SECONDS).getStringValue("strWhat"));
		assertEquals(new HashSet<String>(Arrays.asList("raiseTrans", "raiseEvent")), hsRaised);
	}

	@Test
	public void aFailedTransTriggersNothing()
	{
		// fail returns -1, and the trigger must not add anything to the queue.
		assertEquals(-1, bus.handleTrans(PluginBus.request("fail", 0), new CDO()).getCode());
		assertTrue(PluginBus.recorded.isEmpty());
	}
}
