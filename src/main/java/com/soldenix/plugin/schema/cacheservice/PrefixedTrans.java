/*
 * Pairs a service name and trans name with the CachedObject whose cache answers that trans. Each
 * setter stores its argument as given, and every field stays null until it is set.
 */
package com.soldenix.plugin.schema.cacheservice;

/**
 * A trans of serviceName.transName answered from the cache of cachedObject.
 */
public class PrefixedTrans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private CachedObject _cachedObject;

	public String getServiceName()
	{
		return _serviceName;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	public String getTransName()
	{
		return _transName;
	}

	public void setTransName(String transName)
	{
		_transName = transName;
	}

	public CachedObject getCachedObject()
	{
		return _cachedObject;
	}

	public void setCachedObject(CachedObject cachedObject)
	{
		_cachedObject = cachedObject;
	}
}
