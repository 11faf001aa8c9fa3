/*
 * Runs an LCTCPServer and an LCTCPClient on a free loopback port, using await and freePort from
 * NCPTest. Both subclasses answer transactions and check-to-do requests with recognisable values,
 * and record received events and send results in lists that the test thread polls. The first test
 * sends synchronous and queued transactions, events and data both ways, with the server addressing
 * the client by the user id from login, then stops the server. The second test shows a refused
 * login.
 */
package com.soldenix.cdolib.lctcp;

import static com.soldenix.cdolib.ncp.NCPTest.await;
import static com.soldenix.cdolib.ncp.NCPTest.freePort;
import static org.junit.Assert.*;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.StringExt;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LCTCPTest
{
	static CDO cdo(String strText)
	{
		CDO cdo = new CDO();
		cdo.setStringValue("strText", strText);
		return cdo;
	}

	static class Server extends LCTCPServer
	{
		/**
		 * Filled from the server's callbacks while the test thread polls it, hence a
		 * CopyOnWriteArrayList.
		 */
		List<String> alEvent = new CopyOnWriteArrayList<String>();

		Server(int nPort)
		{
			super(1, 1, 1, 1);
			setPort(nPort);
		}
		protected void onConnected(String strClientId, String strIP) {}
		protected void onDisconnected(String strClientId, String strIP) {}
		protected Return onLoginReceived(CDO cdoRequest, CDO cdoResponse)
		{
			cdoResponse.setStringValue("strWelcome", "hi " + cdoRequest.getStringValue("strUserId"));
			// Only "pw" is accepted. A refusal's code -1 and text reach the client's
			// onLoginResult, and strWelcome is filled either way.
			return "pw".equals(cdoRequest.getStringValue("strPassword")) ? Return.OK : Return.valueOf(-1, "Wrong password");
		}
		protected Return onCheckToDoReceived(String strUserId, CDO cdoRequest) {return Return.valueOf(7, "todo " + strUserId);}
		protected void onCheckToDoSentResult(String strUserId, CDO cdoRequest, Return ret) {}
		protected Return onTransReceived(String strUserId, CDO cdoRequest, CDO cdoResponse)
		{
			cdoResponse.setStringValue("strEcho", strUserId + ":" + cdoRequest.getStringValue("strText"));
			return Return.OK;
		}
		protected void onTransSentResult(String strUserId, CDO cdoRequest, CDO cdoResponse, Return ret)
		{
			// Records queued transaction results, which the test waits on as "sent 0 client:f".
			alEvent.add("sent " + ret.getCode() + " " + cdoResponse.getStringValue("strEcho"));
		}
		protected void onEventReceived(String strUserId, CDO cdoEvent) {alEvent.add(strUserId + " " + cdoEvent.getStringValue("strText"));}
		protected void onEventSentResult(String strUserId, CDO cdoEvent, Return ret) {}
		protected void onDataSentResult(String strUserId, byte[] bysRequest, byte[] bysResponse, Return ret)
		{
			// The request bytes of a queued data send are recorded as text under the user id.
			alEvent.add("data " + strUserId + " " + new String(bysRequest));
		}
	}

	static class Client extends LCTCPClient
	{
		List<String> alEvent = new CopyOnWriteArrayList<String>();
		String strPassword;
		/**
		 * Set from the client's callback and polled by the test, hence volatile.
		 */
		volatile Return retLogin;

		Client(String strPassword, int nPort)
		{
			this.strPassword = strPassword;
			setServer("127.0.0.1");
			setPort(nPort);
		}
		protected void onConnecting() {}
		/**
		 * Fills the StringExt out values; the user id is always u1, and the password comes from
		 * the constructor.
		 */
		protected void onBeforeLogin(StringExt strUserId, StringExt strPassword)
		{
			strUserId.setValue("u1");
			strPassword.setValue(this.strPassword);
		}
		protected void onLoginResult(Return ret) {retLogin = ret;}
		protected void onDisconnected() {alEvent.add("disconnected");}
		/**
		 * Code 3 is what server.sendCheckToDo must return.
		 */
		protected Return onCheckToDoReceived(CDO cdoRequest) {return Return.valueOf(3, "client todo");}
		protected void onCheckToDoSentResult(CDO cdoRequest, Return ret) {}
		protected Return onTransReceived(CDO cdoRequest, CDO cdoResponse)
		{
			cdoResponse.setStringValue("strEcho", "client:" + cdoRequest.getStringValue("strText"));
			return Return.OK;
		}
		protected void onTransSentResult(CDO cdoRequest, CDO cdoResponse, Return ret)
		{
			alEvent.add("sent " + ret.getCode() + " " + cdoResponse.getStringValue("strEcho"));
		}
		protected void onEventReceived(CDO cdoEvent) {alEvent.add(cdoEvent.getStringValue("strText"));}
		protected void onEventSentResult(CDO cdoEvent, Return ret) {}
	}

	@Test
	public void transEventsAndCheckToDoBothWays() throws Exception
	{
		Server server = new Server(freePort());
		assertEquals(0, server.start().getCode());
		Client client = new Client("pw", server.getPort());
		client.start();
		try
		{
			// The test treats state 4 as logged in and waits for it before sending anything.
			await(() -> client.getState() == 4);
			assertEquals(0, client.retLogin.getCode());

			CDO cdoResponse = new CDO();
			assertEquals(0, client.sendTrans(cdo("a"), cdoResponse).getCode());
			// The server's echo prefixes the user id from login, so "a" comes back as u1:a.
			assertEquals("u1:a", cdoResponse.getStringValue("strEcho"));
			assertEquals("todo u1", client.sendCheckToDo(cdo("c")).getText());
			// toSendTrans returns 0 once queued; the result arrives later through
			// onTransSentResult.
			assertEquals(0, client.toSendTrans(cdo("b")).getCode());
			await(() -> client.alEvent.contains("sent 0 u1:b"));
			assertEquals(0, client.sendEvent(cdo("e1")).getCode());
			assertEquals(0, client.toSendEvent(cdo("e2")).getCode());
			await(() -> server.alEvent.contains("u1 e1") && server.alEvent.contains("u1 e2"));

			// the server sends to the client by its user id
			CDO cdoResponse2 = new CDO();
			// The server reaches the client by user id u1, and the client's echo prefixes
			// "client:".
			assertEquals(0, server.sendTrans("u1", cdo("d"), cdoResponse2).getCode());
			assertEquals("client:d", cdoResponse2.getStringValue("strEcho"));
			assertEquals(3, server.sendCheckToDo("u1", cdo("c")).getCode());
			assertEquals(0, server.toSendTrans("u1", cdo("f")).getCode());
			assertEquals(0, server.toSendEvent("u1", cdo("e3")).getCode());
			await(() -> server.alEvent.contains("sent 0 client:f") && client.alEvent.contains("e3"));
			// Queued data reports back through the server's onDataSentResult.
			assertEquals(0, server.toSendData("u1", "w".getBytes()).getCode());
			await(() -> server.alEvent.contains("data u1 w"));
			// A user id with no logged-in client gives -1 for both synchronous calls.
			assertEquals(-1, server.sendCheckToDo("nobody", cdo("c")).getCode());
			assertEquals(-1, server.sendTrans("nobody", cdo("c"), new CDO()).getCode());

			// a stopped server drops its clients at once
			server.stop();
			// Stopping the server must raise the client's onDisconnected.
			await(() -> client.alEvent.contains("disconnected"));
		}
		finally
		{
			// Both are stopped again here so that a failed assertion still shuts them down.
			client.stop();
			server.stop();
		}
	}

	@Test
	public void wrongPasswordGivesTheServersCode() throws Exception
	{
		Server server = new Server(freePort());
		server.start();
		Client client = new Client("guess", server.getPort());
		client.start();
		try
		{
			// Waits for any login result, since a refused client never reaches state 4.
			await(() -> client.retLogin != null);
			assertEquals(-1, client.retLogin.getCode());
			assertEquals("Wrong password", client.retLogin.getText());
			// A refused login leaves the client short of state 4.
			assertNotEquals(4, client.getState());
		}
		finally
		{
			client.stop();
			server.stop();
		}
	}
}
