/*
 * Runs one named service by offering each request to up to four optional handlers in a fixed order
 * (active, transaction, Mongo, data) and returning the first non-null Return. A null result means
 * no handler took the request. handleTrans wraps this chain in the bus's prefix and postfix steps,
 * while handleTransWithoutFix runs the chain alone. start, stop and checkToDo consult only the
 * active and transaction handlers.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IService;
import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.dataservice.DataService;
import com.soldenix.cdolib.database.mongodb.MongoService;

/**
 * 描述:标准服务实现，该服务由一个数据服务和一个业务服务组成，这两个服务对象可缺失，当业务服务缺失时直接操作数据
 * 当数据服务是MongoService时直接进行MONGODB宿主操作
 */
public class Service implements IService{
	private ITransService transService;
	private IActiveService activeService;
	private MongoService mongoService;
	private DataService dataService;
	private String strServiceName;
	private IServicePlugin servicePlugin;
	//服务总线的引用
	private ServiceBus serviceBus;
	
	/**
	 * 功能:设置本服务所需要的事务服务对象
	 * @param transService ITransService
	 */
	public void setTransService(ITransService transService) {
		this.transService=transService;
	}

	/**
	 * 功能:设置本服务所需要的主动服务对象
	 * @param activeService IActiveService
	 */
	public void setActiveService(IActiveService activeService) {
		this.activeService=activeService;
	}

	/**
	 * 功能:设置本服务所需要的服务对象
	 * @param mongoService MongoService
	 */
	public void setMongoService(MongoService mongoService) {
		this.mongoService=mongoService;
	}
	
	/**
	 * 功能:设置本服务所需要的服务对象
	 * @param dataService DataService
	 */
	public void setDataService(DataService dataService) {
		this.dataService=dataService;
		// Passes on the plugin given at construction, so the argument must not be null.
		this.dataService.setServicePlugin(servicePlugin);
	}
	
	/**
	 * 功能:返回本服务对象所处的服务工厂
	 * @return IServicePlugin
	 */
	public IServicePlugin getServicePlugin(){
		return servicePlugin;
	}
	/**
	 * 功能:返回本服务对象所处的总线
	 * @return ServiceBus
	 */
	public ServiceBus getServiceBus() {
		return serviceBus;
	}
	
    /**
     * 功能:设置本服务对象的服务名称
     * @param strServiceName String
     */
	public void setServiceName(String strServiceName) {
		this.strServiceName=strServiceName;
	}
	/**
	 * 功能:返回本服务对象的名称
	 * @return String
	 */
	public String getServiceName() {
		return strServiceName;
	}
	
	/**
	 * 功能:处理MONGO宿主事务
	 * @param cdoRequest CDO
	 * @param cdoResponse CDO
	 * @return Return
	 */
	public Return handleMongoTrans(CDO cdoRequest,CDO cdoResponse){
		// Null here means "not handled", the same convention the handler chain uses.
		if (mongoService==null){
			return null;
		}
		return mongoService.handleTrans(cdoRequest,cdoResponse);
	}
	/**
	 * 功能:处理DATA宿主事务
	 * @param cdoRequest CDO
	 * @param cdoResponse CDO
	 * @return Return
	 */
	public Return handleDataTrans(CDO cdoRequest,CDO cdoResponse){
		if (dataService==null){
			return null;
		}
		return dataService.handleTrans(cdoRequest,cdoResponse);
	}
	
	
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		Return ret = null;
		// 服务前缀处理
		ret = serviceBus.handlePrefixTrans(cdoRequest, cdoResponse);
		// A non-null prefix result is returned before the try block, so neither a handler nor the
		// postfix step runs for it.
		if (ret != null)
			return ret;
		try {
			// Each later handler is tried only while earlier ones returned null; e.g. if the
			// active service returns null and the transaction service returns a Return, the Mongo
			// and data services are never called.
			if (activeService != null) {
				ret = activeService.handleTrans(cdoRequest, cdoResponse);
				if (ret != null) {
					return ret;
				}
			}
			if (ret==null&&transService != null) {
				ret = transService.handleTrans(cdoRequest, cdoResponse);
				if (ret != null) {
					return ret;
				}
			}
			if (ret==null){
			    if (mongoService==null){
			    	
			    }else{
			    	ret=mongoService.handleTrans(cdoRequest, cdoResponse);
			    }
				if (ret != null) {
					return ret;
				}
			}
			
			if (ret!=null){
				return ret;
			}
		    if (dataService==null){
		    	
		    }else{
		    	ret=dataService.handleTrans(cdoRequest, cdoResponse);
		    }
			if (ret == null) {
				return ret;
			}
			return ret;
		} finally {
			// Runs on every exit from the try, but only when some handler produced a result; if
			// all returned null, or a handler threw before ret was set, the postfix step is
			// skipped.
			if (ret != null)
				serviceBus.handlePostfixTrans(cdoRequest, cdoResponse, ret);
		}
	}
	
	public Return handleTransWithoutFix(CDO cdoRequest, CDO cdoResponse) {
		cdoRequest.getStringValue(IPrefixTransService.TRANSNAME_KEY);
		
		Return ret = null;
		if (activeService!=null){
			ret = activeService.handleTrans(cdoRequest, cdoResponse);
			if (ret != null) {
				return ret;
			}
		}
		if (ret == null&&transService != null) {
			ret = transService.handleTrans(cdoRequest, cdoResponse);
			if (ret != null) {
				return ret;
			}
		}
		if (ret ==null&&mongoService != null) {
			ret = mongoService.handleTrans(cdoRequest, cdoResponse);
			if (ret != null) {
				return ret;
			}
		}
		if (ret ==null&&dataService != null) {
			ret = dataService.handleTrans(cdoRequest, cdoResponse);
			if (ret != null) {
				return ret;
			}
		}
		
		return ret;
	}
	/**
	 * Checks the transaction service before the active one, the reverse of handleTrans. A null
	 * result or code 0 passes; the first non-zero code is returned, e.g. 0 then -1 yields the -1
	 * Return.
	 */
	public Return checkToDo(CDO cdoRequest){
		Return ret;
		if (transService!=null){
			ret=transService.checkToDo(cdoRequest);
			if (ret!=null&&ret.getCode()!=0){
				return ret;
			}
		}
		if (activeService!=null){
			ret=activeService.checkToDo(cdoRequest);
			if (ret!=null&&ret.getCode()!=0){
				return ret;
			}
		}
		return Return.OK;
	}
	public Return start() {
		// With no active handler, or one whose isClusterd reports true, start reports Return.OK
		// without starting anything here.
		if (activeService==null){
			return Return.OK;
		}
		if (activeService.isClusterd()){
				return Return.OK;
		}else{
			return activeService.start();
		}
	}

	public void stop() {
		// The transaction service is destroyed regardless of the active service; the active one is
		// stopped only when isClusterd reports false, mirroring start.
		if (transService!=null){
			transService.destroy();
		}
		if (activeService==null){
			return;
		}

		if (activeService.isClusterd()){
		}else {
			activeService.stop();
		}
	}
	
	/**
	 * Builds a bare request carrying only the two names, under the keys IPrefixTransService
	 * defines.
	 */
	public static CDO newRequest(String strServiceName,String strTransName){
		CDO cdoRequest=new CDO();
		cdoRequest.setStringValue(IPrefixTransService.SERVICENAME_KEY,strServiceName);
		cdoRequest.setStringValue(IPrefixTransService.TRANSNAME_KEY,strTransName);
		return cdoRequest;
	}
	/**
	 * 功能:构造一个服务对象的实例
	 * @param strServiceName String 新建服务对象的名称
	 * @param servicePlugin IServicePlugin
	 * @param serviceBus ServiceBus
	 */
	public Service(String strServiceName,IServicePlugin servicePlugin,ServiceBus serviceBus) {
		this.strServiceName=strServiceName;
		this.servicePlugin=servicePlugin;
		this.serviceBus=serviceBus;
	}


}
