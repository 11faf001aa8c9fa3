package com.soldenix.cdolib.database.dataservice;

/**
 * 删除的筛选条件
 */
public class Creterias implements java.io.Serializable {
}
