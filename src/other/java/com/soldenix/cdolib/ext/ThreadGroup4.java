/*
 * Runs four separate sets of worker threads as one active object, with a subclass supplying the
 * work and this class owning creation, starting, naming and stopping. Each private inner group
 * routes its inherited workProc to the matching workProc1 to workProc4. start creates the shared
 * abCanExit flag and then starts the groups in order one to four. stop and toStop raise that flag,
 * and stop then polls until no group reports running. Because abCanExit is only created in start,
 * start must run before stop or toStop.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.IActiveObject;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Description: 分4个组运行的线程;不适合线程数量很大的情况，确保能正常销毁
 * </p>
 */
public abstract class ThreadGroup4 implements IActiveObject {
    /**
     * 运行
     */
    private Group1 group1;
    /**
     * 运行
     */
    private Group2 group2;
    /**
     * 运行
     */
    private Group3 group3;
    /**
     * 运行
     */
    private Group4 group4;
    /**
     * 是否可以退出
     */
    protected AtomicBoolean abCanExit;

    /**
     * 第1组线程，调用workProc1
     */
    private class Group1 extends ThreadGroup {
        private Group1(int nThreadCount) {
            super(nThreadCount);
        }

        /**
         * As an inner class, this override reaches the enclosing instance's abstract workProc1,
         * which is how the generic group reaches subclass code.
         */
        protected void workProc(ThreadGroup.GroupedThread thread) {
            workProc1(thread);
        }
    }

    /**
     * 第2组线程，调用workProc2
     */
    private class Group2 extends ThreadGroup {
        private Group2(int nThreadCount) {
            super(nThreadCount);
        }

        protected void workProc(ThreadGroup.GroupedThread thread) {
            workProc2(thread);
        }
    }

    /**
     * 第3组线程，调用workProc3
     */
    private class Group3 extends ThreadGroup {
        private Group3(int nThreadCount) {
            super(nThreadCount);
        }

        protected void workProc(ThreadGroup.GroupedThread thread) {
            workProc3(thread);
        }
    }

    /**
     * 第4组线程，调用workProc4
     */
    private class Group4 extends ThreadGroup {
        private Group4(int nThreadCount) {
            super(nThreadCount);
        }

        protected void workProc(ThreadGroup.GroupedThread thread) {
            workProc4(thread);
        }
    }

    /**
     * 取得线程数量
     *
     * @return int
     */
    public int getThreadCount1() {
        return this.group1.getThreadCount();
    }

    /**
     * 取得线程数量
     *
     * @return int
     */
    public int getThreadCount2() {
        return this.group2.getThreadCount();
    }

    /**
     * 取得线程数量
     *
     * @return int
     */
    public int getThreadCount3() {
        return this.group3.getThreadCount();
    }

    /**
     * 取得线程数量
     *
     * @return int
     */
    public int getThreadCount4() {
        return this.group4.getThreadCount();
    }

    /**
     * 是否在执行中
     *
     * @return boolean
     */
    public boolean isRunning() {
        // Returns false only when all four groups report not running, so one active group is
        // enough to return true.
        if (false == group1.isRunning()
                && false == group2.isRunning()
                && false == group3.isRunning()
                && false == group4.isRunning()
                ) {
            return false;
        }
        return true;
    }

    /**
     * 开始
     *
     * @return Return
     */
    public Return start() {
        // A new flag object is made on every start, so a flag left true by an earlier stop does
        // not carry into the next run.
        abCanExit = new AtomicBoolean();
        abCanExit.set(false);
        group1.start();
        group2.start();
        group3.start();
        group4.start();
        return Return.OK;
    }

    /**
     * 停止,等待退出完毕
     */
    public void stop() {
        // Signals exit first, then waits: the loop ends only when all four groups report not
        // running, and it checks again after each ThreadExt.sleep(1).
        abCanExit.set(true);
        while (true) {
            if (false == (group1.isRunning()
                    || group2.isRunning()
                    || group3.isRunning()
                    || group4.isRunning())) {
                break;
            }
            ThreadExt.sleep(1);
        }
    }

    /**
     * 发送让线程停的信号，让线程退出
     */
    public void toStop() {
        // Only raises the exit flag and returns at once, so the caller can poll isRunning later.
        abCanExit.set(true);
    }

    /**
     * 设置名称
     *
     * @param strName1 String
     */
    public void setName(String strName1, String strName2, String strName3, String strName4) {
        // Names are applied by position: strName1 goes to the group that runs workProc1, and so on
        // up to strName4.
        group1.setName(strName1);
        group2.setName(strName2);
        group3.setName(strName3);
        group4.setName(strName4);
    }

    /**
     * 工作线程1的工作
     *
     * @param thread GroupedThread
     */
    protected abstract void workProc1(ThreadGroup.GroupedThread thread);

    /**
     * 工作线程2的工作
     *
     * @param thread GroupedThread
     */
    protected abstract void workProc2(ThreadGroup.GroupedThread thread);

    /**
     * 工作线程3的工作
     *
     * @param thread GroupedThread
     */
    protected abstract void workProc3(ThreadGroup.GroupedThread thread);

    /**
     * 工作线程4的工作
     *
     * @param thread GroupedThread
     */
    protected abstract void workProc4(ThreadGroup.GroupedThread thread);

    /**
     * 构建线程组
     */
    public ThreadGroup4() {
        // With no counts given, each of the four groups is built with a thread count of 3.
        group1 = new Group1(3);
        group2 = new Group2(3);
        group3 = new Group3(3);
        group4 = new Group4(3);
    }

    /**
     * 构建线程组
     */
    public ThreadGroup4(int nThread1Count, int nThread2Count, int nThread3Count, int nThread4Count) {
        group1 = new Group1(nThread1Count);
        group2 = new Group2(nThread2Count);
        group3 = new Group3(nThread3Count);
        group4 = new Group4(nThread4Count);
    }
}
