/*
 * An in-memory store that maps case-insensitive string keys to objects, each with an optional
 * lifetime in seconds, shared through one static instance. put and get work on hmCache under lock,
 * while two polling loops (threadProc1 and threadProc2) run until bCanExit is set. The first loop
 * moves items whose lifetime has run out into hmExpiredCache and restarts their clock. The second
 * loop drops them once a second lifetime passes. get also looks in the expired map, so an item is
 * served again for a short time after it expires.
 */
package com.soldenix.cdolib.cache;

import com.soldenix.cdolib.base.Thread2;
import com.soldenix.cdolib.base.ThreadExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * 类说明：无业务语义，只是对象的存储机制
 */
public class LocalCache extends Thread2
{
	static Logger logger = Logger.getLogger( LocalCache.class );


	/**
	 * One stored value with its timing state; items move between the two maps without being
	 * copied.
	 */
	class CacheItem
	{
		Object objItem;
		/**
		 * Start of the current lifetime in milliseconds; it is reset when the item moves to the
		 * expired map and on each get of a non-absolute item.
		 */
		long   lTime;
		/**
		 * Lifetime in seconds; zero or less means both loops skip the item, so it never leaves
		 * either map by itself.
		 */
		int    nLife;
		/**
		 * Set by get without holding a lock, so it is volatile to make the flag visible to other
		 * threads.
		 */
		volatile boolean bExpired;
		boolean bAbsolute;

		CacheItem( Object objItem, int nLife, boolean bAbsolute )
		{
			this.objItem = objItem;
			this.nLife = nLife;
			lTime = System.currentTimeMillis();
			bExpired = false;
			this.bAbsolute = bAbsolute;
		}
	}

	/**
	 * The single shared instance; the constructor is protected, so callers go through getInstance.
	 */
	private static LocalCache cache = new LocalCache();

	public static LocalCache getInstance()
	{
		return cache;
	}

	private HashMap<String, CacheItem> hmCache = new HashMap<String, CacheItem>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Holds items that have already expired, with their own lock so the main map and the expired
	 * map are locked independently.
	 */
	private HashMap<String, CacheItem> hmExpiredCache = new HashMap<String, CacheItem>();
	private ReentrantReadWriteLock expiredLock = new ReentrantReadWriteLock();


	@Override
	protected void threadProc1()
	{
		// Reused on every pass and cleared at the end of each pass.
		ArrayList<String> alToRemove = new ArrayList<String>();
		while( !bCanExit )
		{
			// The scan runs under the read lock and only gathers keys, because the map can't be
			// changed while its iterator is in use. Removal happens afterwards under the write
			// lock.
			lock.readLock().lock();
			try
			{
				Iterator< Map.Entry<String, CacheItem> > iter = hmCache.entrySet().iterator();
				while( iter.hasNext() )
				{
					Map.Entry<String, CacheItem> entry = iter.next();
					CacheItem cacheItem = entry.getValue();

					// 存活期不大于0的为不失效
					if( cacheItem.nLife <= 0 )
					{
						continue;
					}
					else
					{
						long lNow = System.currentTimeMillis();
						// Multiplying by 1000L makes the math long, so large lifetimes don't
						// overflow int. Example: nLife 1 and lTime 5000 select the item once now
						// reaches 6000.
						if( lNow - cacheItem.lTime >= cacheItem.nLife*1000L )
						{
							alToRemove.add( entry.getKey() );
						}
					}
				}
			}
			finally
			{
				lock.readLock().unlock();
			}

			int nCount = alToRemove.size();

			for( int i = 0; i < nCount; ++i )
			{
				CacheItem expiredCacheItem = null;
				final String strKey = alToRemove.get( i );
				// The write lock is taken for each key separately, so readers can get in between
				// removals.
				lock.writeLock().lock();
				try
				{
					// The key came from the map itself, so it is already lower case. The result is
					// null if a concurrent remove or clear got there first.
					expiredCacheItem = hmCache.remove( strKey.toLowerCase() );
				}
				finally
				{
					lock.writeLock().unlock();
				}
				
				if( logger.isDebugEnabled() )
				{
					logger.debug( "LocalCache remove object: " + strKey );
				}

				if( expiredCacheItem != null )
				{
                    // 从移入过期队列时重新计时
                    expiredCacheItem.lTime = System.currentTimeMillis();

					// 加入过期的测试队列 统一进行过期测试
					expiredLock.writeLock().lock();
					hmExpiredCache.put( strKey, expiredCacheItem );
					expiredLock.writeLock().unlock();

                    if( logger.isDebugEnabled() )
                    {
                        logger.debug( "LocalCache expire object: " + strKey );
                    }
				}
			}

			alToRemove.clear();

			sleep( 10 );
		}
	}

	@Override
	protected void threadProc2()
	{
		// Same scan-then-remove pattern as the first loop, applied to the expired map. An
		// untouched item therefore lives about two lifetimes in total.
		ArrayList<String> alToRemove = new ArrayList<String>();
		while( !bCanExit )
		{
			expiredLock.readLock().lock();
			try
			{
				Iterator< Map.Entry<String, CacheItem> > iter = hmExpiredCache.entrySet().iterator();
				while( iter.hasNext() )
				{
					Map.Entry<String, CacheItem> entry = iter.next();
					CacheItem cacheItem = entry.getValue();

					// 存活期不大于0的为不失效
					if( cacheItem.nLife <= 0 )
					{
						continue;
					}
					else
					{
						long lNow = System.currentTimeMillis();
						if( lNow - cacheItem.lTime >= cacheItem.nLife*1000L )
						{
							alToRemove.add( entry.getKey() );
						}
					}
				}
			}
			finally
			{
				expiredLock.readLock().unlock();
			}

			int nCount = alToRemove.size();

			for( int i = 0; i < nCount; ++i )
			{
				final String strKey = alToRemove.get( i );
				expiredLock.writeLock().lock();
				try
				{
					// The second step is the last one: once removed here, get can no longer find
					// the item.
					hmExpiredCache.remove( strKey.toLowerCase() );
				}
				finally
				{
					expiredLock.writeLock().unlock();
				}
				
				if( logger.isDebugEnabled() )
				{
					logger.debug( "LocalCache remove expired object: " + strKey );
				}
			}

			alToRemove.clear();

			sleep( 10 );
		}
	}

	/**
	 * A lifetime of 0 stores the item until it is removed or cleared.
	 */
	public void put( String strKey, Object objValue )
	{
		put( strKey, objValue, 0, true );
	}

	public void put( String strKey, Object objValue, int nLife )
	{
		put( strKey, objValue, nLife, true );
	}

	/**
	 * Replaces any item under the same lower-cased key in the main map. An older entry in the
	 * expired map stays there, but get finds the new item first.
	 */
	public void put( String strKey, Object objValue, int nLife, boolean bAbsolute )
	{
		// 写入
		CacheItem cacheItem = new CacheItem( objValue, nLife, bAbsolute);

		lock.writeLock().lock();
		hmCache.put( strKey.toLowerCase(), cacheItem );
		lock.writeLock().unlock();

		if( logger.isDebugEnabled() )
		{
			logger.debug( "LocalCache put object: " + strKey + ", Life=" + nLife );
		}
	}

	public Object get( String strKey )
	{
		CacheItem cacheItem = null;

		// 先从正常队列中读取
		lock.readLock().lock();
		cacheItem = hmCache.get( strKey.toLowerCase() );
		lock.readLock().unlock();

		// 再从过期队列中读取
		if( cacheItem == null )
		{
			expiredLock.readLock().lock();
			cacheItem = hmExpiredCache.get( strKey.toLowerCase() );
			expiredLock.readLock().unlock();

			if( cacheItem == null )
			{
				// 过期队列中也没有
				return null;
			}

			// 在过期队列中找到，但尚未做过期标记
			if( !cacheItem.bExpired )
			{
				// 做过期标记
				cacheItem.bExpired = true;

				// The first lookup that finds an expired item only marks it and returns null.
				// Later lookups return the value until the second loop drops it.
				return null;
			}
		}

		if( logger.isDebugEnabled() )
		{
			logger.debug( "LocalCache get object: " + strKey );
		}

		if( cacheItem.bAbsolute )
		{
			// 绝对存活期
			// 原始存活期，不重新计算过期时长
			return cacheItem.objItem;
		}
		else
		{
			// 相对存活期
			// 重新计算过期时长
			cacheItem.lTime = System.currentTimeMillis();

			return cacheItem.objItem;
		}
	}

	/**
	 * Clears the key from both maps so it can't come back through the expired-item path.
	 */
	public void remove( String strKey )
	{
		lock.writeLock().lock();
		hmCache.remove( strKey.toLowerCase() );
		lock.writeLock().unlock();

		expiredLock.writeLock().lock();
		hmExpiredCache.remove( strKey.toLowerCase() );
		expiredLock.writeLock().unlock();
	}
	
	public void clear()
	{
		lock.writeLock().lock();
		hmCache.clear();
		lock.writeLock().unlock();

		expiredLock.writeLock().lock();
		hmExpiredCache.clear();
		expiredLock.writeLock().unlock();		
	}

	protected LocalCache()
	{
	}

	/**
	 * Demo: each get 500 ms apart restarts the 1-second relative lifetime, so all of them return
	 * the value. After the 2000 ms pause the item has been moved or dropped, so the last get
	 * returns null.
	 */
	public static void main( String[] args )
	{
        LocalCache.getInstance().start();
		LocalCache.getInstance().put( "test", "test",  1, false );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 500 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

		ThreadExt.sleep( 2000 );
		System.out.print( LocalCache.getInstance().get( "test" ) );

        LocalCache.getInstance().stop();
	}

}
