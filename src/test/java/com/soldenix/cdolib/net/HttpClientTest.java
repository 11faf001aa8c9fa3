/*
 * Runs the JDK's built-in HttpServer on a loopback port, with a handler that echoes back the
 * method, the Cookie header values and the request body. Checks that HttpClient sends its stored
 * cookies with GET and POST and keeps UTF-8 text intact. Also checks that a 404 reply and a
 * refused connection both come back as RuntimeExceptions.
 */
package com.soldenix.cdolib.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpClientTest
{
	/**
	 * The server answers with the method, the cookies and the body it got; /missing gives 404.
	 */
	@Test
	public void getAndPost() throws Exception
	{
		// Port 0 lets the system choose a free port. The URL below reads the chosen port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bysOut = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().get("Cookie") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			// The reply has a fixed length, since the body is fully known before the headers are
			// sent.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bysOut.length);
			exchange.getResponseBody().write(bysOut);
			exchange.close();
		});
		server.start();
		String strURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		HttpClient client = new HttpClient(5000);
		try
		{
			client.addCookie("a", "1");
			client.addCookie("b", "2");
			// A GET has no body, so the echoed string ends with the separating space.
			assertEquals("GET [a=1, b=2] ", client.getForText(strURL));
			// "ä" survives the round trip because the request is sent and the reply is read as
			// UTF-8.
			assertEquals("POST [a=1, b=2] x=ä", client.postForText(strURL, "x=ä"));
			assertEquals("POST [a=1, b=2] ü", new String(client.postForData(strURL, "ü".getBytes(UTF_8), null), UTF_8));
			try
			{
				client.getForText(strURL + "missing");
				fail();
			}
			catch (RuntimeException e)
			{
				// Any status other than success is raised as a RuntimeException whose message
				// starts with the code.
				assertTrue(e.getMessage().startsWith("Http code: 404"));
			}
		}
		finally
		{
			server.stop(0);
		}
		// The server has stopped by now, so the same request fails to connect. The exception
		// message carries the name of the underlying ConnectException.
		try
		{
			client.getForText(strURL);
			fail();
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage().contains("ConnectException"));
		}
	}
}
