/*
 * Binds one serviceName and transName pair to a TransPermissionType, a separate type from the
 * ServicePermissionType that Service uses for a whole service.
 */
package com.soldenix.cdolib.servlet.xsd.transfilter;

/**
 * 交易定义: the permission of one trans of a service
**/
public class Trans implements java.io.Serializable {

    /**
     * Both name fields are needed to pick out one trans; all three fields stay null until set, and
     * the class does not check or link them.
     */
    private java.lang.String _serviceName;

    private java.lang.String _transName;

    /**
     * Typed as TransPermissionType, so a service-level permission value cannot be stored here.
     */
    private com.soldenix.cdolib.servlet.xsd.transfilter.types.TransPermissionType _permission;

    public java.lang.String getServiceName()
    {
        return this._serviceName;
    }

    public void setServiceName(final java.lang.String serviceName)
    {
        this._serviceName = serviceName;
    }

    public java.lang.String getTransName()
    {
        return this._transName;
    }

    public void setTransName(final java.lang.String transName)
    {
        this._transName = transName;
    }

    public com.soldenix.cdolib.servlet.xsd.transfilter.types.TransPermissionType getPermission()
    {
        return this._permission;
    }

    public void setPermission(final com.soldenix.cdolib.servlet.xsd.transfilter.types.TransPermissionType permission)
    {
        this._permission = permission;
    }
}
