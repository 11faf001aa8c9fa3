/*
 * Integration test of the SQL data service. The class setup makes the tables over JDBC and starts
 * a ServiceBus from dataservice/SqlBus.xml. Each test sends transactions of service Users through
 * handleTrans and checks the response, or counts rows over the same JDBC connection. All tests
 * share the tables and the bus. The transfer test calls nothing and only polls, so the seed rows
 * of t_move0 and t_move1 and the Checker service decide its result.
 */
package com.soldenix.cdolib.database;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.cdolib.servicebus.TransService;

// Needs MariaDB on 127.0.0.1:3306 (root, no password, database test); the tables are made here.
public class DataServiceTest {
	/**
	 * Used both for setup and for the row counts; it closes after the bus stops.
	 */
	static Connection conn;
	static ServiceBus bus = new ServiceBus();

	// Lets the data transfer move every row but nId 3
	public static class Checker extends TransService {
		/**
		 * Returns -1 for nId 3 and 0 for every other row.
		 */
		public Return checkToDo(CDO cdoRequest) {
			return Return.valueOf(cdoRequest.getIntegerValue("nId") == 3 ? -1 : 0, "");
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		// Dropping first lets the setup run on a database left by an earlier run. The seed rows
		// put 2 and 4 in t_move0 and 1, 3 and 5 in t_move1, and only 5 has nFlag 0.
		for (String strSQL : new String[] { "drop table if exists t_user, t_user_log, t_big0, t_big1, t_move, t_move0, t_move1",
				"create table t_user(nId int primary key, strName varchar(20))",
				"create table t_user_log(strName varchar(20) primary key)", "create table t_big0(nId int)",
				"create table t_big1(nId int)", "create table t_move(nId int, nFlag int)",
				"create table t_move0 like t_move", "create table t_move1 like t_move",
				"insert into t_move0 values (2,1),(4,1)", "insert into t_move1 values (1,1),(3,1),(5,0)" })
			conn.createStatement().execute(strSQL);
		// The tables exist before the bus starts, so anything the bus runs on a timer finds them.
		assertEquals(0, bus.init("dataservice/SqlBus.xml", "utf-8", DataServiceTest.class.getClassLoader()).getCode());
		assertEquals(0, bus.start().getCode());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		bus.stop();
		conn.close();
	}

	/**
	 * objFields must alternate field id and value, so ("nId", 1, "strName", "Ann") sets two
	 * fields. It needs an even length.
	 */
	static Return call(String strTransName, CDO cdoResponse, Object... objFields) {
		CDO cdoRequest = CDO.newRequest("Users", strTransName);
		for (int i = 0; i < objFields.length; i += 2)
			cdoRequest.setObjectValue((String) objFields[i], objFields[i + 1]);
		return bus.handleTrans(cdoRequest, cdoResponse);
	}

	/**
	 * Returns the first column of the first row; the query must yield at least one row.
	 */
	static int count(String strSQL) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(strSQL);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void runsTheSQLOfItsXML() {
		Return ret = call("addUser", new CDO(), "nId", 1, "strName", "Ann");
		assertEquals(0, ret.getCode());
		// The Return text is built from the added name.
		assertEquals("added Ann", ret.getText());
		CDO cdoResponse = new CDO();
		call("listUsers", cdoResponse, "strName", "Ann");
		assertEquals(1, cdoResponse.getIntegerValue("nCount"));
		assertEquals("Ann", cdoResponse.getCDOArrayValue("cdosUser")[0].getStringValue("strName"));
		assertEquals(0, call("delUser", new CDO(), "nId", 1).getCode());
		call("listUsers", cdoResponse = new CDO(), "strName", "Ann");
		// After the delete the list field is present but empty, not missing.
		assertEquals(0, cdoResponse.getCDOArrayValue("cdosUser").length);
	}

	@Test
	public void failingStatementRollsBackAndReturnsOnException() throws Exception {
		// The second add reuses the name Bob, which can clash only in t_user_log, keyed on
		// strName. A count of 0 for nId 3 shows that its t_user insert in the same trans was
		// rolled back. The code -9 and its text are what the trans returns on that exception.
		call("addUser", new CDO(), "nId", 2, "strName", "Bob");
		Return ret = call("addUser", new CDO(), "nId", 3, "strName", "Bob");
		assertEquals(-9, ret.getCode());
		assertEquals("cannot add Bob", ret.getText());
		assertEquals(0, count("select count(*) from t_user where nId=3"));
	}

	@Test
	public void transRunsInItsDataGroup() {
		CDO cdoResponse = new CDO();
		call("whereAmI", cdoResponse);
		// The whereAmI trans reports information_schema as its current database, showing it ran in
		// its own data group.
		assertEquals("information_schema", cdoResponse.getCDOArrayValue("cdosDb")[0].getStringValue("strDb"));
		Return ret = call("badGroup", new CDO());
		assertEquals(-1, ret.getCode());
		// An unknown data group gives -1 and names the group in the info.
		assertEquals("Invalid data group id: nosuch", ret.getInfo());
	}

	@Test
	public void bigTableSpreadsOverItsTables() throws Exception {
		for (int i = 1; i <= 4; i++)
			call("addBig", new CDO(), "nId", i);
		// Ids 1 to 4 are added; 1 and 3 must be in t_big1.
		assertEquals(2, count("select count(*) from t_big1 where nId in (1,3)"));
		CDO cdoResponse = new CDO();
		call("listBig", cdoResponse);
		CDO[] cdosBig = cdoResponse.getCDOArrayValue("cdosBig");
		// listBig reads back all four rows across both tables; the first row being 2 and the last
		// 3 pins the merged order.
		assertEquals(4, cdosBig.length);
		assertEquals(2, cdosBig[0].getIntegerValue("nId"));
		assertEquals(3, cdosBig[3].getIntegerValue("nId"));
	}

	@Test
	public void dataTransferMovesRowsOnItsTimer() throws Exception {
		// The five seed rows fall to 2 once the transfer has run. The loop polls every 50 ms for
		// up to 10 s.
		String strSource = "select count(*) from (select * from t_move0 union all select * from t_move1) t";
		for (int i = 0; i < 200 && count(strSource) > 2; i++)
			Thread.sleep(50);
		// Row 3 (refused by Checker) and row 5 (nFlag 0) stay behind, while 1, 2 and 4 end up in
		// t_move.
		assertEquals(2, count(strSource + " where nId in (3,5)"));
		assertEquals(3, count("select count(*) from t_move where nId in (1,2,4)"));
	}
}
