/*
 * Each ThreadTeam variant is built with every procedure replaced by work, which counts starts and
 * finishes and spins until the team's bCanExit is set. runAndStop checks that each team starts the
 * expected number of procedures and that stop returns only after all of them have finished. A
 * second test checks ObjectLock per-key locking and SignalGroup signal state.
 */
package com.soldenix.cdolib.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.base.ThreadExt;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class ThreadTeamTest
{
	/**
	 * Updated from the team threads and read by the test thread; both counters are reset before
	 * each team runs.
	 */
	private final AtomicInteger aiStarted = new AtomicInteger();
	private final AtomicInteger aiDone = new AtomicInteger();

	// Each procedure runs until its team is told to exit
	private void work(BooleanSupplier canExit)
	{
		aiStarted.incrementAndGet();
		while (!canExit.getAsBoolean())
		{
			ThreadExt.sleep(1);
		}
		aiDone.incrementAndGet();
	}

	private void runAndStop(Runnable start, Runnable stop, int nProcCount)
	{
		aiStarted.set(0);
		aiDone.set(0);
		start.run();
		// Waits up to 5 s, in 10 ms steps, for every procedure to start.
		for (int i = 0; i < 500 && aiStarted.get() < nProcCount; i++)
		{
			ThreadExt.sleep(10);
		}
		// bCanExit is still false, so no procedure may have finished yet.
		assertEquals(0, aiDone.get());
		stop.run();
		// aiDone is read right after stop, so stop must wait for every procedure to exit.
		assertEquals(nProcCount, aiStarted.get());
		assertEquals(nProcCount, aiDone.get());
	}

	@Test
	public void teamsRunTheirProceduresOnEveryThreadUntilStopped()
	{
		// Three worker threads plus manageProc make 4.
		ThreadTeam team = new ThreadTeam(3)
		{
			protected void manageProc() {work(() -> bCanExit);}
			protected void workProc(GroupedThread thread) {work(() -> bCanExit);}
		};
		// Two and one workers plus manageProc make 4.
		ThreadTeam2 team2 = new ThreadTeam2(2, 1)
		{
			protected void manageProc() {work(() -> bCanExit);}
			protected void workProc1(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc2(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
		};
		ThreadTeam3 team3 = new ThreadTeam3(1, 1, 1)
		{
			protected void manageProc() {work(() -> bCanExit);}
			protected void workProc1(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc2(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc3(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
		};
		// 1 + 0 + 2 + 1 workers plus manageProc make 5; a count of 0 starts none of the second
		// kind.
		ThreadTeam4 team4 = new ThreadTeam4(1, 0, 2, 1)
		{
			protected void manageProc() {work(() -> bCanExit);}
			protected void workProc1(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc2(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc3(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
			protected void workProc4(ThreadGroup.GroupedThread thread) {work(() -> bCanExit);}
		};
		// The extra second-kind thread is added before start, bringing team3 to 1 + 2 + 1 workers
		// plus manageProc, or 5.
		team3.addThread2(1);
		runAndStop(team::start, team::stop, 4);
		runAndStop(team2::start, team2::stop, 4);
		runAndStop(team3::start, team3::stop, 5);
		runAndStop(team4::start, team4::stop, 5);
	}

	@Test
	public void locksAndSignals()
	{
		ObjectLock lock = new ObjectLock();
		lock.Lock("a");
		// A held key fails TryLock within 20 ms, while a different key locks at once.
		assertFalse(lock.TryLock("a", 20));
		assertTrue(lock.TryLock("b"));
		lock.Unlock("a");
		assertTrue(lock.TryLock("a", 20));

		SignalGroup signals = new SignalGroup(3);
		// Signalling one of the three slots makes the group signalled, and clearing that only slot
		// unsets it.
		signals.signal(2);
		assertTrue(signals.isSignaled());
		signals.unsignal(2);
		assertFalse(signals.isSignaled());
	}
}
