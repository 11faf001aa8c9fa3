/*
 * Contract for engines that pick a transaction's data group and run it there; a null result means
 * the request is not a database transaction of the given map.
 */
package com.soldenix.cdolib.database;

import java.util.HashMap;
import java.util.Map;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.dataservice.SQLTrans;

/**
 * 数据服务引擎:选出事务所在的数据组并在其中执行;null表示不是数据库事务
 */
public interface IDataServiceEngine {
	/**
	 * DataService.init calls this right after creating the engine, before any handleTrans.
	 */
	public void setServiceBus(IServiceBus serviceBus);

	public Return handleTrans(HashMap<String, DataEngineList> hmDataGroupSet, Map<String, SQLTrans> hmSQLTrans,
			CDO cdoRequest, CDO cdoResponse);
}
