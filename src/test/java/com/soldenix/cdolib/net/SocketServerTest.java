/*
 * Tests SocketServer and SocketClient against each other over loopback TCP with length-prefixed
 * messages. A server subclass answers each connection by echoing one message. The tests check a
 * round trip, a restart of the stopped listener, a start on a port that is already bound, that
 * getSocketCount returns while the listener waits in accept(), and that a message cut short by the
 * peer raises an IOException.
 */
package com.soldenix.cdolib.net;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketServerTest
{
	@Test
	public void lengthPrefixedMessages() throws Exception
	{
		SocketServer server = new SocketServer(2)
		{
			// Reads one message and writes it back with "echo " in front; an IOException from
			// either call is swallowed, so nothing reaches the client in that case.
			public void OnClientConnected(ExSocket sock)
			{
				try
				{
					sock.writeMessage(("echo " + new String(sock.readMessage())).getBytes());
				}
				catch (IOException e)
				{
				}
			}
		};
		server.setPort(RedisTest.downPort());
		assertEquals(0, server.start().getCode());
		SocketClient client = new SocketClient();
		client.setIP("127.0.0.1");
		client.setPort(server.getPort());
		try
		{
			client.open();
			client.writeMessage("hi".getBytes());
			assertEquals("echo hi", new String(client.readMessage()));
			client.close();
			// Stopping the listener and calling start again must give code 0, and the new listener
			// must serve a fresh connection.
			server.sockListener.stop();
			assertEquals(0, server.start().getCode());
			client.open();
			client.writeMessage("again".getBytes());
			assertEquals("echo again", new String(client.readMessage()));
			client.close();
		}
		finally
		{
			server.sockListener.stop();
		}
	}

	@Test
	public void portInUse() throws Exception
	{
		try (ServerSocket sock = new ServerSocket(0))
		{
			SocketServer server = new SocketServer();
			server.setPort(sock.getLocalPort());
			// sock still holds the port, so start reports the conflict as code -1 rather than
			// throwing.
			assertEquals(-1, server.start().getCode());
		}
	}

	/** getSocketCount must not wait for a client while the listener sits in accept(). */
	@Test
	public void socketCountWhileNoClientConnects() throws Exception
	{
		SocketServer server = new SocketServer(2);
		server.setPort(RedisTest.downPort());
		assertEquals(0, server.start().getCode());
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try
		{
			Thread.sleep(1500); // the listener has slept its first second and is in accept()
			// Runs on another thread so that a getSocketCount blocked behind accept() makes the
			// 2-second get time out instead of hanging the test.
			Future<Integer> count = executor.submit(() -> server.sockListener.getSocketCount());
			assertEquals(0, (int)count.get(2, TimeUnit.SECONDS));
		}
		finally
		{
			server.sockListener.stop();
			executor.shutdownNow();
		}
	}

	/** A peer that closes inside a message body gives an IOException, not a zero-filled message. */
	@Test(expected = IOException.class)
	public void truncatedMessageIsAnError() throws Exception
	{
		try (ServerSocket listen = new ServerSocket(0))
		{
			SocketClient client = new SocketClient();
			client.setIP("127.0.0.1");
			client.setPort(listen.getLocalPort());
			client.open();
			try (Socket peer = listen.accept())
			{
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				// The length prefix counts its own 4 bytes, so 14 announces a 10-byte body; only 3
				// arrive before the peer socket closes at the end of this block.
				out.writeInt(4 + 10); // announces 10 bytes
				out.write("abc".getBytes()); // sends 3
				out.flush();
			}
			try
			{
				client.readMessage();
			}
			finally
			{
				client.close();
			}
		}
	}
}
