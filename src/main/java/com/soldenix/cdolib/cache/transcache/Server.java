package com.soldenix.cdolib.cache.transcache;

/**
 * The remote cache server of a trans cache: host, port and the class of its ICacheClient driver
 * (empty for MemCacheClient).
 */
public class Server implements java.io.Serializable {
	private String _host;
	/**
	 * Passed unchanged to ICacheClient.open, and 0 when never set.
	 */
	private int _port;
	private String _driver;

	public String getHost() {
		return _host;
	}

	public void setHost(String host) {
		this._host = host;
	}

	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		this._port = port;
	}

	public String getDriver() {
		return _driver;
	}

	public void setDriver(String driver) {
		this._driver = driver;
	}
}
