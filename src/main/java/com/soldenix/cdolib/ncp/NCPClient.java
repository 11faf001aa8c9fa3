/*
 * Runs the client side of a length-prefixed TCP protocol: it connects, answers the server's
 * WELCOME, logs in, exchanges DATA requests and replies, sends TEST keep-alives, and reconnects
 * after each disconnect until a logout or toStop ends it. threadProc1 connects, reads and
 * dispatches one frame per pass, and checks reply timeouts. threadProc2 takes packets off
 * alPacketToSend, numbers the requests and writes them. The two loops share nState, the send
 * queue, the hmRequestPacketSent map of requests awaiting replies, and the sgWarning signals.
 * Subclasses plug in through the abstract on* callbacks. Every frame has a 10-byte header holding
 * the total length, the sequence, the type and the encryption flag.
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

public abstract class NCPClient extends Thread2
{
    private Logger log = Logger.getLogger(getClass());
    
    private String strId;		//当前连接的ID
    private String strServerId;		//服务端连接的ID
    private int nState;				//状态

    private Socket sock;
    private InputStream input;
    private OutputStream output;

    /**
     * Collects bytes read from the socket until a whole frame is present. start() creates it at
     * twice nBufferSize, and every disconnect clears it.
     */
    private ByteBuffer bbReceivedData;

    private RSAClientSide rsa;	//RSA solution

    /**
     * Next sequence number for outgoing requests. It starts at 0 and is not reset by disconnect.
     * Like any int, it wraps to negative after Integer.MAX_VALUE.
     */
    private int nLRSequence;			//最大Sequnce

    /**
     * Refreshed on each successful read and after each idle TEST is queued. threadProc2 compares
     * it against nConnectionTimeout seconds.
     */
    private long lActiveTime;			//客户端最后一次接收或者发送数据的时间

    /**
     * threadProc1 signals index 0 on an unexpected exception, and threadProc2 signals index 1 on a
     * failed write. threadProc1 turns either signal into a disconnect, and disconnect() resets the
     * group.
     */
    private SignalGroup sgWarning;	//警告Signal Group
    private ArrayList<Packet> alPacketToSend;	//待发送的Packet队列
    /**
     * Holds requests (types below 0x80) keyed by sequence. Each is added when written and removed
     * by its reply, a timeout or a disconnect.
     */
    private HashMap<Integer,Packet> hmRequestPacketSent;	//已发送的Packet队列
    /**
     * Chunk for a single socket read, 4096 bytes.
     */
    private byte[] bysBuffer;
    private DES des;
    /**
     * Upper bound on an incoming frame's length field. Minus 20, it is also the limit on addData
     * payloads.
     */
    private int nMaxPacketSize;
    /**
     * Shared zero-length response given to DATA packets that failed or timed out.
     */
    private byte[] bysEmpty;
	/**
	 * 是否需要停止退出，即不需要自动重新连接
	 */
	private boolean bToStop;

    public void setServer(String s)
    {
        strServer = s;
    }
    
    public String getServer()
    {
    	return strServer;
    }
    
    public void setPort(int n)
    {
        nPort = n;
    }
    
    public int getPort()
    {
        return nPort;
    }
    
    /**
     * Takes effect only at the next start(), which sizes bbReceivedData from it.
     */
    public void setBufferSize(int nBufferSize)
    {
        this.nBufferSize = nBufferSize;
    }

    /**
     * The value is in seconds. It bounds idle time before a TEST or disconnect, and the wait for
     * TEST and LOGOUT replies.
     */
    public void setConnectionTimeout(int nTimeout)
    {
        if (nTimeout <= 0)
        {
            throw new RuntimeException("Timeout must be bigger than 0");
        }
        nConnectionTimeout = nTimeout;
    }
    
    public int getConnectionTimeout()
    {
        return nConnectionTimeout;
    }
    
    public void setMaxPacketSize(int nSize)
    {
        nMaxPacketSize = nSize;
    }
    
    public int getMaxPacketSize()
    {
        return nMaxPacketSize;
    }
    
    /**
     * In seconds, default 3600. It bounds the wait for DATA and LOGIN replies in checkRespTime.
     */
    public void setDataTimeout(int nTimeout)
    {
        if (nTimeout <= 0)
        {
            throw new RuntimeException("Timeout must be bigger than 0");
        }
        nDataTimeout = nTimeout;
    }
    
    public int getDataTimeout()
    {
        return nDataTimeout;
    }

   	public int getPacketCountToSend()
   	{
   	    int nCount = 0;
   	    synchronized(alPacketToSend)
   	    {
   	        nCount = alPacketToSend.size();
   	    }
   	    return nCount;
   	}

   	public int getRequestingPacketCount()
   	{
   	    int nCount = 0;
   	    synchronized(hmRequestPacketSent)
   	    {
   	        nCount = hmRequestPacketSent.size();
   	    }
   	    return nCount;
   	}
   	
   	private AtomicLong alReceivedPacketCount = new AtomicLong();
   	public long getReceivedPacketCount()
   	{
   	    return alReceivedPacketCount.get();
   	}
   	
   	private AtomicLong alSentPacketCount = new AtomicLong();
   	public long getSentPacketCount()
   	{
   	    return alSentPacketCount.get();
   	}
   	
   	public int getToSendPacketCount()
   	{
   	    int nSize = 0;
   	    synchronized(alPacketToSend)
   	    {
   	        nSize += alPacketToSend.size();
   	    }
   	    return nSize;
   	}
   
    /**
     * Blocking connect to strServer:nPort. Any failure propagates to threadProc1, which retries.
     */
    private void open() throws IOException
    {
    	//尝试连接服务器
		sock = new Socket(strServer, nPort);
		// The one-second read timeout keeps handleReceivedData from blocking for long, so
		// threadProc1 can still act on state changes and timeouts.
		sock.setSoTimeout(1000);
		sock.setReceiveBufferSize(65536);
		input = sock.getInputStream();	//获取输入输出流，后续使用
		output = sock.getOutputStream();
		
        // The id joins the server's numeric address and the local port with '-', and tags log
        // lines.
        strId = sock.getInetAddress().getHostAddress() + '-' + sock.getLocalPort();
        strServerId = strServer + '-' + nPort;
        lActiveTime = System.currentTimeMillis();
        log.warn(strId + ": connected to " + strServerId);
    }
    
    /**
     * Closes the socket and settles every DATA packet. Packets already sent get code 2, and
     * packets still queued get -1. Each one either wakes its sendData caller or is reported
     * through onDataSentResult. Non-data packets are simply dropped. Callback exceptions are
     * swallowed so that cleanup always finishes.
     */
    private synchronized void disconnect()
    {
        Utility.closeStream(input);
        Utility.closeStream(output);
        Utility.close(sock);
        sock = null;
        input = null;
        output = null;
        nState = State.DISCONNECTED;
        try
        {
            log.warn(strId + ": disconnected from " + strServerId);
            onDisconnected();
        }
        catch (Exception ex){}
        

        //处理发送过但是没有处理完成的Packet
        ArrayList<DataPacket> alDataPacket = new ArrayList<DataPacket>();
		// Packets are collected under the lock and handled after it, so callbacks never run while
		// hmRequestPacketSent is held.
		synchronized (hmRequestPacketSent)
		{
			Collection<Packet> collPacket = hmRequestPacketSent.values();
			for (Packet packet : collPacket)
			{
			    if (packet instanceof DataPacket)
			    {
			        alDataPacket.add((DataPacket)packet);
			    }
			}
		}
		
		Return ret = Return.valueOf(2, "Sent but disconnected");
		int nSize = alDataPacket.size();
		for (int i=0; i<nSize; i++)
		{
	        DataPacket packet = alDataPacket.get(nSize - 1 - i);
		    packet.ret = ret;
		    packet.bysResponse = bysEmpty;
			// A sendData caller waiting on the packet is woken. Otherwise the result goes to the
			// callback.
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
			    catch(Exception ex){}
			}
		}
		alDataPacket.clear();
		
        synchronized (alPacketToSend)
        {
            for(Packet packet : alPacketToSend)
            {
                if (packet instanceof DataPacket)
                {
                    alDataPacket.add((DataPacket)packet);
                }
            }
            
            // Clearing the queue here means a packet re-queued after a failed write is failed with
            // -1 rather than resent on the next connection.
            alPacketToSend.clear();
        }
        
		ret = Return.valueOf(-1, "not sent but disconnected");
		nSize = alDataPacket.size();
		for (int i=0; i<nSize; i++)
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
			    catch(Exception ex){}
			}
		}
		alDataPacket.clear();
		
       	//清空发送packet列表和buffer
        synchronized (hmRequestPacketSent)
        {
            hmRequestPacketSent.clear();
        }
        // Any partial frame is discarded so that parsing on the next connection starts at a
        // header.
        bbReceivedData.clear();
		sgWarning.reset();
    }
    
    /**
     * Queues a packet and wakes threadProc2 if it is waiting. Replies and handshake packets go to
     * the head so they overtake queued data.
     */
    private void addPacketToSend(Packet packet, boolean bAtHead)
    {
   		synchronized (alPacketToSend)
   		{
   		    if (bAtHead)
   		    {
   		        alPacketToSend.add(0, packet);
   		    }
   		    else
   		    {
   		        alPacketToSend.add(packet);
   		    }
   			alPacketToSend.notifyAll();
   		}
    }
    
    /**
     * Returns true only when the buffer holds at least one complete frame. A length field below 10
     * or above nMaxPacketSize throws, and threadProc1's handler turns that into a disconnect.
     * Example: with 14 bytes readable and a length of 20, it returns false until 6 more bytes
     * arrive.
     */
    private boolean isPacketValid(ByteBuffer bbReceivedData)
    {
        boolean bPacketValid = false;
		if(bbReceivedData.getReadableSize() >= Packet.HEADSIZE)	//至少需要10字节
		{
			// handleReceivedData reads the length again with readInt(), so this read must leave it
			// in the buffer.
			int nPacketLength = bbReceivedData.readInt(false);
			if (nPacketLength > nMaxPacketSize || nPacketLength < 10)
			{
				throw new RuntimeException("Invalid packet length:" + nPacketLength);
			}

			//检查是不是可以解析出来一个完整的Packet包
			if(bbReceivedData.getReadableSize() >= nPacketLength)
			{
			    bPacketValid = true;
			}
			else
			{
			    bPacketValid = false;
			}
		}
		else
		{
		    bPacketValid = false;
		}
		return bPacketValid;
    }
    
    /**
     * Only marks the state. threadProc1 performs the actual close on its next check, so callers
     * can return normally.
     */
    private void toDisconnect(String strReason)
    {
        log.warn(strId + ": to disconnect from " + strServerId + ", " + strReason);
        nState = State.DISCONNECTING;
    }

    /**
     * Handles at most one frame per call. The socket is read only when no complete frame is
     * already buffered, so frames that arrive together are processed on successive passes without
     * waiting.
     */
    private void handleReceivedData() throws Exception
    {
        boolean bPacketValid = isPacketValid(bbReceivedData);
        if (!bPacketValid)
        {
            int nSize = 0;
            try
            {
                nSize = input.read(bysBuffer);
            }
            catch(SocketTimeoutException ex)
            {
                // Receiving no data within the socket timeout is normal. Returning lets the loop
                // check timeouts.
                return;
            }
            catch(Exception ex)
            {
                toDisconnect("Read Exception: " + ex.getLocalizedMessage());
                return;
            }

            // read returns -1 when the server has closed the stream.
            if (nSize < 0)
            {
                toDisconnect("Read size <0");
                return;
            }
            
            bbReceivedData.write(bysBuffer, 0, nSize);
            lActiveTime = System.currentTimeMillis();
            
            bPacketValid = isPacketValid(bbReceivedData);
            if (!bPacketValid)
            {
                return;
            }
        }

        lActiveTime = System.currentTimeMillis();

        int nPacketLength = bbReceivedData.readInt();//包长度
        int nSequence = bbReceivedData.readInt();//流水号
        byte byType = bbReceivedData.readByte();//包类型
        bbReceivedData.readByte();//加密方式
        byte[] bysBody = null;
        // A frame of exactly 10 bytes has no body, and bysBody stays null.
        if (nPacketLength > 10)
		{
			bysBody = new byte[nPacketLength - 10];
			bbReceivedData.read(bysBody);
		}
        
        alReceivedPacketCount.incrementAndGet();
        
        if (log.isDebugEnabled())
        {
        	log.debug(strId + ": data received, " + (byType&0xFF) + "-" + nSequence);
        }

		switch(byType)
		{
		// The body is "desKey|code|text". For example, "k|0|ok" sets the DES key to k and the code
		// to 0, and passes "ok" to onLoginResult. Login succeeds only when both the code and
		// onLoginResult's return are 0. A body with fewer than two '|' makes substring throw and
		// leads to a disconnect.
		case PacketType.LOGIN_RESP:	//应答
			synchronized(hmRequestPacketSent)
            {
                hmRequestPacketSent.remove(nSequence);	//从已发送队列中删除该Packet
            }
			//状态检查
			if(nState != State.LOGINNING)
			{
	            toDisconnect("Invalid state for login_resp");
				break;
			}
			String strResult = new String(bysBody,"utf-8");
			try
			{
				int nIndex = strResult.indexOf('|');
				String strDESKey = strResult.substring(0,nIndex);
				strResult  = strResult.substring(nIndex + 1);
				nIndex = strResult.indexOf('|');
				int nReturn = Integer.parseInt(strResult.substring(0, nIndex));
				strResult = strResult.substring(nIndex + 1);
				des = new DES();
				des.setKey(strDESKey);
				int nResult = onLoginResult(strResult);
				log.warn(strId + ": logined to " + strServerId + ", return code " + nResult);
				if(nResult != 0 || nReturn != 0)
				{
		            toDisconnect("Login result error:" + strResult);
					sleep(1000);
					break;
				}
			}
			catch (Exception ex)
			{
	            toDisconnect("onLoginResult exception: " + ex.getLocalizedMessage());
			    break;
			}
			nState = State.LOGINED;
			break;
		// Only removes the pending TEST so that checkRespTime does not time it out.
		case PacketType.TEST_RESP:	//应答
			synchronized(hmRequestPacketSent)
            {
                hmRequestPacketSent.remove(nSequence);	//从已发送队列中删除该Packet
            }
			if(nState != State.LOGINED)
			{
	            toDisconnect("Invalid state for test_resp");
				break;
			}
			break;
		case PacketType.DATA_RESP:	//应答
		    Packet packSent = null;
			synchronized(hmRequestPacketSent)
            {
                packSent = hmRequestPacketSent.remove(nSequence);	//从已发送队列中删除该Packet
            }
			// A reply whose request is gone, for instance one that already timed out, is dropped.
			if(packSent == null)
			{
				break;
			}
			if(nState != State.LOGINED && nState != State.LOGOUTING)
			{
	            toDisconnect("Invalid state for data_resp");
				break;
			}
			if(packSent.byType != PacketType.DATA)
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
                catch(Exception ex){}
			}
			synchronized(dataPacket)
			{
			    dataPacket.notify();
			}
			break;
		// bToStop makes threadProc1 exit after disconnecting instead of reconnecting.
		case PacketType.LOGOUT_RESP:	//应答
			synchronized(hmRequestPacketSent)
            {
			    hmRequestPacketSent.remove(nSequence);	//从已发送队列中删除该Packet
            }
			bToStop = true;
			toDisconnect("Logout_resp");
			try
            {
		        onLogouted();
		    }
	        catch(Exception ex){}
			break;
		// The server opens the handshake. The reply goes to the head of the queue; once it is
		// written, handleToSendData moves to WELCOMED and queues LOGIN.
		case PacketType.WELCOME:	//请求
            {
    			//状态检查
    			if(nState != State.CONNECTED)
    			{
    	            toDisconnect("Invalid state for welcome");
    				break;
    			}
    			rsa = new RSAClientSide(bysBody);
    			WelcomeRespPacket packet = new WelcomeRespPacket();
    			packet.nSequence = nSequence;
    			addPacketToSend(packet, true);
    			break;
            }
        // Server keep-alive, answered with the same sequence.
        case PacketType.TEST:	//请求
			if(nState != State.LOGINED)
			{
	            toDisconnect("Invalid state for test");
				break;
			}
			TestRespPacket packetTestResp = new TestRespPacket();
			packetTestResp.nSequence = nSequence;
			addPacketToSend(packetTestResp, true);
			break;
		// The subclass's return value becomes the reply body, and the flag it sets in
		// byResponseEncryptFlag becomes the reply's encryption flag. If onDataReceived throws, the
		// reply carries a null body.
		case PacketType.DATA:	//请求
            {
    			if(nState != State.LOGINED)
    			{
    	            toDisconnect("Invalid state for data");
    				break;
    			}
    			bysData = bysBody;
    			ByteExt byResponseEncryptFlag = new ByteExt();
    			try
    			{
    			    bysData = onDataReceived(bysData, byResponseEncryptFlag);
    			}
    			catch (Exception ex)
    			{
    			    bysData = null;
    			}
    			DataRespPacket packetDataResp = new DataRespPacket(byResponseEncryptFlag.getValue()); //加密
    			packetDataResp.nSequence = nSequence;
    			packetDataResp.bysData = bysData;
    			addPacketToSend(packetDataResp, true);
    			break;
            }
		// An unknown type ends the connection.
		default:	//未知的packet类型
			toDisconnect("Invalid packet type");
			break;
		}
	}
   
	/**
	 * threadProc1 calls this about once a second. DATA and LOGIN requests time out after
	 * nDataTimeout seconds, and TEST and LOGOUT after nConnectionTimeout seconds. With the
	 * defaults, a TEST unanswered for 10 s forces a reconnect.
	 */
	private void checkRespTime()
	{		
		ArrayList<Packet> alTimeoutPacket = new ArrayList<Packet>();
		long lNow = System.currentTimeMillis();
		//需要检查超时的数据有以下： DATA, TEST, LOGIN, LOGOUT
		synchronized(hmRequestPacketSent)
        {
			Set<Map.Entry<Integer,Packet>> setEntry = hmRequestPacketSent.entrySet();
			for(Map.Entry<Integer,Packet> entry : setEntry)
			{
				Packet packet = entry.getValue();
				//如果超时，需要区分是数据包还是其它协议包：
				//其中LOGIN、TEST如果不回复，则需要认为线路异常，需要强制重新连接。
				//对于DATA包超时，则需要回复超时信息
				if (packet.byType == PacketType.DATA || packet.byType == PacketType.LOGIN)
				{
					// The product is an int in milliseconds (3600 gives 3600000), so timeouts
					// above 2147483 seconds overflow it.
					if((lNow-packet.lSentTime) < 1000*nDataTimeout)
					{
						continue;
					}
				}
				else
				{
					if((lNow-packet.lSentTime) < 1000*nConnectionTimeout)
					{
						continue;
					}
				}
				alTimeoutPacket.add(packet);
			}
        }
		for(Packet packet : alTimeoutPacket)
		{
			synchronized(hmRequestPacketSent)
			{
				hmRequestPacketSent.remove(packet.nSequence);
			}

			// LOGIN and TEST timeouts drop the connection, and it is reopened. A LOGOUT timeout
			// also sets bToStop, so the client exits instead.
			if (packet.byType == PacketType.LOGIN)
            {
			    toDisconnect("login timeout");
            }
			else if (packet.byType == PacketType.LOGOUT)
			{
				bToStop = true;
				toDisconnect("logout timeout");
			}
			else if (packet.byType == PacketType.TEST)
			{
			    toDisconnect("test timeout");
			}
			else if (packet.byType == PacketType.DATA)
			{
				// Timed-out data is reported with code 1 and an empty response.
				Return ret = Return.valueOf(1, "Waiting for response timeout");
			    DataPacket dataPacket = (DataPacket)packet;
				dataPacket.ret = ret;
				dataPacket.bysResponse = bysEmpty;
				log.warn(strId + ": data response timeout, data id is " + dataPacket.strDataId);
				if (dataPacket.bWaitForResponse)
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
			            onDataSentResult(dataPacket.strDataId, dataPacket.bysData, ret, bysEmpty);
			        }
	                catch(Exception ex){}
				}
			}
		}
	}
	
	/**
	 * Connection and receive loop. Each pass turns a warning into a disconnect, and connects when
	 * UNCONNECTED or DISCONNECTED. It then performs any pending disconnect, handles one frame, and
	 * runs checkRespTime if a second has passed.
	 */
	protected void threadProc1()
	{
	  	long lLastCheckTimeoutTime = System.currentTimeMillis();
		while(bCanExit == false)
		{
		    if (sgWarning.isSignaled())
	   		{
	            toDisconnect("Warning signaled");
	   		}
	   		if (nState == State.UNCONNECTED || nState == State.DISCONNECTED)
	   		{
	   			try
	   			{
	                // A failed connect, whether from onConnecting or open, is retried with
	                // sleep(1000) between attempts, with no limit until bCanExit is set.
	                onConnecting();
	   		        open();
	   			}
	   			catch (Exception e)
	   			{
	   				sleep(1000);
	   				continue;
	   			}
	   			nState = State.CONNECTED;
	   			// Restarts the timeout clock so the first check comes a second after connecting.
	   			lLastCheckTimeoutTime = System.currentTimeMillis();
	            try
	            {
	                onConnected();
	            }
	            catch(Exception ex)
	            {
	            }
	   		}
	   		
	   		if (nState == State.DISCONNECTING)
	   		{
				// After a logout the loop ends once disconnect returns; otherwise the next pass
				// reconnects.
				if (bToStop)
				{
					bCanExit = true;
				}
	   		    disconnect();
	   		    continue;
	   		}
	   		
	   		try
	   		{
		   		this.handleReceivedData();
		   		// Checked again straight after reading, so a disconnect requested by the frame is
		   		// handled before timeouts run.
		   		if (nState == State.DISCONNECTING)
		   		{
					if (bToStop)
					{
						bCanExit = true;
					}
		   		    disconnect();
		   		    continue;
		   		}
		   		
		   		long lNow = System.currentTimeMillis();
		   		if(lNow-lLastCheckTimeoutTime >= 1000)
		   		{
		   			this.checkRespTime();
		   			lLastCheckTimeoutTime = lNow;
		   		}
	   		}
	   		catch ( Exception ex )
	   		{
	   			// Any other exception, including an invalid frame length, raises warning 0, which
	   			// the next pass turns into a disconnect.
	   			ex.printStackTrace();
	   			//Unknown, so just disconnnect
	   			sgWarning.signal(0);
	   		}
		}

		// If toStop ends the loop while connected, the socket is still closed and pending data is
		// still failed.
		if (sock != null)
			disconnect();
	}

	/**
	 * Frames and writes one packet. Requests (type below 0x80) get the next sequence and a send
	 * time, and are recorded in hmRequestPacketSent before writing so their reply or timeout can
	 * find them. Replies keep the sequence copied from the request.
	 */
	private void handleToSendData(Packet packet) throws Exception
	{
	    //首先处理流水号
	    if((packet.byType&0xff) < 0x80)
		{
			packet.nSequence = nLRSequence;
			++nLRSequence;
	        packet.lSentTime = System.currentTimeMillis();
			synchronized(hmRequestPacketSent)
	        {
	            hmRequestPacketSent.put(packet.nSequence, packet);
	        }
		}
	    
	    //获取包体 按照报文类型获取报文
	    byte[] bysBody = packet.getBody();
	    //获取包总长度
	    int nSize = 10;
	    if(bysBody != null)
	    {
	    	if (packet.byEncryptFlag != (byte)0) 
	    	{
	    		if (packet.byType == PacketType.LOGIN)
	    		{
	    		}
	    	}
	    }

	    if (bysBody != null)
	    {
	    	nSize += bysBody.length;
	    }

	    //生成报文的前十个字节 报文头
	    ByteBuffer bb = new ByteBuffer(nSize);
	    bb.writeInt(nSize); //报文大小
	    bb.writeInt(packet.nSequence); //序列号
	    bb.writeByte(packet.byType);//消息类型
	    bb.writeByte(packet.byEncryptFlag);//消息是否加密
	    
	    if (bysBody != null)
	    {
	    	bb.write(bysBody);
	    }
    	
    	byte[] bysOutput = bb.readAll();

    	// The state changes before output.write. If the write throws, warning 1 leads to a
    	// disconnect, which sets DISCONNECTED.
    	if (packet.byType == PacketType.WELCOME_RESP)
    	{
    		nState = State.WELCOMED;
    	}
    	else if (packet.byType == PacketType.LOGIN)
    	{
    		nState = State.LOGINNING;
    	}
    	else if (packet.byType == PacketType.LOGOUT)
    	{
    		nState = State.LOGOUTING;
    	}

		output.write(bysOutput);
		output.flush();
		alSentPacketCount.incrementAndGet();
		if (log.isDebugEnabled())
        {
        	log.debug(strId + ": data sent, " + (packet.byType&0xFF) + "-" + packet.nSequence);
        }
		// Writing the welcome reply triggers the login. The token from onBeforeLogin, or an empty
		// string if it throws, goes into a LOGIN packet at the head of the queue.
		if (packet.byType == PacketType.WELCOME_RESP)
		{
			// 首先获取登录令牌
			String strToken = "";
            try  // 令牌可以没有 捕捉如果有异常时的信息
            {
                strToken = onBeforeLogin();
            }
            catch(Exception ex)
            {
            }
			// 把登录信息整合加入到报文队列中
			LoginPacket loginPacket = new LoginPacket();
			loginPacket.strToken = strToken;
		    addPacketToSend(loginPacket, true);
		}
    }
    
    /**
     * Send loop. It idles in 10 ms steps while a warning is raised and in UNCONNECTED, LOGINNING,
     * DISCONNECTING and DISCONNECTED, so queued data waits until login completes. It sends in
     * CONNECTED, WELCOMED, LOGINED and LOGOUTING.
     */
    protected void threadProc2()
    {
    	while(bCanExit == false)
    	{
    	    if (sgWarning.isSignaled())
    	    {
    	        ThreadExt.sleep(10);
    	        continue;
    	    }
    		if (nState == State.UNCONNECTED)
    		{
    		    ThreadExt.sleep(10);
    			continue;
    		}
    		if (nState == State.LOGINNING)
    		{
    			ThreadExt.sleep(10);
    			continue;
    		}
    		
    	    if (nState == State.DISCONNECTING)
            {
                ThreadExt.sleep(10);
                continue;
            }
    	    
    	    if (nState == State.DISCONNECTED)
	   		{
	   			ThreadExt.sleep(10);
			    continue;
		    }
    		
    		long lNow = System.currentTimeMillis();
    		// After nConnectionTimeout seconds without traffic, an unfinished login ends the
    		// connection. A logged-in client instead queues a TEST at the head and restarts the
    		// idle clock.
    		if(lNow-lActiveTime >= nConnectionTimeout*1000)	//如果太长时间没有任何数据进来
			{
			    if (nState != State.LOGINED)
			    {
			        toDisconnect("Waiting for welcome for too long time");
			        continue;
			    }
				lActiveTime = lNow;
	    		Packet packet = new TestPacket();
	    		addPacketToSend(packet, true); 
			}

			Packet packet = null;
    		synchronized(alPacketToSend)
    		{
    			if(alPacketToSend.size() == 0)
    			{
    				try
                    {
    				    // Waits at most 10 ms for addPacketToSend's notifyAll, so the state checks
    				    // above rerun often.
    				    alPacketToSend.wait(10);
                    }
                    catch(InterruptedException ex)
                    {
                    }
    				if ( alPacketToSend.size() == 0 )
    				{
    					continue;		//没有数据需要发送
    				}
    			}
    			packet = alPacketToSend.remove(0);
    		}
			try
			{
			    handleToSendData(packet);
			}
			catch (Exception e)
			{
				// A failed write puts the packet back at the head and raises warning 1.
				// threadProc1 then disconnects, and disconnect fails any DATA packet still queued.
				sgWarning.signal(1);	//发送失败则需要re-connect
				synchronized(alPacketToSend)
	    		{
					alPacketToSend.add( 0, packet );
					continue;
	    		}
			}

    	}
    }

    /**
     * Does nothing if already running. Otherwise it resets the state and bToStop, and allocates
     * the receive buffer at twice nBufferSize (20480 bytes by default) before super.start().
     */
    public Return start()
    {
        if(isRunning())
        {
            return Return.OK;
        }

        nState = State.UNCONNECTED;
        bbReceivedData = new ByteBuffer(nBufferSize*2);
        bToStop = false;
        super.start();
        return Return.OK;
    }

    /**
     * Queues LOGOUT at the tail, so data already queued is sent first. It is ignored unless
     * LOGINED.
     */
    public void toLogout()
    {
		if(nState == State.LOGINED)
		{
			LogoutPacket packet = new LogoutPacket();
			addPacketToSend(packet, false); 
		}
    }

    /**
     * When logged in, stopping is graceful: LOGOUT goes to the head of the queue, and its reply or
     * its timeout sets bToStop. In any other state it calls super.stop() at once and drops the
     * receive buffer.
     */
    public void stop()
    {
        if(nState == State.LOGINED)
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

    /**
     * Only sets the loop flag. threadProc1 finishes its pass and closes the socket if it is open.
     */
    public void toStop()
    {
        bCanExit = true;
    }
    
    public int getState()
    {
        return nState;
    }
    
    /**
     * Asynchronous send that returns OK once the packet is queued. The outcome arrives later
     * through onDataSentResult: Return.OK with the reply, code 1 on timeout, 2 if sent before a
     * disconnect, or -1 if never sent. Payloads larger than nMaxPacketSize - 20 are refused, which
     * is 65516 bytes with the default.
     */
    public Return addData(String strDataId, byte[] bysData, byte byEncryptFlag)
    {
        if(nState != State.LOGINED)
        {
            log.warn(strId + ": add data failed, not logined to " + strServerId + ", state=" + nState);
            return Return.valueOf(-1, "Not Logined, State " + nState);
        }
        
        if (bysData.length > nMaxPacketSize - 20)
        {
            return Return.valueOf(-1, "Data size cannot be bigger than " + (nMaxPacketSize - 20));
        }
        
        DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
        addPacketToSend(packet, false);
        
        return Return.OK;
    }
    
    /**
     * Blocking send that queues the packet and waits until a reply, a timeout or a disconnect sets
     * packet.ret. The one-second wait repeats, so a missed notify delays the caller by about a
     * second at most. The outcome is copied into ret when it is non-null; on failure the returned
     * bytes are the shared empty array.
     */
    public byte[] sendData(String strDataId, byte[] bysData, byte byEncryptFlag, Return ret)
    {
        if(nState != State.LOGINED)
        {
            log.warn(strId + ": add data failed, not logined to " + strServerId + ", state=" + nState);
            if(ret != null)
            {
                ret.setCode(-1);
                ret.setText("Not Logined, State " + nState);
                ret.setInfo("");
            }
            return bysEmpty;
        }
        DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
        packet.bWaitForResponse = true;
        addPacketToSend(packet, false);
         while(true)
         {
             synchronized(packet)
             {
                 if(packet.ret != null)
                 {
                     break;
                 }
                 try
                {
                     packet.wait(1000);
                }
                catch(Exception ex)
                {
                }
            }
        }
        
        if(ret != null)
        {
            ret.setCode(packet.ret.getCode());
            ret.setText(packet.ret.getText());
            ret.setInfo(packet.ret.getInfo());
        }
        
        return packet.bysResponse;
    }
    
	/**
	 * Subclass hooks. An exception from onConnecting causes a connect retry, one from
	 * onLoginResult a disconnect, and one from onDataReceived a reply with a null body. Exceptions
	 * from the other hooks are ignored.
	 */
	protected abstract void onConnecting();
    protected abstract void onConnected();
	protected abstract String onBeforeLogin();
	protected abstract int  onLoginResult(String strReson);
	protected abstract void onLogouted();
	protected abstract void onDisconnected();
	protected abstract byte[] onDataReceived(byte[] bysData, ByteExt byResponseEncryptFlag);
	protected abstract void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysResponse);
	
	//连接超时时间 包括网络连接的建立和发送数据的应答超时  单位：秒
	private int nConnectionTimeout = 10;
	//数据包超时时间
	private int nDataTimeout = 3600;
	//缓存大小
	private int nBufferSize = 10240;


    /**
     * The queues, the read chunk and the empty response are created once and reused across
     * reconnects.
     */
    public NCPClient()
    {
        rsa = null;
        sgWarning = new SignalGroup(2);
        alPacketToSend = new ArrayList<Packet>();
        hmRequestPacketSent = new HashMap<Integer,Packet>();
		bysBuffer = new byte[4096];	
		nMaxPacketSize = 65536;
		bysEmpty = new byte[0];
    }

	private String strServer;
	private int nPort;

}
