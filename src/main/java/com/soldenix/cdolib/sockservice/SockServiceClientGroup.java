/*
 * Spreads requests over a fixed array of socket clients, one per index, each built from a
 * server-name template with that index filled in. Each request picks a client whose getState() is
 * 4 and that has the fewest calls in flight. Ties are broken by the current time in milliseconds.
 * The request raises that client's count under the write lock while the call runs and lowers it
 * again in a finally block. findClient reads the counts and states under the read lock. start
 * passes the node ids to every client and must run before requests are sent. handleFutureTrans
 * submits the request to a cached thread pool.
 */
package com.soldenix.cdolib.sockservice;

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
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SockServiceClientGroup implements IServiceClient
{
	/**
	 * One client per index i, built for the server name with the first "XXX" replaced by i.
	 */
	private SockServiceClient[] clients;
	/**
	 * Calls in flight per client, at the same index as clients; read under the read lock in
	 * findClient and changed under the write lock around each delegated call.
	 */
	private int[] nsTransCount;
	/**
	 * Scratch buffer, sized nClientCount, that holds the indexes of clients tied at the lowest
	 * count during findClient.
	 */
	private int[] nsMinIndex;
	private ReentrantReadWriteLock lock;
	private ExecutorService executorService;
	private int nClientCount;
	private String strLocalNodeId;
	private String strRemoteNodeId;
	
	/** 获取连接总数 */
	public int getClientCount()
	{
		return nClientCount;
	}
	
	/** 设置本环境名 */
	public void setLocalNodeId(String strLocalNodeId)
	{
		this.strLocalNodeId = strLocalNodeId;
	}
	
	/** 获取本环境名 */
	public String getLocalNodeId()
	{
		return strLocalNodeId;
	}
	
	/** 设置远程环境名 */
	public void setRemoteNodeId(String strRemoteNodeId)
	{
		this.strRemoteNodeId = strRemoteNodeId;
	}
	
	/** 获取远程环境名 */
	public String getRemoteNodeId()
	{
		return strRemoteNodeId;
	}
	
	/** 查找可以进行交易的服务 */
	private int findClient()
	{
		// Returns an index into clients, or -1 when no client has state 4. The first pass finds
		// the lowest count among those clients. The second pass collects every such client with
		// that count, and then one is chosen by current millis modulo the number of ties. Example:
		// counts {2,0,0} with all clients in state 4 give ties {1,2}; an even millisecond picks 1
		// and an odd one picks 2.
		int nClientState;
		int nMinIndex = -1;
		int nMinCount = Integer.MAX_VALUE;
		
		lock.readLock().lock();
		
		try
		{
			for(int i = 0; i < nsTransCount.length; i++)
			{
				nClientState = clients[i].getState();
				if(nClientState == 4)
				{
					if(nsTransCount[i] < nMinCount)
					{
						nMinIndex = i;
						nMinCount = nsTransCount[i];
					}
				}
			}
			
			int nMinIndexCount = 0;
			for(int i = 0; i < nsTransCount.length; i++)
			{
				if(clients[i].getState() == 4 && nsTransCount[i] == nMinCount)
				{
					nsMinIndex[nMinIndexCount] = i;
					nMinIndexCount++;
				}
			}
			
			// nMinIndexCount is zero only when no client reports state 4, and this return also
			// keeps the modulo below from dividing by zero.
			if(nMinIndexCount == 0)
				return -1;
			
			int nMinIndexIndex = (int)(System.currentTimeMillis() % nMinIndexCount);
			nMinIndex = nsMinIndex[nMinIndexIndex];
		}
		finally
		{
			lock.readLock().unlock();
		}
		
		return nMinIndex;
	}
	
	/** 启动并连接服务组 */
	public Return start()
	{
		// stop() sets executorService to null, so a restart creates a new pool here.
		if(executorService == null)
			executorService = Executors.newCachedThreadPool();
		
		for(int i = 0; i < clients.length; i++)
		{
			// Node ids reach the clients only here, so setLocalNodeId and setRemoteNodeId must be
			// called before start to affect them.
			clients[i].setLocalNodeId(strLocalNodeId);
			clients[i].setRemoteNodeId(strRemoteNodeId);
			clients[i].start();
		}
		
		return Return.OK;
	}
	
	/** 停止并断开服务组 */
	public void stop() 
	{
		for(int i = 0; i < clients.length; i++)
		{
			clients[i].stop();
		}
		
		// Polls every 10 ms until the tasks submitted by handleFutureTrans have finished, then
		// drops the pool so that start can build a new one.
		executorService.shutdown();
		
		while(!executorService.isTerminated())
		{
			ThreadExt.sleep(10);
		}
		
		executorService = null;
	}
	
	/**
	 * Every request method follows the same steps: pick a client, count the call against it,
	 * delegate, and undo the count in finally, so an exception from the client still restores the
	 * count. With no usable client it returns code -1, naming the remote node id, and calls no
	 * client.
	 */
	public Return checkToDo(CDO cdoRequest) 
	{
		//找出交易最少的连接
		int nMinIndex = findClient();
		if(nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server: " + strRemoteNodeId);
		
		// The raised count steers concurrent findClient calls toward other clients while this call
		// is in progress.
		lock.writeLock().lock();
		nsTransCount[nMinIndex] ++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].checkToDo(cdoRequest);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex] --;
			lock.writeLock().unlock();
		}
	}

	/**
	 * Same pick, count and delegate steps as checkToDo, passing both request and response to the
	 * chosen client.
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
	{
		//找出交易最少的连接
		int nMinIndex = findClient();
		if(nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server: " + strRemoteNodeId);
		
		lock.writeLock().lock();
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].handleTrans(cdoRequest, cdoResponse);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}
	
	public Return raiseTrans(CDO cdoTrans)
	{
		//找出交易最少的连接
		int nMinIndex = findClient();
		if(nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server: " + strRemoteNodeId);
		
		lock.writeLock().lock();
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].raiseTrans(cdoTrans);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}
	
	public Return raiseEvent(CDO cdoEvent)
	{
		//找出交易最少的连接
		int nMinIndex = findClient();
		if(nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server: " + strRemoteNodeId);
		
		lock.writeLock().lock();
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].raiseEvent(cdoEvent);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}
	
	public Return handleEvent(CDO cdoEvent)
	{
		//找出交易最少的连接
		int nMinIndex = findClient();
		if(nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server: " + strRemoteNodeId);
		
		lock.writeLock().lock();
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].handleEvent(cdoEvent);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}
	
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout)
	{
		// Defaults to no cache config resource and "utf-8" resource encoding.
		this(nClientCount, strServerXXX, nPort, nDataTimeout, null, "utf-8");
	}
	
	/**
	 * 初始化发送名为strServerXXX的服务组，该服务组的实际服务由strServerXXX中的"XXX"被替换为范围在[0, nClientCount -1]中的整数组成，
	 * 便于设计以[0, nClientCount - 1]分割的分布式服务
	 */
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, 
			String strCacheConfigXMLResource, String strResourceEncoding)
	{
		this(nClientCount, strServerXXX, nPort, nDataTimeout, strCacheConfigXMLResource, strResourceEncoding, null);
	}
	
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, 
			String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
	{
		// Uses 999999999 as each client's maximum packet size.
		this(nClientCount, strServerXXX, nPort, nDataTimeout, strCacheConfigXMLResource, strResourceEncoding, 
				999999999, classLoader);
	}
	
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, 
			String strCacheConfigXMLResource, String strResourceEncoding, int nMaxPacketSize, ClassLoader classLoader)
	{
		this.nClientCount = nClientCount;
		this.strLocalNodeId = "";
		this.lock = new ReentrantReadWriteLock();
		this.clients = new SockServiceClient[nClientCount];
		this.nsTransCount = new int[nClientCount];
		this.nsMinIndex = new int[nClientCount];
		
		for(int i = 0; i < nClientCount; i++)
		{
			// replaceFirst takes "XXX" as a regex, which here matches literally, and only the
			// first occurrence is replaced; e.g. "svcXXX" with i = 2 becomes "svc2". A template
			// without "XXX" gives every client the same server name.
			String strServer = strServerXXX.replaceFirst("XXX", "" + i);
			clients[i] = new SockServiceClient(strServer, nPort, nDataTimeout, strCacheConfigXMLResource, 
					strResourceEncoding, classLoader);
			clients[i].setMaxPacketSize(nMaxPacketSize);
			nsTransCount[i] = 0;
		}
		
		executorService = Executors.newCachedThreadPool();
	}
	
	@Override
	public TransResult handleFutureTrans(CDO cdoRequest)
	{
		// Wraps this group and the request as a pool task; the returned TransResult holds the
		// Future, so the caller gets it without waiting for the call.
		TransRequest request = new TransRequest(this, cdoRequest);
		Future<FutureTransResult> result = executorService.submit(request);
		TransResult transResult = new TransResult(result);
		return transResult;
	}

}
