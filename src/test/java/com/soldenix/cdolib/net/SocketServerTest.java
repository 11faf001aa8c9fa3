package com.soldenix.cdolib.net;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

public class SocketServerTest
{
	@Test
	public void lengthPrefixedMessages() throws Exception
	{
		SocketServer server = new SocketServer(2)
		{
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
			assertEquals(-1, server.start().getCode());
		}
	}
}
