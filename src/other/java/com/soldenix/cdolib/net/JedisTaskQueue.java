/*
 * Keeps named task queues as Redis lists in a cluster. setHostAndPorts must be called before open,
 * which parses the same 'host[:port]|...' format as JedisClient, using port 6379 when none is
 * given, and builds the JedisCluster every queue call uses. Pushes at either end return the new
 * list length, or -1 after logging a failure; removal takes from the head, so tail pushes are
 * served first-in-first-out and head pushes go before all waiting tasks.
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
    private JedisCluster client;
    /**
     * Kept after open for the connect and disconnect log lines.
     */
    private String strHostAndPorts;

    public JedisTaskQueue () {

    }

    public void setHostAndPorts(String strHostAndPorts)
    {
        this.strHostAndPorts = strHostAndPorts;
    }

    /**
     * 打开
     * @return Return
     */
    public Return open ()
    {
        // Needs setHostAndPorts first; blank entries are skipped and a missing port means 6379.
        String[] strsHost = Utility.splitString (strHostAndPorts, '|');

        Set<HostAndPort> setISA = new HashSet<HostAndPort>();

        for (int i = 0; i < strsHost.length; i++)
        {
            strsHost[i] = strsHost[i].trim ();
            if (strsHost[i].length () == 0)
            {
                continue;
            }

            String [] strsHostPort = Utility.splitString (strsHost[i], ':');
            String strHost = strsHostPort[0].trim ();
            int nPort = 6379;
            if (strsHostPort.length >= 2)
            {
                nPort = Integer.parseInt (strsHostPort[1].trim ());
            }

            HostAndPort hp = new HostAndPort(strHost, nPort);
            setISA.add (hp);
        }

        Return ret = Return.OK;
        try
        {
            client = new JedisCluster(setISA);
            // Logged only when the cluster constructor returns; a failure instead logs an error
            // and returns code -1.
            logger.info("JedisTaskQueue connect to redis server " + strHostAndPorts);
        }
        catch (Exception e)
        {
            logger.error("JedisTaskQueue can not connect to redis server " + strHostAndPorts + ", " + e.getMessage (), e);
            ret = Return.valueOf (-1, "Can not connect to " + strHostAndPorts, e.getMessage ());
        }

        return ret;
    }

    /**
     * 关闭
     */
    public void close ()
    {
        try
        {
            // Requires a prior successful open; the handle is cleared even when closing reports an
            // IOException.
            client.close ();
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }
        client = null;
        logger.info("JedisTaskQueue disconnect from redis server " + this.strHostAndPorts);
    }

    /**
     * 添加消息处理任务，队列尾部
     * @param strQueueName 队列名称
     * @param strTask 任务
     * @return 返回队列对象数量
     */
    public long addTaskAtTail (String strQueueName, String strTask)
    {
        try
        {
            // rpush returns the list length after the push, for example 3 when two tasks were
            // already queued.
            return client.rpush (strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtTail failed to " + strQueueName + ", " + strTask + ": " + e.getMessage (), e);
            return -1;
        }
    }

    /**
     * 添加消息处理任务，队列头部
     * @param strQueueName 队列名称
     * @param strTask 任务
     * @return 返回队列对象数量
     */
    public long addTaskAtHead (String strQueueName, String strTask)
    {
        try
        {
            return client.lpush (strQueueName, strTask);
        }
        catch (Exception e)
        {
            logger.error("addTaskAtHead failed to " + strQueueName + ", " + strTask + ": " + e.getMessage (), e);
            return -1;
        }
    }
    
    /**
     * 从自定义队列头部获取任务
     * @param strQueueName 队列名称
     * @return String
     */
    public String removeTaskFromHead (String strQueueName)
    {
        // Returns null when the list is empty or absent; unlike the other queue calls, cluster
        // errors are not caught here and reach the caller.
        return client.lpop (strQueueName);
    }
    
    /**
     * 获取队列消息数量
     * @param strQueueName 队列名称
     * @return get message count
     */
    public long getTaskCount(String strQueueName)
    {
        try
        {
            // A missing list counts as 0; -1 means the call failed.
            return client.llen (strQueueName);
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
