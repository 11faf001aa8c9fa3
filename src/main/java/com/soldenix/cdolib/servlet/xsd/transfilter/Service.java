/*
 * Pairs a service name with one ServicePermissionType that covers the whole service; Trans holds
 * the per-trans counterpart, with a trans name added.
 */
package com.soldenix.cdolib.servlet.xsd.transfilter;

/**
 * 服务定义: the permission of every trans of one service
**/
public class Service implements java.io.Serializable {

    /**
     * An unset name and permission both read null, and nothing here checks the name against a real
     * service.
     */
    private java.lang.String _serviceName;

    private com.soldenix.cdolib.servlet.xsd.transfilter.types.ServicePermissionType _permission;

    public java.lang.String getServiceName()
    {
        return this._serviceName;
    }

    public void setServiceName(final java.lang.String serviceName)
    {
        this._serviceName = serviceName;
    }

    public com.soldenix.cdolib.servlet.xsd.transfilter.types.ServicePermissionType getPermission()
    {
        return this._permission;
    }

    public void setPermission(final com.soldenix.cdolib.servlet.xsd.transfilter.types.ServicePermissionType permission)
    {
        this._permission = permission;
    }
}
