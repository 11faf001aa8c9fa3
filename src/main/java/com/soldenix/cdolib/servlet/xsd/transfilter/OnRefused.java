/*
 * A one-field bean holding the transfilter Return, which stays null until setReturn is called.
 */
package com.soldenix.cdolib.servlet.xsd.transfilter;

/**
 * 被拒绝时的动作: the Return sent instead of the refused trans
**/
public class OnRefused implements java.io.Serializable {

    /**
     * This package's Return bean, distinct from com.soldenix.cdolib.base.Return.
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.Return _return;

    public com.soldenix.cdolib.servlet.xsd.transfilter.Return getReturn()
    {
        return this._return;
    }

    public void setReturn(final com.soldenix.cdolib.servlet.xsd.transfilter.Return vReturn)
    {
        this._return = vReturn;
    }
}
