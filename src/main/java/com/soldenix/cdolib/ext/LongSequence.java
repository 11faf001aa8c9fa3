/*
 * Produces numeric ids made of a node byte, the current second and a counter within that second,
 * all under a lock on this instance.
 */
package com.soldenix.cdolib.ext;

public class LongSequence {

	public int getNodeId() {
		return byNodeId;
	}

	public void seetNodeId(byte byNodeId) {
		this.byNodeId = byNodeId;
	}

	public LongSequence() {
		byNodeId = 1;
	}

	public LongSequence(byte byNodeId) {
		this.byNodeId = byNodeId;
	}

	public long nextValue() {
		synchronized (this) {
			long lNow = System.currentTimeMillis() / 1000;
			if (lNow != this.lNow) {
				this.lNow = lNow;
				nValue = 0;
			} else {
				nValue++;
			}
			// Node 2 at second 5 with counter 3 gives 2*10^16 + 500000 + 3.
			return byNodeId * 10000000000000000L + lNow * 100000 + nValue;
		}
	}

	private int nValue = 0;
	private long lNow = System.currentTimeMillis() / 1000;
	private byte byNodeId;
}
