/*
 * Runs two pools of threads: one inner group's work method calls the abstract workProc1 and the
 * other's calls workProc2, so a subclass supplies both jobs. start clears bCanExit and starts
 * group1 then group2. stop sets bCanExit first, then stops group2 before group1. The no-argument
 * constructor uses three threads per group.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.IActiveObject;
import com.soldenix.cdolib.base.Return;

/**
 * 双线程工作组对象，两组线程分别执行workProc1和workProc2
 * 
 *
 */
public abstract class ThreadGroup2 implements IActiveObject {
    private ThreadGroupA group1;
    private ThreadGroupB group2;
	
    /**
     * Non-static inner classes, so each group's workProc can call the outer object's abstract
     * method.
     */
    private class ThreadGroupA extends ThreadGroup
    {
        private ThreadGroupA(int nThreadCount){
            super(nThreadCount);
        }

        protected void workProc(GroupedThread thread) {
            workProc1(thread);
        }
    }

    private class ThreadGroupB extends ThreadGroup
    {
        private ThreadGroupB(int nThreadCount){
            super(nThreadCount);
        }

        protected void workProc(GroupedThread thread) {
            workProc2(thread);
        }
    }
	
	/**
	 * volatile so that a write by stop() is seen by worker threads reading the flag in workProc1
	 * or workProc2.
	 */
	protected volatile boolean bCanExit = false; // 指示线程是否可退出
	
	/**
	 * 获取组内工作线程1个数
	 * 
	 * @return 组内线程的个数
	 */
    public int getThreadCount1() {
		return group1.getThreadCount();
	}
	
	/**
	 * 获取组内工作线程2个数
	 * 
	 * @return 组内线程的个数
	 */
    public int getThreadCount2() {
		return group2.getThreadCount();
	}
	
    /**
     * 启动工作组内线程
     *
     * @return Return.OK, 启动工作组线程成功
     */
    public Return start() {
        bCanExit = false;
        group1.start();
        group2.start();
        return Return.OK;
    }
	
	/**
     * 停止组内线程
     */
    public void stop() {
        // The flag is set before the groups are stopped, so work procedures that check it can end
        // their loops.
        bCanExit = true;
        group2.stop();
        group1.stop();
    }

	public ThreadGroup2(){
        group1 = new ThreadGroupA(3);
        group2 = new ThreadGroupB(3);
	}
	
	public ThreadGroup2(int nThread1Count, int nThread2Count){
        group1 = new ThreadGroupA(nThread1Count);
        group2 = new ThreadGroupB(nThread2Count);
	}


    /**
     * 抽象方法，需要子类重新实现此方法来满足自己的工作需求
     * 
	 * @param thread: 当前线程对象
	 */
    protected abstract void workProc1(ThreadGroup.GroupedThread thread);

    /**
     * 抽象方法，需要子类重新实现此方法来满足自己的工作需求
     *
     * @param thread: 当前线程对象
     */
    protected abstract void workProc2(ThreadGroup.GroupedThread thread);

}
//end of ThreadGroup2
