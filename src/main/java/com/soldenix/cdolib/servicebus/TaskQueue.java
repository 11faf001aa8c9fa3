/*
 * Keeps named queues of task strings, using a Jedis-backed remote client when one is opened and an
 * in-memory map of lists as the fallback. open() chooses a single-host or multi-host client from
 * the address string, and close() drops it. Adds try the client first and store the task locally
 * only when the client is absent or reports no success. Removal serves local tasks before remote
 * ones, and counts add the local and remote sizes together.
 */
package com.soldenix.cdolib.servicebus;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.net.ITaskQueue;
import com.soldenix.cdolib.net.JedisSingleQueue;
import com.soldenix.cdolib.net.JedisTaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class TaskQueue implements ITaskQueue
{
	static Logger logger = Logger.getLogger(TaskQueue.class);    
	
	private ITaskQueue client;
	
	// 帧听的地址和端口
	private String strHostAndPorts;

	public void setHostAndPorts(String strHostAndPorts)
	{
		this.strHostAndPorts = strHostAndPorts;
	}

	// 打开
	public Return open()
	{
		// An unset or empty address leaves client null, so all calls use only the in-memory lists,
		// yet open still reports success.
		if (strHostAndPorts == null || strHostAndPorts.length() == 0)
			return Return.OK;// 没有配置队列
		ITaskQueue taskClient = null;
		// One address with no '|' picks the single-host queue; two or more, e.g.
		// "h1:6379|h2:6379", pick the multi-host queue.
		String[] strsHost = Utility.splitString(strHostAndPorts, '|');
		if (strsHost.length == 1)
			taskClient = new JedisSingleQueue();
		else
			taskClient = new JedisTaskQueue();
		taskClient.setHostAndPorts(strHostAndPorts);
		Return ret = taskClient.open();
		// On failure client is left unchanged and the error Return goes back to the caller.
		if (ret.getCode() != 0)
		{
			return ret;
		}
		// 打开成功
		client = taskClient;
		return Return.OK;
	}

	// 关闭
	public void close()
	{
		if (client != null)
		{
			client.close();
			// With client null, later calls work only on the in-memory lists.
			client = null;
		}
	}

	// 加入一个任务
	public long addTaskAtTail(String strQueueName, String strTask)
	{
		long lCount = 0;
		if (client != null)
		{
			lCount = client.addTaskAtTail(strQueueName, strTask);
			// A count of zero or less from the client counts as a failed add, so the task is kept
			// in memory instead.
			if (lCount > 0)
				return lCount;
		}
		List<String> listTask = null;
		// The map lock is held only to find or create the list, and the list's own lock guards the
		// add, so adds to different queues don't block each other.
		synchronized (hmTaskQueue)
		{
			listTask = hmTaskQueue.get(strQueueName);
			if (listTask == null)
			{
				listTask = new ArrayList<String>();
				hmTaskQueue.put(strQueueName, listTask);
			}
		}
		synchronized (listTask)
		{
			listTask.add(strTask);
			lCount = listTask.size();
		}
		return lCount;
	}

	// 加入一个任务
	public long addTaskAtHead(String strQueueName, String strTask)
	{
		long lCount = 0;
		if (client != null)
		{
			lCount = client.addTaskAtHead(strQueueName, strTask);
			if (lCount > 0)
				return lCount;
		}
		List<String> listTask = null;
		synchronized (hmTaskQueue)
		{
			listTask = hmTaskQueue.get(strQueueName);
			if (listTask == null)
			{
				listTask = new ArrayList<String>();
				hmTaskQueue.put(strQueueName, listTask);
			}
		}
		synchronized (listTask)
		{
			// Inserting at index 0 shifts every element of the ArrayList, so each head add costs
			// time in proportion to the queue length.
			listTask.add(0, strTask);
			lCount = listTask.size();
		}
		return lCount;
	}

	// 取出一个任务
	// 先查看内存队列，再读取redis
	public String removeTaskFromHead(String strQueueName)
	{
		List<String> listTask = null;
		synchronized (hmTaskQueue)
		{
			listTask = hmTaskQueue.get(strQueueName);
		}
		String strTask = null;
		if (listTask != null)
		{
			// Local tasks are taken before any held by the client, so tasks kept locally after a
			// failed remote add come out first.
			synchronized (listTask)
			{
				if (listTask.size() > 0L)
					strTask = listTask.remove(0);
			}
		}
		if (strTask == null && client != null)
			strTask = client.removeTaskFromHead(strQueueName);
		return strTask;
	}

	public long getTaskCount(String strQueueName)
	{
		List<String> listTask = null;
		synchronized (hmTaskQueue)
		{
			listTask = hmTaskQueue.get(strQueueName);
		}
		long lSize0 = 0L;
		if (listTask != null)
		{
			synchronized (listTask)
			{
				lSize0 = listTask.size();
			}
		}
		long lSize1 = 0L;
		if (client != null)
		{
			lSize1 = client.getTaskCount(strQueueName);
			// A negative client count is clamped to zero, e.g. 3 local and -1 remote give 3.
			if (lSize1 < 0)
				lSize1 = 0L;
		}
		return lSize0 + lSize1;
	}

	/**
	 * Keyed by queue name; a list is created on the first local add and is never removed, even
	 * when empty.
	 */
	private HashMap<String, List<String>> hmTaskQueue = new HashMap<String, List<String>>();
}
