/*
 * Adds one management thread to ThreadGroup4's four worker groups; the manager runs the subclass's
 * manageProc. start starts the four groups, then the manager, and always returns OK. stop raises
 * the shared bCanExit flag, stops the manager, then the groups from 4 to 1. toStop only raises the
 * flag. setName also names the manager.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>Title: 异步任务线程组4</p>
 *
 * <p>Description: 异步任务线程组4</p>
 */
public abstract class ThreadTeam4 extends ThreadGroup4 {
    //管理线程
    /**
     * <p>Title: ManageThread</p>
     *
     * <p>Description: 管理线程</p>
     */
    private class ManageThread extends ThreadExt {
        /**
         * A failing manageProc is caught and printed with its stack trace, so the Exception does
         * not escape threadProc.
         */
        protected void threadProc() {
            try {
                manageProc();
            } catch (Exception ex) {
                System.out.println("ThreadTeam4.threadProc exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private ManageThread manageThread = new ManageThread();

    /**
     * 启动4组对象
     */
    @Override
    public Return start() {
        bCanExit = false;
        // All four groups start before the manager; the groups' start result is ignored.
        super.start();
        manageThread.start();
        return Return.OK;
    }
    /**
     * 关闭4组对象
     */
    @Override
    public void stop() {
        bCanExit = true;
        //先关闭管理线程，再关闭工作线程
        manageThread.stop();
        super.stop();
    }

    /**
     * 发出一个停止的命令
     */
    @Override
    public void toStop() {
        // Only sets the exit request; the manager and worker threads keep their state until stop
        // is called.
        bCanExit = true;
    }

    public void setName(String strNameManager, String strName1, String strName2, String strName3, String strName4) {
        manageThread.setName(strNameManager);
        // Resolves to the inherited four-name overload by arity, so group names follow the manager
        // name without recursion.
        setName(strName1, strName2, strName3, strName4);
    }

    protected abstract void manageProc();

    /**
     * 构造函数,4组对象各默认启动3个工作线程
     */
    public ThreadTeam4() {}
    /**
     * 构造函数
     * @param nWorkThread1Count 线程组1中工作线程数量
     * @param nWorkThread2Count 线程组2中工作线程数量
     * @param nWorkThread3Count 线程组3中工作线程数量
     * @param nWorkThread4Count 线程组4中工作线程数量
     */
    public ThreadTeam4(int nWorkThread1Count, int nWorkThread2Count, int nWorkThread3Count, int nWorkThread4Count) {
        // Each count reaches its own group in ThreadGroup4; the default constructor instead gives
        // every group three threads.
        super(nWorkThread1Count, nWorkThread2Count, nWorkThread3Count, nWorkThread4Count);
    }
    
}
