/*
 * Tests the thread helpers ThreadExt, Thread2 and ThreadGroup. Each worker loop bumps the shared
 * counter aiWork until its exit flag is set. After stop, the test checks that the counter no
 * longer moves. await polls its condition every millisecond for up to five seconds, then asserts
 * it, so a condition that never becomes true fails the test instead of hanging it.
 */
package com.soldenix.cdolib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.ext.ThreadGroup;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class ThreadTest
{
	private final AtomicInteger aiWork = new AtomicInteger();

	private static void await(BooleanSupplier condition)
	{
		long lEnd = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < lEnd)
		{
			ThreadExt.sleep(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Reads the counter, sleeps 30 ms and expects the same value. This shows that no worker loop
	 * is still incrementing after stop has returned.
	 */
	private void assertNoMoreWork()
	{
		int nDone = aiWork.get();
		ThreadExt.sleep(30);
		assertEquals(nDone, aiWork.get());
	}

	@Test
	public void threadExtLoopsUntilStopped()
	{
		ThreadExt thread = new ThreadExt()
		{
			protected void threadProc()
			{
				// abCanExit is the flag checked on each pass. The test relies on stop setting it,
				// so that the loop ends.
				while (!abCanExit.get())
				{
					aiWork.incrementAndGet();
					sleep(1);
				}
			}
		};
		thread.start();
		await(() -> aiWork.get() >= 3);
		thread.stop();
		assertNoMoreWork();
	}

	@Test
	public void thread2RunsBothProcsAndStopsOnItsOwnFlag()
	{
		AtomicInteger ai2 = new AtomicInteger();
		Thread2 thread = new Thread2()
		{
			protected void threadProc1()
			{
				while (!bCanExit)
				{
					// The first proc ends both loops by itself once the second has worked.
					if (aiWork.incrementAndGet() >= 3 && ai2.get() >= 3)
					{
						bCanExit = true;
					}
					sleep(1);
				}
			}

			protected void threadProc2()
			{
				while (!bCanExit)
				{
					ai2.incrementAndGet();
					sleep(1);
				}
			}
		};
		thread.start();
		assertTrue(thread.isRunning());
		// Waiting for isRunning to turn false shows that the thread ends once both procs return,
		// with no call to stop. The stop that follows must still return cleanly.
		await(() -> !thread.isRunning());
		thread.stop();
		assertNoMoreWork();
	}

	@Test
	public void threadGroupRunsEachThreadAndAddsThreadsWhileStarted()
	{
		Set<Thread> setThread = ConcurrentHashMap.newKeySet();
		ThreadGroup group = new ThreadGroup(2)
		{
			protected void workProc(GroupedThread thread)
			{
				setThread.add(thread);
				while (!bCanExit)
				{
					aiWork.incrementAndGet();
					sleep(1);
				}
			}
		};
		group.start();
		await(() -> setThread.size() == 2);
		// Adds one worker to a group that is already running. The set growing from 2 to 3 shows
		// that the new thread also entered workProc.
		group.addThread(1);
		await(() -> setThread.size() == 3);
		assertEquals(3, group.getThreadCount());
		group.stop();
		assertNoMoreWork();
		assertFalse(setThread.stream().anyMatch(Thread::isAlive));
	}
}
