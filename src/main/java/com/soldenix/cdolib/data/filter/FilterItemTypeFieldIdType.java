/*
 * Empty serializable class: it only declares a no-argument constructor and has no fields or
 * methods of its own.
 */
package com.soldenix.cdolib.data.filter;

/**
 * Class FilterItemTypeFieldIdType.
 */
public class FilterItemTypeFieldIdType implements java.io.Serializable {

    // ----------------/
    // - Constructors -/
    // ----------------/

    public FilterItemTypeFieldIdType() {
        super();
    } // -- com.soldenix.cdolib.data.filter.FilterItemTypeFieldIdType()

}
