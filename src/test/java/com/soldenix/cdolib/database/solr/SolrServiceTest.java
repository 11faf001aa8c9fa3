/*
 * Starts a real Solr in a child JVM and builds ServiceBus instances from solr/SolrBus.xml, whose
 * Search service is the nested SolrService subclass. Add, delete and find transactions go through
 * handleTrans. Each bus gets its own Solr.xml in a fresh temporary folder, reached through a
 * URLClassLoader over that folder. That file names a master URL for writes and the running core as
 * slaver for reads. One test points the master at the running core and the other at a port with
 * nothing listening.
 */
package com.soldenix.cdolib.database.solr;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.Service;
import com.soldenix.cdolib.servicebus.ServiceBus;

/**
 * A SolrService loaded by the bus against a real Solr 9 (src/test/solr, run in a JVM of its own):
 * one core serves as master and slaver.
 */
public class SolrServiceTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The Solr child process, started once for the class and destroyed after it.
	 */
	static Process solr;
	/**
	 * Base URL of the core, set only after the runner prints READY.
	 */
	static String strCore;

	public static class Search extends SolrService {
		/**
		 * add does not commit; its documents become visible through the commit-within-ms of 100 in
		 * the master config.
		 */
		public Return add(CDO req, CDO resp) throws Exception {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("id", req.getStringValue("strId"));
			doc.addField("title", req.getStringValue("strTitle"));
			add(doc);
			return Return.OK;
		}

		public Return delete(CDO req, CDO resp) throws Exception {
			deleteById(req.getStringValue("strId"));
			// The explicit commit lets a count right after the delete see it without polling.
			commit();
			return Return.OK;
		}

		public Return find(CDO req, CDO resp) throws Exception {
			// Only numFound is returned, not the documents.
			resp.setLongValue("lCount", query(new SolrQuery(req.getStringValue("strQuery"))).getResults().getNumFound());
			return Return.OK;
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void startSolr() throws Exception {
		File cp = new File("target/solr-cp.txt").getAbsoluteFile();
		// Maven writes the runner's classpath to target/solr-cp.txt, and it must exit with 0
		// before the launch.
		assertEquals(0, new ProcessBuilder("mvn", "-B", "-q", "-f", "src/test/solr/pom.xml", "dependency:build-classpath",
				"-Dmdep.outputFile=" + cp).inheritIO().start().waitFor());
		int nPort = freePort();
		// The runner source file is launched directly by the java launcher with that classpath,
		// the Solr home and the port; stderr goes to target/solr.log.
		solr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", Files.readString(cp.toPath()),
				"src/test/solr/SolrRunner.java", "src/test/solr/home", "" + nPort).redirectError(new File("target/solr.log")).start();
		// readLine blocks until the runner's first stdout line, so the class waits here for
		// startup. Any first line other than READY fails the class.
		assertEquals("READY", new BufferedReader(new InputStreamReader(solr.getInputStream())).readLine());
		strCore = "http://127.0.0.1:" + nPort + "/solr/core";
	}

	@AfterClass
	public static void stopSolr() throws Exception {
		// waitFor after destroy ensures the process has ended before the class finishes.
		solr.destroy();
		solr.waitFor();
	}

	/** A bus whose Search service writes to strMaster and reads from the core. */
	static ServiceBus bus(String strMaster) throws Exception {
		Path dir = tmp.newFolder().toPath();
		// Each URI element carries an xsi:type naming java.lang.String.
		String strURI = "<URI xsi:type='java:java.lang.String'>";
		Files.writeString(dir.resolve("Solr.xml"), "<solr-engine xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<master commit-within-ms='100'>" + strURI + strMaster + "</URI></master><slaver>" + strURI + strCore
				+ "</URI></slaver></solr-engine>");
		ServiceBus bus = new ServiceBus();
		assertEquals(0, bus.init("solr/SolrBus.xml", "utf-8",
				new URLClassLoader(new URL[] { dir.toUri().toURL() }, SolrServiceTest.class.getClassLoader())).getCode());
		assertEquals(0, bus.start().getCode());
		return bus;
	}

	static Return handle(ServiceBus bus, String strTransName, String strId) {
		CDO req = Service.newRequest("Search", strTransName);
		req.setStringValue("strId", strId);
		// The title is the id plus " apple", so every added document matches title:apple.
		req.setStringValue("strTitle", strId + " apple");
		return bus.handleTrans(req, new CDO());
	}

	static long count(ServiceBus bus, String strQuery) {
		CDO req = Service.newRequest("Search", "find"), resp = new CDO();
		req.setStringValue("strQuery", strQuery);
		// find must succeed even when the master is unreachable, because reads go to the slaver.
		assertEquals(0, bus.handleTrans(req, resp).getCode());
		return resp.getLongValue("lCount");
	}

	@Test
	public void addsOnTheMasterWithinTheCommitTimeAndFindsThroughTheSlaver() throws Exception {
		ServiceBus bus = bus(strCore);
		try {
			assertEquals(0, handle(bus, "add", "red").getCode());
			assertEquals(0, handle(bus, "add", "green").getCode());
			// Polls every 50 ms until both documents are visible and fails after 10 s, since add
			// leaves the commit to commit-within.
			for (long lStart = System.currentTimeMillis(); count(bus, "title:apple") < 2; Thread.sleep(50))
				assertTrue(System.currentTimeMillis() - lStart < 10000);
			assertEquals(0, handle(bus, "delete", "red").getCode());
			assertEquals(0, count(bus, "title:red"));
			assertEquals(1, count(bus, "title:green"));
		} finally {
			bus.stop();
		}
	}

	@Test
	public void writesFailWhenTheMasterIsDownWhileReadsGoOn() throws Exception {
		// A freshly freed port has nothing listening, so the master is unreachable.
		ServiceBus bus = bus("http://127.0.0.1:" + freePort() + "/solr/core");
		try {
			// The failed write comes back as code -1 rather than as a thrown exception.
			assertEquals(-1, handle(bus, "add", "blue").getCode());
			// The read still succeeds through the slaver and finds nothing.
			assertEquals(0, count(bus, "title:blue"));
		} finally {
			bus.stop();
		}
	}
}
