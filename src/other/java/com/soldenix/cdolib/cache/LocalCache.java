/*
 * Holds objects in memory under lowercased keys, while a background thread expires items in
 * stages. An item with nLife above zero becomes stale once nLife ms have passed since lTime. The
 * cleaner then moves it from state 0 to 1; the first get in state 1 moves it to 2 and reports a
 * miss, and later gets keep returning the old object. The map lock guards the map, each item's
 * lock guards its nState, and the cleaner removes items that stay in state 1 or 2 too long past
 * expiry.
 */
package com.soldenix.cdolib.cache;

import com.soldenix.cdolib.base.ThreadExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class LocalCache extends ThreadExt
{
	static Logger logger = Logger.getLogger(LocalCache.class);

	class CacheItem
	{
		Object objItem;	// 缓存对象。
		long lTime; // 存取时间。
		int nLife;	// 缓存超时时间。
		boolean bAbsolute;	// 是否为绝对超时（取对象时不延长超时时间）。
		int nState;	// 当前对象状态。

		ReentrantReadWriteLock lock; // 各类锁。

		CacheItem(Object objItem, int nLife, boolean bAbsolute)
		{
			this.objItem = objItem;
			this.nLife = nLife;
			this.lTime = System.currentTimeMillis();
			this.bAbsolute = bAbsolute;

			this.nState = 0;
			this.lock = new ReentrantReadWriteLock();
		}
	};// class CacheItem

	/**
	 * Shared instance returned by getInstance; the constructor is protected, so code in this
	 * package can still create separate instances.
	 */
	private static LocalCache cache = new LocalCache();

	public static LocalCache getInstance()
	{
		return cache;
	}

	private HashMap<String, CacheItem> hmCache = new HashMap<String, CacheItem>();

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * 定时清理超时对象。
	 */
	@Override
	protected void threadProc()
	{
		// Reused across passes and cleared after each one.
		ArrayList<String> alExpired = new ArrayList<String>();

		while (!this.abCanExit.get())
		{
			// 围绕各CacheItem nState状态切换。
			long lNow = System.currentTimeMillis();
			this.lock.readLock().lock();
			try
			{
				// Taking only the read lock lets gets proceed while the scan collects candidate
				// keys. Items with nLife of zero or less never expire.
				Iterator<Map.Entry<String, CacheItem>> iter = this.hmCache
						.entrySet().iterator();
				while (iter.hasNext())
				{
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					CacheItem cacheItem = (CacheItem) entry.getValue();
					if (cacheItem.nLife <= 0
							|| lNow - cacheItem.lTime < cacheItem.nLife)
						continue;
					alExpired.add((String) entry.getKey());
				}
			}
			finally
			{
				this.lock.readLock().unlock();
			}

			int nCount = alExpired.size();
			if (0 == nCount)
			{
				sleep(10);
				continue;
			}
			for (int i = 0; i < nCount; i++)
			{
				String strKey = alExpired.get(i);

				// Each key is looked up again under the write lock, because put, remove or clear
				// may have run since the scan; an item that is gone is skipped.
				this.lock.writeLock().lock();
				try
				{
					String strLowerKey = strKey.toLowerCase();
					CacheItem item = this.hmCache.get(strLowerKey);
					if (item == null)
						continue;
					boolean bToRemove = false;

					// 状态与超时同步。
					item.lock.readLock().lock();
					if (item.nState == 0)
					{
						// 两次锁机制保证更新状态的方式不会被打断。
						item.lock.readLock().unlock();
						item.lock.writeLock().lock();
						if (item.nState == 0)
							item.nState = 1;
						item.lock.writeLock().unlock();
					}
					else if (item.nState == 1)
					{
						// Removal delays count from expiry. An item with nLife 3000 put at time 0
						// is marked at about 3000 and, if no get sees it, removed once 8000 is
						// reached.
						if (lNow - item.lTime - item.nLife >= 5000)
							bToRemove = true;
						item.lock.readLock().unlock();
					}
					else if (item.nState == 2)
					{
						// After one get has reported the miss, the stale object is kept up to
						// 60000 ms past expiry, so other gets still return it until put replaces
						// it or that limit passes.
						if (lNow - item.lTime - item.nLife >= 60000)
							bToRemove = true;
						item.lock.readLock().unlock();
					}

					if (bToRemove)
					{
						this.hmCache.remove(strLowerKey);
						if(logger.isDebugEnabled())
							logger.debug("LocalCache remove object: " + strKey);
					}
				}
				finally
				{
					this.lock.writeLock().unlock();
				}
			}
			alExpired.clear();

			sleep(10);
		}
	}

	/**
	 * 按缺省超时时间缓存对象。
	 * 
	 * @param strKey
	 *            关键字。
	 * @param objValue
	 *            缓存对象。
	 */
	public void put(String strKey, Object objValue)
	{
		put(strKey, objValue, 0, true);
	}

	/**
	 * 按指定超时时间缓存对象。
	 * 
	 * @param strKey
	 *            关键字。
	 * @param objValue
	 *            缓存对象。
	 * @param nLife
	 *            超时时间(毫秒)。
	 */
	public void put(String strKey, Object objValue, int nLife)
	{
		put(strKey, objValue, nLife, true);
	}

	/**
	 * 按指定超时时间缓存对象。
	 * 
	 * @param strKey
	 *            关键字。
	 * @param objValue
	 *            缓存对象。
	 * @param nLife
	 *            超时时间(毫秒)。
	 * @param bAbsolute
	 *            为true时取对象不延长超时时间。
	 */
	public void put(String strKey, Object objValue, int nLife, boolean bAbsolute)
	{
		// A new item always starts in state 0 with a fresh lTime, so putting over a stale key
		// restarts its expiry.
		CacheItem cacheItem = new CacheItem(objValue, nLife, bAbsolute);

		String strLowerKey = strKey.toLowerCase();
		this.lock.writeLock().lock();
		this.hmCache.put(strLowerKey, cacheItem);
		this.lock.writeLock().unlock();
		
		if(logger.isDebugEnabled())
			logger.debug("LocalCache put object: " + strKey + ", Life=" + nLife + "ms");
	}

	/**
	 * 取指定关键字缓存对象。
	 * 
	 * @param strKey
	 *            关键字。
	 * @return 缓存对象。
	 */
	public Object get(String strKey)
	{
		CacheItem cacheItem = null;
		String strLowerKey = strKey.toLowerCase();
		this.lock.readLock().lock();
		cacheItem = this.hmCache.get(strLowerKey);
		this.lock.readLock().unlock();
		if (null == cacheItem)
			return null;
		
		cacheItem.lock.readLock().lock();
		// Only the first get that sees state 1 receives null and moves the item to state 2. The
		// recheck under the write lock stops two callers from both claiming the miss.
		if(cacheItem.nState == 1)
		{
			cacheItem.lock.readLock().unlock();
			cacheItem.lock.writeLock().lock();
			if(cacheItem.nState == 1)
			{
				cacheItem.nState = 2;
				cacheItem.lock.writeLock().unlock();
				return null;
			}
			cacheItem.lock.writeLock().unlock();
		}
		else
		{
			cacheItem.lock.readLock().unlock();
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("LocalCache get object: " + strKey);
		}
		// Non-absolute items have lTime reset on each hit, which pushes expiry back to nLife from
		// now.
		if (cacheItem.bAbsolute)
			return cacheItem.objItem;

		cacheItem.lTime = System.currentTimeMillis();
		return cacheItem.objItem;
	}

	/**
	 * 移除指定关键字缓存对象。
	 * 
	 * @param strKey
	 *            关键字。
	 */
	public void remove(String strKey)
	{
		// The key is lowercased as in put, so removal ignores case.
		this.lock.writeLock().lock();
		this.hmCache.remove(strKey.toLowerCase());
		this.lock.writeLock().unlock();
	}

	/**
	 * 清理缓存中对象。
	 */
	public void clear()
	{
		this.lock.writeLock().lock();
		this.hmCache.clear();
		this.lock.writeLock().unlock();
	}


	protected LocalCache()
	{
	}
	
	/**
	 * Starts the shared instance, stores a 3000 ms item, waits, stops the cleaner and prints the
	 * elapsed time.
	 */
	public static void main(String[] args)
	{
		getInstance().start();
		getInstance().put("test", "test", 3000, true);
		
		long lStartTime = 0;
		LocalCache inst = getInstance();
		{
			lStartTime = System.currentTimeMillis();
			
			for(int i=0;i<0;i++)
				inst.get("test");
			ThreadExt.sleep(1000);
		}

		long lDelay = System.currentTimeMillis() - lStartTime;
		
		getInstance().stop();

		System.out.println(lDelay);
	}
}// class LocalCache
