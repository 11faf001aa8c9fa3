/*
 * Maps the read-preference names used in schema.xml to five shared instances, each with an int
 * code and its text. valueOf resolves a name, getType and toString expose the two values, and
 * enumerate lists all five. All of them read one static table built when the class loads.
 * readResolve sends deserialized copies back to the instance in that table with the same text.
 */
package com.soldenix.cdolib.servicebus.schema.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * 读参考类型 schema.xml
 */
public class DBReadReferenceType implements Serializable {
    
    //********************************************************************
    // 常量
    //********************************************************************
    
    /** 绑定到当前的数据库节点 */
    public static final int PRIMARY_TYPE = 0;
    public static final DBReadReferenceType PRIMARY = new DBReadReferenceType(PRIMARY_TYPE, "PRIMARY");
    
    /** 绑定到当前主数据库，主数据库不可用的情况下，绑定到从数据库 */
    public static final int PRIMARY_PREFERRED_TYPE = 1;
    public static final DBReadReferenceType PRIMARY_PREFERRED = new DBReadReferenceType(PRIMARY_PREFERRED_TYPE, "PRIMARY-PREFERRED");
    
    /** 只从从数据库读取，从数据库不可用的情况下，读取失败 */
    public static final int SECONDARY_TYPE = 2;
    public static final DBReadReferenceType SECONDARY = new DBReadReferenceType(SECONDARY_TYPE, "SECONDARY");
    
    /** 优先从从数据库读取，从数据库不可用的情况下，绑定到主数据库 */
    public static final int SECONDARY_PREFERRED_TYPE = 3;
    public static final DBReadReferenceType SECONDARY_PREFERRED = new DBReadReferenceType(SECONDARY_PREFERRED_TYPE, "SECONDARY-PREFERRED");
    
    /** 根据网络情况读取最优数据库 */
    public static final int NEAREST_TYPE = 4;
    public static final DBReadReferenceType NEAREST = new DBReadReferenceType(NEAREST_TYPE, "NEAREST");
    
    //********************************************************************
    // 变量
    //********************************************************************
    
    private static Hashtable _memberTable = init();
    /**
     * The private constructor always sets this, so -1 is never seen on a real instance.
     */
    private int type = -1;
    private String stringValue = null;
    
    
    //********************************************************************
    // 方法
    //********************************************************************
    
    //--构造-------------------------------------------------------------
    private DBReadReferenceType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }
    
    //--返回列表---------------------------------------------------------
    public static Enumeration enumerate() {
        // The elements come back in Hashtable order, which need not match the order of the
        // constant codes 0..4.
        return _memberTable.elements();
    }
    public int getType(){return this.type;}
    /**
     * Runs from the _memberTable initializer, which is declared after the five constants, so none
     * of them is null here. Keys use hyphens, e.g. "PRIMARY-PREFERRED", and must equal the
     * constructor strings for readResolve to work.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("PRIMARY", PRIMARY);
        members.put("PRIMARY-PREFERRED", PRIMARY_PREFERRED);
        members.put("SECONDARY", SECONDARY);
        members.put("SECONDARY-PREFERRED", SECONDARY_PREFERRED);
        members.put("NEAREST", NEAREST);
        return members;
    }
    
    //--对象序列化-------------------------------------------------------
    private Object readResolve() {
        // Swaps a deserialized object for the table instance with the same text, keeping one
        // instance per name and making == comparisons valid.
        return valueOf(this.stringValue);
    }
    
    //--返回字符类型-----------------------------------------------------
    public String toString() {
        return this.stringValue;
    }
    
    //--返回值类型-------------------------------------------------------
    public static DBReadReferenceType valueOf(String string) {
        Object obj = null;
        // Matching is exact: "SECONDARY-PREFERRED" resolves, while "SECONDARY_PREFERRED",
        // "secondary" or null end in IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "\'"+string+"\' is not a valid DBReadReferenceType";
            throw new IllegalArgumentException(err);
        }
        return (DBReadReferenceType) obj;
    }
}
