/*
 * Routes a request CDO for one named service to whichever of its handlers are set: an active
 * service, a transaction service, a MongoDB service and a data service. handleTrans runs the bus's
 * prefix hook, then tries the handlers in that order and returns the first non-null Return,
 * passing that result to the bus's postfix hook. handleTransWithoutFix uses the same order without
 * either hook. checkToDo asks the trans and active services to validate a request, and start and
 * stop act only on an active service that is not clustered.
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
 * 服务
 */
public class Service implements IService
{
    private ITransService transService;
    
    private IActiveService activeService;
    
    private MongoService mongoService;
    
    private DataService dataService;
    
    private String strServiceName;
    
    private IServicePlugin servicePlugin;
    
    private ServiceBus serviceBus;

    /**
     * 设置业务服务类
     * @param transService 业务服务类
     */
    public void setTransService(ITransService transService)
    {
        this.transService = transService;
    }
    
    /**
     * 设置业务服务类
     * @param activeService 业务服务类
     */
    public void setActiveService(IActiveService activeService)
    {
        this.activeService = activeService;
    }
    
    /**
     * 设置数据服务类
     * @param mongoService 数据服务类
     */
    public void setMongoService(MongoService mongoService)
    {
        this.mongoService = mongoService;
    }
    
    /**
     * 设置数据服务类
     * @param dataService 数据服务类
     */
    public void setDataService(DataService dataService)
    {
        this.dataService = dataService;
        // Passes this service's plugin on to the data service. The argument must not be null,
        // since it is used at once.
        this.dataService.setServicePlugin(this.servicePlugin);
    }

    /**
     * 获取业务插件
     * @return 业务插件
     */
    public IServicePlugin getServicePlugin()
    {
        return servicePlugin;
    }
    
    /**
     * 获取服务总线
     * @return 服务总线
     */
    public ServiceBus getServiceBus()
    {
        return serviceBus;
    }
    
    /**
     * 设置服务名字
     * @param strServiceName 服务名字
     */
    public void setServiceName(String strServiceName)
    {
    	this.strServiceName = strServiceName;    	
    }
    
    /**
     * 获取服务名字
     * @return strServiceName
     */
    public String getServiceName()
    {
    	return strServiceName;
    }
    
    /**
     * 处理Mongo业务请求，先入Mongo业务处理逻辑，完成后返回
     * @param cdoRequest 请求信息
     * @param cdoResponse 响应信息
     * @return 处理结果
     */
    public Return handleMongoTrans(CDO cdoRequest,CDO cdoResponse)
    {
    	if(mongoService == null)
    	{
    		// null here means no Mongo handler is configured, which is different from a Return
    		// produced by a handler.
    		return null;
    	}
    	
    	return mongoService.handleTrans(cdoRequest, cdoResponse);
    }
    
    /**
     * 处理Data业务请求
     * @param cdoRequest 请求信息
     * @param cdoResponse 响应信息
     * @return 处理结果
     */
    public Return handleDataTrans(CDO cdoRequest,CDO cdoResponse)
    {
    	if(dataService == null)
    	{
    		return null;
    	}
    	return dataService.handleTrans(cdoRequest, cdoResponse);
    }

    /**
     * 处理业务请求，先入业务处理逻辑，完成后会在调用横切服务方法
     * @param cdoRequest 请求信息
     * @param cdoResponse 响应信息
     * @return 处理结果
     */
    public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
    {
    	Return ret =null;
    	
    	// A non-null Return from the prefix hook ends the request here. This return comes before
    	// the try block, so no handler runs and the postfix hook is not called.
    	ret = serviceBus.handlePrefixTrans(cdoRequest, cdoResponse);
    	if(ret != null)
    	{
			return ret;
		}
    	
    	try{
	    	if( activeService!=null ){    		
	    		// Each handler signals that it does not handle the request by returning null, and
	    		// the first non-null result ends the chain. For example, if activeService returns
	    		// null and transService returns a Return, the Mongo and data services are never
	    		// called.
	    		ret = activeService.handleTrans(cdoRequest, cdoResponse);
	    		if(ret != null)
	    		{
					return ret;
				}
	    	}

	    	if( ret==null && transService!=null )
	    	{
	    		ret= transService.handleTrans(cdoRequest, cdoResponse);
				if(ret != null)
	    		{
					return ret;
				}
	    	}
	    	
	    	if( ret==null ){
	    		if( mongoService!=null ){
	    			ret = mongoService.handleTrans(cdoRequest, cdoResponse);
	    		}
	    		if(ret != null)
	    		{
					return ret;
				}
	    	}
	    	if(ret != null)
    		{
				return ret;
			}
	    	
	    	// The data service is the last fallback, and its result, null or not, is what the
	    	// method returns.
	    	if( dataService!=null ){    		
	    		ret = dataService.handleTrans(cdoRequest,cdoResponse);	    		
	    	}	    	
	    	if( ret==null ){
	    		return ret;
	    	}    	
	    	
	    	return ret;
    	}finally{
			// The finally block runs on every exit from the try, including the early returns, so
			// the postfix hook sees each non-null result once. It is skipped when no handler
			// answered or when a handler threw, because ret is still null then.
			if(ret != null)
    		{
    			serviceBus.handlePostfixTrans(cdoRequest, cdoResponse, ret);
    		}
		}
    }
    
    /**
     * 处理业务请求，不调用前置与横切服务方法
     * @param cdoRequest 请求信息
     * @param cdoResponse 响应信息
     * @return 处理结果
     */
    public Return handleTransWithoutFix(CDO cdoRequest, CDO cdoResponse)
    {
    	cdoRequest.getStringValue("strTransName");
    	Return ret =null;
    	
    	//2,分发业务
    	if( activeService!=null ){    		
    		// Same order and null convention as handleTrans, but neither the prefix nor the
    		// postfix hook runs.
    		ret = activeService.handleTrans(cdoRequest, cdoResponse);
    		if(ret != null)
    		{
    			return ret;
    		}
    	}

    	if( ret==null && transService!=null )
    	{
    		ret= transService.handleTrans(cdoRequest, cdoResponse);
    		if(ret != null)
    		{
    			return ret;
    		}		    		
    	}
    	
    	if( ret==null && mongoService!=null  ){
    		ret = mongoService.handleTrans(cdoRequest, cdoResponse);
    		if(ret != null)
    		{
    			return ret;
    		}
    	}
    	
    	if( ret==null && dataService!=null ){    		
    		ret = dataService.handleTrans(cdoRequest,cdoResponse);
    		if(ret != null)
    		{
    			return ret;
    		}
    	}    	
    	
    	return ret;
    }
    
    /**
     * 请求业务处理逻辑，完成条件校验
     * @param cdoRequest 请求信息
     * @return 请求是否通过校验
	 */
    public Return checkToDo(CDO cdoRequest)
    {	
    	if( transService!=null )
    	{
    		// A null Return or code 0 counts as passing, and the first other result is returned.
    		// The trans service is checked before the active service, which is the reverse of the
    		// dispatch order.
    		Return ret=transService.checkToDo(cdoRequest);
    		if( ret==null || ret.getCode()==0 ){
    			//通过，无操作
    		}
    		else{
    			return ret;
    		}
    	}
    	
    	if( activeService!=null ){    		
    		Return ret=activeService.checkToDo(cdoRequest);
    		if( ret==null || ret.getCode()==0 ){
    			//通过，无操作
    		}
    		else{
    			return ret;
    		}
    	} 
    	
        return Return.OK;
    }
    
    /**
     * 启动服务
     */
    public Return start()
    {   
    	if( activeService==null ){
    		return Return.OK;
    	}

    	// A clustered active service is neither started nor stopped here, and start still reports
    	// OK.
    	if( !activeService.isClusterd() ){
        	return activeService.start();    		
    	}
    	
        return Return.OK;
    }
    
    /**
     * 停止服务
     */
    public void stop()
    {
    	if( activeService==null ){
    		return;
    	}
    	
    	if( !activeService.isClusterd() ){
	    	activeService.stop();
    	}
    }

    /**
     * 生成一个请求CDO
     * @param strServiceName 服务名字
     * @param strTransName 事务名字
     * @return 请求CDO
     */
    public static CDO newRequest(String strServiceName,String strTransName)
    {
        // Only the two routing keys, service name and transaction name, are set on the new
        // request.
        CDO cdoRequest=new CDO();
        cdoRequest.setStringValue("strServiceName", strServiceName);
        cdoRequest.setStringValue("strTransName", strTransName);

        return cdoRequest;
    }
    
    /**
     * 构造方法
     * @param strServiceName 服务名字
     * @param servicePlugin 业务插件
     * @param serviceBus 服务总线
     */
    public Service(String strServiceName,IServicePlugin servicePlugin,ServiceBus serviceBus)
    {
    	this.strServiceName = strServiceName;
        // This plugin is the one setDataService hands on to the data service.
        this.servicePlugin = servicePlugin;
        this.serviceBus = serviceBus;
    }

}
