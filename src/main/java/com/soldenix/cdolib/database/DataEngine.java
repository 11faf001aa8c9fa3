/*
 * Executes SQL transactions against one JDBC database given by URL, user and password.
 * executeTrans opens a fresh connection per call and runs each choice item of the SQLTrans in
 * order, either as a query through selectRecordSet or as an update through executeUpdate, then
 * builds the Return from request fields. getSQL assembles statement text, getTableSQLs routes it
 * to big-table partitions, and prepare binds each braced field id as a parameter read from the
 * request. Query results are written back into the request, so later statements and the Return can
 * read them.
 */
package com.soldenix.cdolib.database;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.dataservice.BigTable;
import com.soldenix.cdolib.database.dataservice.ReturnItem;
import com.soldenix.cdolib.database.dataservice.SQLBlockType;
import com.soldenix.cdolib.database.dataservice.SQLBlockTypeItem;
import com.soldenix.cdolib.database.dataservice.SQLTrans;
import com.soldenix.cdolib.database.dataservice.SQLTransChoice;
import com.soldenix.cdolib.database.dataservice.SQLTransChoiceItem;
import com.soldenix.cdolib.database.dataservice.SelectRecordSet;
import com.soldenix.cdolib.database.dataservice.types.SQLTransTransFlagType;

/**
 * 一个数据库(JDBC):每个SQLTrans在一个新连接上依次执行其语句,{fieldId}取请求中的值作为参数;
 * 查询的记录以CDO[]放入请求,Return再把请求中的字段放入应答。语句出错时回滚并按OnException返回,
 * 没有OnException时抛出异常
 */
public class DataEngine {
	private static Logger logger = Logger.getLogger(DataEngine.class);
	/**
	 * Passed unchanged to DriverManager for every connection; no connection is pooled or kept open
	 * between calls.
	 */
	private String strURL;
	private String strUserName;
	private String strPassword;

	public DataEngine(String strURL, String strUserName, String strPassword) {
		this.strURL = strURL;
		this.strUserName = strUserName;
		this.strPassword = strPassword;
	}

	/**
	 * hmSQLTrans的键是小写的事务名
	 */
	public Return executeTrans(Map<String, SQLTrans> hmSQLTrans, CDO cdoRequest, CDO cdoResponse) {
		// Looks the transaction up by lower-cased strTransName, so map keys must already be lower
		// case, as DataService.fromXML puts them; an unknown name passes null on, and the overload
		// throws NullPointerException before opening a connection.
		return executeTrans(hmSQLTrans.get(cdoRequest.getStringValue("strTransName").toLowerCase()), cdoRequest,
				cdoResponse);
	}

	public Return executeTrans(SQLTrans sqlTrans, CDO cdoRequest, CDO cdoResponse) {
		// Routing applies only when the transaction names a non-empty big table group; otherwise,
		// or when getBigTableArray finds no such group, bigTables stays null and statements run as
		// written.
		BigTable[] bigTables = null;
		String strBigTableGroupId = sqlTrans.getBigTableGroupId();
		if (strBigTableGroupId != null && strBigTableGroupId.length() > 0)
			bigTables = sqlTrans.getDataService().getBigTableArray(strBigTableGroupId);
		// Only TransFlag VALUE_1 wraps the statements in one JDBC transaction; any other flag
		// leaves auto-commit on, so each statement commits by itself.
		boolean bInTrans = sqlTrans.getTransFlag() == SQLTransTransFlagType.VALUE_1;
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(strURL, strUserName, strPassword);
			conn.setAutoCommit(!bInTrans);
			// Items run in document order on one connection; an item without a SelectRecordSet is
			// run as its Insert, or as its Delete when Insert is null.
			for (SQLTransChoice choice : sqlTrans.getSQLTransChoice()) {
				for (SQLTransChoiceItem item : choice.getSQLTransChoiceItem()) {
					if (item.getSelectRecordSet() != null)
						selectRecordSet(conn, bigTables, item.getSelectRecordSet(), cdoRequest);
					else
						executeUpdate(conn, bigTables, item.getInsert() != null ? item.getInsert() : item.getDelete(),
								cdoRequest);
				}
			}
			// Committing before getReturn means a failure while building the Return cannot undo
			// statements already committed.
			if (bInTrans)
				conn.commit();
			return getReturn(sqlTrans.getReturn(), cdoRequest, cdoResponse);
		} catch (Exception e) {
			logger.error("executeTrans " + sqlTrans.getTransName() + ": " + e.getMessage(), e);
			// Rollback happens only in transaction mode, so with auto-commit the statements that
			// already ran stay applied; a rollback failure is only logged, leaving the original
			// error to decide the outcome.
			if (bInTrans && conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					logger.error("rollback: " + e1.getMessage(), e1);
				}
			}
			// Without an OnException the error is rethrown inside a RuntimeException; with one,
			// its Return is built from the request as it stands, which can include records read
			// before the failure.
			if (sqlTrans.getOnException() == null)
				throw new RuntimeException(e.getMessage(), e);
			return getReturn(sqlTrans.getOnException().getReturn(), cdoRequest, cdoResponse);
		} finally {
			// Runs on every path, including when the rethrow above leaves the method.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("close: " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Runs the query once per table SQL and appends every row to one list, so a big-table query
	 * without its key collects rows from all partitions in table order. Each row becomes a CDO
	 * keyed by column label; the list goes under OutputId as a CDO array and its size under
	 * RecordCountId, each only when that id is set.
	 */
	private void selectRecordSet(Connection conn, BigTable[] bigTables, SelectRecordSet select, CDO cdoRequest)
			throws SQLException {
		ArrayList<CDO> alRecord = new ArrayList<CDO>();
		for (String strSQL : getTableSQLs(bigTables, getSQL(select), cdoRequest)) {
			// Try-with-resources closes the result set, then the statement, after each table, even
			// when a row fails to convert.
			try (PreparedStatement ps = prepare(conn, strSQL, cdoRequest); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next()) {
					CDO cdoRecord = new CDO();
					// JDBC columns start at 1, and labels follow SQL aliases, so select n as nId
					// yields a field named nId.
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
						setValue(cdoRecord, rsmd.getColumnLabel(i), rs.getObject(i));
					alRecord.add(cdoRecord);
				}
			}
		}
		if (select.getOutputId() != null)
			cdoRequest.setCDOArrayValue(CDO.getFieldId(select.getOutputId()), alRecord.toArray(new CDO[0]));
		if (select.getRecordCountId() != null)
			cdoRequest.setIntegerValue(CDO.getFieldId(select.getRecordCountId()), alRecord.size());
	}

	/**
	 * Runs the update once per table SQL, so without a key value an insert or delete is applied to
	 * every partition of the big table.
	 */
	private void executeUpdate(Connection conn, BigTable[] bigTables, SQLBlockType block, CDO cdoRequest)
			throws SQLException {
		for (String strSQL : getTableSQLs(bigTables, getSQL(block), cdoRequest)) {
			try (PreparedStatement ps = prepare(conn, strSQL, cdoRequest)) {
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Joins the output SQL of the items with no separator, so each item must carry its own
	 * spacing.
	 */
	private static String getSQL(SQLBlockType block) {
		StringBuilder strbSQL = new StringBuilder();
		for (SQLBlockTypeItem item : block.getSQLBlockTypeItem())
			strbSQL.append(item.getOutputSQL());
		return strbSQL.toString();
	}

	/**
	 * 语句中第一个出现的大表名换成存放记录的表:请求中有该大表keyId字段时只用它所在的表,否则依次用每张表。
	 * 例:大表T有2张表、keyId为{nId},nId=5时"select * from T"成为"select * from T1"
	 */
	private static String[] getTableSQLs(BigTable[] bigTables, String strSQL, CDO cdoRequest) {
		if (bigTables != null) {
			for (BigTable bigTable : bigTables) {
				// Word boundaries keep a name such as T from matching inside T_LOG or T1;
				// Pattern.quote makes the name match literally.
				Matcher matcher = Pattern.compile("\\b" + Pattern.quote(bigTable.getName()) + "\\b").matcher(strSQL);
				// Only the first big table found in the statement is routed; the loop returns
				// there, so other big tables in the same statement keep their names.
				if (!matcher.find())
					continue;
				String strKeyId = CDO.getFieldId(bigTable.getKeyId());
				// replaceAll renames every occurrence. Example: with 4 tables and key value -3,
				// floorMod gives 1, so T becomes T1, where plain % would give -3.
				if (cdoRequest.exists(strKeyId))
					return new String[] { matcher.replaceAll(bigTable.getName()
							+ Math.floorMod(cdoRequest.getLongValue(strKeyId), bigTable.getTableCount())) };
				// Without the key, one statement is built per table, T0 through T(count-1); a
				// count of 0 gives an empty array, so nothing runs.
				String[] strSQLs = new String[bigTable.getTableCount()];
				for (int i = 0; i < strSQLs.length; i++)
					strSQLs[i] = matcher.replaceAll(bigTable.getName() + i);
				return strSQLs;
			}
		}
		// No big tables configured, or none named in the statement: the SQL runs unchanged.
		return new String[] { strSQL };
	}

	/**
	 * 每个{fieldId}成为一个参数,其值取自请求
	 */
	private static PreparedStatement prepare(Connection conn, String strSQL, CDO cdoRequest) throws SQLException {
		ArrayList<Object> alValue = new ArrayList<Object>();
		StringBuilder strbSQL = new StringBuilder();
		int nStart = 0;
		int nOpen;
		// Utility.findMatchedChar finds the closing brace; when it reports none (negative),
		// scanning stops and the rest, braces included, is sent as written.
		while ((nOpen = strSQL.indexOf('{', nStart)) >= 0) {
			int nClose = Utility.findMatchedChar(nOpen, strSQL);
			if (nClose < 0)
				break;
			// Example: where id={nId} and s={str} becomes where id=? and s=?, with the request
			// values of nId and str bound in that order.
			strbSQL.append(strSQL, nStart, nOpen).append('?');
			// Values are bound as parameters rather than written into the SQL text.
			alValue.add(cdoRequest.getObjectValue(strSQL.substring(nOpen + 1, nClose)));
			nStart = nClose + 1;
		}
		PreparedStatement ps = conn.prepareStatement(strbSQL.append(strSQL.substring(nStart)).toString());
		// Parameter indices are 1-based, so list entry i goes to parameter i+1.
		for (int i = 0; i < alValue.size(); i++)
			ps.setObject(i + 1, alValue.get(i));
		return ps;
	}

	/**
	 * NULL不放入记录;DATE、TIME、DATETIME成为日期、时间、日期时间文本,DECIMAL成为long或double
	 */
	private static void setValue(CDO cdoRecord, String strFieldId, Object objValue) {
		if (objValue == null)
			return;
		// Timestamp text has the form yyyy-mm-dd hh:mm:ss.f, and keeping 19 characters drops the
		// fractional seconds.
		if (objValue instanceof java.sql.Date)
			cdoRecord.setDateValue(strFieldId, objValue.toString());
		else if (objValue instanceof java.sql.Time)
			cdoRecord.setTimeValue(strFieldId, objValue.toString());
		else if (objValue instanceof java.sql.Timestamp)
			cdoRecord.setDateTimeValue(strFieldId, objValue.toString().substring(0, 19));
		else if (objValue instanceof BigDecimal)
			cdoRecord.setObjectValue(strFieldId, ((BigDecimal) objValue).scale() > 0
					? (Object) ((BigDecimal) objValue).doubleValue() : (Object) ((BigDecimal) objValue).longValue());
		else if (objValue instanceof BigInteger)
			cdoRecord.setLongValue(strFieldId, ((BigInteger) objValue).longValue());
		else
			cdoRecord.setObjectValue(strFieldId, objValue);
	}

	/**
	 * Copies each ReturnItem's request field to the response only when it exists, then reads the
	 * code and fills text and info from the request.
	 */
	private static Return getReturn(com.soldenix.cdolib.database.dataservice.Return ret, CDO cdoRequest,
			CDO cdoResponse) {
		for (ReturnItem item : ret.getReturnItem()) {
			String strValueId = CDO.getFieldId(item.getValueId());
			if (cdoRequest.exists(strValueId))
				cdoResponse.setObjectExt(CDO.getFieldId(item.getFieldId()), cdoRequest.getObject(strValueId));
		}
		// Trimming lets a code such as ' 0 ' parse; a braced code is read as an integer field of
		// the request, and non-numeric unbraced text makes parseInt throw NumberFormatException.
		String strCode = ret.getCode().trim();
		int nCode = strCode.startsWith("{") ? cdoRequest.getIntegerValue(CDO.getFieldId(strCode))
				: Integer.parseInt(strCode);
		return Return.valueOf(nCode, getText(ret.getText(), cdoRequest), getText(ret.getInfo(), cdoRequest));
	}

	/**
	 * Null becomes an empty string; other text goes through Utility.getCDOText with the request.
	 */
	private static String getText(String strText, CDO cdoRequest) {
		return strText == null ? "" : Utility.getCDOText(cdoRequest, strText);
	}
}
