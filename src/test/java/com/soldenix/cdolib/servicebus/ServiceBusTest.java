/*
 * Starts one ServiceBus from a configuration resource for the whole class and sends it
 * transactions, events and delayed requests. Services declared here report what ran through static
 * thread-safe collections, since the test never holds those service objects. The tests cover the
 * prefix and postfix services, error codes, a Redis-backed event path, active thread services,
 * client wrappers with a reply cache, and a second bus whose node list routes CalcService to a
 * socket server in front of the first bus. stopBus then checks that the thread services really
 * ended.
 */
package com.soldenix.cdolib.servicebus;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soldenix.cdolib.base.FutureTransResult;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.business.BusServiceClient;
import com.soldenix.cdolib.business.ServiceClient;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ThreadGroup;
import com.soldenix.cdolib.sockservice.SockServiceServer;

public class ServiceBusTest {
	static final BlockingQueue<CDO> events = new LinkedBlockingQueue<CDO>();
	static final BlockingQueue<Long> recorded = new LinkedBlockingQueue<Long>();
	static final List<String> checks = new CopyOnWriteArrayList<String>();
	static final List<String> audits = new CopyOnWriteArrayList<String>();
	/**
	 * greetCount shows whether a reply came from the cache. ticks and works show that the active
	 * services run and, after stop, that they have ended.
	 */
	static final AtomicInteger greetCount = new AtomicInteger(), ticks = new AtomicInteger(), works = new AtomicInteger();
	static ServiceBus bus;

	public static class CalcService extends TransService {
		public Return add(CDO req, CDO resp) {
			resp.setIntegerValue("nSum", req.getIntegerValue("nA") + req.getIntegerValue("nB"));
			return Return.OK;
		}

		public Return greet(CDO req, CDO resp) {
			greetCount.incrementAndGet();
			// "Greeting" is a plugin parameter from the bus configuration. The client test expects
			// it to give "Hello, Ann".
			resp.setStringValue("strText", servicePlugin.getParameter("Greeting") + ", " + req.getStringValue("strName"));
			return Return.OK;
		}

		public Return record(CDO req, CDO resp) {
			// Records how many milliseconds passed between raising the request and running it.
			recorded.add(System.currentTimeMillis() - req.getLongValue("lRaised"));
			return Return.OK;
		}

		public Return fail(CDO req, CDO resp) {
			// The bus turns the exception into a -1 return.
			throw new IllegalStateException("broken");
		}

		public Return checkToDo(CDO req) {
			// Records each trans name checked, so the start-up test can find "startup".
			checks.add(req.getStringValue("strTransName"));
			return null;
		}
	}

	public static class Guard extends PrefixTransService {
		public Return handleTrans(CDO req, CDO resp) {
			// Answers -2 only for "guarded". A null lets other transactions, such as add, reach
			// their service.
			return req.getStringValue("strTransName").equals("guarded") ? Return.valueOf(-2, "guarded") : null;
		}
	}

	public static class Audit extends PostfixTransService {
		public void onTransHandled(CDO req, CDO resp, Return ret) {
			// Records "name:code" after each handled transaction. It does not run when the prefix
			// answered first.
			audits.add(req.getStringValue("strTransName") + ":" + ret.getCode());
		}
	}

	public static class Listener extends TransService {
		public void handleEvent(CDO cdoEvent) {
			events.add(cdoEvent);
		}
	}

	public static class Ticker extends ThreadService {
		protected void threadProc() {
			// Runs until stop sets abCanExit.
			while (!abCanExit.get()) {
				ticks.incrementAndGet();
				sleep(5);
			}
		}
	}

	public static class Workers extends ThreadGroupService {
		public Return checkToDo(CDO req) {
			return null;
		}

		protected void workProc(ThreadGroup.GroupedThread thread) {
			// Runs until stop sets bCanExit.
			while (!bCanExit) {
				works.incrementAndGet();
				sleep(5);
			}
		}
	}

	@BeforeClass
	public static void startBus() {
		bus = new ServiceBus();
		assertEquals(0, bus.init("servicebus/TestBus.xml", "utf-8", ServiceBusTest.class.getClassLoader()).getCode());
		assertEquals(0, bus.start().getCode());
	}

	@AfterClass
	public static void stopBus() throws Exception {
		bus.stop();
		int nTicks = ticks.get(), nWorks = works.get();
		// The counters are read after stop and again 50 ms later. Equal values show that no thread
		// service is still counting.
		Thread.sleep(50);
		assertEquals(nTicks, ticks.get());
		assertEquals(nWorks, works.get());
	}

	static CDO request(String strServiceName, String strTransName) {
		return Service.newRequest(strServiceName, strTransName);
	}

	@Test
	public void handleTransRunsTheServiceMethodThenThePostfix() {
		// "calcservice" in lower case still finds CalcService.
		CDO req = request("calcservice", "add"), resp = new CDO();
		req.setIntegerValue("nA", 2);
		req.setIntegerValue("nB", 3);
		assertEquals(0, bus.handleTrans(req, resp).getCode());
		assertEquals(5, resp.getIntegerValue("nSum"));
		assertTrue(audits.contains("add:0"));
	}

	@Test
	public void prefixServiceAnswersFirstAndSkipsThePostfix() {
		assertEquals(-2, bus.handleTrans(request("CalcService", "guarded"), new CDO()).getCode());
		assertFalse(audits.contains("guarded:-2"));
	}

	@Test
	public void failuresAndUnknownNamesGiveErrorReturns() {
		// An exception in the service, an unknown service and an unknown trans all give -1.
		assertEquals(-1, bus.handleTrans(request("CalcService", "fail"), new CDO()).getCode());
		assertEquals(-1, bus.handleTrans(request("NoService", "add"), new CDO()).getCode());
		assertEquals(-1, bus.handleTrans(request("CalcService", "noTrans"), new CDO()).getCode());
		assertEquals(-1, bus.checkToDo(request("NoService", "add")).getCode());
	}

	@Test
	public void eventsReachEventServicesAndRaisedTransWaitTheirDelay() throws Exception {
		CDO event = new CDO();
		event.setStringValue("strEvent", "direct");
		bus.handleEvent(event);
		// poll waits up to a second, so the event may be delivered on another thread.
		assertEquals("direct", events.poll(1, TimeUnit.SECONDS).getStringValue("strEvent"));
		event.setStringValue("strEvent", "raised");
		bus.raiseEvent(event, 0);
		assertEquals("raised", events.poll(2, TimeUnit.SECONDS).getStringValue("strEvent"));
		CDO req = request("CalcService", "record");
		req.setLongValue("lRaised", System.currentTimeMillis());
		// The request is delayed 200 ms, so the elapsed time that record measures must be at least
		// 200.
		bus.raiseTrans(req, 200);
		assertTrue(recorded.poll(3, TimeUnit.SECONDS) >= 200);
	}

	@Test
	public void raisedEventsGoThroughRedisWhenConfigured() throws Exception {
		ServiceBus redisBus = new ServiceBus();
		// This bus's configuration sends raised events through Redis, and its listener feeds the
		// same static queue.
		assertEquals(0, redisBus.init("servicebus/RedisBus.xml", "utf-8", getClass().getClassLoader()).getCode());
		assertEquals(0, redisBus.start().getCode());
		try {
			CDO event = new CDO();
			event.setStringValue("strEvent", "redis");
			redisBus.raiseEvent(event, 0);
			assertEquals("redis", events.poll(3, TimeUnit.SECONDS).getStringValue("strEvent"));
		} finally {
			redisBus.stop();
		}
	}

	@Test
	public void startRunsTheChecksAndTheActiveServices() throws Exception {
		assertTrue(checks.contains("startup"));
		// The short pause gives the active services time to count at least once.
		Thread.sleep(30);
		assertTrue(ticks.get() > 0);
		assertTrue(works.get() > 0);
	}

	@Test
	public void clientsCallTheBusWithTheirReplyCache() throws Exception {
		// TransCache.xml sets which replies the client caches.
		BusServiceClient client = new BusServiceClient(bus, "servicebus/TransCache.xml", "utf-8", null);
		assertEquals(0, client.start().getCode());
		try {
			for (int i = 0; i < 2; i++) {
				CDO req = request("CalcService", "greet"), resp = new CDO();
				req.setStringValue("strName", "Ann");
				assertEquals(0, client.handleTrans(req, resp).getCode());
				assertEquals("Hello, Ann", resp.getStringValue("strText"));
			}
			// Only the first greet reached CalcService. The second reply came from the client's
			// cache.
			assertEquals(1, greetCount.get());
			CDO req = request("CalcService", "add");
			req.setIntegerValue("nA", 1);
			req.setIntegerValue("nB", 1);
			// The future is awaited here, so the result is complete when checked.
			FutureTransResult result = client.handleFutureTrans(req).get();
			assertEquals(0, result.getReturn().getCode());
			assertEquals(2, result.getResponse().getIntegerValue("nSum"));
		} finally {
			client.stop();
		}
		// ServiceClient calls the bus directly, with no cache configuration.
		ServiceClient serviceClient = new ServiceClient(bus);
		CDO req = request("CalcService", "add"), resp = new CDO();
		req.setIntegerValue("nA", 4);
		req.setIntegerValue("nB", 4);
		assertEquals(0, serviceClient.handleTrans(req, resp).getCode());
		assertEquals(8, resp.getIntegerValue("nSum"));
	}

	@Test
	public void remoteNodeTakesTheTransItsNodeListRoutesToIt() throws Exception {
		// The socket server forwards every check, transaction and event to the first bus.
		SockServiceServer server = new SockServiceServer(1, 1, 1, 1) {
			public void onConnected(String strClientId, String strClientIP) {
			}

			public void onDisconnected(String strClientId, String strClientIP) {
			}

			public Return checkToDo(CDO req) {
				return bus.checkToDo(req);
			}

			public Return handleTrans(CDO req, CDO resp) {
				return bus.handleTrans(req, resp);
			}

			public void handleEvent(CDO cdoEvent) {
				bus.handleEvent(cdoEvent);
			}
		};
		// The free port is closed again before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			server.setPort(socket.getLocalPort());
		}
		assertEquals(0, server.start().getCode());
		Path dir = Files.createTempDirectory("bus");
		// The remote node "calc" connects to the socket server. The node list sends every
		// transaction whose service name is CalcService to that node.
		Files.write(dir.resolve("RemoteBus.xml"), ("<service-bus><service-bus-sequence-choice><remote-node><id>calc</id>"
				+ "<sock-service-client server-count=\"1\" server-port=\"" + server.getPort() + "\">"
				+ "<server-xXX>127.0.0.1</server-xXX></sock-service-client></remote-node><node-list><node><id>calc</id>"
				+ "<trans-filter><action><service-name>CalcService</service-name></action></trans-filter></node>"
				+ "</node-list></service-bus-sequence-choice></service-bus>").getBytes("utf-8"));
		ServiceBus remoteBus = new ServiceBus();
		// The loader finds RemoteBus.xml in the temporary directory and falls back to the test's
		// own loader for everything else.
		assertEquals(0, remoteBus.init("RemoteBus.xml", "utf-8",
				new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())).getCode());
		assertEquals(0, remoteBus.start().getCode());
		try {
			CDO req = request("CalcService", "add"), resp = new CDO();
			req.setIntegerValue("nA", 20);
			req.setIntegerValue("nB", 22);
			Return ret = remoteBus.handleTrans(req, resp);
			// Retries every 50 ms, up to 100 times.
			for (int i = 0; i < 100 && ret.getCode() != 0; i++, Thread.sleep(50))
				ret = remoteBus.handleTrans(req, resp); // until the client has logged in
			assertEquals(ret.toString(), 0, ret.getCode());
			assertEquals(42, resp.getIntegerValue("nSum"));
			// The node list does not route the service name "Workers", and this bus has no service
			// of that name, so the call gives -1.
			assertEquals(-1, remoteBus.handleTrans(request("Workers", "add"), new CDO()).getCode());
		} finally {
			remoteBus.stop();
			server.stop();
		}
	}
}
