package com.soldenix.cdolib.ext;

/**
 * Description: signaled resource should be handled: <br>
 * 1. signal(nIndex); // set the i-th resource signaled <br>
 * 2. isSignaled(); // check whether any resource is signaled <br>
 * 3. unsignal(nIndex); // unsignal the i-th resource <br>
 *
 */
public class SignalGroup
{
	/////////////////////
	// declaration
	private int[] nsSignal;
	/**
	 * @return Returns the number of total resources in this group.
	 */
	public int size()
	{
		return nsSignal.length;
	}
	//////////////////
	// functions
	/**
	 * Description: set the given resource to 'signaled state'
	 *
	 * @param nIndex: valid value: 0 ~ (size-1), no range check in this function
	 */
	public synchronized void signal(int nIndex)
	{
		// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException. Signalling an index
		// twice has no extra effect.
		nsSignal[nIndex] = 1;
	}
	/**
	 * Description: set the given resource to 'unsignaled state'
	 *
	 * @param nIndex: valid value: 0 ~ (size-1), no range check in this function
	 */
	public synchronized void unsignal(int nIndex)
	{
		nsSignal[nIndex] = 0;
	}
	
	/**
	 * Description: check if there is any resource is 'signaled state'
	 *
	 * @return: if any of the resources is signaled
	 */
	public synchronized boolean isSignaled()
	{
		for (int i=0; i<nsSignal.length; i++)
		{
			// Signalled slots hold 1 and cleared slots hold 0, so the scan stops at the first
			// signalled one.
			if (nsSignal[i] > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Description: set all the resources to 'unsignaled state'
	 */
	public synchronized void reset()
	{
		for (int i=0; i<nsSignal.length; i++)
		{
			nsSignal[i] = 0;
		}
	}

	//////////////////
	// constructor
	public SignalGroup(int Size)
	{
		// A size of zero or less is rejected, so the array always has at least one slot.
		if (Size <= 0)
		{
			throw new RuntimeException("Signal group size must be more than 0");
		}
		nsSignal = new int[Size];
	}
}
//end of class SignalGroup
