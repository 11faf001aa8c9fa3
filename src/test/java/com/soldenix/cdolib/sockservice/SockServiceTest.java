/*
 * Tests that a client group holding two socket connections forwards each kind of call to one
 * server and brings the results back. The test server records the text of each transaction and
 * event it handles in a shared list, echoes strText back as strEcho, and answers checkToDo with
 * code 7. A call made before the server runs must fail with -1. After the server starts, the test
 * waits until the server counts two clients and checkToDo returns 7. The group is stopped first,
 * and the test waits until the server counts no clients before stopping the server.
 */
package com.soldenix.cdolib.sockservice;

import static com.soldenix.cdolib.ncp.NCPTest.await;
import static com.soldenix.cdolib.ncp.NCPTest.freePort;
import static org.junit.Assert.*;

import com.soldenix.cdolib.base.FutureTransResult;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SockServiceTest
{
	static CDO cdo(String strText)
	{
		CDO cdo = new CDO();
		cdo.setStringValue("strText", strText);
		return cdo;
	}

	static class Server extends SockServiceServer
	{
		/**
		 * The server's handlers write this list and the test thread reads it inside await, so it
		 * is a copy-on-write list.
		 */
		List<String> alEvent = new CopyOnWriteArrayList<String>();

		Server(int nPort)
		{
			super(1, 1, 1, 2);
			setPort(nPort);
		}
		public void onConnected(String strClientId, String strClientIP) {}
		public void onDisconnected(String strClientId, String strClientIP) {}
		/**
		 * Code 7 is a value no other step returns, so getting it back shows that a call travelled
		 * to this server and returned.
		 */
		public Return checkToDo(CDO cdoRequest) {return Return.valueOf(7, "todo");}
		public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
		{
			alEvent.add("trans " + cdoRequest.getStringValue("strText"));
			cdoResponse.setStringValue("strEcho", cdoRequest.getStringValue("strText"));
			return Return.OK;
		}
		public void handleEvent(CDO cdoEvent) {alEvent.add("event " + cdoEvent.getStringValue("strText"));}
	}

	@Test
	public void groupSpreadsCallsOverItsClients() throws Exception
	{
		Server server = new Server(freePort());
		SockServiceClientGroup group = new SockServiceClientGroup(2, "127.0.0.1", server.getPort(), 5);
		group.start();
		try
		{
			// With no server listening yet, the group has no working connection and returns -1
			// rather than blocking.
			assertEquals(-1, group.handleTrans(cdo("early"), new CDO()).getCode());

			assertEquals(0, server.start().getCode());
			await(() -> server.getClientCount() == 2 && group.checkToDo(new CDO()).getCode() == 7);

			CDO cdoResponse = new CDO();
			assertEquals(0, group.handleTrans(cdo("a"), cdoResponse).getCode());
			assertEquals("a", cdoResponse.getStringValue("strEcho"));
			List<TransResult> alResult = new ArrayList<TransResult>();
			for (int i = 0; i < 4; i++)
				alResult.add(group.handleFutureTrans(cdo("f" + i)));
			for (int i = 0; i < 4; i++)
			{
				FutureTransResult result = alResult.get(i).get();
				assertEquals(0, result.getReturn().getCode());
				assertEquals("f" + i, result.getResponse().getStringValue("strEcho"));
			}

			assertEquals(0, group.raiseTrans(cdo("r")).getCode());
			assertEquals(0, group.raiseEvent(cdo("e1")).getCode());
			assertEquals(0, group.handleEvent(cdo("e2")).getCode());
			await(() -> server.alEvent.containsAll(List.of("trans r", "event e1", "event e2")));
			// Six handled transactions: "a", the four futures f0 to f3, and the raised "r"; the
			// two events are not counted.
			assertEquals(6, server.getHandledTransCount());
		}
		finally
		{
			group.stop();
			// Waiting for the count to reach zero lets both clients log out before the server
			// shuts down.
			await(() -> server.getClientCount() == 0); // logged out
			server.stop();
		}
	}
}
