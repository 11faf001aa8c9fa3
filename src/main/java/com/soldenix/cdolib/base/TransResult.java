package com.soldenix.cdolib.base;

import java.util.concurrent.Future;

/**
 * The result of a trans handed to an executor; get() waits until the trans has been handled.
 */
public class TransResult {
	private Future<FutureTransResult> future;

	public TransResult(Future<FutureTransResult> future) {
		this.future = future;
	}

	public FutureTransResult get() throws Exception {
		// Waits with no time limit; an exception thrown by the trans comes back wrapped in
		// ExecutionException.
		return future.get();
	}
}
