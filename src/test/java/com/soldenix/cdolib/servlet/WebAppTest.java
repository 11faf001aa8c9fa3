/*
 * Starts the web application once for the whole class in an embedded Jetty server and drives its
 * CDO gateways over HTTP and WebSocket. Most requests are CalcService add requests built by add.
 * start adds three servlets next to those of the application: the *.tcdo bus, a fixed local page,
 * and /method, which only records a header into strMethodSeen. Prefix and Postfix keep the CDOs
 * they last saw in static fields, and a test reads those fields after its request returns. The
 * pageloader's URL prefix is set only after the server starts, because the port is not known
 * before then.
 */
package com.soldenix.cdolib.servlet;

import static org.junit.Assert.*;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.business.HttpServiceClient;
import com.soldenix.cdolib.business.WSServiceClient;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.WebSocketClient;
import com.soldenix.cdolib.security.MD5;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application of src/main/webapp in Jetty on a free port, its bus started from the shipped
 * configuration; *.tcdo is a second CDO servlet with the web services of WebServiceBusTest.xml.
 */
public class WebAppTest
{
	private static Server server;
	private static String strURL;
	/**
	 * Written by a Jetty request thread and read by the test thread, hence volatile.
	 */
	private static volatile String strMethodSeen;

	public static class Prefix extends PrefixWebService
	{
		static CDO cdoSeen;

		public Return onAdd(HttpServletRequest request, HttpServletResponse response, CDO cdoRequest, CDO cdoResponse)
		{
			// Keeps the request so the test can check that nA reached the prefix service
			// unchanged.
			cdoSeen = cdoRequest;
			return null;
		}
	}

	public static class Postfix extends PostfixWebService
	{
		static CDO cdoSeen;

		public void onTransHandled(HttpServletRequest request, HttpServletResponse response, CDO cdoRequest, CDO cdoResponse, Return ret)
		{
			// Keeps the response so the test can check the nSum computed before this service ran.
			cdoSeen = cdoResponse;
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system choose a free port; the chosen port is read back once the server
		// has started.
		server = new Server(0);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		// Makes the web application look up classes through the test's class loader first, so the
		// Prefix and Postfix classes it may load share the static fields the tests read.
		webApp.setParentLoaderPriority(true);
		webApp.addServlet(BusCDOServlet.class, "*.tcdo").setInitParameter("WebServiceBus.xml", "WebServiceBusTest.xml");
		webApp.addServlet(new ServletHolder(new HttpServlet() {
			// Fixed HTML body that the page loader test expects to get back byte for byte.
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException
			{
				response.setContentType("text/html;charset=utf-8");
				response.getWriter().print("<p>local page</p>");
			}
		}), "/page.html");
		webApp.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest request, HttpServletResponse response)
			{
				// Writes no body; only the cdo-method header sent by the client matters.
				strMethodSeen = request.getHeader("cdo-method");
			}
		}), "/method");
		// Must run before server.start so that WebSocket connections to /gateway can be upgraded.
		WebSocketServerContainerInitializer.initialize(webApp);
		server.setHandler(webApp);
		server.start();
		strURL = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		webApp.getServletHandler().getServlet("pageloader").setInitParameter("PageURLPrefix", strURL + "/page");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static CDO add(int nA, int nB)
	{
		// The service computes nSum = nA + nB; the tests check that sum, e.g. add(2, 3) gives 5.
		CDO cdoRequest = CDO.newRequest("CalcService", "add");
		cdoRequest.setIntegerValue("nA", nA);
		cdoRequest.setIntegerValue("nB", nB);
		return cdoRequest;
	}

	@Test
	public void transThroughEachGateway()
	{
		for(String strGateway : new String[]{"/handleTrans.cdo", "/gateway"})
		{
			HttpServiceClient client = new HttpServiceClient(strURL + strGateway);
			CDO cdoResponse = new CDO();
			assertEquals(0, client.handleTrans(add(2, 3), cdoResponse).getCode());
			assertEquals(5, cdoResponse.getIntegerValue("nSum"));
			// Zero operands are enough here, since only the return code of each call is checked.
			assertEquals(0, client.checkToDo(add(0, 0)).getCode());
			assertEquals(0, client.handleEvent(add(0, 0)).getCode());
			assertEquals(0, client.raiseEvent(add(0, 0)).getCode());
		}
		assertEquals(0, new HttpServiceClient(strURL + "/gateway").raiseTrans(add(0, 0)).getCode());
	}

	@Test
	public void transFilterRefuses() throws Exception
	{
		// The request travels as the $$CDORequest$$ query parameter; OtherService must be refused
		// with code -1 and "Not allowed".
		URL url = new URL(strURL + "/handleTrans.cdo?$$CDORequest$$=" + URLEncoder.encode(CDO.newRequest("OtherService", "add").toXML(), "utf-8"));
		CDO cdoReturn = CDO.fromXML(new String(url.openStream().readAllBytes(), "utf-8")).getCDOValue("cdoReturn");
		assertEquals(-1, cdoReturn.getIntegerValue("nCode"));
		assertEquals("Not allowed", cdoReturn.getStringValue("strText"));
	}

	@Test
	public void jsonpCarriesTheXMLAsOneScriptString() throws Exception
	{
		CDO cdoRequest = add(1, 2);
		cdoRequest.setBooleanValue("bJSONP", true);
		// The apostrophe is there to test escaping inside the single-quoted JavaScript string of
		// the callback.
		cdoRequest.setStringValue("strCallBack", "O'Neil");
		URL url = new URL(strURL + "/handleTrans.cdo?$$CDORequest$$=" + URLEncoder.encode(cdoRequest.toXML(), "utf-8"));
		String strOutput = new String(url.openStream().readAllBytes(), "utf-8");
		String strPrefix = "httpClient.jsonpCallback('";
		assertTrue(strOutput, strOutput.startsWith(strPrefix) && strOutput.endsWith("')"));
		// Removes the callback prefix and the trailing "')", which is 2 characters.
		String strXML = strOutput.substring(strPrefix.length(), strOutput.length() - 2);
		// Once the escaped \' pairs are removed, no bare apostrophe may remain, or it would end
		// the script string early.
		assertFalse(strXML, strXML.replace("\\'", "").contains("'"));
		assertEquals("O'Neil", CDO.fromXML(strXML.replace("\\'", "'")).getCDOValue("cdoResponse").getStringValue("strCallBack"));
	}

	@Test
	public void prefixAndPostfixWebServicesSeeTheTrans()
	{
		CDO cdoResponse = new CDO();
		assertEquals(0, new HttpServiceClient(strURL + "/handleTrans.tcdo").handleTrans(add(4, 5), cdoResponse).getCode());
		assertEquals(4, Prefix.cdoSeen.getIntegerValue("nA"));
		assertEquals(9, Postfix.cdoSeen.getIntegerValue("nSum"));
	}

	@Test
	public void transNamedHandleTransIsNoTrans()
	{
		// A trans named handleTrans must not be dispatched back into handleTrans; the prefix
		// service returns null, with no request or response objects needed.
		assertNull(new Prefix().handleTrans(null, null, CDO.newRequest("CalcService", "handleTrans"), new CDO()));
	}

	@Test
	public void cdoServletReadsARawBodyToItsEnd() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(strURL + "/handleTrans.cdo").openConnection();
		conn.setDoOutput(true);
		// text/plain keeps the container from parsing the body as form parameters, so the servlet
		// has to read the raw body itself.
		conn.setRequestProperty("Content-Type", "text/plain");
		conn.setChunkedStreamingMode(0);
		byte[] bysBody = ("$$CDORequest$$=" + URLEncoder.encode(add(1, 2).toXML(), "utf-8")).getBytes("utf-8");
		OutputStream os = conn.getOutputStream();
		// Sends the first 40 bytes, pauses, and then sends the rest, so that the body arrives in
		// at least two parts and a single read would miss the tail.
		os.write(bysBody, 0, 40);
		os.flush();
		Thread.sleep(200);
		os.write(bysBody, 40, bysBody.length - 40);
		os.close();
		CDO cdoOutput = CDO.fromXML(new String(conn.getInputStream().readAllBytes(), "utf-8"));
		assertEquals(3, cdoOutput.getCDOValue("cdoResponse").getIntegerValue("nSum"));
	}

	@Test
	public void pageLoaderFetchesALocalPage() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(strURL + "/pageloader?url=" + URLEncoder.encode(strURL + "/page.html", "utf-8")).openConnection();
		assertEquals("<p>local page</p>", new String(conn.getInputStream().readAllBytes(), "utf-8"));
		// The loader answers with text/xml even though the page itself was served as text/html.
		assertEquals("text/xml;charset=utf-8", conn.getContentType());
		conn = (HttpURLConnection)new URL(strURL + "/pageloader?url=" + URLEncoder.encode(strURL + "/method", "utf-8")).openConnection();
		assertEquals(403, conn.getResponseCode());
	}

	@Test
	public void securityCodeImageWithItsCookie() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(strURL + "/securitycode").openConnection();
		assertEquals(160, ImageIO.read(conn.getInputStream()).getWidth());
		assertEquals("no-cache", conn.getHeaderField("Pragma"));
		String strCookie = conn.getHeaderField("Set-Cookie");
		// The cookie value must be 32 hex digits, the width of an MD5 hex digest.
		assertTrue(strCookie, strCookie.matches("SecurityCode=[0-9a-f]{32}.*"));
		assertFalse(strCookie.contains(MD5.encode("")));
	}

	@Test
	public void websocketRoundTrip() throws Exception
	{
		// Capacity 1 hands the single reply from the WebSocket thread to the test; poll returns
		// null after 5 seconds if nothing arrives.
		final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(1);
		WebSocketClient client = new WebSocketClient() {
			public void onServerOpened(Session session, EndpointConfig config) {}
			public void onServerClosed(Session session, int closeCode, String reasonPhrase) {}
			public void onMessage(Session session, String message)
			{
				queue.add(message);
			}
		};
		Session session = ContainerProvider.getWebSocketContainer().connectToServer(client,
				ClientEndpointConfig.Builder.create().build(), URI.create(strURL.replace("http", "ws") + "/gateway"));
		// A raw text frame carries the same form-encoded body that the HTTP gateway accepts.
		session.getBasicRemote().sendText("$$CDORequest$$=" + URLEncoder.encode(add(6, 7).toXML(), "utf-8"));
		assertEquals(13, CDO.fromXML(queue.poll(5, TimeUnit.SECONDS)).getCDOValue("cdoResponse").getIntegerValue("nSum"));
		session.close();

		WSServiceClient wsClient = new WSServiceClient(strURL + "/gateway", 5000);
		assertEquals(0, wsClient.start().getCode());
		CDO cdoResponse = new CDO();
		assertEquals(0, wsClient.handleTrans(add(6, 8), cdoResponse).getCode());
		assertEquals(14, cdoResponse.getIntegerValue("nSum"));
		wsClient.stop();
		// The /method servlet only records the cdo-method header, which must read raiseTrans; code
		// 0 is expected even though the servlet writes no body.
		assertEquals(0, new WSServiceClient(strURL + "/method", 5000).raiseTrans(add(1, 1)).getCode());
		assertEquals("raiseTrans", strMethodSeen);
	}

	@Test
	public void wsClientStopAfterFailedStart() throws Exception
	{
		int nDownPort;
		try (ServerSocket sock = new ServerSocket(0))
		{
			// The socket closes at the end of this block, leaving a port where nothing listens, so
			// start must fail with -1 and stop must still return normally.
			nDownPort = sock.getLocalPort();
		}
		WSServiceClient wsClient = new WSServiceClient("http://127.0.0.1:" + nDownPort + "/gateway", 5000);
		assertEquals(-1, wsClient.start().getCode());
		wsClient.stop();
	}

	@Test
	public void wsClientTransFromSeveralThreads() throws Exception
	{
		WSServiceClient wsClient = new WSServiceClient(strURL + "/gateway", 5000);
		assertEquals(0, wsClient.start().getCode());
		ExecutorService executor = Executors.newFixedThreadPool(8);
		try
		{
			List<Future<Integer>> alResult = new ArrayList<Future<Integer>>();
			for (int i = 0; i < 80; i++)
			{
				final int n = i;
				alResult.add(executor.submit(() -> {
					CDO cdoResponse = new CDO();
					Return ret = wsClient.handleTrans(add(n, 1), cdoResponse);
					// A failure maps to -1000 plus its code, e.g. code -1 gives -1001, which can
					// never equal an expected sum.
					return ret.getCode() == 0 ? cdoResponse.getIntegerValue("nSum") : -1000 + ret.getCode();
				}));
			}
			for (int i = 0; i < 80; i++)
				assertEquals(i + 1, (int)alResult.get(i).get(30, TimeUnit.SECONDS));
		}
		finally
		{
			executor.shutdownNow();
			wsClient.stop();
		}
	}
}
