package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;

import java.util.Map;

/**
 * Cache contract. Values are CDO objects or strings, and the expiry is given in milliseconds.
 */
public interface ICacheClient
{
    /**
     * 打开
     * @param strHosts 主机，例如：localhost|localhost
     * @param nPort 主机端口，例如：6379
     * @param mapParameter 打开参数
     * @return Return
     */
    public Return open (String strHosts, int nPort, Map <String, String> mapParameter);
    
    /**
     * 打开
     * @param strHosts 主机及端口，例如：localhost:6379|localhost:6379
     * @param mapParameter 打开参数
     * @return Return
     */
    public Return open (String strHosts, Map <String, String> mapParameter);
    
    /**
     * 关闭
     */
    public void close ();
    
    /**
     * 保存数据
     * @param strCacheKey key
     * @param obj 可以是CDO或者字符串
     * @param nExpireTime 过期时间(毫秒)
     * @return true成功，false失败
     */
    public boolean putCacheValue (String strCacheKey, Object obj, int nExpireTime);
    
    /**
     * 获取数据
     * @param strCacheKey key
     * @return data
     */
    public Object getCacheValue (String strCacheKey);
    
    /**
     * 删除数据
     * @param strCacheKey key
     * @return true成功，false失败
     */
    public boolean deleteCacheValue (String strCacheKey);
}
