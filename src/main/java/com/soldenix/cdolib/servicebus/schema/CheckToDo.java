package com.soldenix.cdolib.servicebus.schema;

/**
 * A check the bus runs on a service after it starts: the service and the trans it is asked about.
 */
public class CheckToDo implements java.io.Serializable {
	/**
	 * Filled from the bus XML. ServiceBus.start builds one request from these two names.
	 */
	private String _serviceName;
	private String _transName;

	public String getServiceName() {
		return _serviceName;
	}

	public void setServiceName(String serviceName) {
		this._serviceName = serviceName;
	}

	public String getTransName() {
		return _transName;
	}

	public void setTransName(String transName) {
		this._transName = transName;
	}
}
