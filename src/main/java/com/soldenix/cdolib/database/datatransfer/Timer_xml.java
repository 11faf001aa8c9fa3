/*
 * Holds one resource string naming the TimerEngine configuration, as a serializable bean.
 */
package com.soldenix.cdolib.database.datatransfer;

/**
 * 本服务的TimerEngine配置资源
 */
public class Timer_xml implements java.io.Serializable {
	private String _resource;

	public String getResource() {
		return _resource;
	}

	public void setResource(String resource) {
		this._resource = resource;
	}
}
