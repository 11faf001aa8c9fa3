package com.soldenix.cdolib.base;

/**
 * Two worker threads. start() runs threadProc1 and threadProc2 once, each on its own new thread;
 * to work as loops they check bCanExit themselves. stop() sets bCanExit and waits for both.
 */
public abstract class Thread2
{
	protected volatile boolean bCanExit = false;

	private Thread thread1;
	private Thread thread2;

	protected abstract void threadProc1();

	protected abstract void threadProc2();

	public Return start()
	{
		// Reset before the threads start, so a restart after stop() does not exit at once.
		bCanExit = false;
		thread1 = new Thread(this::threadProc1, getClass().getSimpleName() + "-1");
		thread2 = new Thread(this::threadProc2, getClass().getSimpleName() + "-2");
		thread1.start();
		thread2.start();
		return Return.OK;
	}

	/**
	 * Called on one of the worker threads, it does not wait for that thread.
	 */
	public void stop()
	{
		// Set before joining so both procs can see it and return; the joins then wait for them.
		bCanExit = true;
		ThreadExt.join(thread1);
		ThreadExt.join(thread2);
	}

	/**
	 * True while either thread is still alive, also after a proc ended them by setting bCanExit.
	 */
	public boolean isRunning()
	{
		return (thread1 != null && thread1.isAlive()) || (thread2 != null && thread2.isAlive());
	}

	public static void sleep(long lMS)
	{
		ThreadExt.sleep(lMS);
	}
}
