package com.soldenix.cdolib.servlet.xsd.transfilter.types;

import java.util.Hashtable;

/**
 * TRANS 权限 refused 拒绝所有transfilter-trans中的内容 needchecked 穿透，如果，activetrans 需要
 * 进行checkToDo，而passivetrans 不需要COMMIT checkto do操作 allowed 容许，如果activetrans不需要
 * checktodo， 而passivetrans需要checktodo 此时不再进行 commit checktodo操作
 */
public class TransPermissionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    public final static int REFUSED_TYPE = 0;
    /**
     * Constants are created once when the class loads, with fixed numbers refused=0,
     * needchecked=1, allowed=2.
     */
    public final static TransPermissionType REFUSED = new TransPermissionType(REFUSED_TYPE, "refused");

    public final static int NEEDCHECKED_TYPE = 1;
    public final static TransPermissionType NEEDCHECKED = new TransPermissionType(NEEDCHECKED_TYPE, "needchecked");

    public final static int ALLOWED_TYPE = 2;
    public final static TransPermissionType ALLOWED = new TransPermissionType(ALLOWED_TYPE, "allowed");

      //---------------/
     //- Constructors -/
    //---------------/

    private TransPermissionType(int type, String value) {
        // Private constructor: no instances other than these three constants, apart from those
        // rebuilt during deserialization.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.types.TransPermissionType(int, String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an enumeration of all possible instances of
     * TransPermissionType
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Enumeration order follows the Hashtable and is not guaranteed to match the numeric
        // types.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType.
     * 
     * @return the type of this TransPermissionType
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // Each key must equal the constant's stringValue; a mismatch makes valueOf reject that
        // constant's own text.
        Hashtable members = new Hashtable();
        members.put("refused", REFUSED);
        members.put("needchecked", NEEDCHECKED);
        members.put("allowed", ALLOWED);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method readResolve. will be called during deserialization to
     * replace the deserialize instance by a fully initialized
     * instance of the enumeration.
     * 
     * @return the enum instance for the deserialized String
     */
    private java.lang.Object readResolve(
    ) {
        // Replaces the freshly deserialized object with the canonical constant, so identity checks
        // still hold after serialization.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * Method toString.
     * 
     * @return the String representation of this
     * TransPermissionType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf.
     * 
     * @param string
     * @return the TransPermissionType corresponding to the given
     * String
     */
    public static TransPermissionType valueOf(
            java.lang.String string) {
        Object obj = null;
        // Case-sensitive lookup; a null or unrecognized string raises IllegalArgumentException
        // with the text quoted.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "TransPermissionType";
            throw new IllegalArgumentException(err);
        }
        return (TransPermissionType) obj;
    } //-- TransPermissionType valueOf(java.lang.String) 


      //-------------------/
     //- Instance Fields -/
    //-------------------/

    private static java.util.Hashtable _memberTable = init();
    private int type = -1;
    private java.lang.String stringValue = null;

}
