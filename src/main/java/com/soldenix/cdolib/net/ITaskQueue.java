package com.soldenix.cdolib.net;

import com.soldenix.cdolib.base.Return;

/**
 * A named FIFO-style queue. Tasks are plain strings, and the add methods return the new length.
 */
public interface ITaskQueue
{
    /**
     * Must be called before open(), which parses this string.
     */
    public void setHostAndPorts(String strHostAndPorts);
    /**
     * 打开
     * @return Return
     */
    public Return open ();
    
    /**
     * 关闭
     */
    public void close ();
    
    /**
     * 添加消息处理任务，队列尾部
     * @param strQueueName 队列名称
     * @param strTask 任务
     * @return 返回队列对象数量
     */
    public long addTaskAtTail (String strQueueName, String strTask);

    /**
     * 添加消息处理任务，队列头部
     * @param strQueueName 队列名称
     * @param strTask 任务
     * @return 返回队列对象数量
     */
    public long addTaskAtHead (String strQueueName, String strTask);
    
    /**
     * 从自定义队列头部获取任务
     * @param strQueueName 队列名称
     * @return String
     */
    public String removeTaskFromHead (String strQueueName);
    
    /**
     * 获取队列消息数量
     * @param strQueueName 队列名称
     * @return get message count
     */
    public long getTaskCount(String strQueueName);
}
