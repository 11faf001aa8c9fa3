/*
 * Runs a BDCP server and client over a loopback port to test big-data transfers. Server and Client
 * implement every callback, most as no-ops, and record the ones that matter as strings that the
 * test thread polls with await. A transfer goes like this: the sender calls addBigDataApply. The
 * receiver's onBigDataApplyReceived allocates a buffer and answers with feedback 1. The sender's
 * onBigDataGetBlock fills blocks, which the receiver copies at their data index. Both sides then
 * get an end callback carrying a result byte. The tests cover a whole transfer, a client stopping
 * mid-transfer, and a receiver ending the transfer itself.
 */
package com.soldenix.cdolib.bdcp;

import static com.soldenix.cdolib.ncp.NCPTest.await;
import static com.soldenix.cdolib.ncp.NCPTest.freePort;
import static org.junit.Assert.*;

import com.soldenix.cdolib.base.Return;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class BDCPTest
{
	static class Server extends BDCPServer
	{
		/**
		 * Server callback threads write this list while the test thread reads it, so it is a
		 * copy-on-write list.
		 */
		List<String> alEvent = new CopyOnWriteArrayList<String>();
		/**
		 * Sized in onBigDataApplyReceived to the announced data size; each block is copied into it
		 * at its offset.
		 */
		byte[] bysReceived;
		/**
		 * Kept so that the client can be pointed at the same port.
		 */
		int nPort;

		Server(int nPort)
		{
			// Work mode 0 is used for the plain tests; SendingServer passes 1.
			this(nPort, 0);
		}

		Server(int nPort, int nWorkMode)
		{
			super(1, 1, 1, nWorkMode);
			setPort(this.nPort = nPort);
		}
		protected void onConnected(String strClientId, String strIP) {}
		/**
		 * Returns 0 for any token, which lets the test clients log in.
		 */
		protected int onLoginRequest(String strClientId, String strToken, StringBuilder strbResult) {return 0;}
		protected void onLogined(String strClientId, String strToken, String strResponse) {}
		protected void onLogouted(String strClientId) {}
		/**
		 * Tests wait for this entry so that the server is not stopped while the client is still
		 * leaving.
		 */
		protected void onDisconnected(String strClientId, String strClientIP) {alEvent.add("disconnected");}
		protected byte[] onDataReceived(String strClientId, byte[] bysData) {return null;}
		protected void onDataSentResult(String strClientId, String strDataId, byte[] bysData, Return ret, byte[] bysRespData) {}
		/**
		 * The cast to int limits the test to sizes that fit an int. Feedback byte 1 is then sent
		 * back as the acceptance, after which the sender goes on to blocks.
		 */
		protected void onBigDataApplyReceived(String strClientId, String strDataId, long lDataSize, byte[] bysAttachedData)
		{
			bysReceived = new byte[(int)lDataSize];
			addBigDataFeedback(strClientId, strDataId, (byte)1, null);
		}
		protected void onBigDataFeedbackReceived(String strClientId, String strDataId, byte byFeedback, byte[] bysAttachedData) {}
		protected void onBigDataBlockReceived(String strClientId, String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock)
		{
			// lDataIndex is the block's byte offset into the whole data, so each block lands in
			// place whatever order blocks arrive in.
			System.arraycopy(bysDataBlock, 0, bysReceived, (int)lDataIndex, bysDataBlock.length);
			alEvent.add("block " + nBlockIndex);
		}
		protected void onBigDataSendingEndReceived(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData)
		{
			// Recorded as "end <id> <result>", so a test can wait for a given result, for example
			// "end big 0" after a complete transfer or "end stall 2" after the client has gone.
			alEvent.add("end " + strDataId + " " + byResult);
		}
		protected void onBigDataReceivingEndReceived(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData) {}
		protected void onBigDataApplySentResult(String strClientId, String strDataId, long lDataSize, byte[] bysAttachedData, Return ret) {}
		protected void onBigDataFeedbackSent(String strClientId, String strDataId, byte byFeedback, byte[] bysAttachedData, Return ret) {}
		/**
		 * This server never sends, so it gives -1, the value the senders here return once past the
		 * end of their data.
		 */
		protected int onBigDataGetBlock(String strClientId, String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock) {return -1;}
		protected void onBigDataBlockSentResult(String strClientId, String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock, Return ret) {}
		protected void onBigDataSendingEnded(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData) {}
		protected void onBigDataReceivingEndSentResult(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData, Return ret) {}
	}

	static class Client extends BDCPClient
	{
		List<String> alEvent = new CopyOnWriteArrayList<String>();
		byte[] bysData;
		/**
		 * When true, the client supplies block 0 and then returns 0 for every later block. This
		 * keeps the transfer open so that a test can interrupt it. It is volatile because the test
		 * thread sets it.
		 */
		volatile boolean bStall;

		Client(byte[] bysData, int nPort)
		{
			this.bysData = bysData;
			setServer("127.0.0.1");
			setPort(nPort);
		}
		protected void onConnecting() {}
		protected void onConnected() {}
		protected String onBeforeLogin() {return "";}
		/**
		 * Records the login; tests wait for "logined" before applying to send.
		 */
		protected int onLoginResult(String strResult) {alEvent.add("logined"); return 0;}
		protected void onLogouted() {}
		protected void onDisconnected() {}
		protected byte[] onDataReceived(byte[] bysData) {return null;}
		protected void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysRspData) {}
		protected int onBigDataGetBlock(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlockBuffer)
		{
			// An offset at or past the data length means everything has been sent, so -1 is
			// returned.
			if (lDataIndex >= bysData.length)
				return -1;
			if (bStall && nBlockIndex > 0)
				return 0;
			// Copies at most one buffer's worth. For example, with 100000 bytes and a 65536-byte
			// buffer, block 1 starts at 65536 and gets 100000 - 65536 = 34464 bytes.
			int nSize = (int)Math.min(bysDataBlockBuffer.length, bysData.length - lDataIndex);
			System.arraycopy(bysData, (int)lDataIndex, bysDataBlockBuffer, 0, nSize);
			return nSize;
		}
		protected void onBigDataApplyReceived(String strDataId, long lDataSize, byte[] bysAttachedData) {}
		protected void onBigDataFeedbackReceived(String strDataId, byte byFeedback, byte[] bysAttachedData) {}
		protected void onBigDataBlockReceived(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock) {}
		protected void onBigDataSendingEndReceived(String strDataId, byte byResult, byte[] bysAttachedData) {}
		protected void onBigDataReceivingEndReceived(String strDataId, byte byResult, byte[] bysAttachedData) {}
		protected void onBigDataApplySentResult(String strDataId, long lDataSize, byte[] bysAttachedData, Return ret) {}
		protected void onBigDataFeedbackSent(String strDataId, byte byFeedback, byte[] bysAttachedData, Return ret) {}
		protected void onBigDataBlockSentResult(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock, Return ret) {}
		protected void onBigDataSendingEnded(String strDataId, byte byResult, byte[] bysAttachedData)
		{
			// Recorded as "ended <id> <result>" to mark the sending side's end, kept apart from
			// the receiver's "end" entries.
			alEvent.add("ended " + strDataId + " " + byResult);
		}
		protected void onBigDataReceivingEndSentResult(String strDataId, byte byResult, byte[] bysAttachedData, Return ret) {}
	}

	@Test
	public void bigDataArrivesWhole() throws Exception
	{
		byte[] bysData = new byte[100000]; // more than one 64 KiB packet
		// A fixed seed gives the same bytes on every run. Random content also shows a misplaced
		// block that all-zero data would hide.
		new Random(1).nextBytes(bysData);
		Server server = new Server(freePort());
		assertEquals(0, server.start().getCode());
		Client client = new Client(bysData, server.nPort);
		client.start();
		try
		{
			await(() -> client.alEvent.contains("logined"));
			// Retried inside await until the apply returns code 0, so a connection that is not
			// ready yet only delays the test.
			await(() -> client.addBigDataApply("big", bysData.length, new byte[0]).getCode() == 0);
			// Result 0 on both the receiving end and the sending end marks a completed transfer.
			await(() -> server.alEvent.contains("end big 0") && client.alEvent.contains("ended big 0"));
			// Comparing the whole array checks that every block was copied to its correct offset.
			assertArrayEquals(bysData, server.bysReceived);
		}
		finally
		{
			client.stop();
			// The server is stopped only after it has seen the client disconnect.
			await(() -> server.alEvent.contains("disconnected")); // logged out
			server.stop();
		}
	}

	@Test
	public void clientGoneEndsTheTransferOnTheServer() throws Exception
	{
		Server server = new Server(freePort());
		server.start();
		Client client = new Client(new byte[10000], server.nPort);
		// The client sends block 0 and then stalls, so the transfer is still open when the client
		// is stopped.
		client.bStall = true;
		client.start();
		try
		{
			await(() -> client.alEvent.contains("logined"));
			await(() -> client.addBigDataApply("stall", 10000, new byte[0]).getCode() == 0);
			// Block 0 arriving shows that the transfer is under way before the client goes.
			await(() -> server.alEvent.contains("block 0"));
			client.stop();
			// The server is expected to end the open transfer by itself with result 2 once the
			// client is gone.
			await(() -> server.alEvent.contains("end stall 2"));
		}
		finally
		{
			// Cancels the stalled sending and stops the client again, so cleanup runs whether or
			// not the body reached its own client.stop.
			client.cancelBigDataSending("stall");
			client.stop();
			server.stop();
		}
	}

	/** A server in work mode 1 that sends bysData to the client that logs in, block 0 then a stall if bStall. */
	static class SendingServer extends Server
	{
		/**
		 * Set by onLogined so the test knows which client to send to. It is volatile because a
		 * server thread writes it and the test thread reads it.
		 */
		volatile String strClientId;
		byte[] bysData;
		volatile boolean bStall;

		SendingServer(int nPort, byte[] bysData)
		{
			// Uses work mode 1, unlike the base Server's 0.
			super(nPort, 1);
			this.bysData = bysData;
		}
		protected void onLogined(String strClientId, String strToken, String strResponse) {this.strClientId = strClientId;}
		/**
		 * Uses the same block logic as Client: -1 past the end, 0 for blocks after 0 while bStall
		 * is set, otherwise up to one buffer of data.
		 */
		protected int onBigDataGetBlock(String strClientId, String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock)
		{
			if (lDataIndex >= bysData.length)
				return -1;
			if (bStall && nBlockIndex > 0)
				return 0;
			int nSize = (int)Math.min(bysDataBlock.length, bysData.length - lDataIndex);
			System.arraycopy(bysData, (int)lDataIndex, bysDataBlock, 0, nSize);
			return nSize;
		}
		protected void onBigDataSendingEnded(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData)
		{
			// Records the server's sending end so the test can count how many times it fires.
			alEvent.add("ended " + strDataId + " " + byResult);
		}
	}

	/** A client that accepts what the server applies to send and keeps it. */
	static class ReceivingClient extends Client
	{
		/**
		 * Sized from the announced data size and filled block by block at each block's offset.
		 */
		byte[] bysReceived;

		ReceivingClient(byte[] bysData, int nPort)
		{
			super(bysData, nPort);
		}
		protected void onBigDataApplyReceived(String strDataId, long lDataSize, byte[] bysAttachedData)
		{
			bysReceived = new byte[(int)lDataSize];
			// Feedback 1 accepts the server's apply, so the server goes on to send blocks.
			addBigDataFeedback(strDataId, (byte)1, null);
		}
		protected void onBigDataBlockReceived(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock)
		{
			System.arraycopy(bysDataBlock, 0, bysReceived, (int)lDataIndex, bysDataBlock.length);
			alEvent.add("block " + nBlockIndex);
		}
		protected void onBigDataSendingEndReceived(String strDataId, byte byResult, byte[] bysAttachedData)
		{
			alEvent.add("end " + strDataId + " " + byResult);
		}
	}

	/** The client ending its receiving with result 1 ends the server's sending once, with that result. */
	@Test
	public void clientCancelEndsServerSendingOnce() throws Exception
	{
		SendingServer server = new SendingServer(freePort(), new byte[10000]);
		// The server stalls after block 0, so the transfer is still open when the client ends it.
		server.bStall = true;
		assertEquals(0, server.start().getCode());
		// bysData is empty because this client only receives.
		ReceivingClient client = new ReceivingClient(new byte[0], server.nPort);
		client.start();
		try
		{
			await(() -> server.strClientId != null);
			await(() -> server.addBigDataApply(server.strClientId, "stall", 10000, new byte[0]).getCode() == 0);
			await(() -> client.alEvent.contains("block 0"));
			// The receiver ends the transfer with result 1. The server must then report its
			// sending ended with that same result.
			assertEquals(0, client.addBigDataReceivingEnd("stall", (byte)1, null).getCode());
			await(() -> server.alEvent.contains("ended stall 1"));
			Thread.sleep(1000); // time for a second end from the sender thread
			// Exactly one "ended stall" entry must exist; a second end from the stalled sending
			// would make this 2.
			assertEquals(1, server.alEvent.stream().filter(s -> s.startsWith("ended stall")).count());
		}
		finally
		{
			client.stop();
			server.stop();
		}
	}
}
