/*
 * Starts a real NCPServer and NCPClient on loopback, using test subclasses that log every callback
 * into thread-safe lists. The tests then poll with await until the expected state or event
 * appears. They cover a token login, synchronous and queued data in both directions, logout, a
 * refused login, keepalive with reconnection, and a server recovering after a failed accept. They
 * also cover a client that stops before the welcome, and a raw socket that speaks the wire format
 * by hand so the test can check the server's closing. Each test stops both ends in a finally block
 * so that a failed assertion does not leave threads running.
 */
package com.soldenix.cdolib.ncp;

import static org.junit.Assert.*;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class NCPTest
{
	/**
	 * Binding port 0 lets the system choose a free port. The socket is closed again so the server
	 * under test can bind that port.
	 */
	public static int freePort() throws IOException
	{
		try (ServerSocket ss = new ServerSocket(0))
		{
			return ss.getLocalPort();
		}
	}

	/** Polls every 10 ms, for 8 s at most, until the condition (which may act) holds. */
	public static void await(BooleanSupplier condition)
	{
		long lEnd = System.currentTimeMillis() + 8000;
		boolean bHolds;
		while (!(bHolds = condition.getAsBoolean()) && System.currentTimeMillis() < lEnd)
			ThreadExt.sleep(10);
		// The condition's last result is asserted, so a condition that first holds on the final
		// poll still passes.
		assertTrue(bHolds);
	}

	/**
	 * The callbacks run on the server's own threads while the test reads alEvent and strClientId,
	 * which is why a copy-on-write list and a volatile field are used.
	 */
	static class Server extends NCPServer
	{
		List<String> alEvent = new CopyOnWriteArrayList<String>();
		volatile String strClientId;

		Server(int nPort)
		{
			super(1, 1, 1, 1);
			setPort(nPort);
		}
		protected void onConnected(String strClientId, String strIP) {}
		/**
		 * The reply text is "hello " plus the token, whether or not the login succeeds. Only the
		 * token "secret" gets the result 0.
		 */
		protected int onLoginRequest(String strClientId, String strToken, StringBuilder strbResponse)
		{
			strbResponse.append("hello ").append(strToken);
			return "secret".equals(strToken) ? 0 : -1;
		}
		/**
		 * strClientId is set only after a successful login. The tests use it both as the readiness
		 * signal and as the target for server-side sends.
		 */
		protected void onLogined(String strClientId, String strToken, String strLoginResult) {this.strClientId = strClientId;}
		protected void onLogouted(String strClientId) {alEvent.add("logout");}
		protected void onDisconnected(String strClientId, String strIP) {alEvent.add("disconnected");}
		protected byte[] onDataReceived(String strClientId, byte[] bysData, ByteExt byFlag) {return ("echo " + new String(bysData)).getBytes();}
		/**
		 * Queued sends report their result here as "id:code:response", which is the string the
		 * tests wait for.
		 */
		protected void onDataSentResult(String strClientId, String strDataId, byte[] bysData, Return ret, byte[] bysResponse)
		{
			alEvent.add(strDataId + ":" + ret.getCode() + ":" + new String(bysResponse));
		}
	}

	static class Client extends NCPClient
	{
		List<String> alEvent = new CopyOnWriteArrayList<String>();
		String strToken;
		volatile String strLoginText;

		Client(String strToken, int nPort)
		{
			this.strToken = strToken;
			setServer("127.0.0.1");
			setPort(nPort);
		}
		protected void onConnecting() {}
		protected void onConnected() {}
		protected String onBeforeLogin() {return strToken;}
		/**
		 * Keeps the server's login reply so the tests can check the text that reached the client.
		 */
		protected int onLoginResult(String strText) {strLoginText = strText; return 0;}
		protected void onLogouted() {alEvent.add("logout");}
		protected void onDisconnected() {alEvent.add("disconnected");}
		protected byte[] onDataReceived(byte[] bysData, ByteExt byFlag) {return ("client " + new String(bysData)).getBytes();}
		protected void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysResponse)
		{
			alEvent.add(strDataId + ":" + ret.getCode() + ":" + new String(bysResponse));
		}
	}

	@Test
	public void dataBothWaysThenLogout() throws Exception
	{
		Server server = new Server(freePort());
		assertEquals(0, server.start().getCode());
		Client client = new Client("secret", server.getPort());
		client.start();
		try
		{
			await(() -> client.getState() == State.LOGINED && server.strClientId != null);
			assertEquals("hello secret", client.strLoginText);

			Return ret = new Return();
			// sendData blocks until the peer answers, returns the response bytes and sets ret.
			assertEquals("echo ping", new String(client.sendData("1", "ping".getBytes(), (byte)0, ret)));
			assertEquals(0, ret.getCode());
			// addData only queues the packet. Its outcome arrives later through onDataSentResult,
			// which is why the next line waits.
			assertEquals(0, client.addData("2", "pong".getBytes(), (byte)0).getCode());
			await(() -> client.alEvent.contains("2:0:echo pong"));

			assertEquals("client hi", new String(server.sendData(server.strClientId, "3", "hi".getBytes(), (byte)0, ret)));
			assertEquals(0, server.addData(server.strClientId, "4", "yo".getBytes(), (byte)0).getCode());
			await(() -> server.alEvent.contains("4:0:client yo"));
			// No client has the id "nobody", so sendData returns null and sets ret to -1.
			assertNull(server.sendData("nobody", "5", "x".getBytes(), (byte)0, ret));
			assertEquals(-1, ret.getCode());

			// Stopping the client logs out before it disconnects, so both sides record "logout" as
			// well as the server's "disconnected".
			client.stop();
			await(() -> !client.isRunning() && server.alEvent.contains("disconnected"));
			assertTrue(server.alEvent.contains("logout") && client.alEvent.contains("logout"));
		}
		finally
		{
			// stop is called again so that a failed assertion still ends both sides. The normal
			// path has already stopped the client once, so a second call must be tolerated.
			client.stop();
			server.stop();
		}
	}

	@Test
	public void wrongLoginIsDroppedByTheClient() throws Exception
	{
		Server server = new Server(freePort());
		server.start();
		Client client = new Client("guess", server.getPort());
		client.start();
		try
		{
			// the server's -1 reaches the client, which closes the connection itself
			await(() -> server.alEvent.contains("disconnected"));
			assertEquals("hello guess", client.strLoginText);
			// onLogined never runs for a refused token, so no client id is recorded.
			assertNull(server.strClientId);
			// The client never reached the logged-in state, so it refuses to queue data.
			assertEquals(-1, client.addData("1", "x".getBytes(), (byte)0).getCode());
		}
		finally
		{
			client.stop();
			server.stop();
		}
	}

	@Test
	public void keepaliveFindsSilentServerAndReconnects() throws Exception
	{
		int nPort = freePort();
		Server server = new Server(nPort);
		server.start();
		Client client = new Client("secret", nPort);
		// With a one-second connection timeout, an idle link soon triggers the client's test
		// packet.
		client.setConnectionTimeout(1);
		client.start();
		Server server2 = new Server(nPort);
		try
		{
			await(() -> client.getState() == State.LOGINED);
			// a client that goes away without a word is dropped
			new Socket("127.0.0.1", nPort).close();
			await(() -> server.alEvent.contains("disconnected"));

			// idle for a second, the client sends a test packet and gets its answer
			long lReceived = client.getReceivedPacketCount();
			await(() -> client.getReceivedPacketCount() > lReceived);

			// the server's threads end but its sockets stay open: only the keepalive can tell
			server.toStop();
			await(() -> client.alEvent.contains("disconnected"));
			// Stopping the first server frees the port. server2 was only given the port number, so
			// it can bind the port here. The client then reconnects on its own.
			server.stop();
			server2.start();
			await(() -> client.getState() == State.LOGINED && server2.strClientId != null);
		}
		finally
		{
			client.stop();
			await(() -> !client.isRunning()); // logged out
			server.stop();
			server2.stop();
		}
	}

	@Test
	public void serverClosesAfterLogoutThoughThePeerStaysSilent() throws Exception
	{
		// The subclass slows down the login callback so the logout packet below is read before the
		// login handling finishes.
		Server server = new Server(freePort())
		{
			protected void onLogined(String strClientId, String strToken, String strLoginResult)
			{
				ThreadExt.sleep(500);	// holds up the write thread: the logout is read meanwhile
				super.onLogined(strClientId, strToken, strLoginResult);
			}
		};
		server.start();
		try (Socket sock = new Socket("127.0.0.1", server.getPort()))
		{
			sock.setSoTimeout(8000);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			// Each packet starts with a 4-byte length that counts the whole packet, followed by a
			// 4-byte sequence number.
			int nLength = in.readInt();	// welcome
			int nSequence = in.readInt();
			// The 8 header bytes are already read, so nLength - 8 bytes remain.
			in.readFully(new byte[nLength - 8]);
			// 10 bytes are the length, the echoed welcome sequence and two single bytes. There is
			// no body.
			out.writeInt(10); out.writeInt(nSequence); out.writeByte(-127); out.writeByte(0);	// welcome_resp
			byte[] bysToken = "secret".getBytes("utf-8");
			// The length is 10 header bytes plus the token bytes.
			out.writeInt(10 + bysToken.length); out.writeInt(0); out.writeByte(2); out.writeByte(0);	// login
			out.write(bysToken);
			out.flush();
			nLength = in.readInt();	// login_resp
			// Only the length was read here, so the remaining nLength - 4 bytes include the
			// sequence number.
			in.readFully(new byte[nLength - 4]);
			out.writeInt(10); out.writeInt(1); out.writeByte(3); out.writeByte(0);	// logout
			out.flush();
			nLength = in.readInt();	// logout_resp
			in.readFully(new byte[nLength - 4]);
			await(() -> server.alEvent.contains("disconnected"));	// the peer says nothing more
			// read returns -1 because the server closed the socket itself. The 8-second timeout
			// set above makes a missing close fail the test instead of hanging it.
			assertEquals(-1, in.read());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void failedAcceptDoesNotStopAccepting() throws Exception
	{
		Server server = new Server(freePort());
		server.setReceiveBufferSize(0);	// setting up an accepted socket throws
		server.start();
		Client client = new Client("secret", server.getPort());
		try (Socket sock = new Socket("127.0.0.1", server.getPort()))
		{
			sock.setSoTimeout(8000);
			// The server closes this connection, so the test sees end of stream.
			assertEquals(-1, sock.getInputStream().read());
			// With a normal buffer size, the next accept succeeds. The client's login proves the
			// accept loop kept running after the earlier failure.
			server.setReceiveBufferSize(16 * 1024);
			client.start();
			await(() -> client.getState() == State.LOGINED && server.strClientId != null);
		}
		finally
		{
			client.stop();
			server.stop();
		}
	}

	@Test
	public void stoppedClientClosesItsConnection() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0))
		{
			Client client = new Client("secret", ss.getLocalPort());
			client.start();
			try (Socket peer = ss.accept())	// a server that never says welcome
			{
				// The timeout keeps the read from hanging if the client never closes.
				peer.setSoTimeout(5000);
				client.stop();
				// End of stream shows that stop closed the client's socket.
				assertEquals(-1, peer.getInputStream().read());
				// This is checked right after stop, without polling, so the disconnected event is
				// recorded by the time stop has returned.
				assertTrue(client.alEvent.contains("disconnected"));
			}
			finally
			{
				client.stop();
			}
		}
	}
}
