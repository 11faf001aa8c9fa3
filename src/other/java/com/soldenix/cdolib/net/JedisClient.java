/*
 * Stores strings and CDO objects in a Redis Cluster through one JedisCluster handle built by open
 * from a '|'-separated host list. putCacheValue writes a CDO as its XML text, other objects as
 * toString(), with a time-to-live; getCacheValue turns stored text beginning with the CDO XML
 * header back into a CDO and returns other text unchanged. Every other call uses the handle open
 * creates, so open must succeed first.
 */
package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisClient implements ICacheClient
{
    /**
     * Set by open and cleared by close.
     */
    private JedisCluster client;

    public JedisClient ()
    {

    }

    /**
     * 打开
     * @param strHosts 主机，例如：localhost|localhost
     * @param nPort 主机端口，例如：6379
     * @param mapParameter 打开参数
     * @return Return
     */
    public Return open (String strHosts, int nPort, Map <String, String> mapParameter)
    {
        // Blank entries, as from 'a||b' or a trailing '|', are skipped after trimming; every host
        // gets the same nPort, and equal host and port pairs collapse in the set.
        String[] strsHost = Utility.splitString (strHosts, '|');

        Set<HostAndPort> setISA = new HashSet<HostAndPort>();

        for (int i = 0; i < strsHost.length; i++)
        {
            strsHost[i] = strsHost[i].trim ();
            if (strsHost[i].length () == 0)
            {
                continue;
            }

            HostAndPort hp = new HostAndPort(strsHost[i], nPort);
            setISA.add (hp);
        }

        Return ret = Return.OK;
        try
        {
            // A failure from the cluster constructor becomes a Return with code -1 instead of an
            // exception.
            client = new JedisCluster(setISA);
        }
        catch (Exception e)
        {
            ret = Return.valueOf (-1, "Can not connect to " + strHosts + ":" + nPort, e.getMessage ());
        }

        return ret;
    }

    /**
     * 打开
     * @param strHosts 主机及端口，例如：localhost:6379|localhost:6379
     * @param mapParameter 打开参数
     * @return Return
     */
    public Return open (String strHosts, Map <String, String> mapParameter)
    {
        String[] strsHost = Utility.splitString (strHosts, '|');

        Set<HostAndPort> setISA = new HashSet<HostAndPort>();

        for (int i = 0; i < strsHost.length; i++)
        {
            strsHost[i] = strsHost[i].trim ();
            if (strsHost[i].length () == 0)
            {
                continue;
            }
            
            // An entry without ':' uses port 6379, so 'localhost|other:7000' yields localhost:6379
            // and other:7000. Port parsing runs outside the try, so a non-numeric port throws
            // NumberFormatException out of open.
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
        }
        catch (Exception e)
        {
            ret = Return.valueOf (-1, "Can not connect to " + strHosts, e.getMessage ());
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
    }

    /**
     * 保存数据
     * @param strCacheKey key
     * @param obj 可以是CDO或者字符串
     * @param nExpireTime 过期时间(毫秒)
     * @return true成功，false失败
     */
    public boolean putCacheValue (String strCacheKey, Object obj, int nExpireTime)
    {
        String strObject = null;
        // obj must be non-null, since toString() is called on anything that is not a CDO.
        if (obj instanceof CDO)
        {
            strObject = ((CDO) obj).toXML ();
        }
        else
        {
            strObject = obj.toString();
        }

        try
        {
            // Milliseconds become whole seconds by integer division: 10000000 ms gives 10000 s and
            // 1500 ms gives 1 s. Any exception from the cluster is reported as false.
            client.setex (strCacheKey, nExpireTime / 1000, strObject);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * 获取数据
     * @param strCacheKey key
     * @return data
     */
    public Object getCacheValue (String strCacheKey)
    {
        if (strCacheKey == null)
        {
            return null;
        }
        
        String strObject = client.get(strCacheKey);
        // Only text starting with exactly this declaration followed by <CDO> is parsed; any other
        // text is returned as a String.
        if (strObject != null && strObject.startsWith ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO>"))
        {
            return CDO.fromXML (strObject);
        }
        return strObject;
    }

    /**
     * 删除数据
     * @param strCacheKey key
     * @return true成功，false失败
     */
    public boolean deleteCacheValue (String strCacheKey)
    {
        try
        {
            // Returns true whether or not the key existed; only an exception gives false.
            client.del (strCacheKey);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Manual timing check: writes one key, reads it 10000 times, logs any miss and then the
     * elapsed milliseconds.
     */
    public static void main (String[] strsArgs)
    {
        JedisClient mcc = new JedisClient ();
        Return ret = mcc.open ("localhost:6379|localhost:6379", null);
        if (ret.getCode () != 0)
        {
            return;
        }

        mcc.putCacheValue ("1", "This is a test", 10000000);
        
        long lStartTime = System.currentTimeMillis ();

        for (int i = 0; i < 10000; i++)
        {
            Object obj = mcc.getCacheValue ("1");
            if (obj == null)
            {
                Utility.printLog ("Error");
            }
        }
        long lDelay = System.currentTimeMillis () - lStartTime;

        mcc.close ();

        Utility.printLog (lDelay);
    }
    
    
}
