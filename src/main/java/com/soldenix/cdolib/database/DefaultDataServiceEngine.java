/*
 * Dispatches a named database transaction: the request's transaction name selects an SQLTrans, its
 * data group selects a DataEngineList, and an engine from that list executes it against the
 * request and response.
 */
package com.soldenix.cdolib.database;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.dataservice.SQLTrans;

import java.util.HashMap;
import java.util.Map;

public class DefaultDataServiceEngine  implements IDataServiceEngine {
	IServiceBus serviceBus=null;
	 
	@Override
	public void setServiceBus(IServiceBus serviceBus) {
        this.serviceBus=serviceBus;
    }
    
    @Override
    public Return handleTrans (
            HashMap<String,DataEngineList> hmDataGroupSet ,
            Map<String,SQLTrans>   hmSQLTrans ,
            CDO       cdoRequest,CDO cdoResponse) {

      String strTransName=cdoRequest.getStringValue("strTransName");
      // Lookup lowercases the name, so the map's keys must be lower case.
      SQLTrans  sqlTrans=hmSQLTrans.get(strTransName.toLowerCase());
      if(sqlTrans==null){
          return null;//不是数据库变换
      }
      // Group id falls back from the transaction to its data service, then to the bus default,
      // treating empty as unset; setServiceBus must have been called first.
      String strDataGroupId=sqlTrans.getDataGroupId();
      if(strDataGroupId==null||strDataGroupId.length()==0)
         strDataGroupId=sqlTrans.getDataService().getDataGroupId();
      if(strDataGroupId==null||strDataGroupId.length()==0)
        strDataGroupId=serviceBus.getDataGroupId();

      DataEngineList deList=(DataEngineList)hmDataGroupSet.get(strDataGroupId);
      // Unlike an unknown transaction, an unknown group throws instead of returning null.
      if(deList==null){
        throw new RuntimeException("Invalid data group id: "+strDataGroupId);
      }
      DataEngine dataEngine=(DataEngine)deList.get();
      Return ret=dataEngine.executeTrans(hmSQLTrans,cdoRequest,cdoResponse);
      return ret;
    }
}
