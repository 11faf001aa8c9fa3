package com.soldenix.cdolib.servlet.xsd.transfilter.types;

import java.util.Hashtable;

/**
 * 默认访问权限
 */
public class DefaultPermissionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    public final static int REFUSED_TYPE = 0;
    /**
     * Each constant is built once at class load; the type number and string value are fixed pairs
     * (refused=0, needchecked=1, allowed=2).
     */
    public final static DefaultPermissionType REFUSED = new DefaultPermissionType(REFUSED_TYPE, "refused");

    public final static int NEEDCHECKED_TYPE = 1;
    public final static DefaultPermissionType NEEDCHECKED = new DefaultPermissionType(NEEDCHECKED_TYPE, "needchecked");

    public final static int ALLOWED_TYPE = 2;
    public final static DefaultPermissionType ALLOWED = new DefaultPermissionType(ALLOWED_TYPE, "allowed");

      //---------------/
     //- Constructors -/
    //---------------/

    private DefaultPermissionType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- com.soldenix.cdolib.servlet.xsd.transfilter.types.DefaultPermissionType(int, String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an enumeration of all possible instances of
     * DefaultPermissionType
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Hashtable order is not defined, so the enumeration may not follow the numeric type
        // order.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType.
     * 
     * @return the type of this DefaultPermissionType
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
        // Keys must match the string given to each constant's constructor exactly, or valueOf and
        // readResolve cannot find that constant.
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
        // Swaps a deserialized copy for the shared constant so identity comparison with == keeps
        // working.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * Method toString.
     * 
     * @return the String representation of this
     * DefaultPermissionType
     */
    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf.
     * 
     * @param string
     * @return the DefaultPermissionType corresponding to the given
     * String
     */
    public static DefaultPermissionType valueOf(
            java.lang.String string) {
        Object obj = null;
        // Lookup is case-sensitive; null and unknown strings both end in IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "DefaultPermissionType";
            throw new IllegalArgumentException(err);
        }
        return (DefaultPermissionType) obj;
    } //-- DefaultPermissionType valueOf(java.lang.String) 


      //-------------------/
     //- Instance Fields -/
    //-------------------/

    private static java.util.Hashtable _memberTable = init();
    /**
     * Only default values; every instance gets its real type and string from the private
     * constructor.
     */
    private int type = -1;
    private java.lang.String stringValue = null;

}
