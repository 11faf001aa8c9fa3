/*
 * Pairs one manager thread, which runs the abstract manageProc, with the four worker groups of
 * ThreadGroup4. start runs the inherited start first, creating abCanExit and starting the workers,
 * then names and starts the manager. stop waits for the workers and the manager, while the
 * inherited isRunning reports on the workers only.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

/**
 * <p>
 * Description: 一个管理线程 + 4组工作线程
 * </p>
 */

public abstract class ThreadTeam4 extends ThreadGroup4 {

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
        // The inherited result is dropped, and this start always returns Return.OK.
        super.start();
        manageThread.setName(this.getClass()
                .getName()
                + " ManagerThread"
                + manageThread.hashCode());
        manageThread.start();
        return Return.OK;
    }

    /**
     * 停止,等待退出完毕
     */
    public void stop() {
        abCanExit.set(true);
        while (true) {
            // super.isRunning covers only the four worker groups, so the manager is checked on its
            // own here.
            if (manageThread.isRunning()
                    || super.isRunning()) {
            } else {
                break;
            }
            ThreadExt.sleep(1);
        }
    }

    /**
     * 发送让线程停的信号，让线程退出
     */
    public void toStop() {
        abCanExit.set(true);
    }

    /**
     * The manager name comes first and the four worker names pass through in order; start renames
     * the manager, so a manager name set earlier is overwritten.
     */
    public void setName(String strNameManager, String strName1, String strName2, String strName3, String strName4) {
        manageThread.setName(strNameManager);
        super.setName(strName1, strName2, strName3, strName4);
    }

    /**
     * 管理线程处理函数
     */
    protected abstract void manageProc();


    public ThreadTeam4() {
        super();
    }

    /**
     * 构建
     */
    public ThreadTeam4(int nWorkThread1Count, int nWorkThread2Count, int nWorkThread3Count, int nWorkThread4Count) {
        super(nWorkThread1Count, nWorkThread2Count, nWorkThread3Count, nWorkThread4Count);
    }
}
