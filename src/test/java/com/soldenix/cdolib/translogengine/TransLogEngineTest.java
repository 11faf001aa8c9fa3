/*
 * Loads log.xml and checks that TransLogEngine builds a log line for userservice/GetUser from
 * request and response values, and returns null for setUser.
 */
package com.soldenix.cdolib.translogengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;

public class TransLogEngineTest
{
	@Test
	public void logTextOfATransFromTheShippedLogXML()
	{
		TransLogEngine engine = new TransLogEngine();
		assertEquals(0, engine.init("log.xml", "utf-8", null).getCode());
		CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strServiceName", "userservice");
		cdoRequest.setStringValue("strTransName", "GetUser");
		cdoRequest.setStringValue("strName", "Ann");
		cdoRequest.setIntegerValue("nAge", 23);
		CDO cdoResponse = new CDO();
		cdoResponse.setStringValue("strAddress", "Main St");
		// The expected text takes strName and nAge from the request and strAddress from the
		// response.
		assertEquals("1:user Ann, age 23, address Main St", engine.getTransLog(cdoRequest, cdoResponse));

		cdoRequest.setStringValue("strTransName", "setUser");
		// Only strTransName changes here, so the null comes from the transaction name alone.
		assertNull(engine.getTransLog(cdoRequest, cdoResponse));
	}
}
