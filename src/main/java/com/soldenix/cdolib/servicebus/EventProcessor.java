/*
 * Buffers business events and transactions as text in a named task queue and runs them on a pool
 * of worker threads that pass them to the service bus. raiseEvent and raiseTrans wrap a CDO in a
 * Task, serialize it as type|createTime|delay|XML and append it at the tail. Each worker in
 * workProc takes text from the head, parses it back, and either requeues it or dispatches it once
 * its delay has passed. setQueueName, setTaskQueue and setServiceBus must all be called before
 * start, because start opens the queue and both the workers and the raise methods use all three.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.net.ITaskQueue;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * 事件处理线程组
 *
 */
public class EventProcessor extends com.soldenix.cdolib.ext.ThreadGroup
{
    private static Logger logger = Logger.getLogger(EventProcessor.class);
    
    /**
     * 任务数据
     *
     */
    private class Task
    {
        /**
         * 业务请求
         */
        CDO cdoData;
        
        /**
         * 请求类型
         */
        public static final int TRANS = 0;
        
        /**
         * 事件类型
         */
        public static final int EVENT = 1;
        
        /**
         * 任务类型
         */
        int nType;
        
        /**
         * 延迟(毫秒)
         */
        int nDelayMS;
        
        /**
         * 任务创建时间
         */
        long lCreateTime;

        /**
         * 构造方法
         * @param cdoData
         * @param nType
         * @param nDelayMS
         */
        public Task(CDO cdoData,int nType,int nDelayMS){
            this.cdoData=cdoData;
            this.nType=nType;
            this.nDelayMS=nDelayMS;
            // The time is taken when the task is raised, not when a worker takes it, so the delay
            // counts from the raiseEvent or raiseTrans call.
            this.lCreateTime=System.currentTimeMillis();
        }
        
        /**
         * 构造方法
         */
        public Task(){
        	// A task built this way is a TRANS task with no data and a creation time of 0, so
        	// workProc would treat it as already due.
        	this.cdoData = null;
        	this.nType = TRANS;
        	this.nDelayMS = 0;
        	this.lCreateTime=0;
        }
        
        /**
         * 从字符串解析构造
         * @param strTask
         */
        public Task(String strTask)
        {
        	fromString(strTask);
        }
        
        public String toString()
        {
        	StringBuilder strbTask=new StringBuilder();
            // Fields are joined with '|' in the order fromString reads them. For example, an EVENT
            // created at 1000 with a delay of 500 becomes 1|1000|500| followed by the XML.
            strbTask.append(nType).append( '|');
            strbTask.append(lCreateTime).append( '|');
            strbTask.append(nDelayMS).append( '|');
            strbTask.append(cdoData.toXML());    
            return strbTask.toString();
        }
        
        public void fromString(String strTask)
        {  
            //类型
            try
            {
                int nIndex=0;
                String strType=Utility.findAndGetStringAhead(strTask, nIndex, "|");
                int nType=Integer.parseInt(strType);
                // nIndex moves past each field and its single '|'. For 1|1000|500|<xml> it goes
                // from 0 to 2, then 7, then 11, which is where the XML starts.
                nIndex += (strType.length()+1);
               
                //创建时间
                String strCreateTime=Utility.findAndGetStringAhead(strTask, nIndex, "|");
                long lCreateTime = Long.parseLong(strCreateTime);
                nIndex += (strCreateTime.length()+1);
                
                //延迟时间
                String strDelayMS = Utility.findAndGetStringAhead(strTask, nIndex, "|");
                int nDelayMS = Integer.parseInt(strDelayMS);
                nIndex += (strDelayMS.length()+1);
                
                //数据
                String strData=strTask.substring(nIndex);
                CDO cdoData =CDO.fromXML(strData);
                
                // Fields are assigned only after every part has parsed, so a failure leaves the
                // task's current values unchanged.
                this.cdoData = cdoData;
                this.lCreateTime = lCreateTime;
                this.nDelayMS = nDelayMS;
                this.nType = nType;
            }
            catch(Exception e)
            {
            	// Any parse failure, such as a bad number or bad XML, is rethrown unchecked with
            	// the raw text; workProc catches it and logs the task.
            	throw new RuntimeException("Task.fromString failed: "+strTask+", "+e.getMessage());
            }  
        }
    }
    
    /**
     * 队列名称
     */
    private String strQueueName;

    /**
     * 设置队列名称
     * @param strQueueName 队列名称
     */
    public void setQueueName(String strQueueName)
    {
    	this.strQueueName = strQueueName;
    }
    
    /**
     * 任务队列
     */
    private ITaskQueue taskQueue;

    /**
     * 设置任务队列
     * @param taskQueue 任务队列接口
     */
    public void setTaskQueue(ITaskQueue taskQueue)
    {
    	this.taskQueue = taskQueue;    	
    }
    
    /**
     * 正在处理的任务数
     */
    private AtomicInteger aiWaitingTaskCount=new AtomicInteger();

    /**
     * 获取正在处理的任务数
     * @return 正在处理的任务数
     */
    public int getHandlingTaskCount()
    {
        return aiWaitingTaskCount.get();
    }
    
    private ServiceBus serviceBus;
    
    /**
     * 构造方法
     * @param nThreadCount 线程数量
     */
    protected EventProcessor(int nThreadCount)
    {
    	super(nThreadCount);
    }
    
    /**
     * 设置service bus
     * @param serviceBus
     */
    public void setServiceBus(ServiceBus serviceBus)
    {
    	this.serviceBus = serviceBus;
    }
    
    /**
     * 启动线程池
     */
    public Return start()
    {
    	Return ret;
    	
    	// The queue is opened before the worker threads start. If opening fails, its Return is
    	// passed back and no thread is started.
    	ret = taskQueue.open();
    	if( ret.getCode() != 0 ){
    		logger.error("EventProcessor startup failed: "+ret);
    		return ret;
    	}
    	
    	//启动线程组
    	ret = super.start();
    	if( ret.getCode() != 0 ){
    		logger.error("EventProcessor startup failed: "+ret);
    		return ret;
    	}
    	
    	logger.info("EventProcessor startup succeeded with thread count "+getThreadCount());
    	
    	return ret;
    }
    
    /**
     * 停止线程池
     */
    public void stop()
    {
    	super.stop();
    	logger.info("EventProcessor stopped");
    }
    
    /**
     * 触发一个事件，该事件将适当分发给服务
     * @param cdoEvent 请求信息
     * @param nDelayMS 延时时间(毫秒)
     */
    public void raiseEvent(CDO cdoEvent,int nDelayMS)
    {
    	// Delay and creation time travel with the task; workProc dispatches it once it is due.
    	Task task = new Task(cdoEvent,Task.EVENT,nDelayMS);
    	// The returned size is only compared with 1000 to log a warning; the task is queued either
    	// way and nothing is throttled.
    	long lSize = taskQueue.addTaskAtTail(strQueueName,task.toString());
        if( lSize >= 1000 ){
        	logger.warn("Task buffer more than 1000: "+lSize);
        }
        
        if( logger.isInfoEnabled() ){
        	// A CDO that carries the $bIgnoreLog$ key is still queued, only the log line is
        	// skipped.
        	if( !cdoEvent.exists("$bIgnoreLog$") ){
        		logger.info("Event raised (delay "+nDelayMS+"ms): "+cdoEvent);
        	}
        }
    }
    
    /**
     * 触发一个事务，该事务将适当分发给服务
     * @param cdoTrans 请求信息
     * @param nDelayMS 延时时间(毫秒)
     */
    public void raiseTrans(CDO cdoTrans,int nDelayMS)
    {
    	// Queued exactly like raiseEvent but typed TRANS. workProc creates the response and then
    	// drops it, so the caller gets no result back.
    	Task task = new Task(cdoTrans,Task.TRANS,nDelayMS);
    	long lSize = taskQueue.addTaskAtTail(strQueueName,task.toString());
        if( lSize >= 1000 ){
        	logger.warn("Task buffer more than 1000: "+lSize);
        }
        
        if( logger.isInfoEnabled() ){
        	if( !cdoTrans.exists("$bIgnoreLog$") ){
        		logger.info("Trans raised (delay "+nDelayMS+"ms): "+cdoTrans);
        	}
        }
    }

    /**
     * 线程处理主函数
     */
    protected void workProc(GroupedThread thread)
    {
    	String strTask;
    	Task task;
    	
    	while( true ){
    		// bCanExit is checked once per loop, so a worker finishes the task it holds before it
    		// exits.
    		if( bCanExit ){
    			break;
    		}
    		
        	//获取任务
    		strTask = taskQueue.removeTaskFromHead(strQueueName);
    		if( strTask == null ){
    			// When the queue is empty, each worker polls it every 10 ms.
    			sleep(10);
    			continue;
    		}
    		
    		try{
    			//解析任务
    			task = new Task(strTask);
    			// A task that is not due yet goes back to the tail of the queue.
    			if( System.currentTimeMillis() < task.lCreateTime + task.nDelayMS ){
    				taskQueue.addTaskAtTail(strQueueName, strTask);
    				sleep(1);
    				continue;
    			}
    			
    			//分情况处理
    			if( task.nType == Task.TRANS ){
    				CDO cdoResponse = new CDO();
    				serviceBus.handleTrans(task.cdoData, cdoResponse);
    			}
    			else if( task.nType == Task.EVENT ){
    				serviceBus.handleEvent(task.cdoData);
    			}
    			
    		}catch (Exception e)
    		{
    			// A task whose parsing or handling throws is logged and not requeued, and the
    			// worker keeps looping.
    			logger.error("Handling task exception: "+strTask+", "+e.getMessage(),e);  
    		}    		
    	}
    }
}
