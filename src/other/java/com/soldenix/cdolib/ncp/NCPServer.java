/*
 * Runs a non-blocking TCP server that splits incoming bytes into length-prefixed frames and moves
 * each connection through a welcome, login, data and logout exchange, reporting events to
 * subclasses through the abstract on* callbacks. start() binds the channel and creates the shared
 * queues before the thread team starts. The manager thread in manageProc accepts connections and
 * hands readable clients to the read threads through alClentToRead, while addPacketToSend feeds
 * the write threads through alClientToSend. Read threads parse frames and answer them in
 * handleReceivedData; write threads frame queued packets and record requests awaiting replies in
 * each client's hmRequestPacketSent; check threads expire idle connections and unanswered
 * requests. Closing takes two steps: toDisconnect only marks a client, and disconnect, run later
 * by a read or check thread, closes it and fails its pending data packets.
 */
package com.soldenix.cdolib.ncp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ext.ByteBuffer;
import com.soldenix.cdolib.ext.ThreadTeam3;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class NCPServer extends ThreadTeam3
{
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Per-connection state shared by the manager, read, write and check threads. nState goes 1
	 * (accepted), 2 (welcome sent), 3 (login handled), 4 (logged in), then 5 after a logout
	 * request; 6 marks a pending disconnect and 9 a finished one, which disconnect makes final.
	 */
	private class Client
	{
		SocketChannel sc;
		String strId;
		String strToken;
		String strIP;
		int nState = 1;
		/**
		 * Next sequence number for requests the server sends; handleToSendData assigns and
		 * increments it under the hmRequestPacketSent lock.
		 */
		int nLRSequence;
		/**
		 * Bytes read from the socket but not yet split into frames; readDataToBuffer appends to it
		 * and readOnePacket consumes from it.
		 */
		ByteBuffer bbReceivedData;
		ArrayList<Packet> alPacketToSend;
		/**
		 * Sent requests awaiting a reply, keyed by sequence number; replies, checkRespTime and
		 * disconnect remove or fail them.
		 */
		HashMap<Integer, Packet> hmRequestPacketSent;
		/**
		 * Last time the client showed activity; workProc3 closes the client once this is older
		 * than twice the connection timeout.
		 */
		long lActiveTime = System.currentTimeMillis();
		RSAServerSide rsa = null;
		/**
		 * Per-client cipher, keyed at login with the key that is sent in the login response.
		 */
		DES des = new DES();
		Client(RSAServerSide rsa)
		{
			this.rsa = rsa;
		}
	};

	private long lStartTime = System.currentTimeMillis();
	private Selector selector;
	private ServerSocketChannel ssc;

	/**
	 * Connected clients keyed by their "ip-port" id; its monitor also guards lookups made by the
	 * public send methods.
	 */
	private HashMap<String, Client> hmClient;
	/**
	 * Clients waiting for a write thread; hmClientToSend mirrors it by id so a client is queued at
	 * most once, and both change only under the alClientToSend lock.
	 */
	private ArrayList<Client> alClientToSend;
	private HashMap<String, Client> hmClientToSend;
	/**
	 * Clients with readable data waiting for a read thread, filled by manageProc and by read
	 * threads that queue a client again after taking one frame.
	 */
	private ArrayList<Client> alClentToRead;
	/**
	 * Clients still to be visited in the current checking round; workProc3 refills it from
	 * hmClient when it runs empty.
	 */
	private ArrayList<Client> alClientToCheckTimeout;

	private AtomicLong alSentPacketCount = new AtomicLong();
	private AtomicLong alReceivedPacketCount = new AtomicLong();

	/**
	 * Largest accepted frame length, 10-byte header included; addData allows 20 bytes less for the
	 * payload.
	 */
	private int nMaxPacketSize;
	/**
	 * Pool of server key pairs; start creates exactly one, so all clients share it.
	 */
	private RSAServerSide[] rsas;
	/**
	 * Shared zero-length array given as the response of failed or timed-out data packets.
	 */
	private byte[] bysEmpty;

	/**
	 * A positive value makes the next read thread that sees it decrement it and exit;
	 * aiToDecreaseThreadCount2 does the same for write threads.
	 */
	private AtomicInteger aiToDecreaseThreadCount1 = new AtomicInteger();
	private AtomicInteger aiToDecreaseThreadCount2 = new AtomicInteger();

	private boolean bIsDebugEnabled = false;

	public boolean isDebugEnabled()
	{
		return bIsDebugEnabled;
	}

	public void enableDebug(boolean bEnabled)
	{
		bIsDebugEnabled = bEnabled;
	}

	private int nConnectionTimeout;
	private int nDataTimeout;
	private int nPort;
	private int nMaxClientCount;
	private int nReceiveBufferSize;
	private int nSendBufferSize;

	/**
	 * Timeouts are in seconds, since the checks multiply them by 1000: the default 100 gives
	 * 100000 ms for unanswered non-data requests and 200000 ms of silence before an idle
	 * disconnect.
	 */
	public void setConnectionTimeout(int nTimeout)
	{
		if (nTimeout <= 0)
		{
			throw new RuntimeException("Timeout must be bigger than 0");
		}
		this.nConnectionTimeout = nTimeout;
	}

	public int getConnectionTimeout()
	{
		return nConnectionTimeout;
	}

	/**
	 * Seconds a data packet may wait for its data_resp before checkRespTime fails it with code 1;
	 * the default 1000 means 1000000 ms.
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

	public int getPort()
	{
		return nPort;
	}

	public void setPort(int nPort)
	{
		this.nPort = nPort;
	}

	public void setMaxPacketSize(int nSize)
	{
		nMaxPacketSize = nSize;
	}

	public int getMaxPacketSize()
	{
		return nMaxPacketSize;
	}

	public int getMaxClientCount()
	{
		return nMaxClientCount;
	}

	public void setMaxClientCount(int nCount)
	{
		nMaxClientCount = nCount;
	}

	public long getReceivedPacketCount()
	{
		return alReceivedPacketCount.get();
	}

	public long getSentPacketCount()
	{
		return alSentPacketCount.get();
	}

	/**
	 * Sums queued packets over all clients, taking hmClient and then each queue lock; returns 0
	 * before start or after stop, when hmClient is null.
	 */
	public int getToSendPacketCount()
	{
		if (hmClient == null)
		{
			return 0;
		}
		int nSize = 0;
		synchronized (hmClient)
		{
			for (Client client : hmClient.values())
			{
				synchronized (client.alPacketToSend)
				{
					nSize += client.alPacketToSend.size();
				}
			}
		}
		return nSize;
	}

	public int getRequestingPacketCount()
	{
		if (hmClient == null)
		{
			return 0;
		}
		int nCount = 0;
		synchronized (hmClient)
		{
			for (Client client : hmClient.values())
			{
				synchronized (client.hmRequestPacketSent)
				{
					nCount += client.hmRequestPacketSent.size();
				}
			}
		}
		return nCount;
	}

	public int getToReadClientCount()
	{
		if (alClentToRead == null)
		{
			return 0;
		}
		int nCount = 0;
		synchronized (alClentToRead)
		{
			nCount = alClentToRead.size();
		}
		return nCount;
	}

	public int getClientCount()
	{
		if (hmClient == null)
		{
			return 0;
		}
		int nCount = 0;
		synchronized (hmClient)
		{
			nCount = hmClient.size();
		}
		return nCount;
	}

	public void setReceiveBufferSize(int nSize)
	{
		nReceiveBufferSize = nSize;
	}

	public int getReceiveBufferSize()
	{
		return nReceiveBufferSize;
	}

	public void setSendBufferSize(int nSize)
	{
		nSendBufferSize = nSize;
	}

	public int getSendBufferSize()
	{
		return nSendBufferSize;
	}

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

	private int nMaxThreadCount1;
	private int nMinThreadCount1;
	private int nMaxIdleThreadCount1;
	private int nMaxThreadCount2;
	private int nMinThreadCount2;
	private int nMaxIdleThreadCount2;
	private int nMaxThreadCount3;

	/**
	 * Never sets the limit below the current read thread count: with 10 threads running, a request
	 * of 5 stores 10.
	 */
	public void setMaxThreadCount1(int nMaxThreadCount)
	{
		if (nMaxThreadCount <= getThreadCount1())
		{
			nMaxThreadCount1 = getThreadCount1();
		}
		else
		{
			nMaxThreadCount1 = nMaxThreadCount;
		}
	}

	public int getMaxThreadCount1()
	{
		return nMaxThreadCount1;
	}

	/**
	 * Ignores zero or negative values and caps the minimum at the current thread count when
	 * threads exist: with 10 running, 20 stores 10 and 5 stores 5; with none running any positive
	 * value is stored.
	 */
	public void setMinThreadCount1(int nMinThreadCount)
	{
		if (nMinThreadCount <= 0)
		{
			return;
		}
		int nCurThreadCount = getThreadCount1();
		if (nMinThreadCount >= nCurThreadCount && nCurThreadCount > 0)
		{
			nMinThreadCount1 = nCurThreadCount;
		}
		else
		{
			nMinThreadCount1 = nMinThreadCount;
		}
	}

	public int getMinThreadCount1()
	{
		return nMinThreadCount1;
	}

	public void setMaxIdleThreadCount1(int nMaxIdleThreadCount)
	{
		nMaxIdleThreadCount1 = nMaxIdleThreadCount;
	}

	public int getMaxIdleThreadCount1()
	{
		return nMaxIdleThreadCount1;
	}

	/**
	 * Same clamping as setMaxThreadCount1, applied to the write group; setMinThreadCount2 and
	 * setMaxThreadCount3 mirror the other rules for their groups.
	 */
	public void setMaxThreadCount2(int nMaxThreadCount)
	{
		if (nMaxThreadCount <= getThreadCount2())
		{
			nMaxThreadCount2 = getThreadCount2();
		}
		else
		{
			nMaxThreadCount2 = nMaxThreadCount;
		}
	}

	public int getMaxThreadCount2()
	{
		return nMaxThreadCount2;
	}

	public void setMinThreadCount2(int nMinThreadCount)
	{
		if (nMinThreadCount <= 0)
		{
			return;
		}
		int nCurThreadCount = getThreadCount2();
		if (nMinThreadCount >= nCurThreadCount && nCurThreadCount > 0)
		{
			nMinThreadCount2 = nCurThreadCount;
		}
		else
		{
			nMinThreadCount2 = nMinThreadCount;
		}
	}

	public int getMinThreadCount2()
	{
		return nMinThreadCount2;
	}

	public void setMaxIdleThreadCount2(int nMaxIdleThreadCount)
	{
		nMaxIdleThreadCount2 = nMaxIdleThreadCount;
	}

	public int getMaxIdleThreadCount2()
	{
		return nMaxIdleThreadCount2;
	}

	public void setMaxThreadCount3(int nMaxThreadCount)
	{
		if (nMaxThreadCount <= getThreadCount3())
		{
			nMaxThreadCount3 = getThreadCount3();
		}
		else
		{
			nMaxThreadCount3 = nMaxThreadCount;
		}
	}

	public int getMaxThreadCount3()
	{
		return nMaxThreadCount3;
	}

	/**
	 * Completes closing a client. Holding the client monitor and returning early in state 9 makes
	 * repeated calls harmless. It closes the channel, unschedules the client, calls
	 * onDisconnected, then completes every outstanding data packet: those already sent with code
	 * 2, those still queued with -1. Each packet either wakes its blocked sendData caller or is
	 * reported through onDataSentResult.
	 */
	private void disconnect(Client client)
	{
		log.warn(client.strId + ": disconnected");
		synchronized (client)
		{
			if (client.nState == 9)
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
			synchronized (alClientToSend)
			{
				alClientToSend.remove(client);
				hmClientToSend.remove(client.strId);
			}
			synchronized (hmClient)
			{
				hmClient.remove(client.strId);
			}
			// Set before the callbacks run, so read, write and check threads and waiting sendData
			// calls treat the client as gone.
			client.nState = 9;
			try
			{
				onDisconnected(client.strId, client.strIP);
			}
			catch (Exception e)
			{
			}
			// Packets are gathered under the collection lock and completed after it is released,
			// so callbacks never run while hmRequestPacketSent is held.
			ArrayList<DataPacket> alDataPacket = new ArrayList<DataPacket>();
			// Response-waiting packet
			synchronized (client.hmRequestPacketSent)
			{
				Collection<Packet> collPacket = client.hmRequestPacketSent
						.values();
				for (Packet packet : collPacket)
				{
					if (packet instanceof DataPacket)
					{
						alDataPacket.add((DataPacket) packet);
					}
				}
			}

			// Code 2 means the request reached the socket but no reply came back; each packet gets
			// bysEmpty as its response.
			Return ret = Return.valueOf(2, "Sent but disconnected");
			int nSize = alDataPacket.size();
			for (int i = 0; i < nSize; i++)
			{
				DataPacket packet = alDataPacket.get(nSize - 1 - i);
				packet.ret = ret;
				packet.bysResponse = bysEmpty;
				// A sendData caller waits on the packet itself; packets from addData get the
				// callback instead.
				if (packet.bWaitForResponse)
				{
					synchronized (packet)
					{
						packet.notify();
					}
				}
				else
				{
					try
					{
						onDataSentResult(client.strId, packet.strDataId,
								packet.bysData, ret, bysEmpty);
					}
					catch (Exception e)
					{
					}
				}
			}

			alDataPacket.clear();
			// In addPacketToSend
			synchronized (client.alPacketToSend)
			{
				for (Packet packet : client.alPacketToSend)
				{
					if (packet instanceof DataPacket)
					{
						alDataPacket.add((DataPacket) packet);
					}
				}
			}

			// Queued packets never left the server, so they fail with -1.
			ret = Return.valueOf(-1, "not sent but disconnected");
			nSize = alDataPacket.size();
			for (int i = 0; i < nSize; i++)
			{
				DataPacket packet = alDataPacket.get(nSize - 1 - i);
				packet.ret = ret;
				packet.bysResponse = bysEmpty;
				if (packet.bWaitForResponse)
				{
					synchronized (packet)
					{
						packet.notify();
					}
				}
				else
				{
					try
					{
						onDataSentResult(client.strId, packet.strDataId,
								packet.bysData, ret, bysEmpty);
					}
					catch (Exception e)
					{
					}
				}
			}
			alDataPacket.clear();

			// notifyAll releases addData callers blocked on a full queue.
			synchronized (client.alPacketToSend)
			{
				client.alPacketToSend.clear();
				client.alPacketToSend.notifyAll();
			}
			synchronized (client.hmRequestPacketSent)
			{
				client.hmRequestPacketSent.clear();
			}

			client.bbReceivedData.clear();
		}
	}

	/**
	 * Queues a packet, at the front for the welcome and protocol replies so they overtake queued
	 * data, then schedules the client for a write thread unless it is already scheduled; notify
	 * wakes one waiting write thread.
	 */
	private void addPacketToSend(Client client, Packet packet, boolean bAtHead)
	{
		synchronized (client.alPacketToSend)
		{
			if (bAtHead)
			{
				client.alPacketToSend.add(0, packet);
			}
			else
			{
				client.alPacketToSend.add(packet);
			}
		}
		synchronized (alClientToSend)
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
	 * Only marks the client with state 6 and never revives a closed one; the close itself happens
	 * later in disconnect, when a read or check thread sees state 6. Write threads stop sending to
	 * a client in this state.
	 */
	private void toDisconnect(Client client, String strReason)
	{
		log.warn(client.strId + ": to disconnect, " + strReason);
		synchronized (client)
		{
			if (client.nState == 9 || client.nState == 6)
			{
				return;
			}
			client.nState = 6;
		}
	}

	/**
	 * Copies exactly one whole frame, header included, out of the receive buffer; callers first
	 * use getPacketSize to make sure nPacketSize bytes are there.
	 */
	private ByteBuffer readOnePacket(ByteBuffer bbBuffer, int nPacketSize)
	{
		byte[] bysData = bbBuffer.readBytes(nPacketSize);
		return new ByteBuffer(bysData);
	}

	/**
	 * Parses a frame laid out as total length, sequence, type and encrypt flag (4+4+1+1 bytes),
	 * followed by the body, and answers it according to type and client state. A length of 10
	 * leaves bysBody null, while 15 gives a 5-byte body. Reply types are request types with the
	 * high bit set; for example, data 5 pairs with data_resp (byte)0x85 = -123. A type that
	 * arrives in the wrong state marks the client for disconnect.
	 */
	private void handleReceivedData(Client client, ByteBuffer bbPacket)
	{
		int nPacketLength = bbPacket.readInt();

		int nSequence = bbPacket.readInt();
		byte byType = bbPacket.readByte();
		// encrypt flag, not used here
		bbPacket.readByte();
		byte[] bysBody = null;
		if (nPacketLength > 10)
		{
			bysBody = new byte[nPacketLength - 10];
			bbPacket.read(bysBody);
		}

		alReceivedPacketCount.incrementAndGet();
		if (log.isDebugEnabled())
		{
			log.debug(client.strId + ": data received, " + (byType & 0xFF)
					+ "-" + nSequence);
		}

		switch (byType)
		{
			case 2: // login
			{
				// Login is accepted only right after the welcome has been sent, in state 2.
				if (client.nState != 2)
				{
					toDisconnect(client, "Invalid state for login");
					break;
				}

				byte[] bysToken = bysBody;
				String strToken = null;
				if (bysToken != null)
				{
					// The body is the UTF-8 token; a frame without a body leaves the token null.
					strToken = new String(bysToken, Utility.getCharset("utf-8"));
				}
				client.strToken = strToken;

				int nReturn = -1;
				StringBuilder strbResult = new StringBuilder();
				try
				{
					nReturn = onLoginRequest(client.strId, strToken,
							strbResult);
				}
				catch (Exception e)
				{
					toDisconnect(client, "onLoginRequest exception: "
							+ e.getMessage());
					break;
				}

				// State 3 must be set before the reply is queued, because handleToSendData sends
				// nothing while the client is in state 2.
				client.nState = 3;
				LoginRespPacket packet = new LoginRespPacket();
				packet.nSequence = nSequence;
				packet.nReturn = nReturn;
				packet.strResponse = strbResult.toString();
				// The key is the part of a fresh UUID string from index 16 on; it initializes this
				// client's cipher and travels in the login response.
				String strDESKey = Utility.getUUID().substring(16);
				client.des.init(strDESKey, null);
				packet.strDESKey = strDESKey;
				
				// Whether the client is admitted is decided in handleSentPacket, after this reply
				// has been written.
				addPacketToSend(client, packet, true);
				break;
			}
			case -127: // welcome_resp
			{
				// Drops the outstanding welcome with this sequence; any other pending request
				// found under that number is put back.
				synchronized (client.hmRequestPacketSent)
				{
					Packet packet = client.hmRequestPacketSent.remove(nSequence);
					if (packet.byType != 1)
					{
						client.hmRequestPacketSent.put(nSequence, packet);
					}
				}
				break;
			}
			case 3: // logout
			{
				if (client.nState != 4)
				{
					toDisconnect(client, "Invalid state for logout");
					break;
				}
				LogoutRespPacket packet = new LogoutRespPacket();
				packet.nSequence = nSequence;
				
				// State 5 makes addData and sendData refuse new data; once the logout_resp is
				// written, handleSentPacket marks the client for disconnect.
				client.nState = 5;
				addPacketToSend(client, packet, true);
				try
				{
					onLogouted(client.strId);
				}
				catch (Exception e)
				{
				}
				break;
			}
			case 4: // test
			{
				if (client.nState != 4)
				{
					toDisconnect(client, "Invalid state for test");
					break;
				}
				TestRespPacket packet = new TestRespPacket();
				packet.nSequence = nSequence;
				addPacketToSend(client, packet, true);
				break;
			}
			case -124: // test_resp
			{
				if (client.nState != 4)
				{
					toDisconnect(client, "Invalid state for test_resp");
					break;
				}
				synchronized (client.hmRequestPacketSent)
				{
					// Clears the matching outstanding test request so that checkRespTime does not
					// time it out.
					client.hmRequestPacketSent.remove(nSequence);
				}
				break;
			}
			case 5: // data
			{
				if (client.nState != 4)
				{
					toDisconnect(client, "Invalid state for data");
					break;
				}

				byte[] bysData = bysBody;
				// onDataReceived returns the reply body and may set the reply's encrypt flag; if
				// it throws, a reply without data is still sent.
				ByteExt byResponseEncryptFlag = new ByteExt();
				try
				{		
					bysData = onDataReceived(client.strId, bysData, byResponseEncryptFlag);
				}
				catch (Exception e)
				{
					bysData = null;
				}
				DataRespPacket packet = new DataRespPacket(byResponseEncryptFlag.getValue());
				packet.nSequence = nSequence;
				packet.bysData = bysData;
				
				addPacketToSend(client, packet, true);
				break;
			}
			case -123: // data_resp
			{
				// Replies are still taken while logging out or waiting to be closed, so
				// outstanding requests can be answered.
				if (client.nState != 4 && client.nState != 5
						&& client.nState != 6)
				{
					toDisconnect(client, "Invalid state for data_resp");
					break;
				}

				Packet packSent = null;
				synchronized (client.hmRequestPacketSent)
				{
					packSent = client.hmRequestPacketSent.remove(nSequence);
				}
				// An unknown sequence, such as a request that checkRespTime has already failed, is
				// ignored.
				if (packSent == null)
				{
					break;
				}
				if (packSent.byType != 5)
				{
					toDisconnect(client, "Invalid packet type");
					break;
				}

				byte[] bysData = bysBody;
				DataPacket dataPacket = (DataPacket)packSent;
				dataPacket.bysResponse = bysData;
				dataPacket.ret = Return.OK;
				// Measured from when handleToSendData wrote the request; a delay over one second
				// is only logged.
				long lDelay = System.currentTimeMillis() - packSent.lSentTime;
				if (lDelay > 1000)
				{
					log.warn(client.strId + ": response too slow, time is "
							+ lDelay + "ms");
				}
				if (dataPacket.bWaitForResponse)
				{
					synchronized (dataPacket)
					{
						dataPacket.notify();
					}
				}
				else
				{
					try
					{
						onDataSentResult(client.strId, ((DataPacket) packSent).strDataId,
								dataPacket.bysData, Return.OK, bysData);
					}
					catch (Exception e)
					{
					}
				}
				break;
			}
			default:
			{
				toDisconnect(client, "Invalid packet type");
				break;
			}
		}
	}

	/**
	 * Sends at most one queued packet and returns it, or returns null when nothing was sent.
	 * Nothing goes out in states 2, 6 and 9. Requests (non-negative types) get the next sequence
	 * and are recorded as outstanding before they are written, so even a fast reply finds them.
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
		synchronized (client.alPacketToSend)
		{
			nPacketCount = client.alPacketToSend.size();
			if (nPacketCount == 0)
			{
				return null;
			}
			packet = client.alPacketToSend.remove(0);
			// Wakes one addData caller waiting for room in the queue.
			client.alPacketToSend.notify();
		}

		if (packet.byType >= 0)
		{
			synchronized (client.hmRequestPacketSent)
			{
				packet.nSequence = client.nLRSequence;
				client.nLRSequence++;
				packet.lSentTime = System.currentTimeMillis();
				client.hmRequestPacketSent.put(packet.nSequence, packet);
			}
		}

		byte[] bysBody = packet.getBody();
		// The frame length counts the 10-byte header plus the body: a 5-byte body gives 15, which
		// is written as the first int.
		int nSize = 10;

		if (bysBody != null)
		{
			nSize += bysBody.length;
		}

		java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(nSize);
		bb.putInt(nSize);
		bb.putInt(packet.nSequence);
		bb.put(packet.byType);
		bb.put(packet.byEncryptFlag);
		if (bysBody != null)
		{
			bb.put(bysBody);
		}
		bb.rewind();
		// The client enters state 2 when the welcome is framed, which is before its bytes are
		// written.
		if (packet.byType == 1) {
			client.nState = 2;
		}
		
		// On a non-blocking channel, write may take only part of the frame, so the loop retries
		// every millisecond until all nSize bytes are out; the channel lock stops frames from two
		// threads from interleaving.
		synchronized (client.sc)
		{
			nSize = bb.remaining();
			int nWrittenSize = 0;

			do
			{
				nWrittenSize += client.sc.write(bb);
				if (nWrittenSize >= nSize)
				{
					break;
				}
				ThreadExt.sleep(1);
			} while (true);
		}
		if (log.isDebugEnabled())
		{
			log.debug(client.strId + ": data sent, "
					+ (packet.byType & 0xFF) + "-" + packet.nSequence);
		}
		alSentPacketCount.incrementAndGet();
		return packet;
	}

	/**
	 * Acts on replies once they are written. A login_resp with code 0 admits the client (state 4)
	 * and calls onLogined. Any other login code, and any logout_resp, marks the client for
	 * disconnect.
	 */
	private void handleSentPacket(Client client, Packet packet)
	{
		if (packet.byType == -126)
		{ // login_resp
			LoginRespPacket loginResp = (LoginRespPacket) packet;
			log.warn(client.strId + ": login return code: "
					+ loginResp.nReturn);
			if (loginResp.nReturn != 0)
			{
				toDisconnect(client, "login resp result !=0");
			}
			else
			{
				client.nState = 4;
				try
				{
					onLogined(client.strId, client.strToken,
							loginResp.strResponse);
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (packet.byType == -125)
		{ // Logout_resp
			toDisconnect(client, "logout_resp sent");
		}
	}

	public String getClientIP(String strClientId)
	{
		Client client = null;
		synchronized (hmClient)
		{
			client = hmClient.get(strClientId);
		}
		if (client == null)
		{
			return null;
		}

		return client.strIP;
	}

	/**
	 * Binds the non-blocking server channel to nPort before creating the shared collections; on
	 * failure it closes the selector and returns -1 with the exception message. The thread limits
	 * are raised to at least the current group sizes before the threads start.
	 */
	@Override
	public Return start()
	{
		try
		{
			selector = Selector.open();
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);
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
				catch (Exception e1)
				{
				}
			}
			return Return.valueOf(-1, e.getMessage());
		}

		alClentToRead = new ArrayList<Client>();
		alClientToSend = new ArrayList<Client>();
		hmClientToSend = new HashMap<String, Client>();
		hmClient = new HashMap<String, Client>();
		alClientToCheckTimeout = new ArrayList<Client>();
		rsas = new RSAServerSide[1];
		for (int i = 0; i < rsas.length; i++)
		{
			rsas[i] = new RSAServerSide();
		}

		if (nMaxThreadCount1 < getThreadCount1())
		{
			nMaxThreadCount1 = getThreadCount1();
		}

		if (nMaxThreadCount2 < getThreadCount2())
		{
			nMaxThreadCount2 = getThreadCount2();
		}

		if (nMaxThreadCount3 < getThreadCount3())
		{
			nMaxThreadCount3 = getThreadCount3();
		}

		super.start();
		return Return.OK;
	}

	/**
	 * Stops the threads first, then nulls the shared collections so the count getters report 0,
	 * and closes the channels.
	 */
	@Override
	public void stop()
	{
		super.stop();

		alClentToRead = null;
		alClientToSend = null;
		hmClientToSend = null;
		hmClient = null;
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
	 * Queues data without waiting; the outcome arrives later through onDataSentResult. It refuses
	 * payloads over nMaxPacketSize - 20 bytes (65516 with the default), unknown clients and
	 * clients that are not logged in. With 10 or more packets queued, the caller waits once, until
	 * a write thread takes a packet or disconnect clears the queue, and then appends anyway.
	 */
	public Return addData(String strClientId, String strDataId, byte[] bysData,
			byte byEncryptFlag)
	{
		if (bysData.length > nMaxPacketSize - 20)
		{
			return Return.valueOf(-1, "Data size cannot be bigger than "
					+ (nMaxPacketSize - 20));
		}

		Client client = null;
		synchronized (hmClient)
		{
			client = hmClient.get(strClientId);
		}

		if (client == null)
		{
			return Return.valueOf(-1, "Invalid client id: " + strClientId);
		}
		if (client.nState != 4)
		{
			return Return.valueOf(-1, "Not Logined, State " + client.nState);
		}

		DataPacket packet = new DataPacket(strDataId, bysData, byEncryptFlag);
		synchronized (client.alPacketToSend)
		{
			if (client.alPacketToSend.size() >= 10)
			{
				try
				{
					client.alPacketToSend.wait();
				}
				catch (Exception e)
				{
				}
			}
		}
		addPacketToSend(client, packet, false);
		return Return.OK;
	}

	/**
	 * Blocking form of addData that returns the response bytes and copies the code and text into
	 * ret when one is given. The outcome is set by the data_resp handler, by checkRespTime on
	 * timeout (code 1) or by disconnect (code 2 or -1). For unknown or not logged-in clients it
	 * returns null at once.
	 */
	public byte[] sendData(String strClientId, String strDataId,
			byte[] bysData, byte byEncryptFlag, Return ret)
	{
		Client client = null;
		synchronized (hmClient)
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
		if (client.nState != 4)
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

		do
		{
			synchronized (packet)
			{
				if (packet.ret == null)
				{
					try
					{
						// Waits at most one second per round, so a disconnect is noticed even if
						// no notify arrives.
						packet.wait(1000);
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					break;
				}
			}
			if (client.nState == 9)//disconnected
			{
				// Uses the same client lock that disconnect holds while it fails packets, so a
				// result set there is kept; otherwise the packet fails with -1 and the next round
				// exits.
				synchronized (client)
				{
					if (packet.ret == null)
					{
						packet.bysResponse = bysEmpty;
						packet.ret = Return.valueOf(-1, "not sent but disconnected");
					}
				}
			}
		} while (true);

		if (ret != null)
		{
			ret.setCode(packet.ret.getCode());
			ret.setText(packet.ret.getText());
			ret.setInfo("");
		}
		return packet.bysResponse;
	}

	/**
	 * Selector loop of the manager thread, running until abCanExit is set: it accepts connections,
	 * hands readable clients to the read threads and logs the busy counts once a minute. If the
	 * clock is set back, the log timer is reset.
	 */
	@Override
	protected void manageProc()
	{
		long lNowTime = 0;
		long lLastBusyInfoTime = System.currentTimeMillis();
		for (; !abCanExit.get();)
		{
			lNowTime = System.currentTimeMillis();
			if (lNowTime < lLastBusyInfoTime)
			{
				lLastBusyInfoTime = lNowTime;
			}
			if (lNowTime - lLastBusyInfoTime >= 1000 * 60)
			{
				lLastBusyInfoTime = lNowTime;
				log.info("BusyThread: " + aiBusyThreadCount1.get() + '/'
						+ aiBusyThreadCount2.get() + '/'
						+ aiBusyThreadCount3.get());
			}
			int nKeyCount = 0;
			try
			{
				nKeyCount = selector.select(1);
				if (nKeyCount <= 0)
				{
					continue;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			try
			{
				Set<SelectionKey> selectedKeys = selector.selectedKeys();
				Iterator<SelectionKey> iter = selectedKeys.iterator();

				while (iter.hasNext())
				{
					SelectionKey key = iter.next();
					iter.remove();
					if (!key.isValid())
					{
						continue;
					}

					// Stop watching the ready events until the worker re-registers the channel
					try
					{
						// Example: a read-ready key with interest OP_READ ends up with interest 0,
						// so the selector stops reporting it while a read thread owns the client.
						key.interestOps(key.interestOps() & ~key.readyOps());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (key.isAcceptable())
					{
						// Picks a key pair by current time modulo the pool size; with the single
						// pair created in start, this is always index 0.
						RSAServerSide rsa = rsas[(int) (System
								.currentTimeMillis() % rsas.length)];

						Client client = new Client(rsa);
						client.bbReceivedData = new ByteBuffer(4096);
						client.alPacketToSend = new ArrayList<Packet>();
						client.hmRequestPacketSent = new HashMap<Integer, Packet>();

						SocketChannel sc = null;
						try
						{
							ServerSocketChannel ssc = (ServerSocketChannel) key
									.channel();
							sc = ssc.accept();
							sc.configureBlocking(false);
							sc.socket().setReceiveBufferSize(nReceiveBufferSize);
							sc.socket().setSendBufferSize(nSendBufferSize);

							client.sc = sc;
							client.strIP = sc.socket().getInetAddress()
									.getHostAddress();
							// The id joins the remote IP and port with '-' and is used as the key
							// in hmClient.
							client.strId = client.strIP
									+ '-'
									+ sc.socket().getPort();
							synchronized (hmClient)
							{
								hmClient.put(client.strId, client);
							}
							// The client is attached to its key so that readiness events lead back
							// to it.
							sc.register(selector, SelectionKey.OP_READ, client);

							log.warn(client.strId + ": connected");

							try
							{
								onConnected(
										client.strId,
										client.sc.socket().getInetAddress()
												.getHostAddress());
							}
							catch (Exception e)
							{
								log.error("onConnected: " + e.getMessage(), e);
							}
							// The welcome carries the RSA public key and goes to the head of the
							// queue, ahead of anything else for this client.
							WelcomePacket packet = new WelcomePacket();
							packet.bysPublicKey = client.rsa.getPublicKey();
							addPacketToSend(client, packet, true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							synchronized (hmClient)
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
							ssc.register(selector, SelectionKey.OP_ACCEPT);
							continue;
						}

						// The accept interest was cleared above, so it is restored here; wakeup
						// makes the next select use it.
						ssc.register(selector, SelectionKey.OP_ACCEPT);
						selector.wakeup();
						continue;
					}

					if (key.isReadable())
					{
						Client client = (Client) key.attachment();
						// A readable event counts as activity for the idle check even before any
						// bytes are read.
						client.lActiveTime = System.currentTimeMillis();

						synchronized (alClentToRead)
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
	 * Returns the length of the next frame once all of it is buffered, and 0 otherwise. The whole
	 * 10-byte header must be present; the length is then read without being consumed, since
	 * readOnePacket copies the frame from its start. A length below 10 or above nMaxPacketSize
	 * throws, which the read thread turns into a disconnect. Example: a header announcing 30 bytes
	 * with 20 buffered returns 0.
	 */
	private int getPacketSize(ByteBuffer bbReceivedData)
	{
		if (bbReceivedData.getReadableSize() < 10) // packet length
		{
			return 0;
		}

		int nPacketSize = bbReceivedData.readInt(false);
		if (nPacketSize > nMaxPacketSize || nPacketSize < 10)
		{
			throw new RuntimeException("Invalid packet length:" + nPacketSize);
		}
		if (bbReceivedData.getReadableSize() >= nPacketSize)
		{
			return nPacketSize;
		}

		return 0;
	}

	/**
	 * Does one non-blocking read into the thread's reusable buffer and appends the bytes to the
	 * client's receive buffer. It reads nothing while more than nMaxPacketSize bytes are already
	 * buffered. End of stream (-1) marks the client for disconnect; a read of 0 bytes changes
	 * nothing.
	 */
	private void readDataToBuffer(java.nio.ByteBuffer bbBuffer, Client client)
			throws Exception
	{
		if (client.bbReceivedData.getReadableSize() > nMaxPacketSize)
		{
			return;
		}

		bbBuffer.clear();
		int nSize = client.sc.read(bbBuffer);
		if (nSize < 0)
		{
			toDisconnect(client, "read size <0");
			return;
		}
		else if (nSize == 0)
		{
			return;
		}

		byte[] bysBuffer = bbBuffer.array();
		client.bbReceivedData.write(bysBuffer, 0, nSize);

		client.lActiveTime = System.currentTimeMillis();
	}

	/**
	 * Read thread loop: takes one client from alClentToRead, reads what the socket has, and
	 * handles at most one complete frame before going back to the queue. When no complete frame is
	 * buffered, it registers read interest again so the manager reports the client on new data.
	 * Clients in state 6 are closed here through disconnect; clients in state 9 are dropped.
	 */
	@Override
	protected void workProc1(com.soldenix.cdolib.ext.ThreadGroup.GroupedThread thread)
	{
		// 4096-byte read buffer owned by this thread and reused for every client it serves.
		java.nio.ByteBuffer bbBuffer = java.nio.ByteBuffer.allocate(4096);
		for (; !abCanExit.get();)
		{
			synchronized (aiToDecreaseThreadCount1)
			{
				if (aiToDecreaseThreadCount1.get() > 0)
				{
					aiToDecreaseThreadCount1.decrementAndGet();
					break;
				}
			}

			Client client = null;
			do
			{
				synchronized (alClentToRead)
				{
					int nSize = alClentToRead.size();
					if (nSize == 0)
					{
						try
						{
							// Waits at most 10 ms, so the exit and decrease flags are checked
							// again even when there is no work.
							alClentToRead.wait(10);
						}
						catch (InterruptedException e)
						{
						}
						if (alClentToRead.size() == 0)
						{
							client = null;
							break;
						}
					}
					client = alClentToRead.remove(0);
					if (client.nState == 9)
					{
						client = null;
						break;
					}
					// The thread counts as busy only once it has taken a live client; the finally
					// below undoes this.
					aiBusyThreadCount1.incrementAndGet();
				}
				break;
			} while (true);

			if (client == null)
			{
				continue;
			}

			try
			{
				do
				{
					if (client.nState == 6)
					{
						disconnect(client);
						break;
					}

					int nPacketSize = 0;
					try
					{
						readDataToBuffer(bbBuffer, client);
						if (client.nState == 6)
						{
							disconnect(client);
							break;
						}

						nPacketSize = getPacketSize(client.bbReceivedData);
						if (nPacketSize <= 0)
						{
							// Restores the read interest the manager cleared; wakeup lets the
							// selector use it without waiting out its timeout.
							client.sc.register(selector,
									SelectionKey.OP_READ, client);
							selector.wakeup();
							break;
						}
					}
					catch (Exception e)
					{
						// A client already closed by another thread is left alone; any other read
						// or length error marks it for disconnect.
						if (client.nState == 9)
						{
							break;
						}
						toDisconnect(client,
								"read exception: " + e.getMessage());
					}
					if (client.nState == 6)
					{
						disconnect(client);
						break;
					}
					if (client.nState == 9)
					{
						break;
					}

					// nPacketSize is positive here, because every path that leaves it 0 ends in a
					// break above.
					ByteBuffer bbPacket = readOnePacket(client.bbReceivedData,
							nPacketSize);

					if (bbPacket.getReadableSize() < 10) // Packet Body
					{
						try
						{
							throw new RuntimeException("Invalid packet size: "
									+ nPacketSize);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Queue the client again so the rest of its data is read by another thread
					synchronized (alClentToRead)
					{
						alClentToRead.add(client);
						alClentToRead.notify();
					}

					try
					{
						// The frame is handled after the client was queued again, so another read
						// thread may already be reading this client's next bytes.
						handleReceivedData(client, bbPacket);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						toDisconnect(client,
								"handleReceivedData exception: "
										+ e.getMessage());
					}

					if (client.nState == 6)
					{
						disconnect(client);
					}
					break;
				} while (true);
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
	 * Write thread loop: takes a client from alClientToSend and sends one packet per pass for as
	 * long as the client is logged in (state 4) and still has packets queued. In any other state
	 * the client is released after one attempt, and a later addPacketToSend schedules it again.
	 * The busy count stays raised while a client is held across passes.
	 */
	@Override
	protected void workProc2(com.soldenix.cdolib.ext.ThreadGroup.GroupedThread thread)
	{
		Client client = null;
		for (; !abCanExit.get();)
		{
			if (client == null)
			{
				synchronized (aiToDecreaseThreadCount2)
				{
					if (aiToDecreaseThreadCount2.get() > 0)
					{
						aiToDecreaseThreadCount2.decrementAndGet();
						break;
					}
				}
				synchronized (alClientToSend)
				{
					int nSize = alClientToSend.size();
					if (nSize == 0)
					{
						try
						{
							alClientToSend.wait(10);
						}
						catch (InterruptedException e)
						{
						}
						if (alClientToSend.size() == 0)
						{
							continue;
						}
					}

					client = alClientToSend.remove(0);
					// Removing the id lets addPacketToSend schedule this client again while it is
					// being served.
					hmClientToSend.remove(client.strId);
				}
				aiBusyThreadCount2.incrementAndGet();
			}

			try
			{
				do
				{
					if (client.nState == 6 || client.nState == 9)
					{
						client = null;
						break;
					}
					Packet packet = null;
					try
					{
						packet = handleToSendData(client);
					}
					catch (Exception e)
					{
						toDisconnect(client, "handleToSendData exception: "
								+ e.getMessage());
					}
					if (packet != null)
					{
						// Lets a written login_resp or logout_resp change the state before the
						// check below.
						handleSentPacket(client, packet);
					}
					if (client.nState != 4)
					{
						client = null;
						break;
					}

					// If there is no data, unsubsrible it
					int nSize = 0;
					synchronized (client.alPacketToSend)
					{
						nSize = client.alPacketToSend.size();
					}
					if (nSize != 0)
					{
						continue;
					}
					client = null;
					break;
				} while (true);
			}
			catch (Exception e)
			{
				log.error("Sending thread exception: " + e.getMessage(), e);
			}
			finally
			{
				// The busy count drops only when the client is released, matching the single
				// increment made when it was taken.
				if (client == null)
				{
					aiBusyThreadCount2.decrementAndGet();
				}
			}
		}
	}

	/**
	 * Fails outstanding requests older than their limit: data packets after nDataTimeout seconds,
	 * all others after nConnectionTimeout seconds. With the defaults, a data packet sent at time T
	 * expires once now - T reaches 1000000 ms. A late welcome or test marks the client for
	 * disconnect; a late data packet gets code 1 and an empty response, delivered the same way as
	 * any other result.
	 */
	private void checkRespTime(Client client)
	{
		ArrayList<Packet> alTimeoutPacket = new ArrayList<Packet>();
		long lNow = System.currentTimeMillis();
		synchronized (client.hmRequestPacketSent)
		{
			Set<Map.Entry<Integer, Packet>> setEntry = client.hmRequestPacketSent
					.entrySet();
			for (Map.Entry<Integer, Packet> entry : setEntry)
			{
				Packet packet = entry.getValue();

				// deal with the time adjust
				if (lNow < packet.lSentTime)
				{
					// A send time in the future, after the clock moved back, is reset to now so
					// the wait is measured from this point.
					packet.lSentTime = lNow;
				}

				if (packet.byType == 5)
				{
					if (lNow - packet.lSentTime < nDataTimeout * 1000)
					{
						continue;
					}
				}
				else
				{
					if (lNow - packet.lSentTime < nConnectionTimeout * 1000)
					{
						continue;
					}
				}
				alTimeoutPacket.add(packet);
			}
		}

		for (Packet packet : alTimeoutPacket)
		{
			synchronized (client.hmRequestPacketSent)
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
				DataPacket dataPacket = (DataPacket) packet;
				dataPacket.ret = ret;
				dataPacket.bysResponse = bysEmpty;
				if (dataPacket.bWaitForResponse)
				{
					synchronized (dataPacket)
					{
						dataPacket.notify();
					}
				}
				else
				{
					try
					{
						this.onDataSentResult(client.strId,
								dataPacket.strDataId, dataPacket.bysData, ret,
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
	 * Check thread loop. The first thread to find the round list empty refills it from all
	 * connected clients, and threads then take one client each. A client silent for longer than
	 * twice nConnectionTimeout seconds (200000 ms by default) is closed at once; otherwise its
	 * outstanding requests are checked, and it is closed if that check marked it. After the last
	 * client of a round, or when there is none, the thread sleeps 10 ms.
	 */
	@Override
	protected void workProc3(com.soldenix.cdolib.ext.ThreadGroup.GroupedThread thread)
	{
		for (; !abCanExit.get();)
		{
			Client client = null;
			boolean bLastOne = false;

			synchronized (alClientToCheckTimeout)
			{
				if (alClientToCheckTimeout.size() == 0)
				{
					synchronized (hmClient)
					{
						Collection<Client> colClient = hmClient.values();
						for (Client clientTemp : colClient)
						{
							alClientToCheckTimeout.add(clientTemp);
						}
					}
				}
				if (alClientToCheckTimeout.size() > 0)
				{
					client = alClientToCheckTimeout.remove(0);
					// Raised together with taking a client; the finally lowers it on every path,
					// including the continue statements inside try.
					aiBusyThreadCount3.incrementAndGet();
					if (alClientToCheckTimeout.size() == 0)
					{
						bLastOne = true;
					}
				}
			}

			if (client == null)
			{
				ThreadExt.sleep(10);
				continue;
			}
			try
			{
				if (client.nState == 9)
				{
					continue;
				}
				if (client.nState == 6)
				{
					disconnect(client);
					continue;
				}
				long lNow = System.currentTimeMillis();
				if (lNow < client.lActiveTime)
				{
					client.lActiveTime = lNow;
				}
				long lDelay = lNow - client.lActiveTime;
				if (lDelay > nConnectionTimeout * 1000 * 2)
				{
					toDisconnect(client, "connection idle timeout:" + lDelay
							+ '>' + nConnectionTimeout * 1000 * 2);
					// Closed here directly, since an idle client may produce no read event that
					// would lead a read thread to it.
					disconnect(client);

					continue;
				}

				checkRespTime(client);
				if (client.nState == 6)
				{
					disconnect(client);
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
				{
					ThreadExt.sleep(10);
				}
			}
		}
	}

	/**
	 * Called on the manager thread after a connection has been accepted and registered; exceptions
	 * are logged.
	 */
	protected abstract void onConnected(String strClientId, String strIP);

	/**
	 * Returns the login code, where 0 admits the client, and may write text into strbResult for
	 * the login response; an exception marks the client for disconnect.
	 */
	protected abstract int onLoginRequest(String strClientId, String strToken,
			StringBuilder strbResult);

	/**
	 * Called after the successful login response has been written.
	 */
	protected abstract void onLogined(String strClientId, String strToken,
			String strResponse);

	protected abstract void onLogouted(String strClientId);

	/**
	 * Called from disconnect before the pending data packets are failed; exceptions are ignored.
	 */
	protected abstract void onDisconnected(String strClientId, String strIP);

	protected abstract byte[] onDataReceived(String strClientId,
			byte[] bysData, ByteExt byResponseEncryptFlag);

	/**
	 * Reports the outcome of addData packets: Return.OK with the client's reply, 1 on timeout, 2
	 * if sent before a disconnect, -1 if never sent.
	 */
	protected abstract void onDataSentResult(String strClientId,
			String strDataId, byte[] bysData, Return ret, byte[] bysResponse);

	/**
	 * Passes the read, write and checking thread counts to ThreadTeam3 and sets the defaults: 100
	 * s connection and 1000 s data timeouts, 64 KiB maximum frame, and 16 KiB receive and 64 KiB
	 * send socket buffers.
	 */
	public NCPServer(int nReadThreadCount, int nWriteThreadCount,
			int nTimeoutCheckingThreadCount)
	{
		super(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount);

		this.nConnectionTimeout = 100;
		this.nDataTimeout = 1000;
		this.nMaxClientCount = 10000;
		this.nMaxPacketSize = 65536;
		this.nReceiveBufferSize = 16 * 1024;
		this.nSendBufferSize = 64 * 1024;
		nMaxThreadCount1 = 1000;
		nMinThreadCount1 = 10;
		nMaxIdleThreadCount1 = 10;
		nMaxThreadCount2 = 100;
		nMinThreadCount2 = 10;
		nMaxIdleThreadCount2 = 5;
		setName("ManagerThread", "ReadThread", "WriteThread", "CheckThread");
		bIsDebugEnabled = false;
		bysEmpty = new byte[0];
	}
}
