/*
 * Adds one management thread to a single worker-thread group; it runs the subclass's manageProc
 * next to the inherited work procedure. start clears bCanExit and starts the manager before the
 * workers. stop raises the flag and stops the workers before the manager.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>Title: 异步任务线程队</p>
 *
 * <p>Description: 异步任务线程队</p>
 */


public abstract class ThreadTeam extends ThreadGroup {
    //管理线程
    /**
     * <p>Title: ManageThread</p>
     *
     * <p>Description: 管理线程</p>
     */
    private class ManageThread extends ThreadExt {
        /**
         * Exceptions from manageProc are caught and printed, so they do not leave threadProc; only
         * Exception is caught.
         */
        protected void threadProc() {
            try {
                manageProc();
            } catch (Exception ex) {
                System.out.println("ThreadTeam.threadProc exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    private ManageThread manageThread = new ManageThread();

    /**
     * 启动线程队
     */
    public Return start() {
        bCanExit = false;
        // The manager starts before the workers; the returned value is the worker group's own
        // start result.
        manageThread.start();
        return super.start();
    }
    /**
     * 关闭线程队
     */
    public void stop() {
        bCanExit = true;
        //先关闭工作线程，再关闭管理线程
        super.stop();
        manageThread.stop();
    }

    protected abstract void manageProc();

    /**
     * 构造函数
     *
     */
    public ThreadTeam() {

    }
    /**
     * 构造函数
     *
     * @param nWorkThreadCount 工作线程数目
     */
    public ThreadTeam(int nWorkThreadCount) {
        super(nWorkThreadCount);
    }
}
