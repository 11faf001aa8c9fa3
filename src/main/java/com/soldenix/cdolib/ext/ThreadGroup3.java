/*
 * Runs three worker-thread groups as one active object, and each group's threads call a different
 * abstract procedure that a subclass supplies. Three private inner classes extend ThreadGroup and
 * forward its workProc callback to workProc1, workProc2 or workProc3 of the enclosing instance.
 * start clears the shared volatile bCanExit flag and then starts groups 1, 2 and 3. stop raises
 * the flag and stops the groups in reverse order, while toStop only raises the flag.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.IActiveObject;
import com.soldenix.cdolib.base.Return;

/**
 * <p>Title: 异步任务线程组3</p>
 *
 * <p>Description: 异步任务线程组3</p>
 */
public abstract class ThreadGroup3 implements IActiveObject {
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
         * As a non-static inner class it reaches the enclosing object, so the threads of group 1
         * run the subclass's workProc1.
         */
        protected void workProc(GroupedThread thread) {ThreadGroup3.this.workProc1(thread);}
    }

    private class ThreadGroupB extends ThreadGroup {
        private ThreadGroupB(int nThreadCount) {
            super(nThreadCount);
        }
        protected void workProc(GroupedThread thread) {ThreadGroup3.this.workProc2(thread);}
    }

    private class ThreadGroupC extends ThreadGroup {
        private ThreadGroupC(int nThreadCount) {
            super(nThreadCount);
        }
        protected void workProc(GroupedThread thread) {ThreadGroup3.this.workProc3(thread);}
    }

    private ThreadGroupA group1;
    private ThreadGroupB group2;
    private ThreadGroupC group3;
    /**
     * Exit request shared by all three groups; it is protected so subclass work procedures can
     * read it, and volatile so a write from the stopping thread is seen by the worker threads.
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
    public Return start() {
        // Cleared before any group starts, so a restarted object does not see the exit request
        // left by an earlier stop.
        bCanExit = false;
        //同时启动线程组
        group1.start();
        group2.start();
        group3.start();
        // Always OK: the groups' own start results are not checked here.
        return Return.OK;
    }

    public void stop() {
        // Raised before any group is stopped, so work procedures that read it can see the exit
        // request while groups 3, 2 and 1 are shut down in that order.
        bCanExit = true;
        //按启动的反向顺序关闭线程组
        group3.stop();
        group2.stop();
        group1.stop();
    }
    /**
     * Only requests exit; unlike stop, it stops no group and does not wait for anything.
     */
    public void toStop() {bCanExit = true;}

    /**
     * Delegates straight to group 1; the count is not checked here.
     */
    public void addThread1(int nCount) {group1.addThread(nCount);}
    public void addThread2(int nCount) {group2.addThread(nCount);}
    public void addThread3(int nCount) {group3.addThread(nCount);}

    /**
     * 设置线程名称
     *
     * @param  strName1 String
     * @param  strName2 String
     * @param  strName3 String
     */
    public void setName(String strName1, String strName2, String strName3) {
        // One name per group, in group order.
        group1.setName(strName1);
        group2.setName(strName2);
        group3.setName(strName3);
    }

    protected abstract void workProc1(ThreadGroup.GroupedThread thread);
    protected abstract void workProc2(ThreadGroup.GroupedThread thread);
    protected abstract void workProc3(ThreadGroup.GroupedThread thread);

    /**
     * 构造函数
     */
    public ThreadGroup3() {
        // Default: three worker threads per group.
        group1 = new ThreadGroupA(3);
        group2 = new ThreadGroupB(3);
        group3 = new ThreadGroupC(3);
    }
    /**
     * 构造函数
     *
     */
    public ThreadGroup3(int nThread1Count, int nThread2Count, int nThread3Count) {
        // Every group is created here, as in the default constructor, so the getters, start and
        // stop never meet a null group.
        group1 = new ThreadGroupA(nThread1Count);
        group2 = new ThreadGroupB(nThread2Count);
        group3 = new ThreadGroupC(nThread3Count);
    }
}
