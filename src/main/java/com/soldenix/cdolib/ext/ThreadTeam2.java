/*
 * Adds one management thread to a two-group ThreadGroup2, and the manager runs the subclass's
 * manageProc. start starts both worker groups and then the manager. stop does the reverse: manager
 * first, then the groups.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>Title: 异步任务线程组2</p>
 *
 * <p>Description: 异步任务线程组2</p>
 */
public abstract class ThreadTeam2 extends ThreadGroup2 {
    //管理线程
    /**
     * <p>Title: ManageThread</p>
     *
     * <p>Description: 管理线程</p>
     */
    private class ManageThread extends ThreadExt {
        /**
         * Any Exception from manageProc is printed to standard output with its stack trace and
         * does not propagate.
         */
        protected void threadProc() {
            try {
                manageProc();
            } catch (Exception ex) {
                System.out.println("ThreadTeam2.threadProc exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private ManageThread manageThread = new ManageThread();

    /**
     * 启动2组对象
     */
    public Return start() {
        bCanExit = false;
        // The worker groups start before the manager; their start result is not checked, and OK is
        // returned either way.
        super.start();
        manageThread.start();
        return Return.OK;
    }
    /**
     * 关闭2组对象
     */
    public void stop() {
        bCanExit = true;
        //先关闭管理线程，再关闭工作线程
        manageThread.stop();
        super.stop();
    }

    protected abstract void manageProc();

    /**
     * 构造函数
     */
    public ThreadTeam2() {}
    /**
     * 构造函数
     *
     */
    public ThreadTeam2(int nWorkThread1Count, int nWorkThread2Count) {
        super(nWorkThread1Count, nWorkThread2Count);
    }
}
