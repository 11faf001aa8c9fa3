/*
 * Acts as a lock keyed by object: holding the lock for an object means that object is in the
 * shared set. Every check or change of that set happens under this instance's monitor. Lock and
 * the timed TryLock poll the set with short sleeps, and Unlock frees the object for the next
 * caller.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.ThreadExt;

import java.util.HashSet;

/**
 * 简单的对象锁。使集合中对象同一时间只能有一个线程访问
 *
 */
public class ObjectLock {

	/**
	 * 对象加锁，只有获取锁才会返回。
	 * 抢夺资源的线程越多，拿锁的时间就越长。
	 * 单次加锁访问所耗费时间越短或者访问频率越低的地方加锁带来的效果比较明显
	 * @param obj
	 */
	public void Lock(Object obj)
	{
		while(true)
		{
			synchronized(this)
			{
				// add returns false while the object is already present, so only the first caller
				// to insert it holds the lock.
				if(set.add(obj)){
					break;
				}
			}
			//短暂休眠，切换CPU资源
			ThreadExt.sleep(1);
		}
	}

	/**
	 * 在超时时间内尝试对象加锁，超时返回false
	 * @param obj
	 * @param lTimeout
	 * @return 是否获取到锁
	 */
	public boolean TryLock(Object obj,long lTimeout)
	{
		long lTime=0;
		int nStep=1;

		while(true)
		{
			if(lTime>=lTimeout)
			{
				return false;
			}
			else
			{
				synchronized(this)
				{
					if(set.add(obj))
					{
						return true;
					}
				}

				// lTime adds up the requested sleep steps, not measured elapsed time.
				lTime=lTime+nStep;
				ThreadExt.sleep(nStep);
			}
		}
	}

	/**
	 * 尝试对象加锁，获取不到锁时立即返回false。
	 * @return 是否获取到锁
	 */
	public boolean TryLock(Object obj)
	{
		synchronized(this){
			if(!set.add(obj)){
				return false;
			}
		}
		return true;
	}

	/**
	 * 对象解锁
	 * @param obj
	 */
	public void Unlock(Object obj)
	{
		synchronized(this)
		{
			set.remove(obj);
		}
	}

	/**
	 * 对象集合
	 */
	private HashSet set=new HashSet();
}
