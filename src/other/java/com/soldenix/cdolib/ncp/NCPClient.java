/*
 * Keeps a framed TCP session to one server. The receive loop (threadProc1) connects and
 * reconnects, splits the stream into length-prefixed packets and moves nState through welcome,
 * login, data and logout. The send loop (threadProc2) drains a packet queue and queues keepalive
 * tests. Requests get a sequence number and wait in hmRequestPacketSent until a matching response
 * arrives or checkRespTime expires them. Data packets report their outcome either by waking a
 * caller blocked in sendData or through onDataSentResult. Server and port must be set before
 * start, which builds strServerId and the receive buffer.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Thread2;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ext.ByteBuffer;
import com.soldenix.cdolib.ext.SignalGroup;
import com.soldenix.cdolib.security.DES;
import com.soldenix.cdolib.security.RSAClientSide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * NCP Client抽象类
 */
public abstract class NCPClient extends Thread2
{
	private Logger log = Logger.getLogger(this.getClass());
	
	private String strId;
	private String strServerId;
	private int nState;// 0 初始化，1 已连接，2 已应答欢迎，3 登录中，4 已登录，5 登出中，6 待断开，9 已断开等待重连
	private Socket sock;
	private InputStream input;
	private OutputStream output;
	private ByteBuffer bbReceivedData;
	private RSAClientSide rsa;
	/**
	 * Next sequence number for outgoing requests; only handleToSendData advances it, and neither
	 * start nor disconnect resets it.
	 */
	private int nLRSequence;
	/**
	 * Time in milliseconds of the last received data. While logged in, the send loop sends a test
	 * once it is nConnectionTimeout seconds old, and checkRespTime uses it to judge test timeouts.
	 */
	private long lActiveTime;
	private SignalGroup sgWarning; // 0 接收异常，1 发送异常；任一信号都会触发断线重连
	/**
	 * Outgoing queue, locked on itself; handshake replies and responses are put at the head so
	 * they overtake queued data.
	 */
	private ArrayList<Packet> alPacketToSend;
	/**
	 * Requests awaiting a response, keyed by sequence; an entry leaves on its response, on
	 * timeout, or when disconnect clears the map.
	 */
	private HashMap<Integer, Packet> hmRequestPacketSent;
	/**
	 * Scratch buffer for one socket read; each chunk is appended to bbReceivedData.
	 */
	private byte[] bysBuffer;
	private DES des;
	private int nMaxPacketSize;// 最大数据包大小， 包括Header部分在内，默认为65536
	/**
	 * Shared zero-length array used as the response whenever there is none.
	 */
	private byte[] bysEmpty;
	/**
	 * Set when a logout completes or times out, so the next teardown ends the receive loop instead
	 * of reconnecting.
	 */
	private boolean bToStop;
	
	private String strServer;
	private int nPort;
	private int nBufferSize;
	private int nConnectionTimeout;
	private int nDataTimeout;
	/**
	 * 设置服务器地址
	 * @param strServer
	 */
	public void setServer(String strServer)
	{
		this.strServer = strServer;
	}
	/**
	 * 获取服务器地址
	 * @return
	 */
	public String getServer()
	{
		return(this.strServer);
	}
	/**
	 * 设置服务器端口
	 * @param nPort
	 */
	public void setPort(int nPort)
	{
		this.nPort = nPort;
	}
	/**
	 * 获取服务器端口
	 * @return
	 */
	public int getPort()
	{
		return(nPort);
	}
	/**
	 * 设置缓冲大小
	 * @param nBufferSize
	 */
	public void setBufferSize(int nBufferSize)
	{
		this.nBufferSize = nBufferSize;
	}
	/**
	 * 设置连接空闲超时时间 
	 * @param nTimeout 单位为秒，默认10秒
	 */
	public void setConnectionTimeout(int nTimeout)
	{
		if (nTimeout <= 0)
			throw(new RuntimeException("Timeout must be bigger than 0"));
		
		nConnectionTimeout = nTimeout;
	}
	/**
	 * 获取连接空闲超时时间 
	 * @return
	 */
	public int getConnectionTimeout()
	{
		return(nConnectionTimeout);
	}
	/**
	 * 设置最大数据包大小
	 * @param nSize
	 */
	public void setMaxPacketSize(int nSize)
	{
		nMaxPacketSize = nSize;
	}
	/**
	 * 获取最大数据包大小
	 * @return
	 */
	public int getMaxPacketSize()
	{
		return(nMaxPacketSize);
	}
	/**
	 * 设置等待应用服务器数据回应超时时间
	 * @param nTimeout 单位为秒，默认60秒
	 */
	public void setDataTimeout(int nTimeout)
	{
		if (nTimeout <= 0)
			throw(new RuntimeException("Timeout must be bigger than 0"));
		
		nDataTimeout = nTimeout;
	}
	/**
	 * 获取等待应用服务器数据回应超时时间
	 * @return
	 */
	public int getDataTimeout()
	{
		return(nDataTimeout);
	}
	/**
	 * 获取待发送包数量
	 * @return
	 */
	public int getPacketCountToSend()
	{
		int nCount = 0;
		synchronized(alPacketToSend)
		{
			nCount = alPacketToSend.size();
		}
		
		return(nCount);
	}
	/**
	 * 获取等待应答包数量
	 * @return
	 */
	public int getRequestingPacketCount()
	{
		int nCount = 0;
		synchronized(hmRequestPacketSent)
		{
			nCount = hmRequestPacketSent.size();
		}
		
		return(nCount);
	}
	private AtomicLong alReceivedPacketCount = new AtomicLong();
	/**
	 * 获取收包数量
	 * @return
	 */
	public long getReceivedPacketCount()
	{
		return(alReceivedPacketCount.get());
	}
	private AtomicLong alSentPacketCount = new AtomicLong();
	/**
	 * 获取已发包数量
	 * @return
	 */
	public long getSentPacketCount()
	{
		return(alSentPacketCount.get());
	}
	/**
	 * 获取待发包数量
	 * @return
	 */
	public int getToSendPacketCount()
	{
		int nSize = 0;
		synchronized(alPacketToSend)
		{
			nSize += alPacketToSend.size();
		}
		
		return(nSize);
	}
	/**
	 * The 1 second read timeout makes input.read return regularly with SocketTimeoutException, so
	 * the receive loop can still check state and timeouts. strId is the remote host address, a
	 * dash and the local port.
	 */
	private void open()
		throws IOException
	{
		sock = new Socket(strServer, nPort);
		sock.setSoTimeout(1000);
		sock.setReceiveBufferSize(65536);
		input = sock.getInputStream();
		output = sock.getOutputStream();
		
		strId = sock.getInetAddress().getHostAddress() + '-' + sock.getLocalPort();
		log.warn(strId + ": connected to " + strServerId);
	}
	/**
	 * Closes the socket and sets state 9 so the receive loop reconnects. It then fails every
	 * pending data packet with an empty response: code 2 for those already sent and -1 for those
	 * still queued. Blocked sendData callers are woken and the rest are reported through
	 * onDataSentResult. Non-data packets in the queue are dropped, and callback exceptions are
	 * swallowed so cleanup goes on.
	 */
	private synchronized void disconnect()
	{
		Utility.closeStream(input);
		Utility.closeStream(output);
		Utility.close(sock);
		
		sock = null;
		input = null;
		output = null;
		nState = 9;
		
		try
		{
			log.warn(strId + ": disconnected from " + strServerId);
			onDisconnected();
		}
		catch(Exception e)
		{}
		
		// 设定断线对已发送包的相关影响
		ArrayList<DataPacket> alDataPacket = new ArrayList<DataPacket>();
		// Packets are copied out under the map lock and notified after it is released, so
		// callbacks never run while the map is held.
		synchronized(hmRequestPacketSent)
		{
			Collection<Packet> collPacket = hmRequestPacketSent.values();
			
			for(Packet packet : collPacket)
			{
				if (packet instanceof DataPacket)
				{
					alDataPacket.add((DataPacket)packet);
				}
			}
		}
		
		// 按倒序通知已发送的数据包
		Return ret = Return.valueOf(2, "Sent but disconnected");
		int nSize = alDataPacket.size();
		for(int i = 0; i < nSize; i++)
		{
			DataPacket packet = alDataPacket.get(nSize - 1 - i);
			packet.ret = ret;
			packet.bysResponse = bysEmpty;
			
			if (packet.bWaitForResponse)
			{
				synchronized(packet)
				{
					packet.notify();
				}
			}
			else
			{
				try
				{
					onDataSentResult(packet.strDataId, packet.bysData, ret, bysEmpty);
				}
				catch(Exception e)
				{}
			}
		}
		alDataPacket.clear();
		
		synchronized(alPacketToSend)
		{
			for(Packet packet : alPacketToSend)
			{
				if (packet instanceof DataPacket)
				{
					alDataPacket.add((DataPacket)packet);
				}
			}
			alPacketToSend.clear();
		}
		
		// 按倒序通知尚未发送的数据包
		ret = Return.valueOf(-1, "not sent but disconnected");
		nSize = alDataPacket.size();
		for(int i = 0; i < nSize; i++)
		{
			DataPacket packet = alDataPacket.get(nSize - 1 - i);
			packet.ret = ret;
			packet.bysResponse = bysEmpty;
			
			if (packet.bWaitForResponse)
			{
				synchronized(packet)
				{
					packet.notify();
				}
			}
			else
			{
				try
				{
					onDataSentResult(packet.strDataId, packet.bysData, ret, bysEmpty);
				}
				catch(Exception e)
				{}
			}
		}
		alDataPacket.clear();
		
		// Login, logout and test requests still pending are discarded here.
		synchronized(hmRequestPacketSent)
		{
			hmRequestPacketSent.clear();
		}
		
		// Partial packet bytes from the old connection are dropped and both warning signals reset
		// before the next connection.
		bbReceivedData.clear();
		sgWarning.reset();
	}
	private void addPacketToSend(Packet packet, boolean bAtHead)
	{
		synchronized(alPacketToSend)
		{
			if (bAtHead)
				alPacketToSend.add(0, packet);
			else
				alPacketToSend.add(packet);
						
			// notifyAll wakes the send loop if it is waiting on the empty queue.
			alPacketToSend.notifyAll();
		}
	}
	/**
	 * 检查当前包的有效性
	 * @param bbReceivedData
	 * @return
	 */
	private boolean isPacketValid(ByteBuffer bbReceivedData)
	{
		boolean bPacketValid = false;
		
		if (bbReceivedData.getReadableSize() >= 10)
		{
			int nPacketLength = bbReceivedData.readInt(false);
			if (nPacketLength > nMaxPacketSize || nPacketLength < 10)
				throw(new RuntimeException("Invalid packet length:" + nPacketLength));
				
			if (bbReceivedData.getReadableSize() >= nPacketLength)
				bPacketValid = true;
		}
		
		return(bPacketValid);
	}
	/**
	 * Only marks state 6; the receive loop sees it and calls disconnect.
	 */
	private void toDisconnect(String strReason)
	{
		log.warn(strId + ": to disconnect from " + strServerId + ", " + strReason);
		nState = 6;
	}
	/**
	 * Handles at most one packet per call. It reads from the socket only when no whole packet is
	 * already buffered, so packets that arrive together are handled over successive passes. A read
	 * timeout just returns; a read error or end of stream marks the connection for teardown.
	 */
	private void handleReceivedData()
		throws Exception
	{		
		// 读入数据，直到构成完整的包
		// 仅当没有完整的包时才接收数据，且不针对已经放入的数据进行操作
		boolean bPacketValid = isPacketValid(bbReceivedData);
		if (!bPacketValid)
		{
			int nSize = 0;
			try
			{
				nSize = input.read(bysBuffer);
	        }
	        catch (SocketTimeoutException e)
	        {
	        	return;
	        }
	        catch (Exception e)
	        {
	            toDisconnect("Read Exception: " + e.getLocalizedMessage());
            	return;
	        }
			if (nSize < 0)
			{
     			toDisconnect("Read size <0");
     			return;
            }
			else
			{
				bbReceivedData.write(bysBuffer, 0, nSize);
				lActiveTime = System.currentTimeMillis();
				
				bPacketValid = isPacketValid(bbReceivedData);
				if (!bPacketValid)
					return;
			}
		}
		// Also refreshed when a packet is taken from the buffer without a new read.
		lActiveTime = System.currentTimeMillis();
		
		// 设定数据位置
		int nPacketLength = bbReceivedData.readInt();
		int nSequence = bbReceivedData.readInt();
		byte byType = bbReceivedData.readByte();
		bbReceivedData.readByte();
		byte[] bysBody = null;
		if (nPacketLength > 10)
		{
			bysBody = new byte[nPacketLength - 10];
			bbReceivedData.read(bysBody);
		}
					
		alReceivedPacketCount.incrementAndGet();
		if (log.isDebugEnabled())
			log.debug(strId + ": data received, " + (byType & 0xFF) + "-" + nSequence);
						
		// Types with the high bit set (negative as a byte) answer this client's requests. Types 1,
		// 4 and 5 come from the server and are answered by queuing a reply at the head.
		switch(byType)
		{
		// The login response body is the DES key, a '|', then the text given to onLoginResult. A
		// nonzero result or any exception, including a body with no '|', disconnects; otherwise
		// the state becomes 4.
		case -126:
			{
				synchronized(hmRequestPacketSent)
				{
					hmRequestPacketSent.remove(Integer.valueOf(nSequence));
				}
				
				if (nState != 3)
				{
					toDisconnect("Invalid state for login_resp");
					break;
				}
				
				String strResult = new String(bysBody, "utf-8");
				
				try
				{
					int nIndex = strResult.indexOf('|');
					String strDESKey = strResult.substring(0, nIndex);
					strResult = strResult.substring(nIndex + 1);
					this.des = new DES();
					des.init(strDESKey, null);
					
					int nResult = onLoginResult(strResult);
					log.warn(strId + ": logined to " + strServerId + ", return code " + nResult);
					
					if (nResult != 0)
					{
						toDisconnect("Login result error");
						break;
					}
				}
				catch(Exception e)
				{
					toDisconnect("onLoginResult exception: " + e.getLocalizedMessage());
					break;
				}
				
				nState = 4;
			}
			break;
		case -125:
			{
				synchronized(hmRequestPacketSent)
				{
					hmRequestPacketSent.remove(Integer.valueOf(nSequence));
				}
				
				// Makes the coming teardown end the receive loop rather than reconnect.
				bToStop = true;
				toDisconnect("Logout_resp");
				try
				{
					onLogouted();
				}
				catch(Exception e)
				{}
			}
			break;
		case -123:
			{
				// A sequence that is unknown or already expired by checkRespTime is ignored.
				// Otherwise the body becomes the matching data packet's response with code OK.
				Packet packSent = null;
				synchronized(hmRequestPacketSent)
				{
					packSent = hmRequestPacketSent.remove(Integer.valueOf(nSequence));
				}
				if (packSent == null)
					break;
				
				if (nState != 4 && nState != 5)
				{
					toDisconnect("Invalid state for data_resp");
					break;
				}
				if (packSent.byType != 5)
				{
					toDisconnect("Invalid packet type");
					break;
				}
				
				byte[] bysData = bysBody;
				
				DataPacket dataPacket = (DataPacket)packSent;
				dataPacket.bysResponse = bysData;
				dataPacket.ret = Return.OK;
				
				if (dataPacket.bWaitForResponse)
				{
					synchronized(dataPacket)
					{
						dataPacket.notify();
					}
				}
				else
				{
					try
					{
						onDataSentResult(((DataPacket)packSent).strDataId, dataPacket.bysData, Return.OK, bysData);
					}
					catch(Exception e)
					{}
				}
				
				synchronized(dataPacket)
				{
					dataPacket.notify();
				}
			}
			break;
		case -124:
			{
				synchronized(hmRequestPacketSent)
				{
					hmRequestPacketSent.remove(Integer.valueOf(nSequence));
				}
				
				if (nState != 4)
					toDisconnect("Invalid state for test_resp");
			}
			break;
		// The server's test is answered with a test response that carries the same sequence.
		case 4:
			{
				if (nState != 4)
				{
					toDisconnect("Invalid state for test");
					break;
				}
								
				TestRespPacket packet = new TestRespPacket();
				packet.nSequence = nSequence;
				addPacketToSend(packet, true);
			}
			break;
		case 1:
			{
				if (nState != 1)
				{
					toDisconnect("Invalid state for welcome");
					break;
				}
						
				// The welcome body carries the server's RSA data. Sending the queued reply moves
				// the state to 2 and queues the login packet.
				rsa = new RSAClientSide(bysBody);
				
				WelcomeRespPacket packet = new WelcomeRespPacket();
				packet.nSequence = nSequence;
				addPacketToSend(packet, true);
			}
			break;
		case 5:
			{
				if (nState != 4)
				{
					toDisconnect("Invalid state for data");
					break;
				}
				
				byte[] bysData = bysBody;
				
				// onDataReceived may set the flag used to encrypt the reply; if it throws, the
				// reply carries null data.
				ByteExt byResponseEncryptFlag = new ByteExt();
				try
				{
					bysData = onDataReceived(bysData, byResponseEncryptFlag);					
				}
				catch(Exception e)
				{
					bysData = null;
				}

				DataRespPacket packet = new DataRespPacket(byResponseEncryptFlag.getValue());
				packet.nSequence = nSequence;
				packet.bysData = bysData;
				
				addPacketToSend(packet, true);
			}
			break;
		default:
			toDisconnect("Invalid packet type");
			break;
		}
	}
	/**
	 * Runs about once a second from the receive loop. Data (5) and login (2) requests expire after
	 * nDataTimeout seconds, others after nConnectionTimeout. With the defaults, a data request
	 * sent at t=0 expires at the first check at or after 60 s, and a test at or after 10 s.
	 * Expired entries are collected under the lock and handled after it.
	 */
	private void checkRespTime()
	{
		ArrayList<Packet> alTimeoutPacket = new ArrayList<Packet>();
		long lNow = System.currentTimeMillis();
		
		synchronized(hmRequestPacketSent)
		{
			Set<Map.Entry<Integer, Packet>> setEntry = hmRequestPacketSent.entrySet();
			for(Map.Entry<Integer, Packet> entry : setEntry)
			{
				Packet packet = entry.getValue();
				// If the clock moved backwards, a sent time in the future is pulled back to now,
				// so the entry does not wait far past its timeout.
				if (lNow < packet.lSentTime)
					packet.lSentTime = lNow;
				
				if (packet.byType == 5 || packet.byType == 2)
				{
					if (lNow - packet.lSentTime >= nDataTimeout * 1000)
						alTimeoutPacket.add(packet);
				}
				else
				{
					if (lNow - packet.lSentTime >= nConnectionTimeout * 1000)
						alTimeoutPacket.add(packet);
				}
			}
		}
		
		for(Packet packet : alTimeoutPacket)
		{
			synchronized(hmRequestPacketSent)
			{
				hmRequestPacketSent.remove(packet.nSequence);
			}
				
			if (packet.byType == 2)
			{
				toDisconnect("login timeout");
			}
			else if (packet.byType == 3)
			{
				bToStop = true;
				toDisconnect("logout timeout");
			}
			else if (packet.byType == 4)
			{
				// 因为长时间没有任何包过来，所以设定加了时间
				// 防止test的sequence已经不存在，而实际数据包收发正常
				if (lNow < lActiveTime)
					lActiveTime = lNow;
				if (lNow - lActiveTime >= nConnectionTimeout * 1000)
					toDisconnect("test timeout");
			}
			else if (packet.byType == 5)
			{
				// The data packet fails with code 1 and an empty response. Its sequence is gone
				// from the map, so a late response for it is ignored.
				Return ret = Return.valueOf(1, "Waiting for response timeout");
				DataPacket dataPacket = (DataPacket)packet;
				dataPacket.ret = ret;
				dataPacket.bysResponse = bysEmpty;
				
				log.warn(strId + ": data response timeout, data id is " + dataPacket.strDataId);
				
				if (dataPacket.bWaitForResponse)
				{
					synchronized(dataPacket)
					{
						dataPacket.notify();
					}
				}
				else
				{
					try
					{
						onDataSentResult(dataPacket.strDataId, dataPacket.bysData, ret, bysEmpty);
					}
					catch(Exception e)
					{}
				}
			}
		}
	}
	
	/**
	 * Receive loop. It reconnects at most once per second while in state 0 or 9, handles incoming
	 * packets, tears down on state 6 and checks request timeouts each second. Any exception from
	 * packet handling raises warning signal 0, which the next pass turns into a disconnect.
	 */
	@Override
	protected void threadProc1()
	{
		long lLastCheckTimeoutTime = System.currentTimeMillis();
		long lLastOpenTime = 0;
		
		while(!abCanExit.get())
		{
			if (sgWarning.isSignaled())
			{
				toDisconnect("Warning signaled");
			}
			
			if (nState == 0 || nState == 9)
			{
				long lNow = System.currentTimeMillis();
				if (lNow < lLastOpenTime)
					lLastOpenTime = lNow;
				if (lNow - lLastOpenTime < 1000)
				{
					sleep(10);
					continue;
				}
				lLastOpenTime = lNow;
								
				try
				{
					log.warn("Connecting to " + strServerId);
					onConnecting();
					open();
				}
				catch(Exception e)
				{
					sleep(10);
					continue;
				}
				nState = 1;
				
				lLastCheckTimeoutTime = System.currentTimeMillis();
				
				try
				{
					onConnected();
				}
				catch(Exception e)
				{}
			}
			if (nState == 6)
			{
				// With bToStop set, the loop exits after this disconnect instead of reconnecting.
				if (bToStop)
				{
					abCanExit.set(true);
				}
				disconnect();
				continue;
			}
			try
			{
				// 处理可用数据
				handleReceivedData();
				
				// Checked right after handling, so a teardown asked for by this packet happens
				// before any timeout check.
				if (nState == 6)
				{
					if (bToStop)
					{
						abCanExit.set(true);
					}
					disconnect();
					continue;
				}
				
				long lNow = System.currentTimeMillis();
				if (lNow < lLastCheckTimeoutTime)
					lLastCheckTimeoutTime = lNow;
				if (lNow - lLastCheckTimeoutTime >= 1000)
				{
					checkRespTime();
					lLastCheckTimeoutTime = lNow;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				sgWarning.signal(0);
			}
		}
		
		// Final teardown when the loop ends by toStop while a socket is still open.
		if (sock != null)
			disconnect();
	}
	/**
	 * Frames and writes one packet. Types below 128 unsigned are requests: they take the next
	 * sequence and are registered as pending before the write. Responses keep the sequence copied
	 * from the packet they answer.
	 */
	private void handleToSendData(Packet packet)
		throws Exception
	{
		// 序列号
		if ((packet.byType & 0xFF) < 128)
		{
			packet.nSequence = nLRSequence;
			nLRSequence ++;
			packet.lSentTime = System.currentTimeMillis();
			synchronized(hmRequestPacketSent)
			{
				hmRequestPacketSent.put(packet.nSequence, packet);
			}
		}
		
		byte[] bysBody = packet.getBody();
				
		// The frame length counts the 10-byte header, so a 30-byte body gives 40.
		int nSize = 10;
		
		if (bysBody != null)
		{
			if (packet.byEncryptFlag != 0 && packet.byType == 2)
			{
			}
			
			nSize = nSize + bysBody.length;
		}
		
		ByteBuffer bb = new ByteBuffer(nSize);		
		bb.writeInt(nSize);
		bb.writeInt(packet.nSequence);
		bb.writeByte(packet.byType);
		bb.writeByte(packet.byEncryptFlag);
		if (bysBody != null)
			bb.write(bysBody);
			
		byte[] bysOutput = bb.readAll();
						
		// 状态转变
		if (packet.byType == -127)
			nState = 2;
		else if (packet.byType == 2)
			nState = 3;
		else if (packet.byType == 3)
			nState = 5;
			
		
		output.write(bysOutput);
		output.flush();

		alSentPacketCount.incrementAndGet();
		if (log.isDebugEnabled())
			log.debug(strId + ": data sent, " + (packet.byType & 0xFF) + "-" + packet.nSequence);
			
		// 应答欢迎后，发送登录包
		if (packet.byType == -127)
		{
			// The login packet goes to the queue head right after the welcome reply; if
			// onBeforeLogin throws, an empty token is sent.
			String strToken = "";
			try
			{
				strToken = onBeforeLogin();
			}
			catch(Exception e)
			{
			}
			
			
			LoginPacket loginPacket = new LoginPacket();
			loginPacket.strToken = strToken;
			addPacketToSend(loginPacket, true);
		}
	}
	/**
	 * Send loop. It idles while a warning is signaled and in states 0, 3, 6 and 9, so nothing else
	 * is sent until the login response arrives. While logged in and idle for nConnectionTimeout
	 * seconds it queues a test at the head. It takes the queue head, waiting up to 10 ms when the
	 * queue is empty.
	 */
	@Override
	protected void threadProc2()
	{
		while(!abCanExit.get())
		{
			if (sgWarning.isSignaled())
			{
				ThreadExt.sleep(10);
				continue;
			}
			if (nState == 0)
			{
				ThreadExt.sleep(10);
				continue;
			}
			if (nState == 3)
			{
				ThreadExt.sleep(10);
				continue;
			}
			if (nState == 6)
			{
				ThreadExt.sleep(10);
				continue;
			}
			if (nState == 9)
			{
				ThreadExt.sleep(10);
				continue;
			}
			
			// 保持活动
			long lNow = System.currentTimeMillis();
			if (lNow < lActiveTime)
				lActiveTime = lNow;
			if (lNow - lActiveTime >= nConnectionTimeout * 1000)
			{
				if (nState == 4)
				{
					lActiveTime = lNow;
					
					Packet packet = new TestPacket();
					addPacketToSend(packet, true);
				}
			}
			
			Packet packet = null;
			synchronized(alPacketToSend)
			{
				if (alPacketToSend.size() == 0)
				{
					try
					{
						alPacketToSend.wait(10);
					}
					catch(InterruptedException e)
					{}
					if (alPacketToSend.size() == 0)
						continue;
				}
				packet = alPacketToSend.remove(0);
			}
			
			try
			{
				handleToSendData(packet);
			}
			catch(Exception e)
			{
				// A failed write raises warning 1 and puts the packet back at the head; the
				// teardown that follows fails it if it is a data packet.
				sgWarning.signal(1);
				
				synchronized(alPacketToSend)
				{
					alPacketToSend.add(0, packet);
				}
			}
		}
	}
	/**
	 * 启动
	 * @return
	 */
	@Override
	public Return start()
	{
		// strServerId is rebuilt even when already running. Otherwise the state, the receive
		// buffer (twice nBufferSize) and the stop flag are reset before super.start.
		strServerId = strServer + '-' + nPort;
		
		if (isRunning())
			return(Return.OK);
				
		nState = 0;
		bbReceivedData = new ByteBuffer(nBufferSize * 2);
		bToStop = false;
		
		super.start();
						
		return(Return.OK);
	}
	/**
	 * 向服务器发起登出请求
	 */
	public void toLogout()
	{
		// Only sent when logged in, and queued at the tail so data already queued goes out first.
		if (nState == 4)
		{
			LogoutPacket packet = new LogoutPacket();
			addPacketToSend(packet, false);
		}
	}
	/**
	 * 停止客户端
	 * 若客户端已经登录，则采用正常登出机制
	 */
	@Override
	public void stop()
	{
		// When logged in, the logout goes to the queue head; its response or timeout sets bToStop,
		// so the loop ends after the disconnect.
		if (nState == 4)
		{
			LogoutPacket packet = new LogoutPacket();
			addPacketToSend(packet, true);
		}
		else
		{
			super.stop();
			bbReceivedData = null;
		}
	}
	public void toStop()
	{
		// Both loops end at their next check without a logout; the receive loop then disconnects
		// if a socket is open.
		abCanExit.set(true);
	}
	/**
	 * 获取当前状态
	 * @return
	 */
	public int getState()
	{
		return(nState);
	}
	/**
	 * 添加待发送数据，结果通过onDataSentResult返回
	 * @param strDataId
	 * @param bysData
	 * @param byEncryptFlag
	 * @return
	 */
	public Return addData(String strDataId, byte[] bysData, byte byEncryptFlag)
	{
		if (nState != 4)
			return Return.valueOf(-1, "Not Logined to " + strServerId + ", State " + nState);
		// With the default nMaxPacketSize the limit is 65516 bytes. On success the result comes
		// later through onDataSentResult.
		if (bysData.length > nMaxPacketSize - 20)
			return Return.valueOf(-1, "Data size cannot be bigger than " + (nMaxPacketSize - 20));
		
		DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
		addPacketToSend(packet, false);
								
		return(Return.OK);
	}
	/**
	 * 发送数据并等待应答
	 * @param strDataId
	 * @param bysData
	 * @param byEncryptFlag
	 * @param ret 不为空时填入发送结果
	 * @return 应答数据
	 */
	public byte[] sendData(String strDataId, byte[] bysData, byte byEncryptFlag, Return ret)
	{
		if (nState != 4)
		{
			if (ret != null)
			{
				ret.setCode(-1);
				ret.setText("Not Logined to " + strServerId + ", State " + nState);
				ret.setInfo("");
			}
			
			return(bysEmpty);
		}
			
		DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
		packet.bWaitForResponse = true;
		addPacketToSend(packet, false);
		
		while(true)
		{
			synchronized(packet)
			{
				if (packet.ret == null)
				{
					try{packet.wait(1000);}catch(Exception e){}
					continue;
				}
			}
			
			if (ret != null)
			{
				ret.setCode(packet.ret.getCode());
				ret.setText(packet.ret.getText());
				ret.setInfo(packet.ret.getInfo());
			}
			break;
		}
		
		return(packet.bysResponse);
	}
	/**
	 * 连接开始
	 */
	protected abstract void onConnecting();
	/**
	 * 连接成功
	 */
	protected abstract void onConnected();
	/**
	 * 返回登陆token
	 * @return
	 */
	protected abstract String onBeforeLogin();
	/**
	 * Returning 0 accepts the login; any other value or an exception disconnects.
	 */
	protected abstract int onLoginResult(String strResult);
	/**
	 * Called after a logout response has marked the connection for teardown; exceptions are
	 * ignored.
	 */
	protected abstract void onLogouted();
	/**
	 * Called from disconnect before pending packets are failed; exceptions are ignored.
	 */
	protected abstract void onDisconnected();
	/**
	 * 应答必须立即返回
	 * @param byResponseEncryptFlag
	 * @return
	 */
	protected abstract byte[] onDataReceived(byte[] bysData, ByteExt byResponseEncryptFlag);
	/**
	 * 响应必须立即返回
	 * @param strDataId
	 * @param bysData
	 * @param ret
	 * @param bysResponse
	 */
	protected abstract void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysResponse);
	
	/**
	 * 构造函数
	 */
	public NCPClient()
	{
		nConnectionTimeout = 10;
		nDataTimeout = 60;
		nBufferSize = 10240;
		rsa = null;
		this.sgWarning = new SignalGroup(2);
		this.alPacketToSend = new ArrayList<Packet>();
		this.hmRequestPacketSent = new HashMap<Integer, Packet>();
		this.bysBuffer = new byte[4096];
		this.nMaxPacketSize = 65536;
		this.bysEmpty = new byte[0];
	}
}
