/*
 * Maps the authentication mechanism names used in schema.xml to a fixed set of shared instances,
 * each holding an int code and its text. Callers turn a name into an instance with valueOf, read
 * the code with getType and the text with toString, and list every instance with enumerate. All of
 * these read one static table that init fills once, when the class loads. Deserialization is
 * routed back through the same table, so each name stays bound to one instance.
 */
package com.soldenix.cdolib.servicebus.schema.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * 认证方式 schema.xml
 */
public class DBAuthMechanismType implements Serializable {
    
    //********************************************************************
    // 常量
    //********************************************************************
    
    public static final int VALUE_0_TYPE = 0;
    /**
     * The text is empty, so valueOf("") returns this instance rather than throwing.
     */
    public static final DBAuthMechanismType VALUE_0 = new DBAuthMechanismType(VALUE_0_TYPE, "");
    
    public static final int VALUE_1_TYPE = 1;
    public static final DBAuthMechanismType VALUE_1 = new DBAuthMechanismType(VALUE_1_TYPE, "GSSAPI");
    
    public static final int VALUE_2_TYPE = 2;
    public static final DBAuthMechanismType VALUE_2 = new DBAuthMechanismType(VALUE_2_TYPE, "MongoCR");
    
    public static final int VALUE_3_TYPE = 3;
    public static final DBAuthMechanismType VALUE_3 = new DBAuthMechanismType(VALUE_3_TYPE, "MongoX509");
    
    public static final int VALUE_4_TYPE = 4;
    public static final DBAuthMechanismType VALUE_4 = new DBAuthMechanismType(VALUE_4_TYPE, "Plain");
    
    public static final int VALUE_5_TYPE = 5;
    public static final DBAuthMechanismType VALUE_5 = new DBAuthMechanismType(VALUE_5_TYPE, "ScramSha1");
    
    
    //********************************************************************
    // 变量
    //********************************************************************
    
    private static Hashtable _memberTable = init();
    /**
     * Every instance is built by the private constructor, so -1 never stays here; it is only the
     * field default.
     */
    private int type = -1;
    private String stringValue = null;
    
    
    //********************************************************************
    // 方法
    //********************************************************************
    
    //--构造-------------------------------------------------------------
    private DBAuthMechanismType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }
    
    //--返回列表---------------------------------------------------------
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }
    public int getType(){return this.type;}
    /**
     * This runs from the _memberTable initializer, which is declared after all the constants, so
     * every VALUE_n already exists when it is put in. Keys must match the strings given to the
     * constructors, or readResolve cannot find the instance.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("", VALUE_0);
        members.put("GSSAPI", VALUE_1);
        members.put("MongoCR", VALUE_2);
        members.put("MongoX509", VALUE_3);
        members.put("Plain", VALUE_4);
        members.put("ScramSha1", VALUE_5);
        return members;
    }
    
    //--对象序列化-------------------------------------------------------
    private Object readResolve() {
        // A deserialized object is swapped for the table's instance with the same text, so ==
        // comparisons against VALUE_0..VALUE_5 keep working after a round trip.
        return valueOf(this.stringValue);
    }
    
    //--返回字符类型-----------------------------------------------------
    public String toString() {
        return this.stringValue;
    }
    
    //--返回值类型-------------------------------------------------------
    public static DBAuthMechanismType valueOf(String string) {
        // Lookup is exact and case-sensitive: "Plain" finds VALUE_4, but "plain" or null throws
        // IllegalArgumentException.
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "\'"+string+"\' is not a valid DBAuthMechanismType";
            throw new IllegalArgumentException(err);
        }
        return (DBAuthMechanismType) obj;
    }
}
