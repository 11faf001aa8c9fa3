/*
 * Holds a named value and normalizes database and big-number types when built through the Object
 * constructor. BigDecimal and BigInteger become Long, Clob becomes String, Blob becomes byte[],
 * and SQL Date and Timestamp become DateTime. The typed constructors store their argument
 * unchanged, boxing primitives into their wrapper types. The accessors read and replace the name
 * and the value.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.Utility;

public class Property implements java.io.Serializable {
    public Property() {
        this.strId = "";
        this.objValue = null;
    }

    public String getId() {
        return this.strId;
    }

    public void setId(String strId) {
        this.strId = strId;
    }

    public Object getValue() {
        return this.objValue;
    }

    public void setValue(Object objValue) {
        this.objValue = objValue;
    }

    /**
     * Copies the id and the value reference, so the clone and the original share the same value
     * object.
     */
    public Object clone() {
        Property proper = new Property();
        proper.strId = this.strId;
        proper.objValue = this.objValue;

        return proper;
    }

    public Property(String strId, Object obj) {
        // longValue drops any fraction and keeps only the low 64 bits, so BigDecimal 3.9 becomes
        // Long 3.
        if(Utility.IsInstanceOf(obj,"java.math.BigDecimal") == true){
            this.strId = strId;
            this.objValue = new Long(((java.math.BigDecimal)obj).longValue());
        }else if(Utility.IsInstanceOf(obj,"java.math.BigInteger") == true){
            this.strId = strId;
            this.objValue = new Long(((java.math.BigInteger)obj).longValue());
        }else if(Utility.IsInstanceOf(obj, "java.sql.Clob") == true){
            //当把proper值兑换成String
            java.sql.Clob clob = (java.sql.Clob)obj;
            this.strId = strId;
            try{
                // JDBC positions start at 1, so this reads the whole Clob; the length is cast to
                // int, and if the read throws, the exception is dropped and the value stays null.
                this.objValue = clob.getSubString(1L, (int)clob.length());
            }catch(Exception e){
            }
        }else if(Utility.IsInstanceOf(obj, "java.sql.Date") == true){
            this.strId = strId;
            // Both SQL date types are rebuilt from their millisecond time as a DateTime.
            this.objValue = new DateTime(((java.sql.Date)obj).getTime());
        }else if(Utility.IsInstanceOf(obj, "java.sql.Timestamp") == true){
            this.strId = strId;
            this.objValue = new DateTime(((java.sql.Timestamp)obj).getTime());
        }else if(Utility.IsInstanceOf(obj, "java.sql.Blob") == true){
            //当把proper值兑换所有的Blob都是byte[]
            java.sql.Blob blob = (java.sql.Blob)obj;
            this.strId = strId;
            try{
                // The whole Blob is read from position 1 as bytes; as with Clob, a failed read
                // leaves the value null.
                this.objValue = blob.getBytes(1L, (int) blob.length());
            }catch(Exception e){
            }
        }else{
            // Any type not matched above is stored as given.
            this.strId = strId;
            this.objValue = obj;
        }
    }

    public Property(String strId, Byte byteObj) {
        this.strId = strId;
        this.objValue = byteObj;
    }

    /**
     * Primitive overloads box their argument, so getValue returns a Byte, Integer or Long here.
     */
    public Property(String strId, byte byValue) {
        this.strId = strId;
        this.objValue = new Byte(byValue);
    }

    public Property(String strId, Integer intValue) {
        this.strId = strId;
        this.objValue = intValue;
    }

    public Property(String strId, int nValue) {
        this.strId = strId;
        this.objValue = new Integer(nValue);
    }

    public Property(String strId, Long longValue) {
        this.strId = strId;
        this.objValue = longValue;
    }

    public Property(String strId, long lValue) {
        this.strId = strId;
        this.objValue = new Long(lValue);
    }

    public Property(String strId, String strValue) {
        this.strId = strId;
        this.objValue = strValue;
    }

    public Property(String strId, String strValue, boolean bIsText) {
        this.strId = strId;
        this.objValue = strValue;
    }

    public Property(String strId, DateTime dtValue) {
        this.strId = strId;
        this.objValue = dtValue;
    }

    /**
     * Arrays are stored by reference, so later changes to the caller's array show through
     * getValue.
     */
    public Property(String strId, byte[] bysValue) {
        this.strId = strId;
        this.objValue = bysValue;
    }

    public Property(String strId, int[] nsValue) {
        this.strId = strId;
        this.objValue = nsValue;
    }

    public Property(String strId, long[] lsValue) {
        this.strId = strId;
        this.objValue = lsValue;
    }

    private String strId;
    private Object objValue;
}
