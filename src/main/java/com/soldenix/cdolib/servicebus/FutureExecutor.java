/*
 * Shares one cached thread pool across the process for running transactions asynchronously. start
 * and stop keep a reference count: the first start creates the pool and only the matching last
 * stop shuts it down. handleFutureTrans submits a TransRequest and wraps its Future in a
 * TransResult.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.FutureTransResult;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.TransRequest;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.business.IServiceClient;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FutureExecutor {
	
	private static FutureExecutor executor = new FutureExecutor();
	private ExecutorService executorService;
	public static FutureExecutor getInstance()
	{
		return executor;
	}
	
	private int nCount=0;
	public synchronized Return start()
	{		
        if( nCount == 0 ){
        	executorService = Executors.newCachedThreadPool();
        }
        
    	nCount++;
        
		return Return.OK;
	}
	
	public synchronized void stop()
	{
    	if( nCount<=0 ){
    		return;
    	}

    	nCount--;
    	
    	if( nCount==0 ) 
    	{
            // The last stop blocks, polling every 10 ms, until every submitted request has
            // finished.
            executorService.shutdown();
          //检查Future线程是否已结束
            while( !executorService.isTerminated() ){
            	ThreadExt.sleep(10);
            }
            executorService = null;            
    	}
	}
	
	public TransResult handleFutureTrans(IServiceClient serviceClient,
			CDO cdoRequest){

		TransRequest request = new TransRequest(serviceClient, cdoRequest);
		// Must be called between the first start and the last stop; outside that span
		// executorService is null.
		Future<FutureTransResult> result = executorService.submit(request);
		TransResult	transResult = new TransResult(result);
		
		return transResult;
	}
}
