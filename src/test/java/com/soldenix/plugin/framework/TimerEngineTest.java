/*
 * Checks the timer plugin set up in PluginBus.xml: once the bus starts, a timer calls
 * UserService.tick, which adds the request to PluginBus.ticks. The list is cleared before the bus
 * starts, so only ticks from this bus count.
 */
package com.soldenix.plugin.framework;

import static org.junit.Assert.assertEquals;

import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.PluginBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimerEngineTest
{
	private static ServiceBus bus;

	@BeforeClass
	public static void start()
	{
		PluginBus.ticks.clear();
		bus = PluginBus.start();
	}

	@AfterClass
	public static void stop()
	{
		bus.stop();
	}

	@Test
	public void aTimerSendsItsTransWithItsValues() throws Exception
	{
		// Polls every 10 ms, at most 300 times, about 3 s; if no tick came, the get below gets
		// index -1 and throws.
		for(int i = 0; i < 300 && PluginBus.ticks.isEmpty(); i++)
			Thread.sleep(10);
		CDO cdoTick = PluginBus.ticks.get(PluginBus.ticks.size() - 1);
		assertEquals("tick", cdoTick.getStringValue("strWhat"));
		// The latest tick must carry the fixed value 9000000000.
		assertEquals(9000000000L, cdoTick.getLongValue("lTick"));
	}

	@Test
	public void aTimerOutsideItsWindowDoesNotFire() throws Exception
	{
		// After 200 ms more, every tick seen must still carry strWhat "tick", so any request from
		// another timer fails the test.
		Thread.sleep(200);
		for(CDO cdoTick : PluginBus.ticks)
			assertEquals("tick", cdoTick.getStringValue("strWhat"));
	}
}
