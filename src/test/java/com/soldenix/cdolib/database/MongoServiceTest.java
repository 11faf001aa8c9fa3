/*
 * Starts an in-memory MongoDB server on a free port and writes a bus configuration into a
 * temporary directory. A ServiceBus is then initialised from that configuration through a
 * URLClassLoader, with a default "main" database holding a key-iv pair and a "big#" database split
 * into two sub-databases. Tests run transactions through the bus with call() and check both the
 * responses and the stored documents, which they read directly with a MongoClient. A log4j
 * appender collects BigMongoEngine messages for the seeding checks. Server, bus and data are
 * shared by all tests, so each test uses its own ids.
 */
package com.soldenix.cdolib.database;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mongodb.MongoClient;
import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.security.AES;
import com.soldenix.cdolib.servicebus.ServiceBus;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

// The Mongo services of the shipped mongo/UserService.xml and of mongo/TestService.xml, through a bus
// whose MongoDBs are on an in-process mongo-java-server (memory backend) on a free port.
public class MongoServiceTest {
	/**
	 * One server serves the whole class, so data written by one test is visible to the others.
	 */
	static MongoServer server = new MongoServer(new MemoryBackend());
	static MongoClient client;
	static ServiceBus bus = new ServiceBus();
	/**
	 * A copy-on-write list, so the appender can add to it from any thread while the tests read it.
	 */
	static List<String> logs = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void setUp() throws Exception {
		// bind() with no address picks a free port, and the port is read back from the bound
		// address.
		int nPort = server.bind().getPort();
		String strURI = "mongo://127.0.0.1:" + nPort + "/";
		Path dir = Files.createTempDirectory("mongo");
		// Lists two plugins, makes main the default database, gives main the key "test-key" and IV
		// "test-iv" used by the encryption test, and declares big# with two sub-databases. The
		// order test expects these to be named big0 and big1.
		Files.write(dir.resolve("MongoBus.xml"), ("<service-bus><plugin>mongo/MongoPlugin.xml</plugin>"
				+ "<plugin>mongo/TestPlugin.xml</plugin><default-db-id>main</default-db-id><db><id>main</id><uri>"
				+ strURI + "main</uri><key-iv>test-key|test-iv</key-iv></db><db sub-db-count=\"2\"><id>big#</id><uri>"
				+ strURI + "big#</uri></db></service-bus>").getBytes("utf-8"));
		// MongoBus.xml is found in the temporary directory, and the plugin files are found through
		// the parent test class loader.
		assertEquals(0, bus.init("MongoBus.xml", "utf-8",
				new URLClassLoader(new URL[] { dir.toUri().toURL() }, MongoServiceTest.class.getClassLoader())).getCode());
		assertEquals(0, bus.start().getCode());
		// A separate driver client on the same port reads the stored documents directly, outside
		// the bus.
		client = new MongoClient("127.0.0.1", nPort);
		// Collects the rendered message of each BigMongoEngine log event, which the seed test
		// checks.
		Logger.getLogger(BigMongoEngine.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logs.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@AfterClass
	public static void tearDown() {
		// The bus is stopped and the client closed before the server is shut down.
		bus.stop();
		client.close();
		server.shutdownNow();
	}

	/**
	 * objFields alternate name and value: ("nId", 1, "strName", "Ann") sets nId to 1 and strName
	 * to "Ann". An odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Return call(String strService, String strTrans, CDO cdoResponse, Object... objFields) {
		CDO cdoRequest = CDO.newRequest(strService, strTrans);
		for (int i = 0; i < objFields.length; i += 2)
			cdoRequest.setObjectValue((String) objFields[i], objFields[i + 1]);
		return bus.handleTrans(cdoRequest, cdoResponse);
	}

	@Test
	public void userServiceAnswersThroughTheBus() {
		Return ret = call("UserService", "addUser", new CDO(), "nId", 1, "strName", "Ann", "strMail", "ann@x.org");
		assertEquals("added Ann", ret.getText());
		call("UserService", "addUser", new CDO(), "nId", 2, "strName", "Bob", "strMail", "bob@x.org");
		CDO resp = new CDO();
		// Two users exist at this point, and filtering by the name Bob matches exactly one.
		assertEquals(0, call("UserService", "listUsers", resp, "strName", "Bob").getCode());
		assertEquals(1, resp.getCDOArrayValue("cdosUser").length);
		assertEquals(0, call("UserService", "setMail", resp = new CDO(), "nId", 2, "strMail", "b@y.org").getCode());
		// nCount reports how many documents the update changed.
		assertEquals(1, resp.getLongValue("nCount"));
		call("UserService", "getUser", resp = new CDO(), "nId", 2);
		assertEquals("b@y.org", resp.getCDOValue("cdoUser").getStringValue("mail"));
		call("UserService", "delUser", resp = new CDO(), "nId", 2);
		assertEquals(1, resp.getLongValue("nCount"));
		ret = call("UserService", "getUser", resp = new CDO(), "nId", 2);
		// After deletion, getUser answers with the text "no user 2" and adds no cdoUser to the
		// response.
		assertEquals("no user 2", ret.getText());
		assertFalse(resp.exists("cdoUser"));
	}

	@Test
	public void commandsAndBlocksMapResultsIntoTheResponse() {
		// Seeding four items answers "large" and logs one message before and one after. Seeding
		// zero answers "too few", as checked below.
		assertEquals("large", call("MongoTest", "seed", new CDO(), "nCount", 4).getText());
		assertTrue(logs.contains("seeding 4 items") && logs.contains("seeded 4 items"));
		CDO resp = new CDO();
		assertEquals(0, call("MongoTest", "query", resp).getCode());
		assertArrayEquals(new String[] { "g1", "g2", "g3", "g4" }, (String[]) resp.getObjectValue("strsGrp"));
		assertEquals(10, resp.getCDOArrayValue("cdosSum")[0].getIntegerValue("nSum"));
		assertEquals(3, resp.getCDOArrayValue("cdosPage")[0].getIntegerValue("v"));
		assertEquals(2, resp.getLongValue("lLow"));
		assertEquals(1, resp.getCDOValue("cdoOld").getIntegerValue("v"));
		assertEquals(2, resp.getCDOValue("cdoReplaced").getIntegerValue("v"));
		assertEquals(3, resp.getCDOValue("cdoDeleted").getIntegerValue("v"));
		assertEquals(2, resp.getLongValue("lBig"));
		assertEquals(1, resp.getLongValue("lLeft"));
		assertEquals("too few", call("MongoTest", "seed", new CDO(), "nCount", 0).getText());

		// The names contain '#', quotes, braces, parentheses, a backslash, an apostrophe and a
		// newline, and must come back unchanged through filtering and storage.
		call("UserService", "addUser", new CDO(), "nId", 5, "strName", "Eve #1", "strMail", "eve@x.org");
		// callUser calls UserService from inside MongoTest and stores its response and its return
		// under separate fields.
		call("MongoTest", "callUser", resp = new CDO(), "nUserId", 5);
		assertEquals("Eve #1", resp.getCDOValue("cdoUserResponse").getCDOValue("cdoUser").getStringValue("name"));
		assertEquals(0, resp.getCDOValue("cdoUserReturn").getIntegerValue("nCode"));
		assertEquals(0, call("UserService", "listUsers", resp = new CDO(), "strName", "Eve #1").getCode());
		assertEquals(1, resp.getCDOArrayValue("cdosUser").length);
		call("UserService", "addUser", new CDO(), "nId", 6, "strName", "Al \"{x}\" (a\\b) O'Neil\n2", "strMail", "al@x.org");
		assertEquals(0, call("UserService", "listUsers", resp = new CDO(), "strName", "Al \"{x}\" (a\\b) O'Neil\n2").getCode());
		assertEquals("Al \"{x}\" (a\\b) O'Neil\n2", resp.getCDOArrayValue("cdosUser")[0].getStringValue("name"));
	}

	@Test
	public void bigTableIsSpreadOverSubDatabasesByKey() {
		// The checks below expect order 50 in big0.Order0, order 150 in big0.Order1 and order 250
		// in big1.Order2.
		for (long lOrderId : new long[] { 50, 150, 250 })
			assertEquals(0, call("MongoTest", "addOrder", new CDO(), "lOrderId", lOrderId, "strItem", "i" + lOrderId).getCode());
		assertEquals(1, client.getDatabase("big0").getCollection("Order0").countDocuments());
		assertEquals(1, client.getDatabase("big0").getCollection("Order1").countDocuments());
		assertEquals(1, client.getDatabase("big1").getCollection("Order2").countDocuments());
		CDO resp = new CDO();
		call("MongoTest", "getOrder", resp, "lOrderId", 250L);
		assertEquals("i250", resp.getCDOValue("cdoOrder").getStringValue("item"));
		// Written straight to the database with an array, a list of sub-documents, a date and a
		// null, to check how getOrder converts each one on read.
		client.getDatabase("big0").getCollection("Order0").insertOne(new Document("_id", 60L).append("tags", Arrays.asList("a", "b"))
				.append("lines", Arrays.asList(new Document("n", 1))).append("at", new Date(0)).append("note", null));
		assertEquals(0, call("MongoTest", "getOrder", resp = new CDO(), "lOrderId", 60L).getCode());
		CDO cdoOrder = resp.getCDOValue("cdoOrder");
		assertArrayEquals(new String[] { "a", "b" }, (String[]) cdoOrder.getObjectValue("tags"));
		assertEquals(1, cdoOrder.getCDOArrayValue("lines")[0].getIntegerValue("n"));
		assertEquals(new DateTime(0).toString(), cdoOrder.getDateTimeValue("at"));
		// A field stored as null does not appear in the returned CDO.
		assertFalse(cdoOrder.exists("note"));
	}

	@Test
	public void markedFieldsAreStoredEncryptedAndReadBackClear() {
		call("UserService", "addUser", new CDO(), "nId", 7, "strName", "Gus", "strMail", "gus@x.org");
		// Reads the raw document to check that the mail field is stored as AES text under the
		// configured key and IV.
		Document doc = client.getDatabase("main").getCollection("user").find(new Document("_id", 7)).first();
		AES aes = new AES();
		aes.init("test-key", "test-iv");
		assertEquals(aes.encode("gus@x.org"), doc.getString("mail"));
		CDO resp = new CDO();
		call("UserService", "getUser", resp, "nId", 7);
		assertEquals("gus@x.org", resp.getCDOValue("cdoUser").getStringValue("mail"));
		// listUsers also returns the mail field decrypted, like getUser.
		call("UserService", "listUsers", resp, "strName", "Gus");
		assertEquals("gus@x.org", resp.getCDOArrayValue("cdosUser")[0].getStringValue("mail"));
	}

	@Test
	public void failuresReachOnException() {
		call("UserService", "addUser", new CDO(), "nId", 9, "strName", "Ida", "strMail", "i@x.org");
		Return ret = call("UserService", "addUser", new CDO(), "nId", 9, "strName", "Ida", "strMail", "i@x.org");
		// A duplicate id gives code -2 with "user exists", and a missing strName gives "addUser
		// failed".
		assertEquals(-2, ret.getCode());
		assertEquals("user exists", ret.getText());
		ret = call("UserService", "addUser", new CDO(), "nId", 10, "strMail", "j@x.org");
		assertEquals("addUser failed", ret.getText());
		assertEquals("fail failed", call("MongoTest", "fail", new CDO()).getText());
		// An unknown transaction name gives code -1.
		assertEquals(-1, call("MongoTest", "nothing", new CDO()).getCode());
	}

	@Test
	public void upsertInsertsThenReplaces() {
		// Opens a MongoDB on main directly, without the bus.
		MongoDB mdb = new MongoDB();
		mdb.setURI("mongo://127.0.0.1:" + server.getLocalAddress().getPort() + "/main");
		assertEquals(0, mdb.open().getCode());
		CDO cdoData = new CDO();
		cdoData.setStringValue("name", "Kim");
		mdb.executeUpsert("person", "{\"_id\":1}", cdoData);
		cdoData.setStringValue("name", "Lee");
		// The second upsert with the same filter replaces the first document and reports 1.
		assertEquals(1, mdb.executeUpsert("person", "{\"_id\":1}", cdoData));
		// person holds only this document, so first() returns it.
		assertEquals("Lee", client.getDatabase("main").getCollection("person").find().first().getString("name"));
		mdb.close();
	}
}
