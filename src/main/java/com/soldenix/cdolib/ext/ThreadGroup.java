package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.util.ArrayList;

/**
 * A group of worker threads. start() starts getThreadCount() threads, each running workProc once;
 * to work as a loop workProc checks bCanExit itself. stop() sets bCanExit and waits for all of
 * them. A count below 0 counts as 0, so such a group starts no thread until addThread.
 */
public abstract class ThreadGroup
{
	public static class GroupedThread extends Thread
	{
		private final ThreadGroup group;

		private GroupedThread(ThreadGroup group, String strName)
		{
			super(strName);
			this.group = group;
		}

		@Override
		public void run()
		{
			group.workProc(this);
		}
	}

	/**
	 * Written by stop on the caller's thread and read by the workers, so it must stay volatile for
	 * them to see the change.
	 */
	protected volatile boolean bCanExit = false;

	private int nThreadCount;
	private String strName = getClass().getSimpleName();
	private boolean bIsStarted = false;
	private ArrayList<GroupedThread> alThread = new ArrayList<GroupedThread>();

	/**
	 * A group of one thread.
	 */
	public ThreadGroup()
	{
		this(1);
	}

	public ThreadGroup(int nThreadCount)
	{
		this.nThreadCount = Math.max(nThreadCount, 0);
	}

	protected abstract void workProc(GroupedThread thread);

	public synchronized Return start()
	{
		bCanExit = false;
		bIsStarted = true;
		startThreads(nThreadCount);
		return Return.OK;
	}

	/**
	 * Callers hold this object's monitor, so alThread is never changed by two threads at once.
	 */
	private void startThreads(int nCount)
	{
		for (int i = 0; i < nCount; i++)
		{
			GroupedThread thread = new GroupedThread(this, strName);
			alThread.add(thread);
			thread.start();
		}
	}

	/**
	 * Called on a worker thread, it does not wait for that thread.
	 */
	public void stop()
	{
		bCanExit = true;
		ArrayList<GroupedThread> alStopping;
		synchronized (this)
		{
			bIsStarted = false;
			// The list is swapped under the lock and joined outside it. A worker that calls
			// addThread or setName while being joined therefore cannot deadlock, and a later start
			// fills a fresh list.
			alStopping = alThread;
			alThread = new ArrayList<GroupedThread>();
		}
		for (GroupedThread thread : alStopping)
		{
			try
			{
				// A worker that calls stop would otherwise join itself and wait forever.
				if (thread != Thread.currentThread())
				{
					thread.join();
				}
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt status. Each later join then throws at once, so the
				// remaining threads are not waited for.
				Thread.currentThread().interrupt();
			}
		}
	}

	public int getThreadCount()
	{
		return nThreadCount;
	}

	/**
	 * Adds nCount threads; on a started group they start at once.
	 */
	public synchronized void addThread(int nCount)
	{
		nThreadCount += nCount;
		if (bIsStarted)
		{
			startThreads(nCount);
		}
	}

	public synchronized void setName(String strName)
	{
		this.strName = strName;
		for (GroupedThread thread : alThread)
		{
			thread.setName(strName);
		}
	}

	public static void sleep(long lMS)
	{
		ThreadExt.sleep(lMS);
	}
}
