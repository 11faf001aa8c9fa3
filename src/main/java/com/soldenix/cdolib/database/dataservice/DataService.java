/*
 * Holds one service's data-service definition parsed from XML: a default data group id, big table
 * groups and SQL transactions. fromXML unmarshals it, links each SQLTrans back to this object and
 * indexes it by lower-cased name. The service bus sets the bus, plugin and service; init creates a
 * DefaultDataServiceEngine, and handleTrans passes the plugin's public data groups and the name
 * index to that engine.
 */
package com.soldenix.cdolib.database.dataservice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.exolab.castor.xml.Unmarshaller;

import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.DefaultDataServiceEngine;
import com.soldenix.cdolib.database.IDataServiceEngine;
import com.soldenix.cdolib.servicebus.ServicePlugin;

/**
 * 数据服务:一个服务的SQL事务定义(DataService XML的根:数据组、大表组、SQLTrans),
 * 由数据服务引擎在插件的公共数据组中执行
 */
public class DataService implements ITransService {
	/**
	 * Default data group for transactions that name none; BigTableEngine uses it before falling
	 * back to its own default.
	 */
	private String _dataGroupId;
	private ArrayList<BigTableGroup> _bigTableGroupList = new ArrayList<BigTableGroup>();
	/**
	 * Filled by Castor through addSQLTrans; fromXML reads it once to build hmSQLTrans, so
	 * transactions added afterwards are not indexed.
	 */
	private ArrayList<SQLTrans> _SQLTransList = new ArrayList<SQLTrans>();
	// 事务名小写为键,由fromXML填入
	private HashMap<String, SQLTrans> hmSQLTrans = new HashMap<String, SQLTrans>();
	private IDataServiceEngine dataServiceEngine;

	protected IServiceBus serviceBus;
	protected IServicePlugin servicePlugin;
	protected IService service;
	protected String strServiceName;

	public String getDataGroupId() {
		return _dataGroupId;
	}

	public void setDataGroupId(String dataGroupId) {
		this._dataGroupId = dataGroupId;
	}

	public void addBigTableGroup(BigTableGroup vBigTableGroup) {
		_bigTableGroupList.add(vBigTableGroup);
	}

	public BigTableGroup[] getBigTableGroup() {
		return _bigTableGroupList.toArray(new BigTableGroup[_bigTableGroupList.size()]);
	}

	public void addSQLTrans(SQLTrans vSQLTrans) {
		_SQLTransList.add(vSQLTrans);
	}

	public SQLTrans[] getSQLTrans() {
		return _SQLTransList.toArray(new SQLTrans[_SQLTransList.size()]);
	}

	/**
	 * null取第一个大表组;没有该组时返回null
	 */
	public BigTable[] getBigTableArray(String bigTableGroupId) {
		// Example: with groups A and B, null gives A's tables, B gives B's, and C gives null.
		for (BigTableGroup bigTableGroup : _bigTableGroupList) {
			if (bigTableGroupId == null || bigTableGroupId.equals(bigTableGroup.getId()))
				return bigTableGroup.getBigTable();
		}
		return null;
	}

	public boolean hasBigTable() {
		return _bigTableGroupList.size() > 0;
	}

	public static DataService fromXML(String strXML) throws Exception {
		DataService dataService = (DataService) Unmarshaller.unmarshal(DataService.class, new StringReader(strXML));
		// setDataService must run before execution, since BigTableEngine and DataEngine read the
		// data group id and big table groups through it; names equal ignoring case keep the last
		// transaction.
		for (SQLTrans sqlTrans : dataService._SQLTransList) {
			sqlTrans.setDataService(dataService);
			dataService.hmSQLTrans.put(sqlTrans.getTransName().toLowerCase(), sqlTrans);
		}
		return dataService;
	}

	public void setServiceBus(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}

	public void setServicePlugin(IServicePlugin servicePlugin) {
		this.servicePlugin = servicePlugin;
	}

	public IServicePlugin getServicePlugin() {
		return servicePlugin;
	}

	public void setService(IService service) {
		this.service = service;
	}

	public IService getService() {
		return service;
	}

	public void setServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}

	public String getServiceName() {
		return strServiceName;
	}

	/**
	 * Must follow setServiceBus, because the bus is handed to the new engine here; until init runs
	 * the engine field is null.
	 */
	public Return init(ClassLoader classLoader) {
		dataServiceEngine = new DefaultDataServiceEngine();
		dataServiceEngine.setServiceBus(serviceBus);
		return Return.OK;
	}

	public void destroy() {
	}

	/**
	 * null:本服务没有该事务
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		// Casts the plugin to ServicePlugin to reach its public data groups, so a different
		// IServicePlugin implementation throws ClassCastException.
		return dataServiceEngine.handleTrans(((ServicePlugin) servicePlugin).getPublicDataGroup(), hmSQLTrans,
				cdoRequest, cdoResponse);
	}

	public void handleEvent(CDO cdoEvent) {
	}

	/**
	 * Returns null without examining the request.
	 */
	public Return checkToDo(CDO cdoRequest) {
		return null;
	}
}
