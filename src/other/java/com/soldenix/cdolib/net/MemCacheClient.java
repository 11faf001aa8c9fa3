/*
 * Mirrors every cached value across several memcached servers, one MemcachedClient per host, all
 * on the same port. open must run before the other calls, since each of them walks the clients
 * array it fills. Writes go to every client and are undone on the earlier clients if one fails;
 * reads return the result of the first client that answers without error; deletes go to all
 * clients.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemCacheClient
{
    static Logger logger = Logger.getLogger(MemCacheClient.class);
    
    /**
     * Expiration in seconds used by the two-argument putCacheValue; memcached treats values up to
     * 30 days as relative, so this is about 23 days.
     */
    public static int FOREVER = 2000000;
    
    /**
     * One single-server client per host in the order given to open; index order decides write
     * order and read preference.
     */
    private MemcachedClient [] clients;
    
    private long lCapacity;

    /**
     * @return the clients
     */
    public MemcachedClient[] getClients ()
    {
        return clients;
    }

    /**
     * @param clients the clients to set
     */
    public void setClients (MemcachedClient[] clients)
    {
        this.clients = clients;
    }

    /**
     * @param capacity the capacity to set
     */
    public void setCapacity (long capacity)
    {
        this.lCapacity = capacity;
    }

    /**
     * get the capacity
     * @return the capacity
     */
    public long getCapacity()
    {
        return lCapacity;
    }
    
    public MemCacheClient ()
    {
        
    }
    
    public Return open (String host, int port)
    {
        // Entries are used as given, without the trimming and blank-skipping that JedisClient
        // applies.
        String [] strsHost = Utility.splitString (host, '|');
        if (strsHost.length == 0)
        {
            return Return.valueOf (-1, "hosts cannot be empty");
        }
        
        Return ret = Return.OK;
        clients = new MemcachedClient [strsHost.length];
        for (int i=0; i<strsHost.length; i++)
        {
            InetSocketAddress isa = new InetSocketAddress (strsHost[i], port);
            try
            {
                // If a later host fails, the clients already created are shut down and code -1 is
                // returned.
                clients [i] = new MemcachedClient (new InetSocketAddress[] { isa });
            }
            catch (IOException e)
            {
                ret = Return.valueOf (-1, "can not connect to " + host + ":" + port,
                        e.getMessage ());
                for (int j=0; j<i; j++)
                {
                    clients [j].shutdown ();
                }
                
                return ret;
            }
        }
        
        return ret;
    }
    
    private boolean putCacheValue (MemcachedClient client, String strCacheKey, Object obj, int nExpireTime)
    {
        // Returns false at once when the client currently sees no reachable server, instead of
        // waiting on a future.
        if (client.getAvailableServers ().size () == 0)
        {
            logger.warn ("faild to put cache value, key:" + strCacheKey + ", no servers");
            return false;
        }
        // nExpireTime goes straight to memcached as seconds, unlike JedisClient, which divides by
        // 1000.
        Future <Boolean> fb = client.set (strCacheKey, nExpireTime, obj);
        try
        {
            // Blocks until the server answers; a false reply or any exception, interruption
            // included, counts as failure.
            if (fb.get ().booleanValue () != true)
            {
                logger.warn ("faild to put cache value, key:" + strCacheKey);
                return false;
            }
        }
        catch (Exception e)
        {
            logger.warn ("faild to put cache value, key:" + strCacheKey + ", " + e.getMessage ());
            return false;
        }
        
        logger.debug ("successful to put cache value, key: " + strCacheKey);
        
        return true;
    }
    
    public boolean putCacheValue (String strCacheKey, Object obj, int nExpireTime)
    {
        int i = 0;
        for (; i<clients.length; i++)
        {
            // Writes go in index order; on the first failure the key is deleted from the clients
            // already written and false is returned. With three clients where index 1 fails, only
            // index 0 gets the delete, and index 2 is never written.
            boolean bResult = putCacheValue (clients [i], strCacheKey, obj, nExpireTime);
            if (!bResult)
            {
                // 删除所有
                for (int j=0; j<i; j++)
                {
                    deleteCacheValue (clients [j], strCacheKey);
                }
                return false;
            }
        }
        
        return true;
    }
    
    public boolean putCacheValue (String strCacheKey, Object obj)
    {
        // Uses FOREVER as the expiration.
        return putCacheValue (strCacheKey, obj, MemCacheClient.FOREVER);
    }
    
    private Object getCacheValue (MemcachedClient client, String strCacheKey)
    throws Exception
    {
        if (strCacheKey == null)
        {
            return null;
        }
        
        // Throwing here rather than returning null lets the public getCacheValue move on to the
        // next client.
        if (client.getAvailableServers ().size () == 0)
        {
            throw new Exception ("faild to get cache value, key:" + strCacheKey + ", no servers");
        }
        
        Object objResult = null;
        
        objResult = client.get (strCacheKey);

        return objResult;
    }
    
    public Object getCacheValue (String strCacheKey)
    {
        int i=0;
        for (; i<clients.length; i++)
        {
            try
            {
                // The first client that does not throw decides the result, so a miss (null) there
                // is returned without asking the others; null also comes back when every client
                // throws or the array is empty.
                return getCacheValue (clients [i], strCacheKey);
            }
            catch (Exception e)
            {
                // 尝试下一个客户端
            }
        }
        return null;
    }
    
    private boolean deleteCacheValue (MemcachedClient client, String strCacheKey)
    {
        if (client.getAvailableServers ().size () == 0)
        {
            logger.warn ("faild to delete cache value, key:" + strCacheKey + ", no servers");
            return false;
        }
        Future <Boolean> fb = client.delete (strCacheKey);
        try
        {
            if (fb.get ().booleanValue () != true)
            {
                logger.warn ("faild to delete cache value, key:" + strCacheKey);
                return false;
            }
            else
            {
                logger.debug ("successful to delete cache value, key:" + strCacheKey);
                return true;
            }
        }
        catch (Exception e)
        {
            logger.warn ("faild to delete cache value, key:" + strCacheKey + ", " + e.getMessage ());
            return false;
        }
    }
    
    public boolean deleteCacheValue (String strCacheKey)
    {
        for (int i=0; i<clients.length; i++)
        {
            // Every client gets the delete and failures are only logged, so the method returns
            // true regardless.
            this.deleteCacheValue (clients [i], strCacheKey);
        }
        return true;
    }
    
    public void close ()
    {
        // Shuts down every client; the array itself is left in place.
        for (int i=0; i<clients.length; i++)
        {
            clients [i].shutdown ();
        }
    }
}
