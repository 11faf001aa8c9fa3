/*
 * Runs one SQLTrans on a database chosen from a data group. The group id comes from the
 * transaction, else from its DataService, else from the default given to the constructor, and an
 * empty string counts as unset at each step.
 */
package com.soldenix.cdolib.database;

import java.util.HashMap;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.dataservice.SQLTrans;

/**
 * 执行单个SQLTrans:数据组取事务的,其次其数据服务的,再次总线默认的;数据组不存在时抛出异常
 */
public class BigTableEngine {
	private String strDefaultDataGroupId;

	public BigTableEngine(String strDefaultDataGroupId) {
		this.strDefaultDataGroupId = strDefaultDataGroupId;
	}

	public Return handleTrans(HashMap<String, DataEngineList> hmDataGroupSet, SQLTrans sqlTrans, CDO cdoRequest,
			CDO cdoResponse) {
		String strDataGroupId = sqlTrans.getDataGroupId();
		if (strDataGroupId == null || strDataGroupId.length() == 0)
			strDataGroupId = sqlTrans.getDataService().getDataGroupId();
		if (strDataGroupId == null || strDataGroupId.length() == 0)
			strDataGroupId = strDefaultDataGroupId;
		// An id with no entry in the map throws instead of returning a Return; otherwise
		// DataEngineList.get hands out the group's next engine in rotation.
		DataEngineList deList = hmDataGroupSet.get(strDataGroupId);
		if (deList == null)
			throw new RuntimeException("Invalid data group id: " + strDataGroupId);
		return deList.get().executeTrans(sqlTrans, cdoRequest, cdoResponse);
	}
}
