/*
 * Runs a task queue on one Redis server as Redis lists, through a JedisPool. setHostAndPorts must
 * be called before open, which builds the pool. Each queue operation borrows a connection, runs
 * one list command and hands it back through close(Jedis) in a finally block, so connections go
 * back on success and failure alike. Push and count failures return -1, while removal failures are
 * rethrown.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JedisSingleQueue implements ITaskQueue
{
    static Logger logger = Logger.getLogger(JedisSingleQueue.class);

    private JedisPool jedisPool = null;
    private String strHostAndPorts;

    public void setHostAndPorts(String strHostAndPorts)
    {
        this.strHostAndPorts = strHostAndPorts;
    }

    public Return open()
    {
        // Only the first '|'-separated entry is used, and it must be host:port; a missing port
        // makes hosts[1] throw, which the catch turns into a code -1 Return.
        String strsHost[] = Utility.splitString(strHostAndPorts, '|');
        Return ret = Return.OK;
        try
        {
        	String [] hosts = strsHost[0].split(":");
            JedisPoolConfig config = new JedisPoolConfig();
            // Pool limits: up to 100 connections and at most 10 kept idle. A borrower waits up to
            // 3000 ms for a free connection before getResource throws, and idle connections are
            // tested in the background.
            config.setMaxTotal(100);
            config.setMaxIdle(10);
            config.setMaxWaitMillis(3000); 
            config.setTestWhileIdle(true);
            jedisPool = new JedisPool(config, hosts[0], Integer.parseInt(hosts[1]));
            logger.info("JedisQueue connect to redis server " + strHostAndPorts);
        }
        catch (Exception e)
        {
            logger.error("JedisQueue can not connect to redis server " + strHostAndPorts + ", " + e.getMessage(), e);
            ret = Return.valueOf(-1, "Can not connect to " + strHostAndPorts, e.getMessage());
        }

        return ret;
    }

    public void close()
    {
		if (jedisPool != null)
		{
			jedisPool.close();
		}
        
		logger.info("JedisQueue disconnect from redis server " + strHostAndPorts);
    }

    /**
     * Gives a borrowed connection back to the pool. Null is ignored so that finally blocks can
     * call it when getResource failed, and if giving it back fails, the connection is quit and
     * disconnected instead of being reused.
     */
    public void close(Jedis jedis)
    {
        try
        {
            if (jedis != null)
            {
                jedisPool.returnResource(jedis);
            }
        }
        catch (Exception e1)
        {
            logger.error("JedisQueue closes the exception" + strHostAndPorts, e1);
            if (jedis.isConnected())
            {
                jedis.quit();
                jedis.disconnect();
            }
           
        }
    }

    public long addTaskAtTail(String strQueueName, String strTask)
    {
        Jedis jedis = null;
        try
        {
        	jedis = jedisPool.getResource();
            // rpush returns the list length after the push, e.g. 3 when the queue held 2 tasks.
            return jedis.rpush(strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtTail failed to " + strQueueName + ", " + strTask + ": " + e.getMessage(), e);
            return -1;
        }
        finally
        {
        	close(jedis);
        }
    	
    }

    public long addTaskAtHead(String strQueueName, String strTask)
    {
    	Jedis jedis = null;
        try
        {
        	jedis = jedisPool.getResource();
            // lpush puts the task at the head, so the next removeTaskFromHead takes it ahead of
            // tasks added at the tail.
            return jedis.lpush(strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtHead failed to " + strQueueName + ", " + strTask + ": " + e.getMessage(), e);
            return -1;
        }
        finally
        {
        	close(jedis);
        }
    }

    public String removeTaskFromHead(String strQueueName)
    {
		Jedis jedis = null;
        try
        {
        	jedis = jedisPool.getResource();
            // Returns null when the list is empty or missing; errors are logged and rethrown,
            // unlike the -1 result of the other operations.
            return jedis.lpop(strQueueName);
        }
        catch (Exception e)
        {
            logger.error("removeTaskFromHead failed from " + strQueueName + ": " + e.getMessage(), e);
            throw e;
        }
        finally
        {
        	close(jedis);
        }
    }

    public long getTaskCount(String strQueueName)
    {
    	Jedis jedis = null;
        try
        {
        	jedis = jedisPool.getResource();
            // llen is 0 for a missing key, so -1 only signals an error.
            return jedis.llen(strQueueName);
        }

        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return -1;
        }
        finally
        {
        	close(jedis);
        }
    }
}
