package com.soldenix.cdolib.bdcp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ncp.NCPServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Big data communication protocol server.<br>
 * This class is a server, which support big data exchanging with its client.<br>
 * Please implements its abstract methods and using user-defined data exchaning protocol.
 */
public abstract class BDCPServer
{
    /** Server which implement communication protocol */
    private MyNCPServer ncpServer;
    /** Total connected clients */
    private HashMap<String, Client> hmClient;
    /** Encrypt flag */
    private byte byEncryptFlag;
    /** Sent data block queue size */
    private int nSendingBlockQueueSize;
    /** 工作模式 */
    private int nWorkMode;
    /** Big data sending thread class */
    private class BigDataSender extends ThreadExt
    {
        /** Bubble posted to */
        BDCPServer bdcpServer;
        /** Client */
        Client client;
        /** Data id */
        String strDataId = null;
        /** Data sized added */
        long lDataSize = 0;
        /** Last block index */
        int nBlockIndex = 0;
        /** Add size at the time of last block adding */
        long lAddedSize = 0;
        /**
         * This is created in the constructor, but nothing shown here reads or updates it.
         */
        AtomicLong alSentSize = null;
        /** Attached data */
        byte[] bysAttachedData = null;
        /** Added block count */
        int nAddedBlockCount = 0;
        /** Sent block count */
        AtomicInteger aiSentBlockCount = new AtomicInteger();
        /** Sending result */
        byte byResult = 0;
        /** 是本主动关闭线程的 */
        boolean bPassive = false;
        /** {@inheritDoc} */
        @Override
        protected void threadProc()
        {
            // Blocks are fetched into this one reusable 2048-byte buffer. onBigDataGetBlock may
            // fill any length up to 2048, and only the returned count is used.
            byte[] bysDataBlock = new byte[2048];
            
            while(abCanExit.get() == false)
            {
                
                // This is flow control. A block counts as added when addBigDataBlock accepts it.
                // It counts as sent only when onDataSentResult for command 3 increments
                // aiSentBlockCount. With the default queue size of 1, at most one block is waiting
                // for its send result. A size of 0 or less makes this test always true, so the
                // thread never sends.
                if (nAddedBlockCount - aiSentBlockCount.get() >= nSendingBlockQueueSize)
                {
                    // The thread polls every millisecond rather than waiting on a signal, so a
                    // slow send result only delays the next block. It does not block any other
                    // thread.
                    this.sleep(1);
                    
                    continue;
                }
                
                // nBlockIndex and lAddedSize give the block number and byte offset for the
                // callback. For example, blocks of 2048, 2048 and 100 bytes get indexes 0, 1 and 2
                // and offsets 0, 2048 and 4096.
                int nBlockSize = bdcpServer.onBigDataGetBlock(client.strClientId,
                                                              strDataId,
                                                              nBlockIndex,
                                                              lAddedSize,
                                                              bysDataBlock);
                
                // A return of 0 means the data is not ready yet. The same index and offset are
                // asked for again after a 1 ms pause, so nothing is skipped.
                if (nBlockSize == 0)
                {
                    this.sleep(1);
                    
                    continue;
                }
                else if (nBlockSize < 0)
                {
                    // A negative size ends the loop. The end command below is still sent unless the
                    // client ended receiving, carrying whatever byResult holds: 0 unless a cancel
                    // has set it.
                    break;
                }
                
                // Only the filled part of the buffer is sent. A copy is made because bysDataBlock
                // is reused for the next block while this one may still be queued.
                byte[] bysValidData = new byte[nBlockSize];
                System.arraycopy(bysDataBlock, 0, bysValidData, 0, nBlockSize);
                
                Return ret = bdcpServer.addBigDataBlock(client.strClientId,
                                                        strDataId,
                                                        nBlockIndex,
                                                        lAddedSize,
                                                        bysValidData);
                
                // If a block cannot be queued, the subclass is told through
                // onBigDataBlockSentResult with that Return. The loop then stops and falls through
                // to send the end command.
                if (ret.getCode() != 0)
                {
                    bdcpServer.onBigDataBlockSentResult(client.strClientId,
                                                        strDataId,
                                                        nBlockIndex,
                                                        lAddedSize,
                                                        bysAttachedData,
                                                        ret);
                    
                    break;
                }
                
                // These three counters are advanced only after a successful add. A failed or empty
                // block therefore never moves the offset or the flow-control count.
                nBlockIndex++;
                lAddedSize += nBlockSize;
                nAddedBlockCount++;
            }
            
            // 结束发送
            if (!bPassive)
            {
                bdcpServer.addBigDataSendingEnd(client.strClientId,
                                                strDataId,
                                                byResult,
                                                bysAttachedData);
            }
        }
        /**
         * BigDataSender Constructor.
         * @param lDataSize Big data size
         * @param bysAttachedData Attached data
         */
        private BigDataSender(Client client,
        					  BDCPServer bdcpServer,
                              String strDataId,
                              long lDataSize,
                              byte[] bysAttachedData)
        {
            this.client = client;
            this.bdcpServer = bdcpServer;
            this.strDataId = strDataId;
            this.lDataSize = lDataSize;
            nBlockIndex = 0;
            alSentSize = new AtomicLong(0);
            this.bysAttachedData = bysAttachedData;
        }
    }
    /** 客户端类 */
    private class Client
    {
        /** 客户端ID */
        String strClientId = null;
        /** 大数据接收器 */
        HashMap<String, BigDataReceiver> hmBigDataReceiver;
        /** 大数据发送线程 */
        HashMap<String, BigDataSender> hmBigDataSender;
        /**
         * 客户端通信类
         * @param strClientId 客户端ID
         */
        private Client(String strClientId)
        {
            this.strClientId = strClientId;
            hmBigDataReceiver = new HashMap<String, BigDataReceiver>();
            hmBigDataSender = new HashMap<String, BigDataSender>();
        }
    }
    /** Implement Server which implement communication protocol with its abstract methods */
    private class MyNCPServer extends NCPServer
    {
        /** Bubble posted to */
        BDCPServer bdcpServer;
        /** {@inheritDoc} */
        @Override
        protected void onConnected(String strClientId, String strRemoteIPAddress)
        {
            Client client = new Client(strClientId);
            synchronized (hmClient)
            {
            	hmClient.put(strClientId, client);
            }
            
            bdcpServer.onConnected(strClientId,
                                   strRemoteIPAddress);
        }
        /** {@inheritDoc} */
        @Override
        protected int onLoginRequest(String strClientId, String strToken, StringBuilder strbResult)
        {
        	
            return bdcpServer.onLoginRequest(strClientId,
                                             strToken,
                                             strbResult);
        }
        /** {@inheritDoc} */
        @Override
        protected void onLogined(String strClientId, String strToken, String strResponse)
        {
        	
            bdcpServer.onLogined(strClientId,
                                 strToken,
                                 strResponse);
        }
        /** {@inheritDoc} */
        @Override
        protected void onLogouted(String strClientId)
        {
            bdcpServer.onLogouted(strClientId);
        }
        /** {@inheritDoc} */
        @Override
        protected void onDisconnected(String strClientId, String strClientIP)
        {
            Client client = null;
            synchronized (hmClient)
            {
                client = hmClient.get(strClientId);
            }
            
            if (client == null)
            {
                return;
            }
            
            // 关闭大数据接收
            byte byResult = 2;
            // On a disconnect no packet exists, so empty attached data is passed to every end
            // event.
            byte[] bysAttachedData = new byte[0];
            
            // Receivers are only reported, not removed. The whole Client record is dropped at the
            // end of this method.
            for (Map.Entry<String, BigDataReceiver> entry : client.hmBigDataReceiver.entrySet())
            {
                String strDataId = entry.getKey();
                BigDataReceiver receiver = entry.getValue();
                                
                bdcpServer.onBigDataSendingEndReceived(strClientId,
                                                       strDataId,
                                                       byResult,
                                                       bysAttachedData);
            }
            
            // 关闭大数据发送, 遍历副本, 因为循环中会移除发送线程
            for (Map.Entry<String, BigDataSender> entry : new HashMap<String, BigDataSender>(client.hmBigDataSender).entrySet())
            {
                String strDataId = entry.getKey();
                BigDataSender sender = entry.getValue();
                
                // In work mode 0 senders are never started by this class, so a disconnect only
                // reports the receiving end for each pending id.
                if (nWorkMode == 0)
                {
                    bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                             strDataId,
                                                             byResult,
                                                             bysAttachedData);
                    
                    continue;
                }
                
                // byResult is always 2 here, so every started or pending sender is stopped and
                // both end events fire. The else branch does not run in this method.
                if (byResult != 0)
                {
                    synchronized (client.hmBigDataSender)
                    {
                        sender = client.hmBigDataSender.remove(strDataId);
                    }
                    
                    if (sender != null)
                    {
                        // The thread is stopped the same way as for an end command from the
                        // client. Being marked passive, it sends no end command on exit.
                        sender.bPassive = true;
                        sender.byResult = byResult;
                        sender.stop();
                        
                        bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                                 strDataId,
                                                                 byResult,
                                                                 bysAttachedData);
                        
                        bdcpServer.onBigDataSendingEnded(strClientId,
                                                         strDataId,
                                                         byResult,
                                                         bysAttachedData);
                    }
                }
                else
                {
                    bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                             strDataId,
                                                             byResult,
                                                             bysAttachedData);
                }
            }

            // The subclass hears of the disconnect only after all per-transfer end events. The
            // Client record is removed last, so those callbacks can still call methods that look
            // the client up.
            bdcpServer.onDisconnected(strClientId, strClientIP);
            
            synchronized (hmClient)
            {
                client = hmClient.remove(strClientId);
            }
        }
        /** {@inheritDoc} */
        @Override
        protected byte[] onDataReceived(String strClientId,
                                        byte[] bysData,
                                        ByteExt byResonseEncryptFlag)
        {
            // Replies to incoming data always use the server-wide encrypt flag, whatever the
            // incoming packet used.
            byResonseEncryptFlag.setValue(byEncryptFlag);
            
            if (bysData == null || bysData.length < 1)
            {
                return null;
            }
            
            // 普通数据接收
            if (bysData[0] == 0)
            {
                // Ordinary data carries a single 0 command byte, which is stripped here. The
                // subclass's return value is sent back as the response.
                byte[] bysValidData = new byte[bysData.length - 1];
                System.arraycopy(bysData, 1, bysValidData, 0, bysValidData.length);
                
                return bdcpServer.onDataReceived(strClientId,
                                                 bysValidData);
            }
            
            // 大数据接收
            Client client = null;
            synchronized (hmClient)
            {
                client = hmClient.get(strClientId);
            }
            
            if (client == null)
            {
                return null;
            }
            
            // 获取数据Id
            if (bysData.length < 1 + 4)
            {
                return null;
            }
            
            // Every big-data command carries the data id as a 4-byte length at offset 1, followed
            // by that many bytes. A negative length, or one longer than the rest of the packet,
            // drops the packet without any reply.
            int nDataIdLength = Utility.readInt(bysData, 1);
            if (nDataIdLength < 0 || nDataIdLength > bysData.length - 1 - 4)
            {
                return null;
            }
            
            // All fields after the id are located at 1 + 4 + id length. For example, the id "ab"
            // (2 bytes) puts the command's own fields at offset 7.
            byte[] bysDataId = Utility.readBytes(bysData, 1);
            String strDataId = null;
            
            // If decoding fails, strDataId stays null. The lookups below are then made under a
            // null key.
            try{strDataId = new String(bysDataId, "utf-8");}catch(Exception excp){}
            
            // 大数据准备
            if (bysData[0] == 1)
            {
                // The apply command (1) needs an 8-byte data size after the id. Everything after
                // that size, possibly nothing, is the attached data.
                if (bysData.length < 1 + 4 + bysDataId.length + 8)
                {
                    return null;
                }
                
                long lDataSize = Utility.readLong(bysData, 1 + 4 + bysDataId.length);
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 8,
                                                           bysData.length - 1 - 4 - bysDataId.length - 8);
                
                // Only one receiver is kept per data id for each client. A repeated apply with the
                // same id replaces the earlier receiver and its received-size count.
                BigDataReceiver receiver = new BigDataReceiver(strDataId, lDataSize, bysAttachedData);
                
                String strReceiverKey = strDataId;
                synchronized (client.hmBigDataReceiver)
                {
                    client.hmBigDataReceiver.put(strReceiverKey, receiver);
                }
                
                bdcpServer.onBigDataApplyReceived(strClientId,
                                                  strDataId,
                                                  lDataSize,
                                                  bysAttachedData);
                
                return null;
            }
            
            // 大数据准备回复
            if (bysData[0] == 2)
            {
                if (bysData.length < 1 + 4 + bysDataId.length + 1)
                {
                    return null;
                }
                
                // In work mode 0 the feedback is only reported. No sender thread is looked up or
                // started, so the subclass drives the block sending itself.
                if (nWorkMode == 0)
                {
                    byte byFeedback = bysData[1 + 4 + bysDataId.length];
                    byte[] bysAttachedData = Utility.readBytes(bysData,
                                                               1 + 4 + bysDataId.length + 1,
                                                               bysData.length - 1 - 4 - bysDataId.length - 1);
                    
                	bdcpServer.onBigDataFeedbackReceived(strClientId,
                                                         strDataId,
                                                         byFeedback,
                                                         bysAttachedData);
                    
                    return null;
                }
                                
                // 获取发送线程
                BigDataSender sender = null;
                synchronized (client.hmBigDataSender)
                {
                    sender = client.hmBigDataSender.get(strDataId);
                }
                
                // Feedback for an id that has no pending sender, for example one already cancelled
                // or ended, is ignored, and the subclass is not notified.
                if (sender == null)
                {
                    return null;
                }
                
                byte byFeedback = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                bdcpServer.onBigDataFeedbackReceived(strClientId,
                                                     strDataId,
                                                     byFeedback,
                                                     bysAttachedData);
                
                // Feedback 0 means the client declined the data. The sender is dropped without
                // ever being started, and no end command is sent. Any nonzero feedback starts the
                // sending thread.
                if (byFeedback == 0)
                {
                	// 从发送队列中移除
                    synchronized (client.hmBigDataSender)
                    {
                        client.hmBigDataSender.remove(strDataId);
                    }
                    
                    return null;
                }
                
                sender.start();
                
                return null;
            }
            
            // 大数据块接收
            if (bysData[0] == 3)
            {
                // The block command (3) needs a 4-byte block index and an 8-byte data offset after
                // the id. The rest of the packet is the block, which may be empty.
                if (bysData.length < 1 + 4 + bysDataId.length + 4 + 8)
                {
                    return null;
                }
                
                BigDataReceiver receiver = null;
                synchronized (client.hmBigDataReceiver)
                {
                    receiver = client.hmBigDataReceiver.get(strDataId);
                }
                
                // Blocks for an unknown id, for example one arriving after its end command removed
                // the receiver, are dropped silently.
                if (receiver == null)
                {
                    return null;
                }
                
                int nBlockIndex = Utility.readInt(bysData, 1 + 4 + bysDataId.length);
                
                long lDataIndex = Utility.readLong(bysData, 1 + 4 + bysDataId.length + 4);
                
                byte[] bysDataBlock = Utility.readBytes(bysData,
                                                        1 + 4 + bysDataId.length + 4 + 8,
                                                        bysData.length - 1 - 4 - bysDataId.length - 4 - 8);
                
                // The received size is only accumulated here. It is not compared with the size
                // announced in the apply.
                receiver.lReceivedSize += bysDataBlock.length;
                
                bdcpServer.onBigDataBlockReceived(strClientId,
                                                  strDataId,
                                                  nBlockIndex,
                                                  lDataIndex,
                                                  bysDataBlock);
                
                return null;
            }
            
            // 大数据结束发送
            if (bysData[0] == 4)
            {
                if (bysData.length < 1 + 4 + bysDataId.length + 1)
                {
                    return null;
                }
                
                BigDataReceiver receiver = null;
                synchronized (client.hmBigDataReceiver)
                {
                    receiver = client.hmBigDataReceiver.get(strDataId);
                }
                
                if (receiver == null)
                {
                    return null;
                }
                
                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                // The receiver is removed before the subclass is told of the end, so blocks
                // arriving during or after that callback are ignored.
                synchronized (client.hmBigDataReceiver)
                {
                    client.hmBigDataReceiver.remove(strDataId);
                }
                
                bdcpServer.onBigDataSendingEndReceived(strClientId,
                                                       strDataId,
                                                       byResult,
                                                       bysAttachedData);
                
                return null;
            }
            
            // 接收端结束接收
            if (bysData[0] == 5)
            {
                if (bysData.length < 1 + 4 + bysDataId.length + 1)
                {
                    return null;
                }
                
                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                // In work mode 0 there is no sender thread to stop, so an end of receiving from
                // the client is only reported.
                if (nWorkMode == 0)
                {
                	bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                             strDataId,
                                                             byResult,
                                                             bysAttachedData);
                    
                    return null;
                }
                
                // A nonzero result means the client gave up receiving. The sender thread is
                // removed and stopped with that result, and the subclass gets both the
                // receiving-end and the sending-ended events. A result of 0 only reports the
                // receiving end and leaves the sender running.
                if (byResult != 0)
                {
                    BigDataSender sender = null;
                    synchronized (client.hmBigDataSender)
                    {
                        sender = client.hmBigDataSender.remove(strDataId);
                    }
                    
                    if (sender != null)
                    {
                        // These fields are set before stop() so the thread sees them on exit and
                        // sends no end command of its own.
                        sender.bPassive = true;
                        sender.byResult = byResult;
                        sender.stop();
                        
                        bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                                 strDataId,
                                                                 byResult,
                                                                 bysAttachedData);
                        
                        bdcpServer.onBigDataSendingEnded(strClientId,
                                                         strDataId,
                                                         byResult,
                                                         bysAttachedData);
                    }
                }
                else
                {
                	bdcpServer.onBigDataReceivingEndReceived(strClientId,
                                                             strDataId,
                                                             byResult,
                                                             bysAttachedData);
                }
                
                return null;
            }
            
            // An unknown command byte is not answered. It raises an exception back into the NCP
            // layer.
            throw new RuntimeException("Invalid BigData command: " + bysData[0]);
        }
        /** {@inheritDoc} */
        @Override
        protected void onDataSentResult(String strClientId,
                                        String strDataId,
                                        byte[] bysData,
                                        Return ret,
                                        byte[] bysRespData)
        {
            // Send results come back with the packet as queued, so the command byte at index 0
            // tells which kind of send finished. Ordinary data has that byte stripped before it is
            // reported.
            if (bysData[0] == 0)
            {
                byte[] bysValidData = new byte[bysData.length - 1];
                System.arraycopy(bysData, 1, bysValidData, 0, bysValidData.length);
                bdcpServer.onDataSentResult(strClientId,
                                        strDataId,
                                        bysValidData,
                                        ret,
                                        bysRespData);
                
                return;
            }
            
            Client client = null;
            synchronized (hmClient)
            {
                client = hmClient.get(strClientId);
            }
            
            if (client == null)
            {
                return;
            }
            
            // Offsets are recomputed from the id's length in UTF-8, the charset the packets
            // themselves were built with.
            byte[] bysDataId = strDataId.getBytes(Utility.UTF_8);
            
            if (bysData[0] == 1)
            {
                long lDataSize = Utility.readLong(bysData, 1 + 4 + bysDataId.length);
                
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 8,
                                                           bysData.length - 1 - 4 - bysDataId.length - 8);
                
                bdcpServer.onBigDataApplySentResult(strClientId,
                                                    strDataId,
                                                    lDataSize,
                                                    bysAttachedData,
                                                    ret);
                
                return;
            }
            
            if (bysData[0] == 2)
            {
                byte byFeedback = bysData[1 + 4 + bysDataId.length];
                
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                bdcpServer.onBigDataFeedbackSent(strClientId,
                                                 strDataId,
                                                 byFeedback,
                                                 bysAttachedData,
                                                 ret);
                
                return;
            }
            
            if (bysData[0] == 3)
            {
                // In work mode 0 there is no flow-control counter to advance, so the block result
                // is only reported.
                if (nWorkMode == 0)
                {
                    int nBlockIndex = Utility.readInt(bysData, 1 + 4 + bysDataId.length);
                    long lDataIndex = Utility.readLong(bysData, 1 + 4 + bysDataId.length + 4);
                    
                    byte[] bysDataBlock = Utility.readBytes(bysData,
                                                            1 + 4 + bysDataId.length + 4 + 8,
                                                            bysData.length - 1 - 4 - bysDataId.length - 4 - 8);
                    
                    bdcpServer.onBigDataBlockSentResult(strClientId,
                                                        strDataId,
                                                        nBlockIndex,
                                                        lDataIndex,
                                                        bysDataBlock,
                                                        ret);
                    
                    return;
                }
                
                BigDataSender sender = null;
                synchronized (client.hmBigDataSender)
                {
                    sender = client.hmBigDataSender.get(strDataId);
                }
                
                if (sender == null)
                {
                    return;
                }
                
                int nBlockIndex = Utility.readInt(bysData, 1 + 4 + bysDataId.length);
                long lDataIndex = Utility.readLong(bysData, 1 + 4 + bysDataId.length + 4);
                
                byte[] bysDataBlock = Utility.readBytes(bysData,
                                                        1 + 4 + bysDataId.length + 4 + 8,
                                                        bysData.length - 1 - 4 - bysDataId.length - 4 - 8);
                
                // This counter has to be advanced before the callback so the sender loop can
                // release the next queue slot. It is advanced whatever the Return code is.
                sender.aiSentBlockCount.incrementAndGet();
                
                bdcpServer.onBigDataBlockSentResult(strClientId,
                                                    strDataId,
                                                    nBlockIndex,
                                                    lDataIndex,
                                                    bysDataBlock,
                                                    ret);
                
                return;
            }
            
            if (bysData[0] == 4)
            {
                byte byResult = bysData[1 + 4 + bysDataId.length];
                
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                // The sender is removed only after its end command has been sent and reported.
                // Feedback or cancel calls that arrive before this point can still find it.
                bdcpServer.onBigDataSendingEnded(strClientId,
                                                 strDataId,
                                                 byResult,
                                                 bysAttachedData);
                
                synchronized (client.hmBigDataSender)
                {
                    client.hmBigDataSender.remove(strDataId);
                }
                
                return;
            }
            
            if (bysData[0] == 5)
            {
                byte byResult = bysData[1 + 4 + bysDataId.length];
                
                byte[] bysAttachedData = Utility.readBytes(bysData,
                                                           1 + 4 + bysDataId.length + 1,
                                                           bysData.length - 1 - 4 - bysDataId.length - 1);
                
                // The receiver is removed once the end-of-receiving command has gone out, whatever
                // the send result, so later blocks for this id are dropped.
                synchronized (client.hmBigDataReceiver)
                {
                    client.hmBigDataReceiver.remove(strDataId);
                }
                
                bdcpServer.onBigDataReceivingEndSentResult(strClientId,
                                                           strDataId,
                                                           byResult,
                                                           bysAttachedData,
                                                           ret);
                
                return;
            }
            
            throw new RuntimeException("Invalid BigData command: " + bysData[0]);
        }
        /**
         * Big data communication protocol server Constructor.
         */
        public MyNCPServer(BDCPServer bdcpServer,
        				   int nReadThreadCount,
        				   int nWriteThreadCount,
        				   int nTimeoutCheckingThreadCount)
        {
            super(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount);
            
            this.bdcpServer = bdcpServer;
        }
    }
    /**
     * Set port which server binded.
     */
    public void setPort(int nPort)
    {
        ncpServer.setPort(nPort);
    }
    /**
     * Set block queue size while sending big data.<p>
     * Big data will be divided into many small blocks by server, then send to client end by blocks.<p>
     * By this method set block queue size, changes can optimize server's big data throughput rate.<p>
     * When you set a big block queue size:<p>
     * Advantages: Speed big data sending.<p>
     * Disadvantages: Big block queue size able to makes memory high-ups.<p>
     * Generally suggested increase appropriate block queue size in server condition.<p>
     * <p>Default value: 1.</p>
     */
    public void setSendingBlockQueueSize(int nSize)
    {
        nSendingBlockQueueSize = nSize;
    }
    /**
     * Get max block queue size while sending big data.<p>
     * For explanation, please read this method: setSendingBlockQueueSize.
     * @return Maximum size of the queue block.
     */
    public int getSendingBlockQueueSize()
    {
        return nSendingBlockQueueSize;
    }
    /**
     * Get client's connection timeout(Unit: ms.)
     * @return Timeout (Unit:ms.)
     */
    public int getConnectionTimeout()
    {
        return ncpServer.getConnectionTimeout();
    }
    /**
     * Set client's connection timeout(Unit:ms.)
     * @param nTimeout Timeout.
     */
    public void setConnectionTimeout(int nTimeout)
    {
        ncpServer.setConnectionTimeout(nTimeout);
    }
    /**
     * Get data send timeout with client.(Unit: ms.)
     * @return Timeout.
     */
    public int getDataTimeout()
    {
        return ncpServer.getDataTimeout();
    }
    /**
     * 设置数据发送超时.
     * @param nTimeout 超时时间.
     */
    public void setDataTimeout(int nTimeout)
    {
        ncpServer.setDataTimeout(nTimeout);
    }
    /**
     * 获取大数据工作模式 
     * @return 工作模式
     */
    public int getWorkMode()
    {
    	return nWorkMode;
    }
    /**
     * Get encrypt flag.
     * @return Encrypt flag.
     */
    public byte getEncryptFlag()
    {
        return byEncryptFlag;
    }
    /**
     * Set encrypt flag.
     * @param byEncryptFlag Encrypt flag.
     */
    public void setEncryptFlag(byte byEncryptFlag)
    {
        this.byEncryptFlag = byEncryptFlag;
    }
    /**
     * Start server.
     * @return 0: Success.<br>
     *         Other: Error code.
     */
    public Return start()
    {
        return ncpServer.start();
    }
    /**
     * Stop server.
     */
    public void stop()
    {
        ncpServer.stop();
    }
    /**
     * Send ordinary data to client end.
     * Client endopen event onDataReceived will be notify while in receving end.
     * @param strClientId Client id.
     * @param strDataId Data id, this id does not conflict, it is useful only when client feedback return result.
     * @param bysData Data.
     * @param byEncryptFlag Whether encrypted.0 - not encrypt, other - encrypt.
     * @return 0: Success.<br>
     *         Other: Error code.
     */
    public Return addData(String strClientId, String strDataId, byte[] bysData, byte byEncryptFlag)
    {
        // Ordinary data is prefixed with command byte 0 so the client can tell it apart from
        // big-data commands 1 to 5. For example, 10 data bytes become an 11-byte packet.
        byte[] bysNewData = new byte[bysData.length + 1];
        
        bysNewData[0] = 0;
        System.arraycopy(bysData, 0, bysNewData, 1, bysData.length);
        
        Return ret = ncpServer.addData(strClientId,
                                       strDataId,
                                       bysNewData,
                                       byEncryptFlag);
        
        return ret;
    }
    /**
     * Send ordinary data to client end and wait for response from it.
     * @param strClientId Client id.
     * @param strDataId Data id, this id does not conflict, it is useful only when client feedback return result.
     * @param bysData Data.
     * @param byEncryptFlag Whether encrypted.0 - not encrypt, other - encrypt.
     * @param ret Sent result.
     * @return Reponse data, it is decrypted.
     */
    public byte[] sendData(String strClientId,
                           String strDataId,
                           byte[] bysData,
                           byte byEncryptFlag,
                           Return ret)
    {
        // This uses the same 0-prefix framing as addData, but waits for the response instead of
        // getting a later sent-result event.
        byte[] bysNewData = new byte[bysData.length + 1];
        
        bysNewData[0] = 0;
        System.arraycopy(bysData, 0, bysNewData, 1, bysData.length);
        
        byte[] bysResponse = ncpServer.sendData(strClientId,
                                                strDataId,
                                                bysNewData,
                                                byEncryptFlag,
                                                ret);
       
        return bysResponse;
    }
    /**
     * Send request of big data sending.
     * Client end event onBigDataApplyReceived will be notify if request data transfer success.
     * @param strClientId Client id.
     * @param strDataId Data id, this id does not conflict, it is useful only when client feedback return result.
     * @param lDataSize Big data amount.
     * @param bysAttachedData Custom attachment data.
     * @return 0 - Success.<br>
     *         Other - Error code.
     */
    public Return addBigDataApply(String strClientId,
    							  String strDataId,
    							  long lDataSize,
    							  byte[] bysAttachedData)
    {
        Client client = null;
        synchronized (hmClient)
        {
            client = hmClient.get(strClientId);
        }
        
        // Unlike the other add methods, an unknown client here raises an exception instead of
        // returning an error code.
        if (client == null)
        {
            throw new RuntimeException("Client not found: " + strClientId);
        }
        
        // 发送大数据申请
        byte[] bysDataId = null;
        try{bysDataId = strDataId.getBytes("utf-8");}catch(Exception excp){}
        
        // The apply layout is command 1, 4-byte id length, id bytes, 8-byte data size, then the
        // attached data. For example, id "ab" with 3 attached bytes makes 1+4+2+8+3 = 18 bytes.
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 8 + bysAttachedData.length];
        
        bysNewData[0] = 1;
        
        int nIndex = 1;
        nIndex = Utility.writeBytes(bysDataId, bysNewData, nIndex);
        nIndex = Utility.writeLong(lDataSize, bysNewData, nIndex);
        System.arraycopy(bysAttachedData, 0, bysNewData, nIndex, bysAttachedData.length);
        
        // 发送线程
        BigDataSender bdSender = new BigDataSender(client,
        										   this,
                                                   strDataId,
                                                   lDataSize,
                                                   bysAttachedData);
        
        synchronized (client.hmBigDataSender)
        {
            // A second apply with the same id replaces the earlier sender in the map. The earlier
            // thread, if running, is not stopped here.
            client.hmBigDataSender.put(strDataId, bdSender);
        }

        Return ret = ncpServer.addData(strClientId, strDataId, bysNewData, byEncryptFlag);
        // If the apply could not be queued, the registered sender is undone, since no feedback
        // will ever come for it.
        if (ret.getCode() != 0)
        {
            synchronized (client.hmBigDataSender)
            {
                client.hmBigDataSender.remove(strDataId);
            }
        }
        
        return ret;
    }
    /**
     * Send feedback of a big data sending request.
     * @param strClientId Client id.
     * @param strDataId Data id, this id does not conflict, it is useful only when client feedback return result.
     * @param byFeedback 请求处理结果
     * @param bysAttachedData Custom attachment data.
     * @return 0 - Success.<br>
     *         Other - Error code.
     */
    public Return addBigDataFeedback(String strClientId,
	    							 String strDataId,
	    							 byte byFeedback,
	    							 byte[] bysAttachedData)
    {
    	// Null attached data is turned into an empty array so the length arithmetic below works.
    	if (bysAttachedData == null)
    	{
    		bysAttachedData = new byte[0];
    	}
    	
        // 发送大数据申请反馈
        byte[] bysDataId = null;
        try{bysDataId = strDataId.getBytes("utf-8");}catch(Exception excp){}
        
        // The feedback layout is command 2, the id field, 1 feedback byte, then the attached data.
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];
        
        bysNewData[0] = 2;
        
        int nIndex = 1;
        nIndex = Utility.writeBytes(bysDataId, bysNewData, nIndex);
        bysNewData[nIndex] = byFeedback;
        nIndex++;
        System.arraycopy(bysAttachedData, 0, bysNewData, nIndex, bysAttachedData.length);
        
        Return ret = ncpServer.addData(strClientId, strDataId, bysNewData, byEncryptFlag);
        
        return ret;
    }
    /**
     * Send big data block.
     * 该方法为发送一个大数据块
     * @param strClientId Client id.
     * @param strDataId Data id.
     * @param nBlockIndex Sent data block index.
     * @param lDataIndex Sent data offset position.
     * @param bysDataBlock Sent data.
     * @return 0 - Success.<br>
     *         Other - Error code.
     */
    public Return addBigDataBlock(String strClientId,
    							 String strDataId,
                                 int nBlockIndex,
                                 long lDataIndex,
                                 byte[] bysDataBlock)
    {
    	byte[] bysDataId = null;
        try{bysDataId = strDataId.getBytes("utf-8");}catch(Exception excp){}
        
        // The block layout is command 3, the id field, a 4-byte block index, an 8-byte data
        // offset, then the block. That is 17 bytes of overhead plus the id: a 2048-byte block with
        // id "ab" makes 2067 bytes.
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 4 + 8 + bysDataBlock.length];
        
        bysNewData[0] = 3;
        int nIndex = 1;
        nIndex = Utility.writeBytes(bysDataId, bysNewData, nIndex);
        nIndex = Utility.writeInt(nBlockIndex, bysNewData, nIndex);
        nIndex = Utility.writeLong(lDataIndex, bysNewData, nIndex);
        System.arraycopy(bysDataBlock, 0, bysNewData, nIndex, bysDataBlock.length);
        
        Return ret = ncpServer.addData(strClientId,
        							   strDataId,
        							   bysNewData,
                                       byEncryptFlag);
        
        return ret;
    }
    /**
     * 发送结束发送命令
     * @param strClientId 请求发送的客户端Id.
     * @param strDataId 请求发送的大数据Id.
     * @param byResult 发送结果, 0表示成功
     * @param bysAttachedData 附加数据.
     */
    public Return addBigDataSendingEnd(String strClientId,
                                       String strDataId,
                                       byte byResult,
                                       byte[] bysAttachedData)
    {
        Client client = null;
        synchronized (hmClient)
        {
            client = hmClient.get(strClientId);
        }
        
        if (client == null)
        {
            return Return.valueOf(-1, "Invalid client id: " + strClientId);
        }
        
        // 发送大数据传送结束
        byte[] bysDataId = null;
        try{bysDataId = strDataId.getBytes("utf-8");}catch(Exception excp){}
        
        // The end layout is command 4, the id field, 1 result byte, then the attached data. It is
        // the same shape as commands 2 and 5.
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];
        
        bysNewData[0] = 4;
        int nIndex = 1;
        nIndex = Utility.writeBytes(bysDataId, bysNewData, nIndex);
        bysNewData[nIndex] = byResult;
        nIndex++;
        System.arraycopy(bysAttachedData, 0, bysNewData, nIndex, bysAttachedData.length);
        
        Return ret = ncpServer.addData(strClientId,
				          		       strDataId,
				          		       bysNewData,
				                       byEncryptFlag);
       
        // The sender stays registered after a successful send. It is removed when the send result
        // for command 4 arrives, or here if queuing failed.
        if (ret.getCode() != 0)
        {
            synchronized (client.hmBigDataSender)
            {
                client.hmBigDataSender.remove(strDataId);
            }
        }
        
        return ret;
    }
    /**
     * 发送完成接收的命令
     * @param strClientId 请求发送的客户端Id.
     * @param strDataId 请求发送的大数据Id.
     * @param byResult 接收结果, 0表示成功
     * @param bysAttachedData 附加数据.
     */
    public Return addBigDataReceivingEnd(String strClientId, String strDataId, byte byResult, byte[] bysAttachedData)
    {
    	// Null attached data becomes empty here, unlike in addBigDataSendingEnd, which expects a
    	// non-null array.
    	if (bysAttachedData == null)
    	{
    		bysAttachedData = new byte[0];
    	}
    	
        // 发送大数据传送结束
        byte[] bysDataId = null;
        try{bysDataId = strDataId.getBytes("utf-8");}catch(Exception excp){}
        
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];
        
        // Command 5 tells the client that this side has finished receiving. The receiver is
        // removed only when its send result comes back.
        bysNewData[0] = 5;
        int nIndex = 1;
        nIndex = Utility.writeBytes(bysDataId, bysNewData, nIndex);
        bysNewData[nIndex] = byResult;
        nIndex++;
        System.arraycopy(bysAttachedData, 0, bysNewData, nIndex, bysAttachedData.length);
        
        Return ret = ncpServer.addData(strClientId,
				          		       strDataId,
				          		       bysNewData,
				                       byEncryptFlag);
       
        return ret;
    }
    /**
     * 取消发送线程
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     */
    public void cancelBigDataSending(String strClientId, String strDataId)
    {
    	// In work mode 0 this class never starts sender threads, so there is nothing to cancel.
    	if (nWorkMode == 0)
        {
    		throw new RuntimeException("Work mode 0 cannot call cancelBigDataSending method");
        }
    	
        Client client = null;
        synchronized (hmClient)
        {
            client = hmClient.get(strClientId);
        }
        
        if (client == null)
        {
        	
            return;
        }
        
        BigDataSender sender = null;
        synchronized (client.hmBigDataSender)
        {
            sender = client.hmBigDataSender.get(strDataId);
        }
        
        if (sender == null)
        {
            return;
        }
        
        // Result 1 marks a cancel. The value goes into the end command the thread sends as it
        // exits. The sender stays in the map until that command's send result removes it.
        sender.byResult = 1;
        sender.stop();
    }
    /**
     * 如果不是每块都确认的话, 可以发送一个该命令给发送端, 结束接收该数据
     * 这时候该数据的接收状态标记为接收失败
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     */
    public void cancelBigDataReceiving(String strClientId, String strDataId)
    {
        Client client = null;
        synchronized (hmClient)
        {
            client = hmClient.get(strClientId);
        }
        
        if (client == null)
        {
        	
            return;
        }
        
        BigDataReceiver receiver = null;
        synchronized (client.hmBigDataReceiver)
        {
        	receiver = client.hmBigDataReceiver.get(strDataId);
        }
        
        if (receiver == null)
        {
            return;
        }
        
        // The receiver's own attached data from the apply is sent back with result 1. The receiver
        // stays registered until the send result for command 5 arrives.
        addBigDataReceivingEnd(strClientId, strDataId, (byte) 1, receiver.bysAttachedData);
    }
    /**
     * A client has been connects to the server.
     * This method will be fired after the client connection receiving port connect to server successfully.
     * @param strClientId Client id.
     * @param strRemoteIPAddress Client IP address.
     */
    protected abstract void onConnected(String strClientId, String strRemoteIPAddress);
    /**
     * A client request be being authenticated.
     * Do not authenticate customers if the client method returns 0.<br>
     * After calling this event, while (client also is online) the method "onLogined" will be fired immediately if authentication successful.
     * Return value 0 indicates the authentication succsecfully.
     * If you don't want to be authenticated (aka, for testing purposes) can always return 0.
     * @param strClientId Client id.
     * @param strToken Identification information send by the client.
     * @param strbResult Authentication processing results.
     * @return 0，Success.Other value indicate the authencation failed.
     */
    protected abstract int onLoginRequest(String strClientId, String strToken, StringBuilder strbResult);
    /**
     * Authentication processing completed.
     * If return value of "onLoginRequest" was 0, the "onLogined" will be fired immediately after "onLoginRequest".
     * If you don't want to be authenticated (just the test), you can directly return a 0 value in "onLoginRequest" method.
     * @param strClientId Client id.
     * @param strToken Identification information send by the client.
     * @param strResponse Authentication processing results.
     */
    protected abstract void onLogined(String strClientId, String strToken, String strResponse);
    /**
     * Client logout.
     * @param strClientId Client id.
     */
    protected abstract void onLogouted(String strClientId);
    /**
     * Client connection disconnect.
     * @param strClientId Client id.
     * @param strClientIP Client IP Address.
     */
    protected abstract void onDisconnected(String strClientId, String strClientIP);
    /**
     * Received a common data from client.
     * @param strClientId Client id.
     * @param bysData Received data.
     * @return Returned data.
     */
    protected abstract byte[] onDataReceived(String strClientId, byte[] bysData);
    /**
     * Receive big data sending response.
     * @param strClientId Client id.
     * @param strDataId Data id.
     * @param bysData Sent data.
     * @param ret Sent data result.
     * @param bysRespData Response data from receiving end.
     */
    protected abstract void onDataSentResult(String strClientId,
    										 String strDataId,
                                             byte[] bysData,
                                             Return ret,
                                             byte[] bysRespData);
    /**
     * Receive big data sending request.
     * We suggest to set the BigDataReceiver work mode as ready state while this event recetion.
     * And start to receive and process the data block after receving event onBigDataBlockReceived.
     * You also can use this event make a comform to the sending end, in order to make sure receiving end already ready.
     * If receiving end will is unable to rebucilld big data according to reveived data block,
     * You can calls addBigDataReceivingEnd method to notify sending end.
     * On the other hand,
     * if it can gradually rebuild big data according to rebuilding contents of class BigDataReceiver,
     * you can calls addBigDataFeedback method to notify sending finish, but do not notify reveived finish.
     * @param strClientId Client id.
     * @param strDataId Data id.
     * @param lDataSize Big data size apply to receive.
     * @param bysAttachedData Attached data.
     */
    protected abstract void
        onBigDataApplyReceived(String strClientId, String strDataId, long lDataSize, byte[] bysAttachedData);
    /**
     * 接收到局数据请求反馈
     * 当接收端接收到大数据请求反馈时触发该事件
     * 接收端需要根据该byFeedback来分析是否要停止发送数据, 调用cancelBigDataSending来停止发送
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     * @param byFeedback 反馈结果
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataFeedbackReceived(String strClientId,
                                                      String strDataId,
                                                      byte byFeedback,
                                                      byte[] bysAttachedData);
    /**
     * Receive one big data block.
     * When notify received result is needed, the method addBigDataFeedback be called.
     * @param strClientId Client id.
     * @param strDataId Data id.
     * @param nBlockIndex Data block index received.
     * @param lDataIndex Data offset position received.
     * @param bysDataBlock Data received.
     */
    protected abstract void onBigDataBlockReceived(String strClientId,
                                                   String strDataId,
                                                   int nBlockIndex,
                                                   long lDataIndex,
                                                   byte[] bysDataBlock);
    /**
     * 客户端发送大数据结束
     * 当客户端发送结束, 该事件触发, 
     * 接收端可以根据这里的结束情况和onBigDataBlockReceived的调用情况
     * 更新大数据接收结果.
     * 同时决定是否调用addBigDataReceivingEnd方法, 结束该数据接收
     * 注意:该异常不表示接收结束, 发送端不关心接收端结果
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     * @param byResult 结束输出, 0表示正常完成
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataSendingEndReceived(String strClientId,
                                                        String strDataId,
                                                        byte byResult,
                                                        byte[] bysAttachedData);
    /**
     * 如果不是每块都确认的话, 该方法的含义为接收端是否主动要求结束接收
     * 如果每块都确认的话, 该方法的含义是接收端结束接收
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     * @param byResult 结束输出, 0表示正常完成
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataReceivingEndReceived(String strClientId,
                                                          String strDataId,
                                                          byte byResult,
                                                          byte[] bysAttachedData);
    /**
     * 当大数据准备调用结束.
     * @param strClientId 客户端Id.
     * @param strDataId 数据Id.
     * @param lDataSize 大数据大小.
     * @param bysAttachedData 附加数据.
     */
    protected abstract void onBigDataApplySentResult(String strClientId,
                                                     String strDataId,
                                                     long lDataSize,
                                                     byte[] bysAttachedData,
                                                     Return ret);
    /**
     * 当大数据准备反馈调用返回结果
     * @param strClientId 客户端Id
     * @param strDataId 数据编号
     * @param byFeedback 反馈结果
     * @param bysAttachedData 附加数据
     * @param ret 返回结果
     */
    protected abstract void onBigDataFeedbackSent(String strClientId,
                                                  String strDataId,
                                                  byte byFeedback,
                                                  byte[] bysAttachedData,
                                                  Return ret);
    /**
     * 获取大数据块
     * @param strClientId 客户端ID
     * @param strDataId 数据id
     * @param nBlockIndex 块索引
     * @param lDataIndex 数据偏移位置
     * @param bysDataBlock 返回数据块, 最大2048, 这范围内可以自由控制大小
     * @return 返回数据块大小, <0 表示结束
     */
    protected abstract int onBigDataGetBlock(String strClientId,
                                             String strDataId,
                                             int nBlockIndex,
                                             long lDataIndex,
                                             byte[] bysDataBlock);
    /**
     * 当调用该方法返回结果, 系统调用该事件
     * @param strClientId 客户端ID
     * @param strDataId 数据Id
     * @param nBlockIndex 块索引
     * @param lDataIndex 数据偏移位置
     * @param bysDataBlock 返回数据块
     * @param ret 数据块发送结果
     */
    protected abstract void onBigDataBlockSentResult(String strClientId,
                                                     String strDataId,
                                                     int nBlockIndex,
                                                     long lDataIndex,
                                                     byte[] bysDataBlock,
                                                     Return ret);
    /**
     * 发送结束
     * @param strClientId 客户端Id
     * @param strDataId 数据Id
     * @param byResult 执行结果RESULT_XXX
     * @param bysAttachedData 发送端添加的附加数据
     */
    protected abstract void onBigDataSendingEnded(String strClientId,
                                                  String strDataId,
                                                  byte byResult,
                                                  byte[] bysAttachedData);
    /**
     * 发送结束反馈
     * @param strClientId 客户端Id.
     * @param strDataId 数据Id.
     * @param byResult 执行结果RESULT_XXX.
     * @param bysAttachedData 附加数据.
     */
    protected abstract void onBigDataReceivingEndSentResult(String strClientId,
                                                            String strDataId,
                                                            byte byResult,
                                                            byte[] bysAttachedData,
                                                            Return ret);
    /**
     * Big data communication protocol server Constructor
     * @param nReadThreadCount Total thread count to read data buffer from each client's cache. Suggested One.
     * @param nWriteThreadCount Total thread count to write data buffer to each client's cache. Suggested One.
     * @param nTimeoutCheckingThreadCount Total thread count to monitor each client connection data resending alaways. Suggested One.
     * @param nWorkMode Big data work mode.
     */
    public BDCPServer(int nReadThreadCount,
    				  int nWriteThreadCount,
    				  int nTimeoutCheckingThreadCount,
    				  int nWorkMode)
    {
        // The NCP server is given this instance so its events can be routed to the abstract
        // callbacks.
        ncpServer = new MyNCPServer(this, nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount);
        hmClient = new HashMap<String, BDCPServer.Client>();
        byEncryptFlag = 0;
        // A default queue size of 1 means each block waits for the previous block's send result
        // before the next is fetched.
        nSendingBlockQueueSize = 1;
        this.nWorkMode = nWorkMode;
    }
    /**
     * Big data communication protocol server Constructor
     * @param nReadThreadCount Total thread count to read data buffer from each client's cache. Suggested One.
     * @param nWriteThreadCount Total thread count to write data buffer to each client's cache. Suggested One.
     * @param nTimeoutCheckingThreadCount Total thread count to monitor each client connection data resending alaways. Suggested One.
     */
    public BDCPServer(int nReadThreadCount, int nWriteThreadCount, int nTimeoutCheckingThreadCount)
    {
        // Work mode 0 is the default. In that mode the subclass sends blocks itself, and
        // cancelBigDataSending is rejected.
        this(nReadThreadCount, nWriteThreadCount, nTimeoutCheckingThreadCount, 0);
    }
}
