package com.soldenix.cdolib.servicebus.schema;

/**
 * A remote bus node: its id, and the SockService servers that reach it.
 */
public class RemoteNode implements java.io.Serializable {
	private String _id;
	/**
	 * Null when the XML gives no SockService client, so readers of it must allow for null.
	 */
	private SockServiceClient _sockServiceClient;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public SockServiceClient getSockServiceClient() {
		return _sockServiceClient;
	}

	public void setSockServiceClient(SockServiceClient sockServiceClient) {
		this._sockServiceClient = sockServiceClient;
	}
}
