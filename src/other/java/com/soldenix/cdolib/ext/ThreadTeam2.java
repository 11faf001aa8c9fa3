/*
 * Pairs one manager thread, which runs the abstract manageProc, with the two worker sets of
 * ThreadGroup2. start launches the workers before the manager, and stop waits for all of them.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>
 * Description: 一个管理线程 + n个工作线程 n个工作线程
 * </p>
 */

public abstract class ThreadTeam2 extends ThreadGroup2 {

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
        // The workers start first and their result is dropped, so this start always returns
        // Return.OK.
        super.start();
        manageThread.setName(this.getClass()
                .getName()
                + " ManagerThread"
                + manageThread.hashCode());
        manageThread.start();
        return Return.OK;
    }

    public void stop() {
        // Raises the inherited exit flag, then sleeps in steps of ThreadExt.sleep(1) until both
        // the manager and the worker sets stop.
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


    public ThreadTeam2() {
        super();
    }

    /**
     * 构建
     */
    public ThreadTeam2(int nWorkThread1Count, int nWorkThread2Count) {
        super(nWorkThread1Count, nWorkThread2Count);
    }
}
