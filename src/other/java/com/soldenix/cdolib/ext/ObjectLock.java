/*
 * Gives exclusive claims on any objects by keeping them in a set guarded by this instance's
 * monitor. A claim succeeds only when the object is absent from the set, and Unlock removes it.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.ThreadExt;

import java.util.HashSet;

public class ObjectLock
{
	public boolean TryLock(Object obj)
	{
		synchronized(this)
		{
			if(!set.add(obj))
			{
				return false;
			}
			return true;
		}
	}
	
	public void Lock(Object obj)
	{
		while(true)
		{
			synchronized(this)
			{
				if(set.add(obj))
				{
					break;
				}
			}
			ThreadExt.sleep(1);
		}
	}
	
	/**
	 * Counts only the 1 ms sleep steps, so the real wait can be longer; a timeout of zero or less
	 * returns false at once.
	 */
	public boolean TryLock(Object obj, long lTimeout)
	{
		long lTime = 0;
		int nStep = 1;
		while(lTime<lTimeout)
		{
			synchronized(this)
			{
				if(set.add(obj))
				{
					return true;
				}
			}
			lTime += nStep;
			ThreadExt.sleep(nStep);
		}
		return false;
	}
	
	public void Unlock(Object obj)
	{
		synchronized(this)
		{
			set.remove(obj);
		}
	}
	
	private HashSet set = new HashSet();
}
