/*
 * Copies and then deletes database records according to an XML configuration. init reads the
 * configuration file named by a plugin parameter and unmarshals it into a DataTransfer. It then
 * indexes big-table groups by id and Trans definitions by lower-cased name, and starts a
 * TimerEngine from the configured timer resource. handleTrans looks up a Trans and selects
 * matching rows from the source connection. For each row it asks the service bus to check it,
 * inserts the row into the target, and deletes it from the source only after a successful insert.
 * setServiceBus and setServicePlugin must be called before init, and init before handleTrans,
 * because init assigns btEngine.
 */
package com.soldenix.cdolib.database.datatransfer;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.BigTableEngine;
import com.soldenix.cdolib.database.dataservice.BigTable;
import com.soldenix.cdolib.database.dataservice.BigTableGroup;
import com.soldenix.cdolib.database.dataservice.DataService;
import com.soldenix.cdolib.database.dataservice.Delete;
import com.soldenix.cdolib.database.dataservice.Insert;
import com.soldenix.cdolib.database.dataservice.OnException;
import com.soldenix.cdolib.database.dataservice.ReturnItem;
import com.soldenix.cdolib.database.dataservice.SQLBlockTypeItem;
import com.soldenix.cdolib.database.dataservice.SQLTrans;
import com.soldenix.cdolib.database.dataservice.SQLTransChoice;
import com.soldenix.cdolib.database.dataservice.SQLTransChoiceItem;
import com.soldenix.cdolib.database.dataservice.SelectRecordSet;
import com.soldenix.cdolib.database.dataservice.types.SQLTransTransFlagType;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.cdolib.servicebus.ServicePlugin;
import com.soldenix.plugin.framework.TimerEngine;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据库拷贝及筛选服务
 * <p>
 * 在配置文件中,可以配置服务需要的数据源连接信息、数据表及筛选条件等
 * 
 */
public class DataTransferService extends DataService implements ITransService {
	// DataTransfer配置文件名从插件参数中获取
	private final String DataTransferResource = "DataTransferService.xml";
	private static Logger logger = Logger.getLogger(DataService.class);
	/**
	 * Replaced by the configuration parsed in init; destroy sets it to null.
	 */
	private DataTransfer dts = new DataTransfer();
	private TimerEngine timerEngine = new TimerEngine();
	private BigTableEngine btEngine;
	/**
	 * Keyed by lower-cased Trans name, so handleTrans lookups ignore case; a later Trans with the
	 * same name replaces an earlier one.
	 */
	private Map<String, Trans> hmTransDefine = new HashMap<String, Trans>();
	/**
	 * Keyed by group id; if two groups share an id, the later group's tables win.
	 */
	private Map<String, BigTable[]> hmBigTableGroup = new HashMap<String, BigTable[]>();
	private boolean hasBigTable;
	/**
	 * Holds the tables of the first configured group and is returned when no group id is given.
	 */
	private BigTable[] defaultBigTableArray;

	@Override
	public BigTable[] getBigTableArray(String bigTableGroupId) {
		BigTable[] btArray = null;

		if (bigTableGroupId != null) {
			btArray = hmBigTableGroup.get(bigTableGroupId);
		} else {
			btArray = defaultBigTableArray;
		}

		return btArray;
	}

	@Override
	public boolean hasBigTable() {
		return hasBigTable;
	}

	@Override
	public Return init(ClassLoader classLoader) {
		try {

			String strXMLResource = this.servicePlugin
					.getParameter(DataTransferResource);
			String strXML = Utility.readTextResource(strXMLResource, "utf-8",
					this.getClass().getClassLoader());
			if (strXML == null) {
				return Return.valueOf(-1, "Load xml file "
						+ DataTransferResource + " failed");
			}

			dts = loadFromXML(strXML);

			int bigTableGroupCount = dts.getBigTableGroupCount();

			if (bigTableGroupCount > 0) {
				hasBigTable = true;
				BigTableGroup[] bigTableGroups = dts.getBigTableGroup();
				defaultBigTableArray = bigTableGroups[0].getBigTable();

				for (int i = 0; i < bigTableGroups.length; i++) {
					BigTableGroup bg = bigTableGroups[i];
					hmBigTableGroup.put(bg.getId(), bg.getBigTable());
				}
			} else {
				hasBigTable = false;
			}

			String strDataGroupId = dts.getDataGroupId();
			// A null data group id in the file falls back to the bus default. This requires
			// serviceBus to be a ServiceBus, otherwise the cast throws and the catch below reports
			// it.
			if (strDataGroupId == null) {
				strDataGroupId = ((ServiceBus) serviceBus)
						.getDefaultDataGroupId();
			}

			int nTransCount = dts.getTransCount();

			if (nTransCount == 0) {
				return Return.OK;
			}

			Trans[] transItems = dts.getTrans();

			// Null entries are skipped, and the first non-zero Return stops registration.
			for (int i = 0; i < nTransCount; i++) {
				Trans transTemp = transItems[i];
				if (transTemp != null) {
					Return ret = parseTrans(transTemp, strDataGroupId);
					if (ret.getCode() != 0) {
						return ret;
					}
				}
			}
		} catch (Exception e) {
			logger.error("init:" + e.getMessage(), e);
			return Return.valueOf(-1, e.getLocalizedMessage());
		}

		// Runs outside the try above, so an exception from here on, for example a missing timer
		// element making getTimer_xml() null, reaches the caller instead of becoming a Return.
		btEngine = ((ServiceBus) serviceBus).getBigTableEngine();

		timerEngine.setServiceBus(serviceBus);
		Return ret = timerEngine.init(dts.getTimer_xml().getResource(),
				"utf-8", this.getClass().getClassLoader());

		if (ret.getCode() != 0) {
			logger.error("timerEngine init failed !!!" + ret);
			return ret;
		}

		ret = timerEngine.start();
		if (ret.getCode() != 0) {
			logger.error("timerEngine start failed !!!" + ret);
			return ret;
		}

		return Return.OK;
	}

	/**
	 * A Trans with a null name throws here; init's catch turns that into a -1 Return.
	 */
	private Return parseTrans(Trans transTemp, String strDataGroupId) {
		String strTransName = transTemp.getName();
		hmTransDefine.put(strTransName.toLowerCase(), transTemp);
		return Return.OK;
	}

	@Override
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		Return ret = null;
		String strTransName = cdoRequest.getStringValue("strTransName");
		Trans trans = hmTransDefine.get(strTransName.toLowerCase());
		if (trans == null) {
			return null;
		}

		SQLTrans queryTrans = getQuerySqlTrans(trans);
		try {
			ret = btEngine.handleTrans(this.servicePlugin.getPublicDataGroup(),
					queryTrans, cdoRequest, cdoResponse);
		} catch (Exception e) {
			logger.error("execute DataTransferServiceTrans:" + e.getMessage(),
					e);
			return Return.valueOf(-1, e.getLocalizedMessage());
		}

		// The select's return item uses the braced id, and the row array is read back from the
		// response under the bare key.
		CDO[] cdos = cdoResponse.getCDOArrayValue(KEY_RECORDSET2);
		for (CDO cdoRecord : cdos) {
			CDO cdoChecktodo = new CDO();
			cdoChecktodo.setStringValue("strServiceName", trans
					.getCheckToDo().getServiceName());
			cdoChecktodo.setStringValue("strTransName", trans
					.getCheckToDo().getTransName());
			for (CheckToDoItem item : trans.getCheckToDo()
					.getCheckToDoItem()) {
				// 去掉首尾的大括号
				String strColumnId = item.getField().getColumnId();
				// Strips the surrounding braces, so "{nId}" becomes "nId"; both ids must be at
				// least two characters long.
				strColumnId = strColumnId.substring(1, strColumnId.length() - 1);
				String strValueId = item.getField().getValueId();
				strValueId = strValueId.substring(1, strValueId.length() - 1);
				// The check request carries each configured value id mapped to that record's
				// column value.
				cdoChecktodo.setObjectExt(strValueId,
						cdoRecord.getObject(strColumnId));
			}
			Return retCheck = serviceBus.checkToDo(cdoChecktodo);
			// A null or zero-code check lets the record through; any other code leaves the record
			// in the source untouched.
			if (retCheck == null || retCheck.getCode() == 0) {
				// ok
				SQLTrans insertTrans = getInsertSqlTrans(trans, cdoRecord);
				CDO cdoInsertRequest = CDO.newRequest(this.getServiceName(),
						insertTrans.getTransName());
				// The record's fields are copied into the request so the {field} placeholders in
				// the generated insert SQL can be filled.
				cdoInsertRequest.copyFrom(cdoRecord);
				try {
					ret = btEngine.handleTrans(this.servicePlugin
							.getPublicDataGroup(), insertTrans,
							cdoInsertRequest, new CDO());
				} catch (Exception e) {
					logger.error("execute DataTransferServiceTrans:"
							+ e.getMessage(), e);
					// If the insert throws, the record is skipped and not deleted, so it stays in
					// the source.
					continue;
				}
				// The delete runs only when the insert returned a non-null Return with code 0.
				if (ret != null && (ret == null || ret.getCode() == 0)) {
					// ok
					SQLTrans deleteTrans = getDeleteSqlTrans(trans);
					CDO cdoDeleteRequest = CDO.newRequest(this.getServiceName(),
							deleteTrans.getTransName());
					// Copying the record supplies the {primaryKey} value used by the delete SQL.
					cdoDeleteRequest.copyFrom(cdoRecord);
					try {
						ret = btEngine.handleTrans(this.servicePlugin
								.getPublicDataGroup(), deleteTrans,
								cdoDeleteRequest, new CDO());
					} catch (Exception e) {
						logger.error("execute DataTransferServiceTrans:"
								+ e.getMessage(), e);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * The braced form names the record-set value inside generated transactions.
	 */
	private final String KEY_RECORDSET = "{cdoArrRecord}";

	/**
	 * The bare form is the key under which the selected rows appear in the response CDO.
	 */
	private final String KEY_RECORDSET2 = "cdoArrRecord";

	/**
	 * Builds a read against the source connection from the DataToDelete table and where clause.
	 * For example, table T with where "a=1" gives "select * from T where a=1" under the name
	 * "<trans>_select". The row count is written to nCount.
	 */
	private SQLTrans getQuerySqlTrans(Trans trans) {
		DataToDelete toDel = trans.getDataToDelete();
		String strTableName = toDel.getTableName();
		String strWhereClause = toDel.getWhereClause();

		SQLTrans queryTrans = new SQLTrans();
		com.soldenix.cdolib.database.dataservice.Return ret = new com.soldenix.cdolib.database.dataservice.Return();
		ret.setCode("0");
		ret.setInfo("OK");
		ret.setText("ok");
		ReturnItem retItem = new ReturnItem();
		retItem.setFieldId(KEY_RECORDSET);
		retItem.setValueId(KEY_RECORDSET);
		ret.addReturnItem(retItem);
		queryTrans.setReturn(ret);
		queryTrans.setTransName(trans.getName() + "_select");
		queryTrans.setDataService(this);
		queryTrans.setBigTableGroupId(trans.getConnection().getSource()
				.getBigTableGroupId());
		queryTrans.setDataGroupId(trans.getConnection().getSource()
				.getDataGroupId());
		queryTrans.setTransFlag(SQLTransTransFlagType.VALUE_0);
		SQLTransChoiceItem choiceItem = new SQLTransChoiceItem();
		SelectRecordSet selectRecordSet = new SelectRecordSet();
		selectRecordSet.setOutputId(KEY_RECORDSET);

		selectRecordSet.setRecordCountId("nCount");
		SQLBlockTypeItem blockItem = new SQLBlockTypeItem();
		blockItem.setOutputSQL("select * from " + strTableName + " where "
				+ strWhereClause);

		selectRecordSet.addSQLBlockTypeItem(blockItem);

		choiceItem.setSelectRecordSet(selectRecordSet);

		SQLTransChoice choice = new SQLTransChoice();
		choice.addSQLTransChoiceItem(0, choiceItem);
		queryTrans.addSQLTransChoice(choice);
		return queryTrans;
	}

	/**
	 * Targets the source connection, like the select. On a database exception it returns code -1
	 * with the configured error text.
	 */
	private SQLTrans getDeleteSqlTrans(Trans trans) {
		DataToDelete toDel = trans.getDataToDelete();
		String strTableName = toDel.getTableName();
		String strWhereClause = toDel.getWhereClause();

		SQLTrans deleteTrans = new SQLTrans();
		com.soldenix.cdolib.database.dataservice.Return ret = new com.soldenix.cdolib.database.dataservice.Return();
		ret.setCode("0");
		ret.setInfo("OK");
		ret.setText("ok");
		deleteTrans.setReturn(ret);
		OnException expt = new OnException();
		com.soldenix.cdolib.database.dataservice.Return errorRet = new com.soldenix.cdolib.database.dataservice.Return();
		errorRet.setCode("-1");
		errorRet.setInfo("数据库异常");
		errorRet.setText("数据库异常");
		expt.setReturn(errorRet);
		deleteTrans.setOnException(expt);
		deleteTrans.setDataService(this);
		deleteTrans.setTransName(trans.getName() + "_delete");
		deleteTrans.setBigTableGroupId(trans.getConnection().getSource()
				.getBigTableGroupId());
		deleteTrans.setDataGroupId(trans.getConnection().getSource()
				.getDataGroupId());
		deleteTrans.setTransFlag(SQLTransTransFlagType.VALUE_1);
		SQLTransChoiceItem choiceItem = new SQLTransChoiceItem();
		Delete delete = new Delete();

		SQLBlockTypeItem blockItem = new SQLBlockTypeItem();
		// Limits the delete to one row: with primary key nId and where "a=1" this gives "delete
		// from T where (a=1) and nId={nId}", filled from the copied record.
		blockItem.setOutputSQL("delete from " + strTableName + " where ("
				+ strWhereClause + ") and " + toDel.getPrimaryKey() + "={"
				+ toDel.getPrimaryKey() + "}");

		delete.addSQLBlockTypeItem(blockItem);

		choiceItem.setDelete(delete);

		SQLTransChoice choice = new SQLTransChoice();
		choice.addSQLTransChoiceItem(0, choiceItem);
		deleteTrans.addSQLTransChoice(choice);
		return deleteTrans;
	}

	/**
	 * Builds an insert into the same table name but on the target connection. The column list
	 * comes from the record's own field ids: fields nId and strName give "insert into
	 * T(nId,strName) values ({nId},{strName})". The last comma of each clause is replaced by the
	 * closing parenthesis.
	 */
	private SQLTrans getInsertSqlTrans(Trans trans, CDO cdoRecord) {
		DataToDelete toDel = trans.getDataToDelete();
		String strTableName = toDel.getTableName();

		SQLTrans insertTrans = new SQLTrans();
		com.soldenix.cdolib.database.dataservice.Return ret = new com.soldenix.cdolib.database.dataservice.Return();
		ret.setCode("0");
		ret.setInfo("OK");
		ret.setText("ok");
		insertTrans.setReturn(ret);
		insertTrans.setTransName(trans.getName() + "_insert");
		insertTrans.setDataService(this);
		insertTrans.setBigTableGroupId(trans.getConnection().getTarget()
				.getBigTableGroupId());
		insertTrans.setDataGroupId(trans.getConnection().getTarget()
				.getDataGroupId());
		insertTrans.setTransFlag(SQLTransTransFlagType.VALUE_1);
		OnException expt = new OnException();
		com.soldenix.cdolib.database.dataservice.Return errorRet = new com.soldenix.cdolib.database.dataservice.Return();
		errorRet.setCode("-1");
		errorRet.setInfo("数据库异常");
		errorRet.setText("数据库异常");
		expt.setReturn(errorRet);
		insertTrans.setOnException(expt);

		SQLTransChoiceItem choiceItem = new SQLTransChoiceItem();
		Insert insert = new Insert();

		SQLBlockTypeItem blockItem = new SQLBlockTypeItem();

		StringBuffer insertClause = new StringBuffer("(");
		StringBuffer valueClause = new StringBuffer(" values (");
		for (String fieldId : cdoRecord.getFieldIds()) {
			insertClause.append(fieldId + ",");
			valueClause.append("{" + fieldId + "},");
		}
		insertClause.delete(insertClause.length() - 1, insertClause.length())
				.append(")");
		valueClause.delete(valueClause.length() - 1, valueClause.length())
				.append(")");
		blockItem.setOutputSQL("insert into " + strTableName
				+ insertClause.toString() + valueClause.toString());

		insert.addSQLBlockTypeItem(blockItem);

		choiceItem.setInsert(insert);

		SQLTransChoice choice = new SQLTransChoice();
		choice.addSQLTransChoiceItem(0, choiceItem);
		insertTrans.addSQLTransChoice(choice);
		return insertTrans;
	}

	/**
	 * Parses the XML with Castor into a DataTransfer. The reader is closed in every case, and a
	 * close failure is only logged.
	 */
	public DataTransfer loadFromXML(String strXML) throws Exception {
		StringReader reader = null;

		try {
			reader = new StringReader(strXML);
			DataTransfer dataTransfer = DataTransfer.unmarshal(reader);

			return dataTransfer;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error("fromXML:" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Injected by the container through setServiceBus. init and handleTrans cast or call it, so it
	 * must be set first.
	 */
	protected IServiceBus serviceBus = null;

	/**
	 * Supplies the configuration-file parameter and the public data group passed to every engine
	 * call.
	 */
	protected ServicePlugin servicePlugin = null;

	protected IService service = null;

	@Override
	public final void setServiceBus(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}

	@Override
	public final void setServicePlugin(IServicePlugin servicePlugin) {
		this.servicePlugin = (ServicePlugin) servicePlugin;
	}

	@Override
	public IServicePlugin getServicePlugin() {
		return this.servicePlugin;
	}

	@Override
	public final void setService(IService service) {
		this.service = service;
	}

	public final IService getService() {
		return this.service;
	}

	@Override
	public final void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}

	public final String getServiceName() {
		return strServiceName;
	}

	@Override
	public void destroy() {
		this.timerEngine.stop();
		this.dts = null;
	}

	@Override
	public Return checkToDo(CDO cdoRequest) {
		return null;
	}

	private String strServiceName;
}
