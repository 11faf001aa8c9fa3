/*
 * Queues events and transactions so worker threads can pass them to the service bus after a delay.
 * raiseEvent and raiseTrans append a timed task to a shared list under its lock and wake one
 * waiting worker. Each worker in workProc takes the first task whose delay has elapsed and hands
 * it to the bus, so serviceBus must be set before tasks run.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ThreadGroup;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 描述:服务命令执行池
 */
public class EventProcessor extends ThreadGroup {
	private static Logger logger=Logger.getLogger(EventProcessor.class);
	private class Task {
		public static final int TRANS = 0;
		public static final int EVENT = 1;
		Object data;
		int nType;
		int nDelayMS;
		long lCreateTime;
		public Task(Object data, int nType, int nDelayMS) {
			this.data = data;
			this.nType = nType;
			this.nDelayMS = nDelayMS;
			lCreateTime = System.currentTimeMillis();
		}
	}
	private ArrayList<Task> alTask = new ArrayList<Task>();
	private ServiceBus serviceBus;

	public int getTaskSize() {
		return alTask.size();
	}

	public void setServiceBus(ServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}
	public void raiseEvent(CDO cdoEvent, int nDelayMS) {
		Task task = new Task(cdoEvent, Task.EVENT, nDelayMS);
		synchronized (alTask) {
			int nSize = alTask.size();
			// At 1000 or more the size is only logged; the task is still added, so the list has no
			// upper bound.
			if (nSize >= 1000)
				logger.warn("Task buffer more than 1000: " + nSize);
			alTask.add(task);
			alTask.notify();
		}
		if (logger.isInfoEnabled() && !cdoEvent.exists("$bIgnoreLog$"))
			logger.info("Event raised (delay "+ nDelayMS+ "ms): "+cdoEvent);
	}

	public void raiseTrans(CDO cdoTrans, int nDelayMS) {
		Task task = new Task(cdoTrans, Task.TRANS, nDelayMS);
		synchronized (alTask) {
			int nSize = alTask.size();
			if (nSize >= 1000)
				logger.warn("Task buffer more than 1000: " + nSize);
			alTask.add(task);
			alTask.notify();
		}
		if (logger.isInfoEnabled() && !cdoTrans.exists("$bIgnoreLog$"))
			logger.info("Trans raised (delay "+ nDelayMS+ "ms): "+cdoTrans);
	}

	protected void workProc(ThreadGroup.GroupedThread thread) {
		while (!bCanExit) {
			Task task = null;
			synchronized (alTask) {
				if (alTask.size() == 0) {
					try {
						alTask.wait(1000);
						if (alTask.size() == 0)
							continue;
					} catch (Exception e) {
						continue;
					}
				}
				int nSize = alTask.size();
				// Scans in insertion order and takes the first ready task, so a long delay does
				// not hold back later tasks; e.g. a task created at t=0 with delay 500 is skipped
				// at t=300 and taken at t=500. Breaking right after the removal keeps the index
				// valid.
				for (int i = 0; i < nSize; i++) {
					task = alTask.get(i);
					if ((System.currentTimeMillis() - task.lCreateTime) >= task.nDelayMS) {
						alTask.remove(i);
						break;
					} else
						task = null;
				}
			}
			if (task == null) {
				sleep(100);
				continue;
			}
			if (task.nType == Task.TRANS) {
				// The response is created fresh and dropped after the call, so a raised
				// transaction's result is not returned to whoever raised it.
				CDO cdoResponse = new CDO();
				serviceBus.handleTrans((CDO) task.data, cdoResponse);					
				continue;
			}
			if (task.nType == Task.EVENT) {
				serviceBus.handleEvent((CDO) task.data);
				continue;
			}
		}
	}
	protected EventProcessor(int nThreadCount) {
		super(nThreadCount);

	}
}
