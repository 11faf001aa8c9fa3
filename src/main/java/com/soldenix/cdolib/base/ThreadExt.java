package com.soldenix.cdolib.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One worker thread. start() runs threadProc once on a new thread; to work as a loop threadProc
 * checks abCanExit itself. stop() sets abCanExit and waits for threadProc to return.
 */
public abstract class ThreadExt
{
	/**
	 * Atomic so the stopping thread's write is seen by the worker thread.
	 */
	protected final AtomicBoolean abCanExit = new AtomicBoolean(false);

	private Thread thread;
	/**
	 * Taken from the runtime class, so each subclass names its thread after itself.
	 */
	private String strName = getClass().getSimpleName();

	protected abstract void threadProc();

	public Return start()
	{
		abCanExit.set(false);
		thread = new Thread(this::threadProc, strName);
		thread.start();
		return Return.OK;
	}

	/**
	 * Called on the worker thread itself, it only sets the flag.
	 */
	public void stop()
	{
		abCanExit.set(true);
		join(thread);
	}

	public void setName(String strName)
	{
		this.strName = strName;
		if (thread != null)
		{
			thread.setName(strName);
		}
	}

	/**
	 * Waits for the thread to end, unless it is null or the calling thread.
	 */
	static void join(Thread thread)
	{
		if (thread == null || thread == Thread.currentThread())
		{
			return;
		}
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller can still see it; join then returns
			// without having waited.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sleeps lMS milliseconds; an interrupt ends the sleep early.
	 */
	public static void sleep(long lMS)
	{
		try
		{
			Thread.sleep(lMS);
		}
		catch (InterruptedException e)
		{
		}
	}
}
