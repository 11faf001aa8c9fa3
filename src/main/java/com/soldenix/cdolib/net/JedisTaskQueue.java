/*
 * Gives the same task-queue contract as the single-server queue, but over a Redis cluster through
 * one shared JedisCluster. setHostAndPorts must be called before open, which parses the host list
 * and builds the client that every list operation uses directly. close shuts that client and
 * clears it. Push and count return -1 on error, and removal rethrows.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisTaskQueue implements ITaskQueue
{
    static Logger logger = Logger.getLogger(JedisTaskQueue.class);

    private JedisCluster client = null;
    private String strHostAndPorts;

    public void setHostAndPorts(String strHostAndPorts)
    {
        this.strHostAndPorts = strHostAndPorts;
    }

    public Return open()
    {
        // Entries are '|'-separated host or host:port items with 6379 as the default; blanks are
        // skipped and the set drops duplicates, so "a:7001| b" gives a:7001 and b:6379. A bad port
        // number throws out of open before the try.
        String strsHost[] = Utility.splitString(strHostAndPorts, '|');
        Set<HostAndPort> setISA = new HashSet<HostAndPort>();
        for (int i = 0; i < strsHost.length; i++)
        {
            strsHost[i] = strsHost[i].trim();
            if (strsHost[i].length() == 0)
            {
                continue;
            }

            String[] strsHostPort = Utility.splitString(strsHost[i], ':');

            String strHost = strsHostPort[0].trim();
            int nPort = 6379;
            if (strsHostPort.length >= 2)
            {
                nPort = Integer.parseInt(strsHostPort[1].trim());
            }
            HostAndPort hp = new HostAndPort(strHost, nPort);
            setISA.add(hp);
        }

        Return ret = Return.OK;
        try
        {
            // Connection failures are logged and returned as a code -1 Return holding the
            // exception message.
            client = new JedisCluster(setISA);
            logger.info("JedisTaskQueue connect to redis server " + strHostAndPorts);
        }
        catch (Exception e)
        {
            logger.error("JedisTaskQueue can not connect to redis server " + strHostAndPorts + ", " + e.getMessage(), e);
            ret = Return.valueOf(-1, "Can not connect to " + strHostAndPorts, e.getMessage());
        }

        return ret;
    }

    public void close()
    {
        try
        {
            if (client != null)
            {
                client.close();
            }
        }
        catch (IOException e)
        {
            logger.error("JedisTaskQueue close to fail!!!");
        }
        // Cleared even when close throws, so later queue calls fail until open runs again.
        client = null;
        logger.info("JedisTaskQueue disconnect from redis server " + strHostAndPorts);
    }

    
    public long addTaskAtTail(String strQueueName, String strTask)
    {
        try
        {
            // The result is the list length after the push, so the first task on an empty queue
            // gives 1.
            return client.rpush(strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtTail failed to " + strQueueName + ", " + strTask + ": " + e.getMessage(), e);
            return -1;
        }
    }

    
    public long addTaskAtHead(String strQueueName, String strTask)
    {
        try
        {
            return client.lpush(strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtHead failed to " + strQueueName + ", " + strTask + ": " + e.getMessage(), e);
            return -1;
        }
    }

    
    public String removeTaskFromHead(String strQueueName)
    {
        try
        {
            // Null means the queue is empty; exceptions are logged and passed on to the caller.
            return client.lpop(strQueueName);
        }
        catch (Exception e)
        {
            logger.error("removeTaskFromHead failed from " + strQueueName + ": " + e.getMessage(), e);
            throw e;
        }
    }

    
    public long getTaskCount(String strQueueName)
    {
        try
        {
            // A missing queue counts as 0, so -1 is reserved for errors.
            return client.llen(strQueueName);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return -1;
        }
    }
}
