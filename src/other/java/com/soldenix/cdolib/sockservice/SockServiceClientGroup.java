package com.soldenix.cdolib.sockservice;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.business.IServiceClient;
import com.soldenix.cdolib.cache.LocalCacheConfig;
import com.soldenix.cdolib.data.cdo.CDO;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Spreads calls over nClientCount SockServiceClient connections, always choosing the usable one
 * with the fewest calls in flight.
 */
public class SockServiceClientGroup implements IServiceClient
{
	private SockServiceClient[] clients;
	/**
	 * nsTransCount[i] is the number of calls in flight on clients[i]. It is read and written only
	 * under lock.
	 */
	private int[] nsTransCount;
	private ReentrantReadWriteLock lock;
	private int nClientCount;
	private String strLocalNodeId;
	private String strRemoteNodeId;
	
	/**
	 * 获取客户端连接数
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getClientCount()
	{
		return nClientCount;
	}
	
	/**
	 * 设置本地节点ID
	 * @param strLocalNodeId
	 * @cdo.attribute-type setting
	 */
	public void setLocalNodeId(String strLocalNodeId)
	{
		this.strLocalNodeId = strLocalNodeId;
	}
	
	/**
	 * 获取本地节点ID
	 * @return
	 */
	public String getLocalNodeId()
	{
		return strLocalNodeId;
	}
	
	/**
	 * 设置远端节点ID
	 * @param strRemoteNodeId
	 * @cdo.attribute-type setting
	 */
	public void setRemoteNodeId(String strRemoteNodeId)
	{
		this.strRemoteNodeId = strRemoteNodeId;
	}
	
	/**
	 * 获取远端节点ID
	 * @return
	 */
	public String getRemoteNodeId()
	{
		return strRemoteNodeId;
	}
	
	// 选取处于可用状态且当前事务数最少的客户端，无可用客户端时返回-1
	private int findClient()
	{
		int nMinIndex = -1, nMinCount = Integer.MAX_VALUE;
		
		lock.readLock().lock();
		try
		{
			for(int i=0; i<nsTransCount.length; i++)
			{
				int nClientState = clients[i].getState();
				// Only state 4 counts as usable. Because the comparison is strict, ties go to the
				// lowest index.
				if (nClientState == 4 && nsTransCount[i] < nMinCount)
				{
					nMinIndex = i;
					nMinCount = nsTransCount[i];
				}
			}
			return nMinIndex;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * 启动服务
	 * @return
	 * @cdo.function-type installation
	 */
	public Return start()
	{
		// Node IDs are copied into each client here, so set them before start(). Changing them
		// later does not reach clients that are already started.
		for(int i=0; i<clients.length; i++)
		{
			clients[i].setLocalNodeId(strLocalNodeId);
			clients[i].setRemoteNodeId(strRemoteNodeId);
			clients[i].start();
		}

		// Always OK, whatever each client's start did.
		return Return.OK;
	}
	
	/**
	 * 停止服务
	 * @cdo.function-type uninstallation
	 */
	public void stop()
	{
		for(int i=0; i<clients.length; i++)
			clients[i].stop();
	}

	/**
	 * 检查事务
	 * @param cdoRequest
	 * @return
	 * @cdo.function-type business
	 */
	public Return checkToDo(CDO cdoRequest)
	{
		// With no usable client this fails at once with -1, and no count is changed.
		int nMinIndex = findClient();
		if (nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server");
		
		// The count goes up under the write lock before the call and down in finally. A client
		// that throws therefore still gives its slot back.
		lock.writeLock().lock();
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		try
		{
			return clients[nMinIndex].checkToDo(cdoRequest);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}

	/**
	 * 请求事务
	 * @param cdoRequest
	 * @param cdoResponse
	 * @return
	 * @cdo.function-type business
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
	{
		int nMinIndex = findClient();
		if (nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server");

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
	
	/**
	 * 请求事务，立即返回，不处理结果
	 * @param cdoRequest
	 * @return
	 * @cdo.function-type business
	 */
	public Return raiseTrans(CDO cdoRequest)
	{
		int nMinIndex = findClient();
		if (nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server");

		lock.writeLock().lock();
		// The count covers only the length of this call, not any later handling of the request.
		nsTransCount[nMinIndex]++;
		lock.writeLock().unlock();
		
		try
		{
			return clients[nMinIndex].raiseTrans(cdoRequest);
		}
		finally
		{
			lock.writeLock().lock();
			nsTransCount[nMinIndex]--;
			lock.writeLock().unlock();
		}
	}

	/**
	 * 触发事件
	 * @param cdoEvent
	 * @return
	 * @cdo.function-type business
	 */
	public Return raiseEvent(CDO cdoEvent)
	{
		int nMinIndex = findClient();
		if (nMinIndex < 0)
			return Return.valueOf(-1, "Not connected to server");

		lock.writeLock().lock();
		// Events share the same per-client count as transactions, so they also weigh on client
		// choice.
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

	/**
	 * 构造SOCK服务客户端组
	 * @param nClientCount SOCK客户端数量
	 * @param strServerXXX SOCK服务端地址（可以包含XXX表示ID，XXX将被替换为0、1、2等）
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 */
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout)
	{
		// Defaults: no cache config and utf-8 resources.
		this(nClientCount, strServerXXX, nPort, nDataTimeout, null, "utf-8");
	}
	
	/**
	 * 构造SOCK服务客户端组
	 * @param nClientCount SOCK客户端数量
	 * @param strServerXXX SOCK服务端地址（可以包含XXX表示ID，XXX将被替换为0、1、2等）
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param strCacheConfigXMLResource 缓存配置文件
	 * @param strResourceEncoding 资源编码
	 */
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, String strCacheConfigXMLResource, String strResourceEncoding)
	{
		this(nClientCount, strServerXXX, nPort, nDataTimeout, strCacheConfigXMLResource, strResourceEncoding, null);
	}
	
	/**
	 * 构造SOCK服务客户端组
	 * @param nClientCount SOCK客户端数量
	 * @param strServerXXX SOCK服务端地址（可以包含XXX表示ID，XXX将被替换为0、1、2等）
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param strCacheConfigXMLResource 缓存配置文件
	 * @param strResourceEncoding 资源编码
	 * @param classLoader
	 */
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
	{
		// Defaults the packet limit to 999999999 bytes, the same value SockServiceServer sets.
		this(nClientCount, strServerXXX, nPort, nDataTimeout, strCacheConfigXMLResource, strResourceEncoding, 999999999, classLoader);
	}

	/**
	 * 构造SOCK服务客户端组
	 * @param nClientCount SOCK客户端数量
	 * @param strServerXXX SOCK服务端地址（可以包含XXX表示ID，XXX将被替换为0、1、2等）
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param strCacheConfigXMLResource 缓存配置文件
	 * @param strResourceEncoding 资源编码
	 * @param nMaxPacketSize 数据包最大长度（字节）
	 * @param classLoader
	 */
	public SockServiceClientGroup(int nClientCount, String strServerXXX, int nPort, int nDataTimeout, String strCacheConfigXMLResource, String strResourceEncoding, int nMaxPacketSize, ClassLoader classLoader)
	{
		// A null loader falls back to this class's loader, which is used to read the cache config
		// resource.
		if (classLoader == null)
			classLoader = getClass().getClassLoader();
		// A count of 0 leaves empty arrays, so findClient returns -1 and every call fails with
		// "Not connected to server". A negative count throws when the arrays are allocated.
		this.nClientCount = nClientCount;
		// The local ID defaults to empty. The remote ID stays null until it is set.
		strLocalNodeId = "";
		lock = new ReentrantReadWriteLock();
		clients = new SockServiceClient[nClientCount];
		nsTransCount = new int[nClientCount];
		
		if (strResourceEncoding == null)
			strResourceEncoding = "utf-8";
		
		LocalCacheConfig lcConfig = null;
		// With no resource, every client gets a null config. Otherwise all clients share this one
		// instance.
		if (strCacheConfigXMLResource != null)
			lcConfig = new LocalCacheConfig(strCacheConfigXMLResource, strResourceEncoding, classLoader);
		for(int i=0; i<nClientCount; i++)
		{
			// Only the first "XXX" is replaced with the index. For example, "host-XXX" with 3
			// clients gives host-0, host-1 and host-2. Without "XXX", all clients use the same
			// address.
			String strServer = strServerXXX.replaceFirst("XXX", i+"");
			clients[i] = new SockServiceClient(strServer, nPort, nDataTimeout, lcConfig);
			clients[i].setMaxPacketSize(nMaxPacketSize);
			nsTransCount[i] = 0;
		}
	}
}
