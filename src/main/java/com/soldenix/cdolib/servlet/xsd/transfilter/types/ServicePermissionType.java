package com.soldenix.cdolib.servlet.xsd.transfilter.types;

import java.util.Hashtable;

/**
 * 默认访问权限 refused 拒绝所有transfilter-trans 及 默认访问权限都为REFUSED needchecked
 * 穿透，如果transfilter-trans中没有SERVICE 表示默认all，默认访问权限为REFUSED allowed
 * 容许，如果transfilter-trans中没有SERVICE 表示默认all，默认访问权限为ALLOWED
 */
public class ServicePermissionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    public final static int REFUSED_TYPE = 0;
    /**
     * Each constant is made once at class load and paired with a fixed number: refused=0,
     * needchecked=1, allowed=2. Callers may compare by type number or by instance.
     */
    public final static ServicePermissionType REFUSED = new ServicePermissionType(REFUSED_TYPE, "refused");

    public final static int NEEDCHECKED_TYPE = 1;
    public final static ServicePermissionType NEEDCHECKED = new ServicePermissionType(NEEDCHECKED_TYPE, "needchecked");

    public final static int ALLOWED_TYPE = 2;
    public final static ServicePermissionType ALLOWED = new ServicePermissionType(ALLOWED_TYPE, "allowed");

      //---------------/
     //- Constructors -/
    //---------------/

    private ServicePermissionType(int type, String value) {
        // The constructor is private, so the three constants here are the only instances that can
        // exist outside deserialization.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.types.ServicePermissionType(int, String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an enumeration of all possible instances of
     * ServicePermissionType
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Hashtable gives no fixed order, so callers must not assume refused, needchecked, allowed
        // order when enumerating.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType.
     * 
     * @return the type of this ServicePermissionType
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
        // Table keys must match each constant's string value exactly, since valueOf and
        // readResolve both look up through this table.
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
        // Deserialization would otherwise make a second copy; returning the shared constant keeps
        // == comparisons valid.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * Method toString.
     * 
     * @return the String representation of this
     * ServicePermissionType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf.
     * 
     * @param string
     * @return the ServicePermissionType corresponding to the given
     * String
     */
    public static ServicePermissionType valueOf(
            java.lang.String string) {
        Object obj = null;
        // Matching is exact and case-sensitive; both null and unknown text throw
        // IllegalArgumentException rather than returning null.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "ServicePermissionType";
            throw new IllegalArgumentException(err);
        }
        return (ServicePermissionType) obj;
    } //-- ServicePermissionType valueOf(java.lang.String) 


      //-------------------/
     //- Instance Fields -/
    //-------------------/

    private static java.util.Hashtable _memberTable = init();
    private int type = -1;
    private java.lang.String stringValue = null;

}
