/*
 * Runs a TCP server for a framed request/response protocol. A manager thread accepts connections
 * and detects readable sockets with a selector. Reader threads parse packets out of each client's
 * buffer, writer threads drain each client's outgoing queue, checker threads enforce idle and
 * response timeouts, and data threads pass incoming data to the subclass and queue the replies.
 * Each packet is a 4-byte total length, a 4-byte sequence, a type byte and an encryption-flag
 * byte, followed by an optional body. A client moves through integer states (1 connected, 2
 * welcomed, 3 login answered, 4 logged in, 5 logged out, 6 to disconnect, 9 disconnected), and the
 * state decides which packets are accepted or sent. start() must run before any other use, because
 * it creates the shared queues and the client map.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ext.ByteBuffer;
import com.soldenix.cdolib.ext.ThreadGroup;
import com.soldenix.cdolib.ext.ThreadTeam4;
import com.soldenix.cdolib.security.DES;
import com.soldenix.cdolib.security.RSAServerSide;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the callbacks declared at the end. The constructor passes the four thread
 * counts and five thread names to the superclass.
 */
public abstract class NCPServer extends ThreadTeam4
{
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Only the manager thread selects on it; reader threads re-register client channels with it
	 * and wake it.
	 */
	private Selector		selector;
	private ServerSocketChannel ssc;
	
	public boolean isDebugEnabled()
	{
		return this.bIsDebugEnabled;
	}
	
	private boolean bIsDebugEnabled = false;
	public void enableDebug(boolean bEnabled)
	{
		this.bIsDebugEnabled = bEnabled;
	}
	
	/**
	 * In seconds, this is the response timeout for non-data requests, and doubled it is the idle
	 * timeout; the default 10 gives 10000 ms and 20000 ms.
	 */
	private int		nConnectionTimeout;
	public void setConnectionTimeout(int nTimeout)
	{
		if (nTimeout <= 0)
			throw new RuntimeException("Timeout must be bigger than 0");
		this.nConnectionTimeout = nTimeout;
	}
	public int getConnectionTimeout()
	{
		return this.nConnectionTimeout;
	}
	/**
	 * In seconds, how long a sent data packet may wait for its data_resp before checkRespTime
	 * fails it with code 1; the default 3600 is 3,600,000 ms.
	 */
	private int		nDataTimeout;
	public void setDataTimeout(int nTimeout)
	{
		if (nTimeout <= 0)
			throw new RuntimeException("Timeout must be bigger than 0");
		this.nDataTimeout = nTimeout;
	}
	public int getDataTimeout()
	{
		return this.nDataTimeout;
	}
	/**
	 * start() binds with the value it has at that moment; changing it afterwards does not move the
	 * open channel.
	 */
	private int		nPort;
	public int getPort()
	{
		return nPort;
	}
	public void setPort(int nPort)
	{
		this.nPort = nPort;
	}
	/**
	 * Upper bound, header included, for any received packet length, checked in getPacketSize.
	 * readDataToBuffer stops reading while more than this is buffered, and addData keeps 20 bytes
	 * in reserve, so the default 65536 allows 65516 data bytes.
	 */
	private int		nMaxPacketSize;
	public void setMaxPacketSize(int nSize)
	{
		this.nMaxPacketSize = nSize;
	}
	public int getMaxPacketSize()
	{
		return this.nMaxPacketSize;
	}
	private int		nMaxClientCount;
	public int getMaxClientCount()
	{
		return nMaxClientCount;
	}
	public void setMaxClientCount(int nCount)
	{
		this.nMaxClientCount = nCount;
	}
	/**
	 * Incremented once per packet fully written in handleToSendData; the received counter below is
	 * incremented once per packet parsed in handleReceivedData.
	 */
	private AtomicLong alSentPacketCount = new AtomicLong();
	public long getReceivedPacketCount()
	{
		return alReceivedPacketCount.get();
	}
	private AtomicLong alReceivedPacketCount = new AtomicLong();
	public long getSentPacketCount()
	{
		return alSentPacketCount.get();
	}
	/**
	 * Per-connection state shared by every worker thread. Its monitor guards the disconnect
	 * transition, while the outgoing queue and the sent-request map each have their own lock.
	 */
	private class Client
	{
		SocketChannel	sc;
		String			strId;
		String			strToken;
		String			strIP;
		int				nState	= 1;
		/**
		 * Next sequence number for requests this server originates; it is only advanced under the
		 * hmRequestPacketSent lock.
		 */
		int				nLRSequence;
		/**
		 * Collects raw socket bytes until getPacketSize finds a whole packet in them.
		 */
		ByteBuffer		bbReceivedData;
		/**
		 * Outgoing queue: protocol responses go to the head and data to the tail, and addData
		 * holds producers back once it reaches 10 entries.
		 */
		ArrayList<Packet>	alPacketToSend;
		/**
		 * Requests sent by this server that still await a response, keyed by sequence. An entry
		 * leaves on a matching response, on a timeout in checkRespTime, or on disconnect.
		 */
		HashMap<Integer, Packet>	hmRequestPacketSent;
		/**
		 * Refreshed on every read and write; workProc3 disconnects a client idle for more than
		 * twice the connection timeout.
		 */
		long			lActiveTime = System.currentTimeMillis();
		RSAServerSide	rsa = null;
		DES				des = new DES();
		Client(RSAServerSide rsa)
		{
			this.rsa = rsa;
		}
	}
	/**
	 * Sums queued outgoing packets over all clients while holding the map lock, so the set of
	 * clients stays fixed during the count. Returns 0 before start() and after stop(), when the
	 * map is null.
	 */
	public int getToSendPacketCount()
	{
		if (hmClient == null)
			return 0;
		int nSize = 0;
		synchronized(hmClient)
		{
			Collection<Client> c = hmClient.values();
			for (Client client : c)
			{
				synchronized(client.alPacketToSend)
				{
					nSize += client.alPacketToSend.size();
				}
			}
		}
		return nSize;
	}
	/**
	 * Counts requests that were sent and still await a response across all clients, with the same
	 * locking and null rule as getToSendPacketCount.
	 */
	public int getRequestingPacketCount()
	{
		if (hmClient == null)
			return 0;
		int nCount = 0;
		synchronized(hmClient)
		{
			Collection<Client> c = hmClient.values();
			for (Client client : c)
			{
				synchronized(client.hmRequestPacketSent)
				{
					nCount += client.hmRequestPacketSent.size();
				}
			}
			return nCount;
		}
	}
	
	/**
	 * One received data packet waiting for a data thread; nSequence is copied into the reply so
	 * the peer can match it.
	 */
	private class DataRequest
	{
		Client			client;
		byte[]			bysData;
		int 			nSequence;
	}
	
	/**
	 * Key pairs for the welcome packet; start() creates a single one, so every client gets the
	 * same public key.
	 */
	private RSAServerSide[] rsas;
	
	/**
	 * A shared zero-length response handed out whenever a data packet ends without a real reply.
	 */
	private byte[] bysEmpty;
	/**
	 * Retirement requests: while a counter is positive, the next pass of a reader (counter 1) or
	 * writer (counter 2) decrements it and that thread exits.
	 */
	private AtomicInteger aiToDecreaseThreadCount1 = new AtomicInteger();
	private AtomicInteger aiToDecreaseThreadCount2 = new AtomicInteger();
	/**
	 * FIFO of data packets passed from reader threads to data threads.
	 */
	private ArrayList<DataRequest> alDataRequest = new ArrayList<DataRequest>();
	public int getHandlingDataPacketCount()
	{
		int nSize = 0;
		synchronized(alDataRequest)
		{
			nSize = alDataRequest.size();
		}
		return nSize;
	}
	public int getToReadClientCount()
	{
		if (alClentToRead == null)
			return 0;
		int nCount = 0;
		synchronized(alClentToRead)
		{
			nCount = alClentToRead.size();
		}
		return nCount;
	}
	public int getClientCount()
	{
		if (hmClient == null)
			return 0;
		int nCount = 0;
		synchronized(hmClient)
		{
			nCount = hmClient.size();
		}
		return nCount;
	}
	/**
	 * Writer queue of clients with pending output. hmClientToSend mirrors it by id so a client is
	 * queued at most once, and both are changed only under the alClientToSend lock.
	 */
	private ArrayList<Client>	alClientToSend;
	private HashMap<String, Client> hmClientToSend;
	/**
	 * Reader queue of clients whose socket became readable or whose buffer may still hold another
	 * packet.
	 */
	private ArrayList<Client>	alClentToRead;
	/**
	 * The current round of clients for the timeout checkers; it is refilled from hmClient when
	 * empty.
	 */
	private ArrayList<Client>	alClientToCheckTimeout;
	
	/**
	 * Applied to each accepted socket; the defaults are 16 KB for receive and 64 KB for send.
	 */
	private int			nReceiveBufferSize = 16 * 1024;
	private int			nSendBufferSize = 64 * 1024;
	public void setReceiveBufferSize(int nSize)
	{
		this.nReceiveBufferSize = nSize;
	}
	public int getReceiveBufferSize()
	{
		return this.nReceiveBufferSize;
	}
	public void setSendBufferSize(int nSize)
	{
		this.nSendBufferSize = nSize;
	}
	public int getSendBufferSize()
	{
		return this.nSendBufferSize;
	}
	
	/**
	 * Number of threads of each kind working on an item right now: 1 readers, 2 writers, 3
	 * checkers, 4 data threads.
	 */
	private AtomicInteger aiBusyThreadCount1 = new AtomicInteger();
	public int getBusyThreadCount1()
	{
		return aiBusyThreadCount1.get();
	}
	private AtomicInteger aiBusyThreadCount2 = new AtomicInteger();
	public int getBusyThreadCount2()
	{
		return aiBusyThreadCount2.get();
	}
	private AtomicInteger aiBusyThreadCount3 = new AtomicInteger();
	public int getBusyThreadCount3()
	{
		return aiBusyThreadCount3.get();
	}
	private AtomicInteger aiBusyThreadCount4 = new AtomicInteger();
	public int getBusyThreadCount4()
	{
		return aiBusyThreadCount4.get();
	}
	
	/**
	 * Tears a client down once: the client monitor plus state 9 make any later call return early.
	 * The socket is closed and the client removed from the writer queue and the client map before
	 * onDisconnected runs. Then every pending DataPacket is finished. Packets already sent get
	 * code 2 and packets still queued get -1, and each one either wakes its sendData caller or is
	 * reported through onDataSentResult. Packets are collected under the queue locks but completed
	 * outside them.
	 */
	private void disconnect(Client client)
	{
		log.warn(client.strId + ": disconnected");
		synchronized(client)
		{
			if (client.nState == 9)//disconnected
			{
				return;
			}
			
			try
			{
				client.sc.close();
			}
			catch (IOException e)
			{
			}
			synchronized(alClientToSend)
			{
				alClientToSend.remove(client);
				hmClientToSend.remove(client.strId);
			}
			synchronized(hmClient)
			{
				hmClient.remove(client.strId);
			}
			client.nState = 9;
			try
			{
				onDisconnected(client.strId, client.strIP);
			}
			catch (Exception e)
			{
			}
			ArrayList<DataPacket> al = new ArrayList<DataPacket>();
			
			//DataPacket in client.hmRequestPacketSent
			synchronized(client.hmRequestPacketSent)
			{
				Collection<Packet> col = client.hmRequestPacketSent.values();
				Iterator<Packet> iter = col.iterator();
				while (iter.hasNext())
				{
					Packet packet = iter.next();
					if (packet instanceof DataPacket)
						al.add((DataPacket)packet);
				}
			}
			Return ret = Return.valueOf(2, "Sent but disconnected");
			int nSize = al.size();
			// Walks the collected list from its end; with three packets the order is index 2, then
			// 1, then 0.
			for (int i=0;i<nSize;i++)
			{
				DataPacket packet = al.get(nSize - 1 - i);
				packet.ret = ret;
				packet.bysResponse = bysEmpty;
				// A sendData caller blocks on the packet itself, so it is woken by notify; addData
				// callers get the callback instead.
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
						onDataSentResult(client.strId,
								packet.strDataId,
								packet.bysData,
								ret,
								bysEmpty);
					}
					catch (Exception e)
					{
					}
				}
			}
			al.clear();
			//DataPacket in client.alPacketToSend
			synchronized(client.alPacketToSend)
			{
				Iterator<Packet> iter = client.alPacketToSend.iterator();
				while (iter.hasNext())
				{
					Packet packet = iter.next();
					if (packet instanceof DataPacket)
						al.add((DataPacket)packet);
				}
			}
			ret = Return.valueOf(-1, "not sent but disconnected");
			nSize	= al.size();
			for (int i=0;i<nSize;i++)
			{
				DataPacket packet = al.get(nSize - 1 - i);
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
						onDataSentResult(client.strId,
								packet.strDataId,
								packet.bysData,
								ret,
								bysEmpty);
					}
					catch (Exception e)
					{
					}
				}
			}
			al.clear();
			
			// notifyAll releases any addData callers waiting for room in this queue.
			synchronized(client.alPacketToSend)
			{
				client.alPacketToSend.clear();
				client.alPacketToSend.notifyAll();
			}
			synchronized(client.hmRequestPacketSent)
			{
				client.hmRequestPacketSent.clear();
			}
			client.bbReceivedData.clear();
		}
	}
	/**
	 * Queues a packet and puts the client on the writer queue. bAtHead places protocol responses
	 * ahead of any queued data. The hmClientToSend check keeps a client on the writer queue at
	 * most once, and notify wakes one idle writer.
	 */
	private void addPacketToSend(Client client, Packet packet, boolean bAtHead)
	{
		synchronized(client.alPacketToSend)
		{
			if (bAtHead)
				client.alPacketToSend.add(0, packet);
			else
				client.alPacketToSend.add(packet);
		}
		synchronized(alClientToSend)
		{
			if (!hmClientToSend.containsKey(client.strId))
			{
				hmClientToSend.put(client.strId, client);
				alClientToSend.add(client);
				alClientToSend.notify();
			}
		}
	}
	/**
	 * Only sets state 6. The socket is closed later, when a reader or checker thread sees that
	 * state and calls disconnect. Clients already in state 6 or 9 are left unchanged.
	 */
	private void toDisconnect(Client client, String strReason)
	{
		log.warn(client.strId + ": to disconnect, " + strReason);
		synchronized(client)
		{
			if (client.nState == 9 || client.nState == 6)
				return;
			client.nState = 6;//to disconnect
		}
	}
	/**
	 * Moves exactly nPacketSize bytes, length field included, out of the client's buffer into a
	 * new buffer for parsing.
	 */
	private ByteBuffer readOnePacket(ByteBuffer bbBuffer, int nPacketSize)
	{
		byte[] bysData = bbBuffer.readBytes(nPacketSize);
		return new ByteBuffer(bysData);
	}
	/**
	 * Parses one framed packet and acts on its type byte. A response has the high bit set; for
	 * example data 5 is answered by -123, which is 0x85 as an unsigned byte. Responses to requests
	 * this server sent are matched by sequence. A packet in the wrong state, or one of unknown
	 * type, only marks the client for disconnect, and the caller does the closing.
	 */
	private void handleReceivedData(Client client, ByteBuffer bbPacket)
	{
		int nPacketLength = bbPacket.readInt();
		int nSequence = bbPacket.readInt();
		byte byType = bbPacket.readByte();
		bbPacket.readByte();//byEncryptionFlag
		
		byte[] bysBody = null;
		// The body length is the total minus the 10-byte header: a total of 40 gives a 30-byte
		// body, and a total of 10 leaves the body null.
		if (nPacketLength > 10)
		{
			bysBody = new byte[nPacketLength - 10];
			bbPacket.read(bysBody);
		}
		
		alReceivedPacketCount.incrementAndGet();
		
		if (log.isDebugEnabled())
			log.debug(client.strId + ": data received, " 
					+ (byType & 0xFF) + "-" + nSequence);
		
		switch(byType)
		{
			case -127://welcome_resp
				synchronized(client.hmRequestPacketSent)
				{
					// Removes the entry but puts it back unless it is the welcome (type 1), so a
					// stray sequence cannot cancel a different pending request.
					Packet packet = client.hmRequestPacketSent.remove(nSequence);
					if (packet.byType != 1)
					{
						client.hmRequestPacketSent.put(nSequence, packet);
					}
				}
				break;
			case -124://test_resp
				if (client.nState != 4)//logined 
				{
					toDisconnect(client, "Invalid state for test_resp");
					return;
				}
				synchronized(client.hmRequestPacketSent)
				{
					client.hmRequestPacketSent.remove(nSequence);
				}
				break;
			case -123://data_resp
				// States 5 and 6 are accepted too, so replies to data sent before a logout or a
				// pending disconnect still complete their packets.
				if (client.nState != 4 && client.nState != 5
					&& client.nState != 6)
				{
					toDisconnect(client, "Invalid state for data_resp");
					return;
				}
				Packet packSent = null;
				synchronized(client.hmRequestPacketSent)
				{
					packSent = client.hmRequestPacketSent.remove(nSequence);
				}
				// An unknown sequence is ignored, for example a reply that arrives after
				// checkRespTime has already timed the packet out.
				if (packSent == null)
				{
					break;
				}
				if (packSent.byType != 5)
				{
					toDisconnect(client, "Invalid packet type");
					return;
				}
				{
					byte[] bysData = bysBody;
					DataPacket dataPacket = (DataPacket)packSent;
					dataPacket.bysResponse = bysData;
					dataPacket.ret = Return.OK;
					// The delay is only logged; a slow reply still completes normally.
					long lDelay = System.currentTimeMillis() - packSent.lSentTime;
					if (lDelay > 1000)
					{
						log.warn(client.strId + ": response too slow, time is " + lDelay + "ms");
					}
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
							onDataSentResult(client.strId,
									((DataPacket)packSent).strDataId,
									dataPacket.bysData,
									Return.OK,
									bysData);
						}
						catch (Exception e)
						{
						}
					}
				}
				break;
			case 2://login
				// Login is only valid after the welcome has gone out (state 2).
				if (client.nState != 2)
				{
					toDisconnect(client, "Invalid state for login");
					return;
				}
				String strToken = bysBody == null ? null : 
					new String(bysBody, Utility.getCharset("utf-8"));
				client.strToken = strToken;
				int nReturn = -1;
				StringBuilder strbResult = new StringBuilder();
				try
				{
					// If this throws, the client is disconnected. A nonzero return is sent back
					// and then leads to disconnect in handleSentPacket.
					nReturn = onLoginRequest(client.strId, strToken, strbResult);
				}
				catch (Exception e)
				{
					toDisconnect(client, "onLoginRequest exception: " + e.getMessage());
					return;
				}
				// State 3 makes a second login packet invalid while this response is pending.
				client.nState = 3;
				LoginRespPacket packet2 = new LoginRespPacket();
				packet2.nSequence = nSequence;
				packet2.nReturn = nReturn;
				packet2.strResponse = strbResult.toString();
				
				// Each login gets a fresh DES key, set on the client and sent to it inside the
				// login response.
				String strDESKey = Utility.getUUID().substring(16);
				client.des.setKey(strDESKey);
				packet2.strDESKey = strDESKey;
				
				addPacketToSend(client, packet2, true);
				break;
			case 3://logout
				if (client.nState != 4)
				{
					toDisconnect(client, "Invalid state for logout");
					return;
				}
				LogoutRespPacket packet3 = new LogoutRespPacket();
				packet3.nSequence = nSequence;
				// State 5 is set before the response is queued, so later data from the client is
				// rejected. Once the logout_resp is sent, handleSentPacket marks the client for
				// disconnect.
				client.nState = 5;//logouted
				addPacketToSend(client, packet3, true);
				try
				{
					onLogouted(client.strId);
				}
				catch (Exception e)
				{
				}
				break;
			case 4://enquire_link
			{
				if (client.nState != 4)//logined 
				{
					toDisconnect(client, "Invalid state for test");
					return;
				}
				TestRespPacket testRespPacket = new TestRespPacket();
				testRespPacket.nSequence = nSequence;
				addPacketToSend(client, testRespPacket, true);
				break;
			}
			case 5://data
			{
				if (client.nState != 4)//logined 
				{
					toDisconnect(client, "Invalid state for data");
					return;
				}
				byte[] bysData = bysBody;
				DataRequest dataRequest = new DataRequest();
				dataRequest.client = client;
				dataRequest.bysData = bysData;
				dataRequest.nSequence = nSequence;
				// Data is not handled on the reader thread. It is queued for a data thread, which
				// runs onDataReceived and queues the reply.
				synchronized(alDataRequest)
				{
					alDataRequest.add(dataRequest);
					alDataRequest.notify();
				}
				break;
			}
			default:
				toDisconnect(client, "Invalid packet type");
				break;
		}
	}
	/**
	 * Sends at most one packet from the head of the client's queue and returns it. It returns null
	 * when the queue is empty or the client is in state 2, 6 or 9. Taking a packet notifies the
	 * queue, which frees an addData caller waiting for room.
	 */
	private Packet handleToSendData(Client client) throws Exception
	{
		if (client.nState == 9)
		{
			return null;
		}
		if (client.nState == 2)
		{
			return null;
		}
		if (client.nState == 6)
		{
			return null;
		}
		
		Packet packet = null;
		int nPacketCount = 0;
		synchronized(client.alPacketToSend)
		{
			nPacketCount = client.alPacketToSend.size();
			if (nPacketCount == 0)
			{
				return null;
			}
			packet = client.alPacketToSend.remove(0);
			client.alPacketToSend.notify();
		}
		
		// Request types (high bit clear) take the next sequence from nLRSequence and are recorded
		// as awaiting a response; response types keep the sequence of the request they answer.
		if (packet.byType >= 0)
		{
			synchronized(client.hmRequestPacketSent)
			{
				packet.nSequence = client.nLRSequence;
				client.nLRSequence++;
				packet.lSentTime = System.currentTimeMillis();
				client.hmRequestPacketSent.put(packet.nSequence, packet);
			}
		}
		
		byte[] bysBody = packet.getBody();
		// The length field counts the whole frame: 10 header bytes plus the body, for example 10 +
		// 30 = 40.
		int nSize	= 10;
		
		if (bysBody != null)
		{
			if (packet.byEncryptFlag != 0)
			{
				byte byType = packet.byType;
			}
		}
		
		if (bysBody != null)
			nSize += bysBody.length;
		
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(nSize);
		
		bb.putInt(nSize);
		bb.putInt(packet.nSequence);
		bb.put(packet.byType);
		bb.put(packet.byEncryptFlag);
		
		if (bysBody != null)
			bb.put(bysBody);
		
		bb.rewind();
		
		// The state changes before the write, so a reply that arrives at once finds the right
		// state. After the welcome the client may log in, and after a successful login response it
		// may send data immediately.
		if (packet.byType == 1)
			client.nState = 2; //welcomed
		else if (packet.byType == -126 && ((LoginRespPacket)packet).nReturn == 0)
			client.nState = 4; //logined before the client can send data

		// The non-blocking channel may take only part of the frame, so the loop retries every
		// millisecond until all bytes are written. It holds the channel lock, so frames from two
		// writers never interleave.
		synchronized(client.sc)
		{
			nSize = bb.remaining();
			int nWrittenSize = 0;
			while (true)
			{
				nWrittenSize += client.sc.write(bb);
				client.lActiveTime = System.currentTimeMillis();
				if (nWrittenSize < nSize)//not finished
					ThreadExt.sleep(1);
				else
					break;
			}
		}
		
		if (log.isDebugEnabled())
			log.debug(client.strId + ": data sent, " 
					+ (packet.byType & 0xFF) + "-" + packet.nSequence);
			
		alSentPacketCount.incrementAndGet();
		return packet;
	}
	/**
	 * Follow-up after a response has gone out: a failed login or a sent logout_resp marks the
	 * client for disconnect, and a successful login calls onLogined.
	 */
	private void handleSentPacket(Client client, Packet packet)
	{
		if (packet.byType == -126)
		{
			LoginRespPacket loginResp = (LoginRespPacket)packet;
			log.warn(client.strId + ": login return code: " + loginResp.nReturn);
			if (loginResp.nReturn != 0)
			{
				toDisconnect(client, "login resp result !=0 " + loginResp.strResponse);
			}
			else
			{
				client.nState = 4;//logined 
				try
				{
					onLogined(client.strId, client.strToken, loginResp.strResponse);
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (packet.byType == -125)
		{
			toDisconnect(client, "logout_resp sent");
		}
	}
	/**
	 * Returns null for an unknown id.
	 */
	public String getClientIP(String strClientId)
	{
		Client client = null;
		synchronized(hmClient)
		{
			client = hmClient.get(strClientId);
		}
		if (client == null)
			return null;
		return client.strIP;
	}
	/**
	 * Defaults: connection timeout 10 s, data timeout 3600 s, up to 10000 clients, and packets up
	 * to 65536 bytes.
	 */
	public NCPServer(
		int nReadThreadCount,
		int nWriteThreadCount,
		int nTimeoutCheckingThreadCount,
		int nDataThreadCount)
	{
		super(nReadThreadCount,
				nWriteThreadCount,
				nTimeoutCheckingThreadCount,
				nDataThreadCount);
		nConnectionTimeout = 10;
		nDataTimeout = 3600;
		nMaxClientCount = 10000;
		nMaxPacketSize = 64 * 1024;
		setName("ManagerThread",
				"ReadThread",
				"WriteThread",
				"CheckThread",
				"DataThread");
		bIsDebugEnabled = false;
		this.bysEmpty = new byte[0];
	}
	/**
	 * One data thread, so the data packets of a client are handled in the order they came.
	 */
	public NCPServer(int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount)
	{
		this(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, 1);
	}
	private HashMap<String, Client>	hmClient;
	
	/**
	 * Binds the listening socket and registers it for accepts, and only then creates the queues
	 * and the client map. On an I/O failure it closes the selector and returns code -1 with the
	 * exception message, leaving the queues null.
	 */
	public Return start()
	{
		try
		{
			selector = Selector.open();
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);//为了非阻塞地接收连接
			InetSocketAddress address = new InetSocketAddress(nPort);
			ssc.socket().bind(address);
			ssc.register(selector, SelectionKey.OP_ACCEPT);
		}
		catch (IOException e)
		{
			if (selector != null)
			{
				try
				{
					selector.close();
				}
				catch (Exception ee)
				{
				}
			}
			return Return.valueOf(-1, e.getMessage());
		}
		
		alClentToRead = new ArrayList<Client>();
		alClientToSend = new ArrayList<Client>();
		hmClientToSend = new HashMap<String, Client>();
		hmClient	= new HashMap<String, Client>();
		alClientToCheckTimeout = new ArrayList<Client>();
		
		// A single key pair. manageProc picks one by the current time modulo the array length,
		// which with length 1 is always index 0.
		rsas = new RSAServerSide[1];
		for (int i=0;i<rsas.length;i++)
			rsas[i] = new RSAServerSide();
		super.start();
		return Return.OK;
	}
	/**
	 * Stops the threads through the superclass first, then disconnects every client from a copy of
	 * the map values, because disconnect removes entries from the map. The queues are nulled
	 * afterwards, so the count getters return 0.
	 */
	public void stop()
	{
		super.stop();
		if (hmClient != null)
			for (Client client : new ArrayList<Client>(hmClient.values()))
				disconnect(client);
		alClentToRead	= null;
		alClientToSend	= null;
		hmClientToSend	= null;
		hmClient		= null;

		if (ssc != null)
		{
			try
			{
				ssc.close();
			}
			catch (IOException e)
			{
			}
		}
		if (selector != null)
		{
			try
			{
				selector.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * Queues data for asynchronous delivery and returns OK once it is queued; the outcome arrives
	 * later through onDataSentResult. It rejects data longer than nMaxPacketSize - 20 and clients
	 * that are not logged in. With 10 or more packets already queued, it waits on the queue for a
	 * notify from a writer or from disconnect.
	 */
	public Return addData(
			String strClientId,
			String strDataId,
			byte[] bysData,
			byte byEncryptFlag)
	{
		if (bysData.length > nMaxPacketSize - 20)
		{
			return Return.valueOf(-1, "Data size cannot be bigger than " + (nMaxPacketSize-20));
		}
		Client client = null;
		synchronized(hmClient)
		{
			client = hmClient.get(strClientId);
		}
		
		if (client == null)
		{
			return Return.valueOf(-1, "Invalid client id: " + strClientId);
		}
		if (client.nState != 4)//logined
		{
			return Return.valueOf(-1, "Not Logined, State " + client.nState);
		}
		
		DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
		synchronized(client.alPacketToSend)
		{
			if (client.alPacketToSend.size() >= 10)
			{
				try
				{
					client.alPacketToSend.wait();
				}
				catch (Exception e) {}
			}
		}
		
		addPacketToSend(client, packet, false);
		return Return.OK;
	}
	/**
	 * The blocking counterpart of addData. It queues the packet with bWaitForResponse set and
	 * blocks until a reply, a timeout or a disconnect fills packet.ret. It returns the reply
	 * bytes, and copies the code and text into ret when ret is given.
	 */
	public byte[] sendData(
			String strClientId,
			String strDataId,
			byte[] bysData,
			byte byEncryptFlag,
			Return ret)
	{
		Client client = null;
		synchronized(hmClient)
		{
			client = hmClient.get(strClientId);
		}
		
		if (client == null)
		{
			if (ret != null)
			{
				ret.setCode(-1);
				ret.setText("Invalid client id: " + strClientId);
				ret.setInfo("");
			}
			return null;
		}
		if (client.nState != 4)//logined
		{
			if (ret != null)
			{
				ret.setCode(-1);
				ret.setText("Not Logined, State " + client.nState);
				ret.setInfo("");
			}
			return null;
		}
		
		DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
		packet.bWaitForResponse = true;
		addPacketToSend(client, packet, false);
		while (true)
		{
			synchronized(packet)
			{
				if (packet.ret != null)
				{
					break;
				}
				try
				{
					// The wait is limited to 1 s so the loop can also poll for a disconnect.
					packet.wait(1000);
				}
				catch (Exception e) {}
			}
			// disconnect holds this same monitor, so ret is set here only if disconnect has not
			// already set it.
			if (client.nState == 9)//disconnected
			{
				synchronized(client)
				{
					if (packet.ret == null)
					{
						packet.bysResponse = bysEmpty;
						packet.ret = Return.valueOf(-1, "not sent but disconnected");
					}
				}
			}
		}
		
		if (ret != null)
		{
			ret.setCode(packet.ret.getCode());
			ret.setText(packet.ret.getText());
			ret.setInfo("");
		}
		return packet.bysResponse;
	}
	/**
	 * Manager loop: each select waits at most 1 s so bCanExit is rechecked. It accepts new clients
	 * and hands readable ones to the reader threads.
	 */
	protected void manageProc()
	{
		while (bCanExit == false)
		{
			try
			{
				int nKeyCount = this.selector.select(1000);
				if (nKeyCount <= 0)
					continue;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			
			try
			{
				Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
				Iterator<SelectionKey> iter = selectedKeys.iterator();
				
				while (iter.hasNext())
				{
					SelectionKey key = iter.next();
					iter.remove();
					
					if (key.isValid() == false)
						continue;
					
					try
					{
						// Removes the ready operations from the key's interest so the selector
						// stops reporting it while the event is handled. Readers re-register
						// OP_READ when they need more bytes, and the accept branch re-registers
						// OP_ACCEPT.
						key.interestOps(key.interestOps() & ~key.readyOps());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if (key.isAcceptable())
					{
						RSAServerSide rsa = rsas[(int)(System.currentTimeMillis() % rsas.length)];
						Client client = new Client(rsa);
						client.bbReceivedData = new ByteBuffer(4096);
						client.alPacketToSend = new ArrayList<Packet>();
						client.hmRequestPacketSent = new HashMap<Integer, Packet>();
						SocketChannel sc = null;
						try
						{
							ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
							sc = ssc.accept();
							sc.configureBlocking(false);
							sc.socket().setReceiveBufferSize(nReceiveBufferSize);
							sc.socket().setSendBufferSize(nSendBufferSize);
							client.sc = sc;
							client.strIP = sc.socket().getInetAddress().getHostAddress();
							// The id is the remote host address, a dash and the remote port; it is
							// the key in hmClient and hmClientToSend.
							client.strId = client.strIP + '-' + sc.socket().getPort();
							
							synchronized(hmClient)
							{
								hmClient.put(client.strId, client);
							}
							// The client is attached to the key so the readable branch can
							// retrieve it.
							sc.register(selector, SelectionKey.OP_READ, client);
							log.warn(client.strId + ": connected");
							try
							{
								onConnected(client.strId, client.sc.socket().getInetAddress().getHostAddress());
							}
							catch (Exception e)
							{
								log.error("onConnected: " + e.getMessage(), e);
							}
							
							// The welcome carries the RSA public key and is queued first; its
							// response is awaited under the connection timeout.
							WelcomePacket packet = new WelcomePacket();
							packet.bysPublicKey = client.rsa.getPublicKey();
							addPacketToSend(client, packet, true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							synchronized(hmClient)
							{
								hmClient.remove(client.strId);
							}
							if (sc != null)
							{
								try
								{
									sc.close();
								}
								catch (IOException e1)
								{
								}
							}
							// On failure the half-built client is dropped and accepting is armed
							// again.
							this.ssc.register(this.selector, SelectionKey.OP_ACCEPT);
							continue;
						}
						
						this.ssc.register(this.selector, SelectionKey.OP_ACCEPT);
						this.selector.wakeup();
					}
					else if (key.isReadable())
					{
						Client client = (Client)key.attachment();
						// The socket is not read here; the key stays without OP_READ until a
						// reader re-registers it.
						client.lActiveTime = System.currentTimeMillis();
						synchronized(alClentToRead)
						{
							alClentToRead.add(client);
							alClentToRead.notifyAll();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the length of the first complete packet in the buffer, or 0 while fewer than 10
	 * bytes or fewer than the announced length are buffered. A length outside 10..nMaxPacketSize
	 * throws, and the reader turns that into a disconnect. For example, 25 readable bytes that
	 * announce 40 give 0; once 40 or more are buffered the result is 40.
	 */
	private int getPacketSize(ByteBuffer bbReceivedData)
	{
		//first 4 bytes
		if (bbReceivedData.getReadableSize() < 10)
			return 0;
		int nPacketSize = bbReceivedData.readInt(false);
		if (nPacketSize > nMaxPacketSize || nPacketSize < 10)//4+4+1+1
			throw new RuntimeException("Invalid packet length:" + nPacketSize);
		
		if (bbReceivedData.getReadableSize() >= nPacketSize)
			return nPacketSize;
		else
		{
			return 0;
		}
	}
	/**
	 * Reads at most one 4 KB chunk into the client's buffer. Nothing is read while more than
	 * nMaxPacketSize bytes are already buffered. End of stream (-1) marks the client for
	 * disconnect, and a zero-byte read changes nothing.
	 */
	private void readDataToBuffer(java.nio.ByteBuffer bbBuffer, Client client) throws Exception
	{
		if (client.bbReceivedData.getReadableSize() > nMaxPacketSize)
			return;
		
		bbBuffer.clear();
		int nSize = client.sc.read(bbBuffer);
		if (nSize < 0)
		{
			toDisconnect(client, "read size <0");
			return;
		}
		if (nSize == 0)
			return;
		
		byte[] bysBuffer = bbBuffer.array();
		client.bbReceivedData.write(bysBuffer, 0, nSize);
		client.lActiveTime = System.currentTimeMillis();
	}
	/**
	 * Reader loop: takes a client from alClentToRead, reads what is available and handles at most
	 * one complete packet per pass. With no complete packet the channel goes back to the selector
	 * for OP_READ. After a packet the client goes back on the read queue, so bytes already
	 * buffered are parsed before the selector is asked again. Each pass also closes clients in
	 * state 6.
	 */
	protected void workProc1(ThreadGroup.GroupedThread thread)
	{
		// A scratch buffer owned by this thread and reused for every read.
		java.nio.ByteBuffer bbBuffer = java.nio.ByteBuffer.allocate(4096);
		while (bCanExit == false)
		{
			synchronized(aiToDecreaseThreadCount1)
			{
				if (aiToDecreaseThreadCount1.get() > 0)
				{
					aiToDecreaseThreadCount1.decrementAndGet();
					break;
				}
			}
			
			Client client = null;
			synchronized(alClentToRead)
			{
				int nSize = alClentToRead.size();
				if (nSize == 0)
				{
					try
					{
						alClentToRead.wait(1000);
					}
					catch (InterruptedException e)
					{
					}
					if (alClentToRead.size() == 0)
						continue;
				}
				
				client = alClentToRead.remove(0);
				// A client disconnected while it was queued is dropped here, before the busy count
				// is raised, so no decrement is owed.
				if (client.nState == 9)
				{
					continue;
				}
				aiBusyThreadCount1.incrementAndGet();
			}
			
			try
			{
				if (client.nState == 6)//to disconnect
				{	
					disconnect(client);
					continue;
				}
				int nPacketSize = 0;
				
				try
				{
					readDataToBuffer(bbBuffer, client);
					if (client.nState == 6)//to disconnect
					{	
						disconnect(client);
						continue;
					}
					
					nPacketSize = getPacketSize(client.bbReceivedData);
					if (nPacketSize <= 0)
					{
						// Registers again with the client attached, then wakes the selector so a
						// select that is already blocking sees the new interest.
						client.sc.register(selector, SelectionKey.OP_READ, client);
						selector.wakeup();
						continue;
					}
				}
				catch (Exception e)
				{
					// A read failure on a client already disconnected is ignored; otherwise the
					// client is marked and closed just below.
					if (client.nState == 9)
					{
						continue;
					}
					toDisconnect(client, "read exception: " + e.getMessage());
				}
				if (client.nState == 6)//to disconnect
				{	
					disconnect(client);
					continue;
				}
				if (client.nState == 9)
					continue;
				
				ByteBuffer bbPacket = readOnePacket(client.bbReceivedData, nPacketSize);
				if (bbPacket.getReadableSize() < 10)
				{
					try
					{
						throw new RuntimeException("Invalid packet size: " + nPacketSize);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				try
				{
					handleReceivedData(client, bbPacket);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					toDisconnect(client, "handleReceivedData exception: " + e.getMessage());
				}
				synchronized(alClentToRead)
				{
					// Puts the client back on the read queue to look for another buffered packet;
					// notify wakes one reader.
					alClentToRead.add(client);
					alClentToRead.notify();
				}
				if (client.nState == 6)//to disconnect
				{	
					disconnect(client);
					continue;
				}
			}
			catch (Exception e)
			{
				log.error("Receiving thread exception: " + e.getMessage(), e);
			}
			finally
			{
				aiBusyThreadCount1.decrementAndGet();
			}
		}
	}
	/**
	 * Writer loop: takes a client from alClientToSend and sends one packet per pass. While the
	 * client is logged in and still has queued packets, the thread keeps it across passes, so a
	 * single writer drains that queue in order. In any other state it lets go after one packet,
	 * and the busy count drops only when it lets go.
	 */
	protected void workProc2(ThreadGroup.GroupedThread thread)
	{
		Client client = null;
		while (bCanExit == false)
		{
			if (client == null)
			{
				synchronized(aiToDecreaseThreadCount2)
				{
					if (aiToDecreaseThreadCount2.get() > 0)
					{
						aiToDecreaseThreadCount2.decrementAndGet();
						break;
					}
				}
			
				synchronized(alClientToSend)
				{
					int nSize = alClientToSend.size();
					if (nSize == 0)
					{
						try
						{
							alClientToSend.wait(1000);
						}
						catch (InterruptedException e)
						{
						}
						if (alClientToSend.size() == 0)
							continue;
					}
					client = alClientToSend.remove(0);
					// Removing the id here as well lets addPacketToSend queue the client again for
					// later packets.
					hmClientToSend.remove(client.strId);
				}
				aiBusyThreadCount2.incrementAndGet();
			}
			
			try
			{
				if (client.nState == 6 || client.nState == 9)
				{
					client = null;
					continue;
				}
				Packet packet = null;
				try
				{
					packet = handleToSendData(client);
				}
				catch (Exception e)
				{
					toDisconnect(client, "handleToSendData exception: " + e.getMessage());
				}
				if (packet != null)
					handleSentPacket(client, packet);
				
				if (client.nState != 4)
				{
					client = null;
					continue;
				}
				
				int nSize = 0;
				synchronized(client.alPacketToSend)
				{
					nSize = client.alPacketToSend.size();
				}
				
				if (nSize == 0)
					client = null;
			}
			catch (Exception e)
			{
				log.error("Sending thread exception: " + e.getMessage(), e);
			}
			finally
			{
				if (client == null)
					aiBusyThreadCount2.decrementAndGet();
			}
		}
	}
	/**
	 * Fails requests that waited too long: data packets after nDataTimeout seconds, all others
	 * after nConnectionTimeout seconds. For example, a welcome sent 10001 ms ago with the default
	 * 10 s has expired. Expired packets are collected under the lock and handled after it is
	 * released. A welcome or test timeout marks the client for disconnect, and a data timeout
	 * finishes the packet with code 1.
	 */
	private void checkRespTime(Client client)
	{
		ArrayList<Packet> al = new ArrayList<Packet>();
		long lNow = System.currentTimeMillis();
		synchronized(client.hmRequestPacketSent)
		{
			Set<java.util.Map.Entry<Integer, Packet>> set = client.hmRequestPacketSent.entrySet();
			Iterator<java.util.Map.Entry<Integer, Packet>> iter = set.iterator();
			while (iter.hasNext())
			{
				java.util.Map.Entry<Integer, Packet> entry = iter.next();
				Packet packet = entry.getValue();
				if (packet.byType == 5)
				{
					if ((lNow - packet.lSentTime) < nDataTimeout * 1000)
						continue;
				}
				else
				{
					if ((lNow - packet.lSentTime) < nConnectionTimeout * 1000)
						continue;
				}
				al.add(packet);
			}
		}
		
		Iterator<Packet> iter = al.iterator();
		while (iter.hasNext())
		{
			Packet packet = iter.next();
			
			synchronized(client.hmRequestPacketSent)
			{
				client.hmRequestPacketSent.remove(packet.nSequence);
			}
			if (packet.byType == 1)
			{
				toDisconnect(client, "welcome timeout");
			}
			else if (packet.byType == 4)
			{
				toDisconnect(client, "test timeout");
			}
			else if (packet.byType == 5)
			{
				Return ret = Return.valueOf(1, "Waiting for response timeout");
				DataPacket dataPacket = (DataPacket)packet;
				dataPacket.ret = ret;
				dataPacket.bysResponse = bysEmpty;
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
						onDataSentResult(client.strId, 
								dataPacket.strDataId,
								dataPacket.bysData,
								ret,
								bysEmpty);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}
	/**
	 * Checker loop: when the shared round list is empty it is refilled with every client. Each
	 * pass takes one client and disconnects it if it is marked or has been idle for more than
	 * twice the connection timeout (20000 ms by default); otherwise it checks the client's pending
	 * requests. After the last client of a round, or when there are no clients, the thread sleeps
	 * 100 ms.
	 */
	protected void workProc3(ThreadGroup.GroupedThread thread)
	{
		while (bCanExit == false)
		{
			Client client = null;
			boolean bLastOne = false;
			synchronized(alClientToCheckTimeout)
			{
				if (alClientToCheckTimeout.size() == 0)
				{
					synchronized(hmClient)
					{
						Collection<Client> col =  hmClient.values();
						Iterator<Client> iter = col.iterator();
						while (iter.hasNext())
						{
							Client clientTemp = iter.next();
							alClientToCheckTimeout.add(clientTemp);
						}
					}
				}
				if (alClientToCheckTimeout.size() > 0)
				{
					client = alClientToCheckTimeout.remove(0);
					aiBusyThreadCount3.incrementAndGet();
					if (alClientToCheckTimeout.size() == 0)
						bLastOne = true;
				}
			}
			
			if (client == null)
			{
				ThreadExt.sleep(100);
				continue;
			}
			
			try
			{
				if (client.nState == 9)
					continue;
				if (client.nState == 6)//to disconnect
				{
					disconnect(client);
					continue;
				}
					
				long lNow = System.currentTimeMillis();
				long lDelay = lNow - client.lActiveTime;
				if (lDelay > nConnectionTimeout * 1000 * 2)
				{
					toDisconnect(client, "connection idle timeout:" + lDelay + ">" + nConnectionTimeout * 1000 * 2);
					disconnect(client);
					continue;
				}
				checkRespTime(client);
				
				if (client.nState == 6)//to disconnect
				{	
					disconnect(client);
					continue;
				}
			}
			catch (Exception e)
			{
				log.error("Checking thread exception: " + e.getMessage(), e);
			}
			finally
			{
				aiBusyThreadCount3.decrementAndGet();
				if (bLastOne)
					ThreadExt.sleep(100);
			}
		}
	}

	/**
	 * Data loop: takes received data in arrival order and passes it to onDataReceived. The
	 * returned bytes are queued as a data_resp with the request's sequence and the encryption flag
	 * the callback set. If the callback throws, the response goes out with a null body. Responses
	 * are added at the tail, behind data already queued.
	 */
	protected void workProc4(ThreadGroup.GroupedThread thread)
	{
		while (bCanExit == false)
		{
			DataRequest dataRequest = null;
			synchronized(alDataRequest)
			{
				int nDataSize = alDataRequest.size();
				if (nDataSize <= 0)
				{
					try
					{
						alDataRequest.wait(1000);
					}
					catch (Exception e) 
					{
					}
					nDataSize = alDataRequest.size();
					if (nDataSize <= 0)
						continue;
				}
				dataRequest = alDataRequest.remove(0);
			}
			
			aiBusyThreadCount4.incrementAndGet();
			try
			{
				ByteExt byResponseEncryptFlag = new ByteExt();
				byte[] bysData = dataRequest.bysData;
				Client client = dataRequest.client;
				
				try
				{
					bysData = onDataReceived(client.strId, bysData, byResponseEncryptFlag);
				}
				catch (Exception e)
				{
					bysData = null;
				}
				
				DataRespPacket packet = new DataRespPacket(byResponseEncryptFlag.getValue());
				packet.nSequence = dataRequest.nSequence;
				packet.bysData = bysData;
				addPacketToSend(client, packet, false);
			}
			finally
			{
				aiBusyThreadCount4.decrementAndGet();
			}
		}
	}
	
	/**
	 * Callbacks run on worker threads: onConnected on the manager thread, onLoginRequest and
	 * onLogouted on readers, onLogined on writers and onDataReceived on data threads.
	 * onDisconnected and onDataSentResult run on whichever thread completes the event.
	 * onConnected's exceptions are logged, onDataReceived's give a null reply, onLoginRequest's
	 * disconnect the client, and the others' are dropped.
	 */
	protected abstract void onConnected(String strClientId, String strIP);
	/**
	 * The returned code is sent in the login response. 0 admits the client; any other value
	 * disconnects it once the response has gone out.
	 */
	protected abstract int onLoginRequest(String strClientId, String strToken, StringBuilder strbResponse);
	protected abstract void onLogined(String strClientId, String strToken, String strLoginResult);
	protected abstract void onLogouted(String strClientId);
	protected abstract void onDisconnected(String strClientId, String strIP);
	protected abstract byte[] onDataReceived(String strClientId, byte[] bysData, ByteExt byResponseEncryptFlag);
	protected abstract void onDataSentResult(String strClientId, String strDataId, byte[] bysData, Return ret, byte[] bysResponse);
}
