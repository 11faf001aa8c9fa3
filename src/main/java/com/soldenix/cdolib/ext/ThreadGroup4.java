/*
 * Runs four worker-thread groups as one active object, and each group's threads call a different
 * abstract procedure that a subclass supplies. Four private inner classes extend ThreadGroup and
 * forward its workProc callback to workProc1 through workProc4 of the enclosing instance. The
 * protected volatile bCanExit flag is shared by all groups. start clears it and then starts groups
 * 1 to 4 in order. stop raises it and stops groups 4 to 1, while toStop only raises it. Thread
 * counts come from the constructors.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.IActiveObject;
import com.soldenix.cdolib.base.Return;

/**
 * <p>Title: 异步任务线程组4</p>
 *
 * <p>Description: 异步任务线程组4</p>
 */
public abstract class ThreadGroup4 implements IActiveObject {
    //线程组
    /**
     * <p>Title: ThreadGroupA</p>
     *
     * <p>Description: 线程组A</p>
     */
    private class ThreadGroupA extends ThreadGroup {
        private ThreadGroupA(int nThreadCount) {
            super(nThreadCount);
        }
        /**
         * As a non-static inner class it reaches the enclosing ThreadGroup4, so the threads of
         * group 1 run the subclass's workProc1; classes B, C and D do the same for procedures 2, 3
         * and 4.
         */
        protected void workProc(GroupedThread thread) {ThreadGroup4.this.workProc1(thread);}
    }

    private class ThreadGroupB extends ThreadGroup {
        private ThreadGroupB(int nThreadCount) {
            super(nThreadCount);
        }
        protected void workProc(GroupedThread thread) {ThreadGroup4.this.workProc2(thread);}
    }

    private class ThreadGroupC extends ThreadGroup {
        private ThreadGroupC(int nThreadCount) {
            super(nThreadCount);
        }
        protected void workProc(GroupedThread thread) {ThreadGroup4.this.workProc3(thread);}
    }

    private class ThreadGroupD extends ThreadGroup {
        private ThreadGroupD(int nThreadCount) {
            super(nThreadCount);
        }
        protected void workProc(GroupedThread thread) {ThreadGroup4.this.workProc4(thread);}
    }
    
    private ThreadGroupA group1;
    private ThreadGroupB group2;
    private ThreadGroupC group3;
    private ThreadGroupD group4;
    /**
     * Exit request for all four groups; it is volatile so a write from the stopping thread is seen
     * by the worker threads, and protected so subclass work procedures can read it.
     */
    protected volatile boolean bCanExit = false;

    /**
     * 返回组1线程数量
     *
     * @return 组1线程数量
     */
    public int getThreadCount1() {return group1.getThreadCount();}
    /**
     * 返回组2线程数量
     *
     * @return 组2线程数量
     */
    public int getThreadCount2() {return group2.getThreadCount();}
    /**
     * 返回组3线程数量
     *
     * @return 组3线程数量
     */
    public int getThreadCount3() {return group3.getThreadCount();}
    /**
     * 返回组4线程数量
     *
     * @return 组4线程数量
     */
    public int getThreadCount4() {return group4.getThreadCount();}
    @Override
    public Return start() {
        // Cleared first, so a restart is not cancelled at once by the flag an earlier stop left
        // raised.
        bCanExit = false;
        //同时启动线程组
        group1.start();
        group2.start();
        group3.start();
        group4.start();
        // Always OK: the four groups' start results are discarded, so a failure in one group is
        // not reported here.
        return Return.OK;
    }

    @Override
    public void stop() {
        // Raised before any group is stopped, so work procedures that read the flag see the exit
        // request while the groups are shut down.
        bCanExit = true;
        //按启动的反向顺序关闭线程组
        group4.stop();
        group3.stop();
        group2.stop();
        group1.stop();
    }
    
    /**
     * Only sets the exit request; no group is stopped, so a later call to stop is still needed to
     * shut the groups down.
     */
    public void toStop() {bCanExit = true;}

    /**
     * 添加工作线程1数量
     * @param nCount 工作线程数量
     */
    public void addThread1(int nCount) {group1.addThread(nCount);}
    /**
     * 添加工作线程2数量
     * @param nCount 工作线程数量
     */
    public void addThread2(int nCount) {group2.addThread(nCount);}
    /**
     * 添加工作线程3数量
     * @param nCount 工作线程数量
     */
    public void addThread3(int nCount) {group3.addThread(nCount);}
    /**
     * 添加工作线程4数量
     * @param nCount 工作线程数量
     */
    public void addThread4(int nCount) {group4.addThread(nCount);}

    /**
     * 设置线程名称
     *
     * @param  strName1 String
     * @param  strName2 String
     * @param  strName3 String
     * @param  strName4 String
     */
    public void setName(String strName1, String strName2, String strName3, String strName4) {
        // Each name goes to its own group in order, for example strName3 to group 3.
        group1.setName(strName1);
        group2.setName(strName2);
        group3.setName(strName3);
        group4.setName(strName4);
    }

    /**
     * Called by the threads of group 1; the other three procedures serve groups 2, 3 and 4 in the
     * same way.
     */
    protected abstract void workProc1(ThreadGroup.GroupedThread thread);
    protected abstract void workProc2(ThreadGroup.GroupedThread thread);
    protected abstract void workProc3(ThreadGroup.GroupedThread thread);
    protected abstract void workProc4(ThreadGroup.GroupedThread thread);

    /**
     * 构造函数,各组默认启动3个工作线程
     */
    public ThreadGroup4() {
        // Every group gets three worker threads, so all four getters see a group that was created
        // here.
        group1 = new ThreadGroupA(3);
        group2 = new ThreadGroupB(3);
        group3 = new ThreadGroupC(3);
        group4 = new ThreadGroupD(3);
    }
    /**
     * 构造函数
     * @param nThread1Count 线程组1线程数量
     * @param nThread2Count 线程组2线程数量
     * @param nThread3Count 线程组3线程数量
     * @param nThread4Count 线程组4线程数量
     */
    public ThreadGroup4(int nThread1Count, int nThread2Count, int nThread3Count, int nThread4Count) {
        // Each count goes to its own group; all four groups are created here, so no method meets a
        // null group.
        group1 = new ThreadGroupA(nThread1Count);
        group2 = new ThreadGroupB(nThread2Count);
        group3 = new ThreadGroupC(nThread3Count);
        group4 = new ThreadGroupD(nThread4Count);
    }
}
