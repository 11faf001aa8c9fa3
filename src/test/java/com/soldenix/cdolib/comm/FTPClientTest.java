/*
 * Starts an embedded Apache FtpServer on a free loopback port, with one user whose home is a JUnit
 * temporary folder, and drives FTPClient against it. The client is tried with a wrong password, a
 * good login, a cd into an existing and a missing directory, and uploads from a file path and from
 * a byte array. Uploads are checked by reading the files straight from the server's home folder,
 * and a last open runs after the server has stopped.
 */
package com.soldenix.cdolib.comm;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPClientTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadsFileAndBytes() throws Exception
	{
		File dirHome = tmp.getRoot();
		// The in directory must exist before the server starts, so that cd("in") succeeds while
		// cd("none") fails.
		new File(dirHome, "in").mkdir();
		File file = new File(dirHome, "source.txt");
		Files.writeString(file.toPath(), "from file");
		int nPort;
		// Binding port 0 makes the OS pick a free port; the socket closes at once so the FTP
		// listener can bind that number.
		try (ServerSocket sock = new ServerSocket(0))
		{
			nPort = sock.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(nPort);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("p");
		user.setHomeDirectory(dirHome.getPath());
		// WritePermission is what lets this user store a.txt and b.txt.
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try
		{
			// A refused login yields code -1, the same code a failed cd gives.
			assertEquals(-1, client(nPort, "wrong").open().getCode());
			FTPClient client = client(nPort, "p");
			assertEquals(0, client.open().getCode());
			assertEquals(0, client.cd("in").getCode());
			assertEquals(-1, client.cd("none").getCode());
			// Remote names are relative to the current directory, so this lands in home/in/a.txt.
			assertEquals(0, client.put(file.getPath(), "a.txt").getCode());
			assertEquals(0, client.put("from bytes".getBytes(), "b.txt").getCode());
			client.close();
			assertEquals("from file", Files.readString(new File(dirHome, "in/a.txt").toPath()));
			assertEquals("from bytes", Files.readString(new File(dirHome, "in/b.txt").toPath()));
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
		// With the server stopped, a correct password also gets -1.
		assertEquals(-1, client(nPort, "p").open().getCode());
	}

	static FTPClient client(int nPort, String strPassword)
	{
		FTPClient client = new FTPClient();
		client.setServer("127.0.0.1");
		client.setPort(nPort);
		client.setUserName("u");
		client.setPassword(strPassword);
		return client;
	}
}
