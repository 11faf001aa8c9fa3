/*
 * Client side of the same TCP service, sending check-to-do, transaction and event requests over
 * one LCTCPClient connection. When a local node id is set, each outgoing request gets that id
 * appended to its "$strRoutePath$" field before sending. handleTrans can consult LocalCache when a
 * cache config holds an entry for the requested service and transaction. On a hit, the stored
 * response and Return are given back without a network call. On a miss, a successful result is
 * stored for later. Each constructor sets the server, port, data timeout and maximum packet size
 * on the inner client, and the setters and getters keep delegating to it.
 */
package com.soldenix.cdolib.sockservice;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.StringExt;
import com.soldenix.cdolib.business.IServiceClient;
import com.soldenix.cdolib.cache.LocalCache;
import com.soldenix.cdolib.cache.LocalCacheConfig;
import com.soldenix.cdolib.cache.localcache.Trans;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.lctcp.LCTCPClient;

import org.apache.log4j.Logger;

public class SockServiceClient implements IServiceClient
{
	private static Logger log = Logger.getLogger(SockServiceClient.class);
	
	// 客户端包装
	private class MyLCTCPClient extends LCTCPClient
	{
		/**
		 * Every callback of the inner client does nothing, and check-to-do or transaction requests
		 * pushed by the server get a null Return.
		 */
		@Override
		protected void onConnecting() {}

		@Override
		protected void onBeforeLogin(StringExt strUserId, StringExt strPassword) {}

		@Override
		protected void onLoginResult(Return ret) {}

		@Override
		protected void onDisconnected() {}

		@Override
		protected Return onCheckToDoReceived(CDO cdoRequest)
		{
			return null;
		}

		@Override
		protected void onCheckToDoSentResult(CDO cdoRequest, Return ret) {}

		@Override
		protected Return onTransReceived(CDO cdoRequest, CDO cdoResponse)
		{
			return null;
		}

		@Override
		protected void onTransSentResult(CDO cdoRequest, CDO cdoResponse, Return ret) {}

		@Override
		protected void onEventReceived(CDO cdoEvent) {}

		@Override
		protected void onEventSentResult(CDO cdoEvent, Return ret) {}
	}
	
	private MyLCTCPClient			lctcpClient;					// LCTCP客户端封装
	private String					strLocalNodeId;					// 本地节点ID
	/**
	 * When this is null, handleTrans skips the cache completely.
	 */
	private LocalCacheConfig		lcConfig;						// 缓存配置
	private String					strRemoteNodeId;				// 远端节点ID
	
	/**
	 * 设置本地节点ID
	 * @param strNodeId
	 * @cdo.attribute-type setting
	 */
	public void setLocalNodeId(String strNodeId)
	{
		// A null id turns off route-path stamping in checkToDo, handleTrans, raiseTrans and
		// raiseEvent; the constructors start it as an empty string, not null.
		strLocalNodeId = strNodeId;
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
	
	/**
	 * 设置数据处理超时
	 * @param nTimeout
	 * @cdo.attribute-type setting
	 */
	public void setDataTimeout(int nTimeout)
	{
		lctcpClient.setDataTimeout(nTimeout);
	}

	/**
	 * 获取数据处理超时
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getDataTimeout()
	{
		return lctcpClient.getDataTimeout();
	}
	
	/**
	 * 获取SOCK客户端状态
	 * @return
	 * @cdo.return-type enum
	 * <table border="0" width="80%">
	 * <tr><td><b>值</b></td><td><b>备注</b></td></tr>
	 * <tr><td>0</td><td>已停止</td></tr>
	 * <tr><td>1</td><td>正在停止</td></tr>
	 * <tr><td>2</td><td>正在连接</td></tr>
	 * <tr><td>3</td><td>正在登录</td></tr>
	 * <tr><td>4</td><td>可用</td></tr>
	 * </table>
	 * @cdo.attribute-type monitor
	 */
	public int getState()
	{
		// SockServiceClientGroup.findClient only selects clients whose state is 4.
		return lctcpClient.getState();
	}
	
	/**
	 * 服务器地址
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public String getServer()
	{
		return lctcpClient.getServer();
	}

	/**
	 * 服务器端口
	 * @return
	 * @cdo.attribute-type monitor
	 */
	public int getPort()
	{
		return lctcpClient.getPort();
	}
	
	/**
	 * 获取最大数据包尺寸
	 * @return
	 * @cdo.attribute-type setting
	 */
	public int getMaxPacketSize()
	{
		return lctcpClient.getMaxPacketSize();
	}
	
	/**
	 * 设置最大数据包尺寸
	 * @param nSize
	 * @cdo.attribute-type setting
	 */
	public void setMaxPacketSize(int nSize)
	{
		lctcpClient.setMaxPacketSize(nSize);
	}
	
	/**
	 * 启动服务
	 * @return
	 * @cdo.function-type installation
	 */
	public Return start()
	{
		// The LCTCP client's Return is passed through unchanged.
		Return ret = lctcpClient.start();
		return ret;
	}
	
	/**
	 * 停止服务
	 * @cdo.function-type uninstallation
	 */
	public void stop()
	{
		lctcpClient.stop();
	}
	
	/**
	 * 检查事务
	 * @param cdoRequest
	 * @return
	 * @cdo.function-type business
	 */
	public Return checkToDo(CDO cdoRequest)
	{
		// The existing route path is extended with this node's id. For example, "n1" with local id
		// "n2" becomes "n1>n2", and a request with no path yet gets "n2". If reading the field
		// throws, the path starts empty.
		if (strLocalNodeId != null)
		{
			String strRoutePath;
			try
			{
				strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
			}
			catch(Exception e)
			{
				strRoutePath = "";
			}
			if (strRoutePath.length() > 0)
				strRoutePath += '>';
			strRoutePath += strLocalNodeId;
			// The result is written back into the caller's CDO, so sending the same request object
			// twice appends the id twice.
			cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
		}

		return lctcpClient.sendCheckToDo(cdoRequest);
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
		// These two values choose the cache config entry, if any, for this transaction.
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = null;
		Trans trans = null;
		CDO cdoTemp = null;
		
		if (lcConfig != null)
		{
			// A null entry means the transaction is not cached, and strKey stays null so nothing
			// is stored after sending.
			trans = lcConfig.getConfigItem(strServiceName, strTransName);
			if (trans != null)
			{
				// The cache key is the entry's object name followed by '.' and the request value
				// of each key field in order. For example, object "User" with key fields holding
				// "7" and "A" gives "User.7.A".
				StringBuilder strbKey = new StringBuilder(0x00000064);
				strbKey.append(trans.getObjectName());
				int nKeyIdCount = trans.getKeyIdCount();
				try
				{
					for(int i=0; i<nKeyIdCount; i++)
					{
						strbKey.append('.');
						String strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
						strbKey.append(strKeyItem);
					}
					strKey = strbKey.toString();
					cdoTemp = (CDO)LocalCache.getInstance().get(strKey);
				}
				catch(Exception e)
				{
					log.warn("LocalCache config error: "+e.getMessage(), e);
				}
			}
		}
		
		// This covers a cache miss, a transaction without an entry, and a client built without a
		// cache config.
		if (cdoTemp == null)
		{
			if (strLocalNodeId != null)
			{
				String strRoutePath;
				try
				{
					strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
				}
				catch(Exception e)
				{
					strRoutePath = "";
				}
				if (strRoutePath.length() > 0)
					strRoutePath += '>';
				strRoutePath += strLocalNodeId;
				cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
			}

			Return ret = lctcpClient.sendTrans(cdoRequest, cdoResponse);
			// A null from sendTrans is handed back as is and nothing is cached.
			if (ret == null)
				return null;
			// Only results with code 0 are cached, and only when a key was built. The response and
			// the Return, turned into a CDO, are stored under "cdoResponse" and "cdoReturn" with
			// the entry's life and absolute flag.
			if (strKey != null && ret.getCode() == 0)
			{
				cdoTemp = new CDO();
				cdoTemp.setCDOValue("cdoResponse", cdoResponse);
				cdoTemp.setCDOValue("cdoReturn", ret.toCDO());
				LocalCache.getInstance().put(strKey, cdoTemp, trans.getLife(), trans.getAbsolute());
			}

			return ret;
		}
		else
		{
			// On a cache hit, the stored response is copied into the caller's cdoResponse. A new
			// Return is built from the stored nCode, strText and strInfo. On this path no route
			// path is stamped and nothing is sent.
			CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
			cdoResponse.copyFrom(cdoResp);
			
			CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
			return new Return(
					cdoReturn.getIntegerValue("nCode"), 
					cdoReturn.getStringValue("strText"),  
					cdoReturn.getStringValue("strInfo")
				);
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
		// The route path is stamped as in checkToDo; unlike handleTrans, this method does no cache
		// lookup.
		if (strLocalNodeId != null)
		{
			String strRoutePath;
			try
			{
				strRoutePath = cdoRequest.getStringValue("$strRoutePath$");
			}
			catch(Exception e)
			{
				strRoutePath = "";
			}
			if (strRoutePath.length() > 0)
				strRoutePath += '>';
			strRoutePath += strLocalNodeId;
			cdoRequest.setStringValue("$strRoutePath$", strRoutePath);
		}
		Return ret = lctcpClient.toSendTrans(cdoRequest);
		return ret;
	}
	
	/**
	 * 触发事件
	 * @param cdoEvent
	 * @return
	 * @cdo.function-type business
	 */
	public Return raiseEvent(CDO cdoEvent)
	{
		// The event gets the same route stamping before being sent; there is no caching for
		// events.
		if (strLocalNodeId != null)
		{
			String strRoutePath;
			try
			{
				strRoutePath = cdoEvent.getStringValue("$strRoutePath$");
			}
			catch(Exception e)
			{
				strRoutePath = "";
			}
			if (strRoutePath.length() > 0)
				strRoutePath += '>';
			strRoutePath += strLocalNodeId;
			cdoEvent.setStringValue("$strRoutePath$", strRoutePath);
		}
		
		Return ret = lctcpClient.sendEvent(cdoEvent);
		return ret;
	}

	/**
	 * 构造SOCK服务客户端
	 * @param strServer SOCK服务端地址
	 * @param nPort SOCK服务端端口
	 */
	public SockServiceClient(String strServer, int nPort)
	{
		// The data timeout is fixed at 600 and lcConfig stays null, so this client never caches.
		lctcpClient = new MyLCTCPClient();
		strLocalNodeId = "";
		lctcpClient.setServer(strServer);
		lctcpClient.setPort(nPort);
		lctcpClient.setDataTimeout(600);
		lctcpClient.setMaxPacketSize(999999999);
	}
	
	/**
	 * 构造SOCK服务客户端
	 * @param strServer SOCK服务端地址
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 */
	public SockServiceClient(String strServer, int nPort, int nDataTimeout)
	{
		// Delegates with no cache resource, encoding or class loader, so lcConfig stays null and
		// nothing is cached.
		this(strServer, nPort, nDataTimeout, null, null, null);
	}

	/**
	 * 构造SOCK服务客户端
	 * @param strServer SOCK服务端地址
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param strCacheConfigXMLResource 缓存配置文件 
	 * @param strResourceEncoding 资源编码
	 */
	public SockServiceClient(String strServer, int nPort, int nDataTimeout, String strCacheConfigXMLResource, String strResourceEncoding)
	{
		this(strServer, nPort, nDataTimeout, strCacheConfigXMLResource, strResourceEncoding, null);
	}

	/**
	 * 构造SOCK服务客户端
	 * @param strServer SOCK服务端地址
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param strCacheConfigXMLResource 缓存配置文件
	 * @param strResourceEncoding 资源编码
	 * @param classLoader
	 */
	public SockServiceClient(String strServer, int nPort, int nDataTimeout, String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
	{
		// Without a given loader, the cache XML resource is looked up through the loader of this
		// class.
		if (classLoader == null)
			classLoader = getClass().getClassLoader();
		lctcpClient = new MyLCTCPClient();
		strLocalNodeId = "";
		lctcpClient.setServer(strServer);
		lctcpClient.setPort(nPort);
		lctcpClient.setDataTimeout(nDataTimeout);
		// The encoding defaults to "utf-8" and is only used when a cache resource is given.
		if (strResourceEncoding == null)
			strResourceEncoding = "utf-8";
		// A cache config is built only when a resource name is supplied; otherwise handleTrans
		// never touches LocalCache.
		if (strCacheConfigXMLResource != null)
			lcConfig = new LocalCacheConfig(strCacheConfigXMLResource, strResourceEncoding, classLoader);
		lctcpClient.setMaxPacketSize(999999999);
	}
	
	/**
	 * 构造SOCK服务客户端
	 * @param strServer SOCK服务端地址
	 * @param nPort SOCK服务端端口
	 * @param nDataTimeout 数据处理超时（秒）
	 * @param lcConfig 缓存配置参数
	 */
	public SockServiceClient(String strServer, int nPort, int nDataTimeout, LocalCacheConfig lcConfig)
	{
		// This constructor takes an already built config, which lets SockServiceClientGroup share
		// one instance across all of its clients.
		lctcpClient = new MyLCTCPClient();
		strLocalNodeId = "";
		lctcpClient.setServer(strServer);
		lctcpClient.setPort(nPort);
		lctcpClient.setDataTimeout(nDataTimeout);
		// A null config is allowed here and turns off caching, as in the other constructors.
		this.lcConfig = lcConfig;
		lctcpClient.setMaxPacketSize(999999999);
	}
}
