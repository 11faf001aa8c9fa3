/*
 * Adds one manager thread, which runs the abstract manageProc, to the inherited worker threads,
 * and makes stop wait for both.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>
 * Description: 一个管理线程 + n个工作线程
 * </p>
 */

public abstract class ThreadTeam extends ThreadGroup {

    /**
     * ManageThread 管理类
     */
    private class ManageThread extends ThreadExt {
        protected void threadProc() {
            manageProc();
        }
    }

    private ManageThread manageThread = new ManageThread();

    /**
     * 开始
     *
     * @return Return
     */
    public Return start() {
        // The name joins the runtime class name, " ManagerThread" and the hash code with no
        // separator, e.g. class com.x.Pool with hash 12345 gives "com.x.Pool ManagerThread12345".
        manageThread.setName(this.getClass()
                .getName()
                + " ManagerThread"
                + manageThread.hashCode());
        manageThread.start();
        // The manager is already started here, and the caller gets the worker group's own start
        // result.
        return super.start();
    }

    public void stop() {
        // Raises the inherited exit flag, then waits until neither the manager nor the workers
        // report running.
        abCanExit.set(true);
        while (true) {
            if (manageThread.isRunning()
                    || super.isRunning()) {
            } else {
                break;
            }
            ThreadExt.sleep(1);
        }
    }

    /**
     * 管理线程处理函数
     */
    protected abstract void manageProc();

    /**
     * 构建
     */
    public ThreadTeam() {
        super();
    }

    /**
     * 构建
     *
     * @param nWorkThreadCount int
     */
    public ThreadTeam(int nWorkThreadCount) {
        super(nWorkThreadCount);
    }
}
