/*
 * Adds one management thread to ThreadGroup3's three worker groups; the manager runs the
 * subclass's manageProc. start starts the groups and then the manager. stop stops the manager
 * first, then the groups in their reverse order. toStop only raises the shared bCanExit flag.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>Title: 异步任务线程组3</p>
 *
 * <p>Description: 异步任务线程组3</p>
 */
public abstract class ThreadTeam3 extends ThreadGroup3 {
    //管理线程
    /**
     * <p>Title: ManageThread</p>
     *
     * <p>Description: 管理线程</p>
     */
    private class ManageThread extends ThreadExt {
        /**
         * Any Exception thrown by manageProc is caught and printed with its stack trace, so it
         * does not escape threadProc.
         */
        protected void threadProc() {
            try {
                manageProc();
            } catch (Exception ex) {
                System.out.println("ThreadTeam3.threadProc exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private ManageThread manageThread = new ManageThread();

    /**
     * 启动3组对象
     */
    public Return start() {
        bCanExit = false;
        // Groups first, then the manager; the groups' start result is not checked and OK is
        // returned either way.
        super.start();
        manageThread.start();
        return Return.OK;
    }
    /**
     * 关闭3组对象
     */
    public void stop() {
        bCanExit = true;
        //先关闭管理线程，再关闭工作线程
        manageThread.stop();
        super.stop();
    }

    /**
     * 发出一个停止的命令
     */
    public void toStop() {
        // Only raises the shared flag; no thread is stopped.
        bCanExit = true;
    }

    public void setName(String strNameManager, String strName1, String strName2, String strName3) {
        manageThread.setName(strNameManager);
        // Calls the inherited three-argument overload, not this method, so there is no recursion.
        setName(strName1, strName2, strName3);
    }

    /**
     * Run by the management thread; the three work procedures stay abstract from ThreadGroup3.
     */
    protected abstract void manageProc();

    /**
     * 构造函数,3组对象各默认启动3个工作线程
     */
    public ThreadTeam3() {}
    /**
     * 构造函数
     * @param nWorkThread1Count 线程组1中工作线程数量
     * @param nWorkThread2Count 线程组2中工作线程数量
     * @param nWorkThread3Count 线程组3中工作线程数量
     */
    public ThreadTeam3(int nWorkThread1Count, int nWorkThread2Count, int nWorkThread3Count) {
        super(nWorkThread1Count, nWorkThread2Count, nWorkThread3Count);
    }
}
