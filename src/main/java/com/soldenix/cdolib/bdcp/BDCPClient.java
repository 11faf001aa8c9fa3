/*
 * Layers a large-data transfer protocol on top of an NCPClient connection, with a one-byte command
 * at the head of every frame: 0 for ordinary data, 1 for an apply, 2 for the feedback to it, 3 for
 * a data block, 4 for sending ended and 5 for receiving ended. Outgoing frames are built by the
 * add methods and queued through the inner MyNCPClient. Incoming frames and send results come back
 * through that same object, which decodes them and calls the abstract callbacks. Two maps keyed by
 * data id, guarded by synchronizing on the map itself, hold the in-flight senders and receivers. A
 * sender is registered by addBigDataApply and started only after a nonzero feedback arrives; its
 * thread then pulls blocks from onBigDataGetBlock until the subclass signals the end.
 */
package com.soldenix.cdolib.bdcp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.ncp.NCPClient;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BDCPClient {
    /**
     * Adapter that receives every NCPClient callback and hands it to the owning BDCPClient,
     * keeping the explicit reference passed to its constructor. Lifecycle events pass through
     * unchanged; data events are decoded by the command byte first.
     */
    private class MyNCPClient extends NCPClient {
        @Override
        protected void onConnecting() {
            bdcpClient.onConnecting();
        }

        @Override
        protected void onConnected() {
            bdcpClient.onConnected();
        }

        @Override
        protected String onBeforeLogin() {
            return bdcpClient.onBeforeLogin();
        }

        /**
         * 登录结果回调接口
         *
         * @param strResult 进行登录后服务器返回的信息
         * @return 结果码, 登录成功返回0, 否则返回非零结果码
         */
        @Override
        protected int onLoginResult(String strResult) {
            return bdcpClient.onLoginResult(strResult);
        }

        @Override
        protected void onLogouted() {
            bdcpClient.onLogouted();
        }

        @Override
        protected void onDisconnected() {
            bdcpClient.onDisconnected();
        }

        /**
         * 数据接收完毕回调接口
         *
         * @param bysData            接收到的数据
         * @param byResonseEncryptFlag 一字节加密标志缓冲区, 如需修改返回数据加密算法, 可在此函数内修改为自定义的加密方式
         * @return 返回要发送的应答数据(无需应答返回null)
         */
        @Override
        protected byte[] onDataReceived(byte[] bysData, ByteExt byResonseEncryptFlag) {
            // The response encryption flag is set before any early return, so every reply,
            // including a null one, is tagged with the client's current flag.
            byResonseEncryptFlag.setValue(bdcpClient.byEncryptFlag);

            if (bysData == null || bysData.length < 1) {
                return null;
            }

            // Command 0 needs no field check: the payload is simply everything after the command
            // byte, so a one-byte frame yields an empty array.
            if (bysData[0] == 0) // 普通数据
            {
                byte[] bysValidData = new byte[bysData.length - 1];
                System.arraycopy(bysData, 1, bysValidData, 0, bysValidData.length);
                return bdcpClient.onDataReceived(bysValidData);
            }

            // Every big-data frame needs at least the command byte plus the 4-byte id length read
            // at offset 1; shorter frames are dropped silently.
            if (bysData.length < 1 + 4) {
                return null;
            }
            int nDataIdLength = Utility.readInt(bysData, 1);
            // The declared id length must fit in what follows the 5-byte header, so a negative or
            // oversized length cannot drive the reads below past the end of the array.
            if (nDataIdLength < 0 || nDataIdLength > bysData.length - 1 - 4) {
                return null;
            }
            int nFieldSize = 0;
            // Minimum size of the fixed fields after the id for each command: an 8-byte total size
            // for 1, one result or feedback byte for 2, 4 and 5, and a 4-byte block index plus an
            // 8-byte offset for 3. Unknown commands get 0 here and are rejected further down.
            switch (bysData[0]) {
                case 1:
                    nFieldSize = 8;
                    break;
                case 2:
                case 4:
                case 5:
                    nFieldSize = 1;
                    break;
                case 3:
                    nFieldSize = 4 + 8;
                    break;
                default:
                    nFieldSize = 0;
                    break;
            }
            // Drops frames too short for their fixed fields. For example, a command-1 frame of 10
            // bytes with a 3-byte id leaves 10 - 1 - 4 - 3 = 2 bytes, fewer than 8, so null is
            // returned.
            if (bysData.length - 1 - 4 - nDataIdLength < nFieldSize) {
                return null;
            }

            // Reads the id that sits behind its 4-byte length at offset 1. The offsets used below
            // add bysDataId.length to the 5-byte header.
            byte[] bysDataId = Utility.readBytes(bysData, 1);
            String strDataId = null;
            // If decoding fails the exception is swallowed and strDataId stays null, which is then
            // used as the map key.
            try {
                strDataId = new String(bysDataId, "utf-8");
            } catch (Exception e) {

            }

            // The receiver is registered before onBigDataApplyReceived runs, so blocks that arrive
            // right after the subclass answers can already find it. Registering an id that is
            // already present replaces the older receiver.
            if (bysData[0] == 1) // 大数据申请
            {
                long lDataSize = Utility.readLong(bysData, 1 + 4 + bysDataId.length);
                // The attached data is whatever follows the 8-byte size, so it may be empty.
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 8, bysData.length - 1 - 4 - bysDataId.length - 8);

                BigDataReceiver receiver = new BigDataReceiver(strDataId, lDataSize, bysAttachedData);
                synchronized (bdcpClient.hmBigDataReceiver) {
                    bdcpClient.hmBigDataReceiver.put(strDataId, receiver);
                }

                bdcpClient.onBigDataApplyReceived(strDataId, lDataSize, bysAttachedData);
                return null;
            }

            if (bysData[0] == 2) // 大数据申请回馈
            {
                BigDataSender sender = null;
                synchronized (bdcpClient.hmBigDataSender) {
                    sender = bdcpClient.hmBigDataSender.get(strDataId);
                }
                // Feedback for an id with no registered sender is ignored: the apply was never
                // made or its sender has already been removed.
                if (sender == null) // 不存在对应发送器时退出
                {
                    return null;
                }

                byte byFeedback = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                bdcpClient.onBigDataFeedbackReceived(strDataId, byFeedback, bysAttachedData);

                // Only a nonzero feedback starts the sender thread. A zero feedback removes the
                // sender, so later frames for that id find nothing and are ignored.
                if (byFeedback != 0) // 同意收大数据, 开始发送数据块
                {
                    sender.start();
                } else {
                    synchronized (bdcpClient.hmBigDataSender) {
                        bdcpClient.hmBigDataSender.remove(strDataId);
                    }
                }
            } else if (bysData[0] == 3) // 大数据数据块
            {
                BigDataReceiver receiver = null;
                synchronized (bdcpClient.hmBigDataReceiver) {
                    receiver = bdcpClient.hmBigDataReceiver.get(strDataId);
                }
                if (receiver == null) // 不存在对应接收器时退出
                {
                    return null;
                }

                // Block layout after the id is a 4-byte index, an 8-byte offset, then the block.
                // For example, with a 2-byte id and a 119-byte frame, the index is at 7, the
                // offset at 11, and the block starts at 19 with length 119 - 19 = 100.
                int nBlockIndex = Utility.readInt(bysData, 1 + 4 + bysDataId.length);
                long lDataIndex = Utility.readLong(bysData, 1 + 4 + bysDataId.length + 4);
                byte[] bysDataBlock = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 4 + 8, bysData.length - 1 - 4 - bysDataId.length - 4 - 8);
                // The receiver's running total grows by each block's length before the subclass
                // sees the block.
                receiver.lReceivedSize += bysDataBlock.length;

                bdcpClient.onBigDataBlockReceived(strDataId, nBlockIndex, lDataIndex, bysDataBlock);
            } else if (bysData[0] == 4) // 大数据发送结束
            {
                BigDataReceiver receiver = null;
                synchronized (bdcpClient.hmBigDataReceiver) {
                    receiver = bdcpClient.hmBigDataReceiver.get(strDataId);
                }
                if (receiver == null) // 不存在对应接收器时退出
                {
                    return null;
                }

                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                // The receiver entry is removed before the callback runs, so blocks that arrive
                // after the sender's end frame are no longer tracked.
                synchronized (bdcpClient.hmBigDataReceiver) {
                    bdcpClient.hmBigDataReceiver.remove(strDataId);
                }

                bdcpClient.onBigDataSendingEndReceived(strDataId, byResult, bysAttachedData);
            } else if (bysData[0] == 5) // 大数据接收结束
            {
                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                // A nonzero result means the peer cancelled receiving. The sender is removed and
                // marked passive, so its thread skips sending its own end frame. The subclass is
                // then told both that receiving ended and that sending ended. A zero result only
                // raises the receiving-end callback.
                if (byResult != 0) // 接收者取消接收时, 直接结束Client端的发送
                {
                    BigDataSender sender = null;
                    synchronized (bdcpClient.hmBigDataSender) {
                        sender = bdcpClient.hmBigDataSender.remove(strDataId);
                    }
                    if (sender != null) {
                        sender.bPassive = true;
                        sender.byResult = byResult;
                        sender.stop();
                        bdcpClient.onBigDataReceivingEndReceived(strDataId, byResult, bysAttachedData);
                        bdcpClient.onBigDataSendingEnded(strDataId, byResult, bysAttachedData);
                    }
                } else {
                    bdcpClient.onBigDataReceivingEndReceived(strDataId, byResult, bysAttachedData);
                }
            } else {
                // Any command byte other than 0 to 5 that reaches here is reported by throwing,
                // not by returning null.
                throw new RuntimeException("Invalid BigData command: " + bysData[0]);
            }

            return null;
        }

        /**
         * 回应数据发送结果回调接口
         *
         * @param strDataId 数据ID
         * @param bysData   发送的数据
         * @param ret       发送结果
         * @param bysRspData 返回数据(当接口具有回应数据时)
         */
        @Override
        protected void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysRspData) {
            // Called once a queued frame has been sent. Command 0 strips the prefix byte so the
            // subclass sees exactly the array it passed to addData or sendData.
            if (bysData[0] == 0) // 普通数据
            {
                byte[] bysValidData = new byte[bysData.length - 1];
                System.arraycopy(bysData, 1, bysValidData, 0, bysValidData.length);
                bdcpClient.onDataSentResult(strDataId, bysValidData, ret, bysRspData);
                return;
            }

            // The offsets below assume this byte length equals the UTF-8 length written into the
            // frame, so the id is encoded as UTF-8 here as well.
            byte[] bysDataId = strDataId.getBytes(Utility.UTF_8);

            // Send results for apply frames only report; the sender stays registered until
            // feedback arrives.
            if (bysData[0] == 1) // 大数据申请
            {
                long lDataSize = Utility.readLong(bysData, 1 + 4 + bysDataId.length);
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 8, bysData.length - 1 - 4 - bysDataId.length - 8);

                bdcpClient.onBigDataApplySentResult(strDataId, lDataSize, bysAttachedData, ret);
                return;
            }

            if (bysData[0] == 2) // 大数据申请回馈
            {
                byte byFeedback = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                bdcpClient.onBigDataFeedbackSent(strDataId, byFeedback, bysAttachedData, ret);
            } else if (bysData[0] == 3) // 大数据数据块
            {
                BigDataSender sender = null;
                synchronized (bdcpClient.hmBigDataSender) {
                    sender = bdcpClient.hmBigDataSender.get(strDataId);
                }
                // The block-sent result may come after the sender has already been removed, for
                // instance after a cancel; it is then dropped.
                if (sender == null) // 不存在对应发送器时退出
                {
                    return;
                }

                int nBlockIndex = Utility.readInt(bysData, 1 + 4 + bysDataId.length);
                long lDataIndex = Utility.readLong(bysData, 1 + 4 + bysDataId.length + 4);
                byte[] bysDataBlock = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 4 + 8, bysData.length - 1 - 4 - bysDataId.length - 4 - 8);
                // Each block-sent result, successful or not, frees one slot in the sender's
                // in-flight window checked by threadProc.
                sender.aiSentBlockCount.incrementAndGet();

                bdcpClient.onBigDataBlockSentResult(strDataId, nBlockIndex, lDataIndex, bysDataBlock, ret);
            } else if (bysData[0] == 4) // 大数据发送结束
            {
                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                // After the end frame goes out the sender has finished, so its entry is removed.
                // On a queue failure, addBigDataSendingEnd removes it instead.
                bdcpClient.onBigDataSendingEnded(strDataId, byResult, bysAttachedData);
                synchronized (bdcpClient.hmBigDataSender) {
                    bdcpClient.hmBigDataSender.remove(strDataId);
                }
            } else if (bysData[0] == 5) // 大数据接收结束
            {
                byte byResult = bysData[1 + 4 + bysDataId.length];
                byte[] bysAttachedData = Utility.readBytes(bysData, 1 + 4 + bysDataId.length + 1, bysData.length - 1 - 4 - bysDataId.length - 1);

                // Sending the receiving-end frame closes this side's receiver, which is how
                // cancelBigDataReceiving finally drops its entry.
                synchronized (bdcpClient.hmBigDataReceiver) {
                    bdcpClient.hmBigDataReceiver.remove(strDataId);
                }

                bdcpClient.onBigDataReceivingEndSentResult(strDataId, byResult, bysAttachedData, ret);
            } else {
                throw new RuntimeException("Invalid BigData command: " + bysData[0]);
            }
        }

        private BDCPClient bdcpClient;

        private MyNCPClient(BDCPClient bdcpClient) {
            this.bdcpClient = bdcpClient;
        }
    }

    /**
     * Thread that streams one big data item as command-3 frames, started when nonzero feedback
     * arrives. Block counters are touched only by this thread; aiSentBlockCount is atomic because
     * send results increment it from another thread. byResult and bPassive are set from outside to
     * shape the end of the transfer.
     */
    private class BigDataSender extends ThreadExt {
        BDCPClient bdcpClient;
        String strDataId = null;
        long lDataSize = 0;
        int nBlockIndex = 0;
        long lAddedSize = 0;
        AtomicLong alSentSize = null;
        byte[] bysAttachedData = null;
        int nAddedBlockCount = 0;
        AtomicInteger aiSentBlockCount = new AtomicInteger();
        byte byResult = 0;
        boolean bPassive = false; // 发送者是否被动结束(当接收者取消接收时)

        @Override
        protected void threadProc() {
            // A single 2048-byte buffer is reused for every block, matching the buffer size
            // promised to onBigDataGetBlock.
            byte[] bysDataBlock = new byte[2048];
            while (!abCanExit.get()) {
                // Number of blocks queued but not yet confirmed by a send result. With the default
                // limit of 10, the loop waits once 10 blocks are outstanding and resumes as
                // results come in.
                int nSendingSize = nAddedBlockCount - aiSentBlockCount.get();

                if (nSendingSize >= bdcpClient.nMaxSendingBlockQueueSize) {
                    sleep(1);
                    continue;
                }

                // The subclass fills the buffer and returns its size: 0 means no data yet, so the
                // thread waits and asks again with the same index and offset; a negative value
                // ends the loop normally.
                int nBlockSize = bdcpClient.onBigDataGetBlock(strDataId, nBlockIndex, lAddedSize, bysDataBlock);
                if (nBlockSize == 0) {
                    sleep(1);
                    continue;
                } else if (nBlockSize < 0) // 大数据数据块已发送结束
                {
                    break;
                }
                // Copies only the filled part, since the buffer is reused for the next block.
                byte[] bysValidData = new byte[nBlockSize];
                System.arraycopy(bysDataBlock, 0, bysValidData, 0, nBlockSize);

                Return ret = bdcpClient.addBigDataBlock(strDataId, nBlockIndex, lAddedSize, bysValidData);
                // A block that cannot be queued is reported through the block-sent callback and
                // ends the transfer. The end frame below is still sent unless the transfer is
                // passive.
                if (ret.getCode() != 0) {
                    bdcpClient.onBigDataBlockSentResult(strDataId, nBlockIndex, lAddedSize, bysAttachedData, ret);
                    break;
                }

                // Advances index and offset only after a successful queue. For example, blocks of
                // 2048, 2048 and 500 bytes are sent with offsets 0, 2048 and 4096, leaving
                // lAddedSize at 4596.
                nBlockIndex += 1;
                lAddedSize += nBlockSize;
                nAddedBlockCount += 1;
            }
            // A passive end means the receiver already cancelled, so no end frame is sent back.
            // Otherwise the end frame carries byResult: 0 for a normal finish, or 1 after
            // cancelBigDataSending.
            if (!bPassive) {
                bdcpClient.addBigDataSendingEnd(strDataId, byResult, bysAttachedData);
            }
        }

        /**
         * Block index and counters start at zero; the thread is not started here but later by the
         * feedback handler.
         */
        BigDataSender(BDCPClient bdcpClient, String strDataId, long lDataSize, byte[] bysAttachedData) {
            this.bdcpClient = bdcpClient;
            this.strDataId = strDataId;
            this.lDataSize = lDataSize;
            this.nBlockIndex = 0;
            this.alSentSize = new AtomicLong(0);
            this.bysAttachedData = bysAttachedData;
        }
    }

    protected abstract void onConnecting();

    protected abstract void onConnected();

    protected abstract String onBeforeLogin();

    protected abstract int onLoginResult(String strResult);

    protected abstract void onLogouted();

    protected abstract void onDisconnected();

    /**
     * 数据接收完毕回调接口
     *
     * @param bysData         接收到的数据
     */
    protected abstract byte[] onDataReceived(byte[] bysData);

    /**
     * 回应数据发送结果回调接口
     *
     * @param strDataId 数据ID
     * @param bysData   发送的数据
     * @param ret       发送结果
     * @param bysRspData 返回的回应数据
     */
    protected abstract void onDataSentResult(String strDataId, byte[] bysData, Return ret, byte[] bysRspData);

    /**
     * 大数据发送数据块时的回调接口
     *
     * @param strDataId          数据ID
     * @param nBlockIndex        数据块序号
     * @param lDataIndex         数据块在发送的数据中的起始偏移索引
     * @param bysDataBlockBuffer 要发送的数据块缓冲区, 为2048字节
     * @return 本次发送的数据块实际大小(<0为发送完毕，=0为暂无数据稍后再取，>0为实际大小，并填充bysDataBlockBuffer)
     */
    protected abstract int onBigDataGetBlock(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlockBuffer);

    /**
     * 申请大数据包收到申请包回调接口
     *
     * @param strDataId     数据ID
     * @param lDataSize     大数据大小
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataApplyReceived(String strDataId, long lDataSize, byte[] bysAttachedData);

    /**
     * 申请大数据包收到对方回馈数据包回调接口
     *
     * @param strDataId     数据ID
     * @param byFeedback    反馈结果
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataFeedbackReceived(String strDataId, byte byFeedback, byte[] bysAttachedData);

    /**
     * 大数据收到对方数据包时的回调接口
     *
     * @param strDataId    数据ID
     * @param nBlockIndex  数据块序号
     * @param lDataIndex   数据块在发送的数据中的起始偏移索引
     * @param bysDataBlock 接收到的数据块
     */
    protected abstract void onBigDataBlockReceived(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock);

    /**
     * 大数据收到对方发送结束包回调接口
     *
     * @param strDataId     数据ID
     * @param byResult      返回结果
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataSendingEndReceived(String strDataId, byte byResult, byte[] bysAttachedData);

    /**
     * 大数据收到对方接收结束包回调接口
     *
     * @param strDataId     数据ID
     * @param byResult      返回结果
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataReceivingEndReceived(String strDataId, byte byResult, byte[] bysAttachedData);

    /**
     * BDCPClient监听申请包发送情况的回调接口
     *
     * @param strDataId     数据ID
     * @param lDataSize     大数据大小
     * @param bysAttachedData 附加数据
     * @param ret           发送结果
     */
    protected abstract void onBigDataApplySentResult(String strDataId, long lDataSize, byte[] bysAttachedData, Return ret);

    /**
     * BDCPClient监听回馈包发送情况的回调接口
     *
     * @param strDataId     数据ID
     * @param byFeedback    反馈结果
     * @param bysAttachedData 附加数据
     * @param ret           发送结果
     */
    protected abstract void onBigDataFeedbackSent(String strDataId, byte byFeedback, byte[] bysAttachedData, Return ret);

    /**
     * BDCPClient监听数据块发送情况的回调接口
     *
     * @param strDataId    数据ID
     * @param nBlockIndex  数据块序号
     * @param lDataIndex   数据块在发送的数据中的起始偏移索引
     * @param bysDataBlock 发送的数据块
     * @param ret          发送结果
     */
    protected abstract void onBigDataBlockSentResult(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock, Return ret);

    /**
     * BDCPClient监听发送结束包发送情况的回调接口
     *
     * @param strDataId     数据ID
     * @param byResult      返回结果
     * @param bysAttachedData 附加数据
     */
    protected abstract void onBigDataSendingEnded(String strDataId, byte byResult, byte[] bysAttachedData);

    /**
     * BDCPClient监听接收结束包发送情况的回调接口
     *
     * @param strDataId     数据ID
     * @param byResult      返回结果
     * @param bysAttachedData 附加数据
     * @param ret           发送结果
     */
    protected abstract void onBigDataReceivingEndSentResult(String strDataId, byte byResult, byte[] bysAttachedData, Return ret);

    /**
     * client端连接方法
     *
     * @return 返回连接结果, 0为连接成功, 返回其他时认为连接失败
     */
    public Return start() {
        // Starting and stopping are delegated to the underlying NCP connection, whose result is
        // returned unchanged.
        Return ret = ncpClient.start();
        return ret;
    }

    /**
     * client端停止连接方法
     */
    public void stop() {
        ncpClient.stop();
    }

    /**
     * 加入数据发送任务
     *
     * @param strDataId 数据ID
     * @param bysData   发送的数据
     * @return 返回添加结果, 0为成功, 返回其他时认为添加失败
     */
    public Return addData(String strDataId, byte[] bysData) {
        // Ordinary data is sent with a leading 0 command byte; for example, a 3-byte payload
        // becomes a 4-byte frame whose first byte is 0. The receiving side strips that byte again.
        byte[] bysNewData = new byte[bysData.length + 1];

        bysNewData[0] = (byte) 0;
        System.arraycopy(bysData, 0, bysNewData, 1, bysData.length);

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        return ret;
    }

    /**
     * 同步发送数据
     *
     * @param strDataId  数据ID
     * @param bysData    发送的数据
     * @param ret        发送结果
     * @return 返回回应数据(只适用于具有回应数据的情况)
     */
    public byte[] sendData(String strDataId, byte[] bysData, Return ret) {
        byte[] bysNewData = new byte[bysData.length + 1];

        bysNewData[0] = (byte) 0;
        System.arraycopy(bysData, 0, bysNewData, 1, bysData.length);

        // Synchronous variant of addData. The NCP layer fills ret and returns the peer's response,
        // if any.
        byte[] bysResponse = ncpClient.sendData(strDataId, bysNewData, byEncryptFlag, ret);
        return bysResponse;
    }

    /**
     * 加入大数据申请的数据发送任务
     *
     * @param strDataId     数据ID
     * @param lDataSize     大数据大小
     * @param bysAttachedData 附加数据
     * @return 返回添加结果, 0为成功, 返回其他时认为添加失败
     */
    public Return addBigDataApply(String strDataId, long lDataSize, byte[] bysAttachedData) {
        byte[] bysDataId = null;
        try {
            // Encoding failure is swallowed here, leaving bysDataId null. The frame is sized as 1
            // + 4 + id length + ..., so writeBytes is given room for a 4-byte length followed by
            // the id.
            bysDataId = strDataId.getBytes("utf-8");
        } catch (Exception e) {

        }

        // bysAttachedData is read for its length without a null check here, so callers pass a
        // non-null array, possibly empty.
        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 8 + bysAttachedData.length];

        bysNewData[0] = (byte) 1;
        int nWriteIndex = 1;
        nWriteIndex = Utility.writeBytes(bysDataId, bysNewData, nWriteIndex);
        nWriteIndex = Utility.writeLong(lDataSize, bysNewData, nWriteIndex);
        System.arraycopy(bysAttachedData, 0, bysNewData, nWriteIndex, bysAttachedData.length);

        // The sender is registered before the apply is queued, so feedback that arrives quickly
        // finds it. If queuing fails, it is removed again.
        BigDataSender bdSender = this.new BigDataSender(this, strDataId, lDataSize, bysAttachedData);
        synchronized (hmBigDataSender) {
            hmBigDataSender.put(strDataId, bdSender);
        }

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        if (ret.getCode() != 0) {
            synchronized (hmBigDataSender) {
                hmBigDataSender.remove(strDataId);
            }
        }
        return ret;
    }

    /**
     * 加入大数据申请回馈的数据发送任务
     *
     * @param strDataId     数据ID
     * @param byFeedback    反馈结果
     * @param bysAttachedData 附加数据
     * @return 返回添加结果, 0为成功, 返回其他时认为添加失败
     */
    public Return addBigDataFeedback(String strDataId, byte byFeedback, byte[] bysAttachedData) {
        // A null attachment is replaced by an empty array, giving a frame of exactly 1 + 4 + id
        // length + 1 bytes.
        if (bysAttachedData == null) {
            bysAttachedData = new byte[0];
        }
        byte[] bysDataId = null;
        try {
            bysDataId = strDataId.getBytes("utf-8");
        } catch (Exception e) {

        }

        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];

        bysNewData[0] = (byte) 2;
        int nWriteIndex = 1;
        nWriteIndex = Utility.writeBytes(bysDataId, bysNewData, nWriteIndex);
        bysNewData[nWriteIndex] = byFeedback;
        ++nWriteIndex;
        System.arraycopy(bysAttachedData, 0, bysNewData, nWriteIndex, bysAttachedData.length);

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        return ret;
    }

    /**
     * Builds one command-3 frame. Called only from the sender thread, and its result decides
     * whether that thread continues.
     */
    private Return addBigDataBlock(String strDataId, int nBlockIndex, long lDataIndex, byte[] bysDataBlock) {
        byte[] bysDataId = null;
        try {
            bysDataId = strDataId.getBytes("utf-8");
        } catch (Exception e) {

        }

        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 4 + 8 + bysDataBlock.length];

        bysNewData[0] = (byte) 3;
        int nWriteIndex = 1;
        nWriteIndex = Utility.writeBytes(bysDataId, bysNewData, nWriteIndex);
        nWriteIndex = Utility.writeInt(nBlockIndex, bysNewData, nWriteIndex);
        nWriteIndex = Utility.writeLong(lDataIndex, bysNewData, nWriteIndex);
        System.arraycopy(bysDataBlock, 0, bysNewData, nWriteIndex, bysDataBlock.length);

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        return ret;
    }

    /**
     * Builds the command-4 end frame from the sender thread.
     */
    private Return addBigDataSendingEnd(String strDataId, byte byResult, byte[] bysAttachedData) {
        byte[] bysDataId = null;
        try {
            bysDataId = strDataId.getBytes("utf-8");
        } catch (Exception e) {

        }

        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];

        bysNewData[0] = (byte) 4;
        int nWriteIndex = 1;
        nWriteIndex = Utility.writeBytes(bysDataId, bysNewData, nWriteIndex);
        bysNewData[nWriteIndex] = byResult;
        ++nWriteIndex;
        System.arraycopy(bysAttachedData, 0, bysNewData, nWriteIndex, bysAttachedData.length);

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        // When the end frame cannot be queued, no send result will remove the sender, so it is
        // removed here.
        if (ret.getCode() != 0) {
            synchronized (hmBigDataSender) {
                hmBigDataSender.remove(strDataId);
            }
        }
        return ret;
    }

    /**
     * Sends the command-5 frame telling the sender that receiving ended. A nonzero result makes
     * the sending side stop its thread. The local receiver entry is dropped when this frame's send
     * result comes back.
     */
    public Return addBigDataReceivingEnd(String strDataId, byte byResult, byte[] bysAttachedData) {
        if (bysAttachedData == null) {
            bysAttachedData = new byte[0];
        }
        byte[] bysDataId = null;
        try {
            bysDataId = strDataId.getBytes("utf-8");
        } catch (Exception e) {

        }

        byte[] bysNewData = new byte[1 + 4 + bysDataId.length + 1 + bysAttachedData.length];

        bysNewData[0] = (byte) 5;
        int nWriteIndex = 1;
        nWriteIndex = Utility.writeBytes(bysDataId, bysNewData, nWriteIndex);
        bysNewData[nWriteIndex] = byResult;
        ++nWriteIndex;
        System.arraycopy(bysAttachedData, 0, bysNewData, nWriteIndex, bysAttachedData.length);

        Return ret = ncpClient.addData(strDataId, bysNewData, byEncryptFlag);
        return ret;
    }

    /**
     * 取消正在发送的大数据
     *
     * @param strDataId 大数据ID
     */
    public void cancelBigDataSending(String strDataId) {
        // Looks up the sender under the map lock but stops it outside the lock. Unknown ids, or
        // ids whose transfer has already ended, are ignored.
        BigDataSender sender = null;
        synchronized (hmBigDataSender) {
            sender = hmBigDataSender.get(strDataId);
        }

        if (sender == null) {
            return;
        }

        // The result is set before stopping so that the end frame sent after the loop reports 1
        // rather than 0.
        sender.byResult = 1;
        sender.stop();
    }

    /**
     * 取消正在接收的大数据
     *
     * @param strDataId 大数据ID
     */
    public void cancelBigDataReceiving(String strDataId) {
        BigDataReceiver receiver = null;
        synchronized (hmBigDataReceiver) {
            receiver = hmBigDataReceiver.get(strDataId);
        }

        if (receiver == null) {
            return;
        }

        // Cancelling reuses the attachment received with the original apply and sends result 1.
        // The receiver entry is removed only when this frame's send result returns.
        addBigDataReceivingEnd(strDataId, (byte) 1, receiver.bysAttachedData);
    }

    public byte getEncryptFlag()
    {
        // The same flag is applied to every frame this client queues and to replies built in
        // onDataReceived.
        return this.byEncryptFlag;
    }

    public void setEncryptFlag(byte byEncryptFlag)
    {
        this.byEncryptFlag = byEncryptFlag;
    }

    /**
     * 设置服务器域名
     *
     */
    public void setServer(String strServer) {
        ncpClient.setServer(strServer);
    }

    /**
     * 设置服务器端口
     *
     */
    public void setPort(int nPort) {
        ncpClient.setPort(nPort);
    }

    /**
     * 设置发送中数据块队列的最大长度
     *
     */
    public void setMaxSendingBlockQueueSize(int nSize) {
        // Caps how many blocks a sender may have queued without a send result; changes apply on
        // the sender loop's next check.
        nMaxSendingBlockQueueSize = nSize;
    }

    /**
     * 获得发送中数据块队列的最大长度
     *
     */
    public int getMaxSendingBlockQueueSize()
    {
        return nMaxSendingBlockQueueSize;
    }

    /**
     * 获得连接超时时间
     *
     */
    public int getConnectionTimeout()
    {
        // Timeouts, server and port are held by the NCP layer, so these accessors only pass values
        // through.
        return ncpClient.getConnectionTimeout();
    }

    /**
     * 设置连接超时时间
     *
     */
    public void setConnectionTimeout(int nTimeout)
    {
        ncpClient.setConnectionTimeout(nTimeout);
    }

    /**
     * 获得单次数据发送与接收的超时时间
     *
     */
    public int getDataTimeout()
    {
        return ncpClient.getDataTimeout();
    }

    /**
     * 设置单次数据发送与接收的超时时间
     *
     */
    public void setDataTimeout(int nTimeout)
    {
        ncpClient.setDataTimeout(nTimeout);
    }

    /**
     * Created during construction with this instance, so every NCP callback reaches this client's
     * abstract methods.
     */
    private MyNCPClient ncpClient = new MyNCPClient(this);

    /**
     * Keyed by data id; a second apply for the same id replaces the earlier sender entry. Both
     * maps are guarded by synchronizing on the map itself.
     */
    private HashMap<String, BigDataSender> hmBigDataSender = new HashMap<String, BigDataSender>();
    private HashMap<String, BigDataReceiver> hmBigDataReceiver = new HashMap<String, BigDataReceiver>();

    /**
     * Defaults to 0, with a queue limit of 10 blocks in flight per sender.
     */
    private byte byEncryptFlag = (byte)0;
    private int nMaxSendingBlockQueueSize = 10;
}
